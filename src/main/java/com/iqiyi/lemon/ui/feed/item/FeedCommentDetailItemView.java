/*
 * Reply row of a comment detail page, bound to a Pair of the parent comment and one reply; only
 * the reply half is read. It fills avatar, name, brief, content and time from the reply. A tap on
 * the row reports the reply's commentId, a tap on the user reports uid and uname, and the nested
 * reply area is kept hidden and empty.
 */
package com.iqiyi.lemon.ui.feed.item;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.service.data.bean.FeedCommentListBean;
import com.iqiyi.lemon.service.data.bean.FeedCommentReplyListBean;
import com.iqiyi.lemon.service.image.ImageService;
import com.iqiyi.lemon.ui.localalbum.Constant;

public class FeedCommentDetailItemView extends FeedDetailItemView {

    private static final boolean EnableUserNameReply = false;

    public FeedCommentDetailItemView(BaseRvFragment fragment, ViewGroup parentView) {
        super(fragment, parentView);
    }

    public FeedCommentDetailItemView(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    @Override
    protected String tag() {
        return "FeedCommentDetailItemView";
    }

    @Override
    protected void setView() {
        final FeedCommentReplyListBean.FeedCommentReplyListReplyItemBean replyItemData;
        final Pair<FeedCommentListBean.FeedCommentListItemBean, FeedCommentReplyListBean.FeedCommentReplyListReplyItemBean> pairData;
        if (getInfo().getData() != null) {
            pairData =
                    (Pair<FeedCommentListBean.FeedCommentListItemBean, FeedCommentReplyListBean.FeedCommentReplyListReplyItemBean>) getInfo().getData();
            replyItemData = pairData.second;
            // A Pair without a reply clears the texts and the reply area, while the avatar, time
            // and listeners keep their earlier values.
            if (replyItemData != null) {
                ImageService.getInstance().loadImage(ivUserIcon, replyItemData.profilePic, null,
                        new ImageService.LoadImageParams(getFragment(), R.drawable.ic_avatar, R.drawable.ic_avatar), null);
                tvUserName.setText(replyItemData.uname);
                tvUserBrief.setText(getUserBriefStr(replyItemData));
                tvContent.setText(replyItemData.content);
                tvTime.setText(FeedDetailInfoView.getTimeStr(replyItemData.createTime));
                // Row taps go through itemClickArea, with the commentId captured from this bind
                // through the final replyItemData.
                itemClickArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getFragment().obtainMessage(Constant.REQUEST_CODE_ITEM_CLICK_FEED_DETAIL_ITEM, replyItemData.commentId);
                    }
                });

                // clicking the avatar, name or brief reports the replying user
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getFragment().obtainMessage(Constant.REQUEST_CODE_ITEM_CLICK_FEED_DETAIL_ITEM_USER,
                                new Pair<Long, String>(replyItemData.uid, replyItemData.uname));
                    }
                };
                ivUserIcon.setOnClickListener(clickListener);
                tvUserName.setOnClickListener(clickListener);
                tvUserBrief.setOnClickListener(clickListener);
                // Hidden and emptied on every bind, so a recycled row never shows child views from
                // an earlier item.
                replyArea.setVisibility(View.GONE);
                replyArea.removeAllViews();
            } else {
                tvUserName.setText("");
                tvUserBrief.setText("");
                tvContent.setText("");
                replyArea.setVisibility(View.GONE);
                replyArea.removeAllViews();
            }
        }
    }

    /**
     * Private overload for reply beans next to the inherited one for comment items. It builds the
     * brief from organization and title only, passes null for the other two parts, and returns an
     * empty string for a null reply.
     */
    private String getUserBriefStr(FeedCommentReplyListBean.FeedCommentReplyListReplyItemBean replyItemBean) {
        if (replyItemBean != null) {
            return FeedDetailInfoView.getUserBriefStr(replyItemBean.organization, replyItemBean.title, null, null);
        } else {
            return "";
        }
    }

}
