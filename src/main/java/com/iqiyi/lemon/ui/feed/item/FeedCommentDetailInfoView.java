/*
 * Header row of a comment detail page, bound to a Pair of the top-level comment and a list of
 * reply list beans. It reuses the FeedDetailItemView fields to show the comment's avatar, name,
 * brief, text and time. A reply count is taken from the first reply list bean. In initView the
 * divider is moved flush left with a bottom gap, and the nested reply area is hidden.
 */
package com.iqiyi.lemon.ui.feed.item;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.service.data.bean.FeedCommentListBean;
import com.iqiyi.lemon.service.data.bean.FeedCommentReplyListBean;
import com.iqiyi.lemon.service.image.ImageService;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.utils.StringUtil;
import com.iqiyi.lemon.utils.UiUtil;

import java.util.List;

public class FeedCommentDetailInfoView extends FeedDetailItemView {

    /**
     * Shows the total reply count, or stays empty when the count is unknown or zero.
     */
    protected TextView tvReplyCount;

    public FeedCommentDetailInfoView(BaseRvFragment fragment, ViewGroup parentView) {
        super(fragment, parentView);
    }

    public FeedCommentDetailInfoView(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_feed_comment_detail_info;
    }

    @Override
    protected String tag() {
        return "FeedCommentDetailInfoView";
    }

    @Override
    protected void initView(Context context, View view) {
        super.initView(context, view);
        tvReplyCount = (TextView) view.findViewById(R.id.feed_detail_info_comment_num);
        // The divider's params are changed only if it already has some; the cast requires vDivider
        // to sit in a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vDivider.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.leftMargin = 0;
            layoutParams.bottomMargin = UiUtil.dip2px(LemonApplication.getInstance(), 15.0F);
            vDivider.setLayoutParams(layoutParams);
        }
        replyArea.setVisibility(View.GONE);
    }

    @Override
    protected void setView() {
        if (getInfo().getData() != null) {
            // Unchecked cast: only the Pair type is checked here. A wrong element type surfaces as
            // ClassCastException when pairData.first is assigned to its typed variable.
            final Pair<FeedCommentListBean.FeedCommentListItemBean, List<FeedCommentReplyListBean>> pairData =
                    (Pair<FeedCommentListBean.FeedCommentListItemBean, List<FeedCommentReplyListBean>>) getInfo().getData();
            final FeedCommentListBean.FeedCommentListItemBean commentItemData = pairData.first;
            ImageService.getInstance().loadImage(ivUserIcon, commentItemData.profilePic, null,
                    new ImageService.LoadImageParams(getFragment(), R.drawable.ic_avatar, R.drawable.ic_avatar), null);
            tvUserName.setText(commentItemData.uname);
            tvUserBrief.setText(getUserBriefStr(commentItemData));
            tvContent.setText(commentItemData.content);
            // Empty content hides the text view, so the row shows no blank line in its place.
            tvContent.setVisibility(StringUtil.isEmpty(commentItemData.content)? View.GONE : View.VISIBLE);
            tvTime.setText(FeedDetailInfoView.getTimeStr(commentItemData.createTime));
            // Each check guards the next. An empty list, a null first entry, null data or a total
            // of zero all fall through to an empty label; for example, totalElements 7 shows "7".
            // pairData.second itself must not be null.
            if (pairData.second.size() > 0
                    && pairData.second.get(0) != null
                    && pairData.second.get(0).data != null
                    && pairData.second.get(0).data.totalElements > 0) {
                tvReplyCount.setText(String.valueOf(pairData.second.get(0).data.totalElements));
            }else {
                tvReplyCount.setText("");
            }

            // clicking the avatar, name or brief reports the commenting user
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragment().obtainMessage(Constant.REQUEST_CODE_ITEM_CLICK_FEED_DETAIL_ITEM_USER,
                            new Pair<Long, String>(commentItemData.uid, commentItemData.uname));
                }
            };
            // The same listener is set on all three views, so tapping any of them reports the
            // commenter's uid and uname.
            ivUserIcon.setOnClickListener(clickListener);
            tvUserName.setOnClickListener(clickListener);
            tvUserBrief.setOnClickListener(clickListener);
        } else {
            // Clearing every text on null data keeps a recycled row from showing the previous
            // comment. The avatar image and the click listeners are left as they were.
            tvUserName.setText("");
            tvUserBrief.setText("");
            tvContent.setText("");
            tvContent.setVisibility(View.GONE);
            tvTime.setText("");
            tvReplyCount.setText("");
        }
    }

}
