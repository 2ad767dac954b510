/*
 * Renders a like, reply or comment notice in the feed message list. It shows the actor's avatar
 * and name, what they did, an optional cover of the feed, the comment text and a time. setView
 * fills the views on each bind and sets visibility both ways, because the same view may show
 * another message next. After choosing the action text it measures tvInfo, so the user name can be
 * capped to the row width left over. Tapping the avatar opens that user's centre; tapping the row
 * sends the message id to the fragment with the feed-detail request code.
 */
package com.iqiyi.lemon.ui.feed.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.service.data.bean.FeedMessageListBean;
import com.iqiyi.lemon.service.image.ImageService;
import com.iqiyi.lemon.ui.feed.fragment.FeedMessageListFragment;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.mycenter.UserCenterFragment;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.StringUtil;
import com.iqiyi.lemon.utils.UiUtil;

/**
 * 动态消息user用户消息Item
 */
public class FeedMessageUserItemView extends BaseRvItemView {
    /**
     * Held so setView can attach the row-wide click listener.
     */
    private View rootView;
    private RoundImageView ivUserIcon;
    private View vCoverArea;
    private RoundImageView ivCover;
    private ImageView ivCoverPlay;
    private TextView tvTitle;
    private TextView tvUserName;
    private TextView tvInfo;
    private ImageView ivLike;
    private TextView tvContent;
    private TextView tvTime;

    public FeedMessageUserItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public FeedMessageUserItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_feed_message_list_item_user;
    }

    @Override
    protected void initView(Context context, View rootView) {
        this.rootView = rootView;
        ivUserIcon = (RoundImageView) rootView.findViewById(R.id.feed_message_list_item_user_icon);
        vCoverArea = rootView.findViewById(R.id.feed_message_list_item_user_cover_area);
        ivCover = (RoundImageView) rootView.findViewById(R.id.feed_message_list_item_user_cover);
        ivCoverPlay = (ImageView) rootView.findViewById(R.id.feed_message_list_item_user_cover_play);
        tvTitle = (TextView) rootView.findViewById(R.id.feed_message_list_item_user_title);
        tvUserName = (TextView) rootView.findViewById(R.id.feed_message_list_item_user_name);
        tvInfo = (TextView) rootView.findViewById(R.id.feed_message_list_item_user_info);
        tvContent = (TextView) rootView.findViewById(R.id.feed_message_list_item_user_content);
        ivLike = (ImageView) rootView.findViewById(R.id.feed_message_list_item_user_like);
        tvTime = (TextView) rootView.findViewById(R.id.feed_message_list_item_user_time);

        // Corner radii are 18dp for the avatar and 5dp for the cover, converted to pixels with
        // UiUtil.dip2px.
        ivUserIcon.setRadius(UiUtil.dip2px(LemonApplication.getInstance(), 18));
        ivCover.setRadius(UiUtil.dip2px(LemonApplication.getInstance(), 5));
    }

    @Override
    protected void setView() {
        if (getInfo().getData() != null) {
            final FeedMessageListBean.FeedMessageListItemBean messageItemBean = (FeedMessageListBean.FeedMessageListItemBean) getInfo().getData();
            // No bean or msg: the texts are cleared and the like icon is hidden.
            if (messageItemBean == null || messageItemBean.msg == null) {
                tvUserName.setText("");
                tvInfo.setText("");
                tvContent.setText("");
                ivLike.setVisibility(View.GONE);
                tvTime.setText("");
            } else {
                FeedMessageListFragment.MessageType messageType = FeedMessageListFragment.MessageType.getMessageType(messageItemBean);
                // ic_avatar is passed for both drawable arguments of LoadImageParams on the avatar
                // request.
                ImageService.getInstance().loadImage(ivUserIcon, messageItemBean.msg.userInfo.icon, null,
                        new ImageService.LoadImageParams(getFragment(), R.drawable.ic_avatar, R.drawable.ic_avatar), null);
                ivUserIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserCenterFragment.show(getActivity(), messageItemBean.msg.userInfo.uid);
                    }
                });
                // Records whether the cover column takes row width; the name width below depends
                // on it.
                boolean isCoverAreaVisible = true;
                // A thumbnail wins over a title: the cover image is loaded and the title hidden,
                // and fileType 1 also shows the play icon.
                if (!StringUtil.isEmpty(messageItemBean.msg.feedInfo.thumbnailUrl)) {
                    vCoverArea.setVisibility(View.VISIBLE);
                    ivCover.setVisibility(View.VISIBLE);
                    ImageService.getInstance().loadImage(ivCover, messageItemBean.msg.feedInfo.thumbnailUrl, null,
                            new ImageService.LoadImageParams(getFragment()), null);
                    ivCoverPlay.setVisibility(messageItemBean.msg.feedInfo.fileType == 1 ? View.VISIBLE : View.GONE);
                    tvTitle.setVisibility(View.GONE);
                } else if (!StringUtil.isEmpty(messageItemBean.msg.feedInfo.title)) {
                    vCoverArea.setVisibility(View.VISIBLE);
                    ivCover.setVisibility(View.GONE);
                    ivCoverPlay.setVisibility(View.GONE);
                    tvTitle.setVisibility(View.VISIBLE);
                    tvTitle.setText(messageItemBean.msg.feedInfo.title);
                } else {
                    // Neither is present: the whole cover area is hidden and its 68dp goes to the
                    // name.
                    isCoverAreaVisible = false;
                    vCoverArea.setVisibility(View.GONE);
                    ivCover.setVisibility(View.GONE);
                    ivCoverPlay.setVisibility(View.GONE);
                    tvTitle.setVisibility(View.GONE);
                }
                tvUserName.setText(messageItemBean.msg.userInfo.nickname);
                // Like shows the like icon and no content. Any other type is labelled reply when
                // it is Reply and comment otherwise, and shows the comment text.
                if (messageType == FeedMessageListFragment.MessageType.Like) {
                    tvInfo.setText(R.string.feed_message_list_item_user_info_like);
                    tvContent.setText("");
                    ivLike.setVisibility(View.VISIBLE);
                } else {
                    tvInfo.setText(messageType == FeedMessageListFragment.MessageType.Reply ?
                            R.string.feed_message_list_item_user_info_reply :
                            R.string.feed_message_list_item_user_info_comment);
                    tvContent.setText(messageItemBean.msg.commentInfo.content);
                    ivLike.setVisibility(View.GONE);
                }
                // UNSPECIFIED on both axes measures tvInfo at its natural size for the text just
                // set, so getMeasuredWidth below is valid before layout has run.
                tvInfo.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                // Width left for the name: the screen width from DensityUtil, minus 20dp on each
                // side, 45dp, 68dp when the cover shows, the info width and 3dp. Example at 3 px
                // per dp on a 1080 px screen with a cover and a 150 px info text: 1080 − 120 − 135
                // − 204 − 150 − 9 = 462 px.
                tvUserName.setMaxWidth(DensityUtil.getScreenOriginalWidth(
                        LemonApplication.getInstance()) - UiUtil.dip2px(
                        LemonApplication.getInstance(), 20) * 2 - UiUtil.dip2px(
                        LemonApplication.getInstance(), 45) - (
                        isCoverAreaVisible ? UiUtil.dip2px(LemonApplication.getInstance(), 68) : 0)
                        - tvInfo.getMeasuredWidth() - UiUtil.dip2px(
                        LemonApplication.getInstance(), 3));
                tvTime.setText(FeedDetailInfoView.getTimeStr(messageItemBean.msg.messageTime));
                // Set on every bind so the listener captures this message's id.
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getFragment().obtainMessage(Constant.REQUEST_CODE_ITEM_CLICK_FEED_DETAIL_ITEM, Long.valueOf(messageItemBean.messageId));
                    }
                });
            }
        }
    }

    @Override
    protected String tag() {
        return "FeedMessageUserItemView";
    }
}
