/*
 * Binds one comment from a FeedCommentListBean list into a row. The row shows the avatar, name,
 * brief, text and time, then up to four of the comment's replies as tappable text lines, and a
 * "more replies" line when there are more. Every tap is reported to the owning fragment through
 * obtainMessage. User taps carry a (uid, uname) pair. Comment taps carry a (commentId, second
 * value) pair, where the second value is one of the two negative constants or a reply's own
 * commentId. The reply area is rebuilt from scratch on each setView, and ids that
 * FeedDetailReplyViewCtrl reports as fake are ignored on tap.
 */
package com.iqiyi.lemon.ui.feed.item;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.service.data.bean.FeedCommentListBean;
import com.iqiyi.lemon.service.image.ImageService;
import com.iqiyi.lemon.ui.feed.view.FeedDetailReplyViewCtrl;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.utils.StringUtil;
import com.iqiyi.lemon.utils.UiUtil;

public class FeedDetailItemView extends BaseRvItemView {

    /**
     * 用户点击的消息 - 点击了评论消息（id：comment id）
     */
    public static final long FeedDetailItem_Click_Msg_Comment = -1;
    /**
     * 用户点击的消息 - 查看更多的回复
     */
    public static final long FeedDetailItem_Click_Msg_More = -2;

    protected View itemClickArea;
    protected RoundImageView ivUserIcon;
    protected TextView tvUserName;
    protected TextView tvUserBrief;
    protected TextView tvContent;
    protected TextView tvTime;
    protected LinearLayout replyArea;
    protected View vDivider;

    /**
     * Cap on reply rows drawn inline; when the effective reply total is above it, a "more" row is
     * added after the drawn rows.
     */
    private static final int MaxReplyCount = 4;

    public FeedDetailItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public FeedDetailItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected void initView(Context context, View view) {
        itemClickArea = view.findViewById(R.id.feed_detail_item_click_area);
        ivUserIcon = view.findViewById(R.id.feed_detail_item_user_icon);
        tvUserName = view.findViewById(R.id.feed_detail_item_user_name);
        tvUserBrief = view.findViewById(R.id.feed_detail_item_user_brief);
        tvContent = view.findViewById(R.id.feed_detail_item_content);
        tvTime = view.findViewById(R.id.feed_detail_item_time);
        replyArea = view.findViewById(R.id.feed_detail_item_reply_area);
        vDivider = view.findViewById(R.id.feed_detail_item_divider);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_feed_detail_item;
    }

    @Override
    protected String tag() {
        return "FeedDetailItemView";
    }

    @Override
    protected void setView() {
        // With no data the method returns before touching any view, so whatever the previous bind
        // displayed stays on screen.
        if (getInfo().getData() == null) {
            return;
        }

        final FeedCommentListBean.FeedCommentListItemBean itemBean =
                (FeedCommentListBean.FeedCommentListItemBean) getInfo().getData();

        if (itemBean == null) {
            tvUserName.setText("");
            tvUserBrief.setText("");
            tvContent.setText("");
            vDivider.setVisibility(View.GONE);
            replyArea.setVisibility(View.GONE);
            // clear
            replyArea.removeAllViews();

            return;
        }

            // 设置回复的个数，最多位 4 个，如果有查看更多的按钮 “更多 %d 条回复” replyCount值包括回复列表没有加载的回复条数

        int replyCount = itemBean.replyCount;
        // The effective total is the larger of replyCount and the loaded list size: with
        // replyCount 3 and 5 loaded replies it becomes 5, and with replyCount 9 and 4 loaded it
        // stays 9.
        if (itemBean.replies != null && itemBean.replies.size() > replyCount) {
            replyCount = itemBean.replies.size();
        }

        // Loads the avatar through ImageService tied to the owning fragment, with ic_avatar given
        // for both drawable arguments of the load params.
        ImageService.getInstance().loadImage(ivUserIcon, itemBean.profilePic, null,
                new ImageService.LoadImageParams(getFragment(), R.drawable.ic_avatar,
                        R.drawable.ic_avatar), null);
        tvUserName.setText(itemBean.uname);
        tvUserBrief.setText(getUserBriefStr(itemBean));
        tvContent.setText(itemBean.content);
        // Time text comes from the same formatter FeedDetailInfoView uses.
        tvTime.setText(FeedDetailInfoView.getTimeStr(itemBean.createTime));

        // 设置点击事件
        View.OnClickListener userClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Avatar, name and brief share this listener, each sending the comment author's
                // uid boxed as Long together with the name.
                getFragment().obtainMessage(Constant.REQUEST_CODE_ITEM_CLICK_FEED_DETAIL_ITEM_USER, new Pair<>(Long.valueOf(itemBean.uid), itemBean.uname));
            }
        };
        ivUserIcon.setOnClickListener(userClickListener);
        tvUserName.setOnClickListener(userClickListener);
        tvUserBrief.setOnClickListener(userClickListener);
        itemClickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the comment body sends (commentId, FeedDetailItem_Click_Msg_Comment),
                // except for ids flagged by isFakeReplyResultId, which are only logged.
                if (FeedDetailReplyViewCtrl.isFakeReplyResultId(itemBean.commentId)) {
                    QiyiLog.w(tag(), "itemClickArea.onClick : fake item : " + itemBean.commentId);
                    return;
                }
                getFragment().obtainMessage(Constant.REQUEST_CODE_ITEM_CLICK_FEED_DETAIL_ITEM, new Pair<>(Long.valueOf(itemBean.commentId), Long.valueOf(FeedDetailItem_Click_Msg_Comment)));
            }
        });

        // The divider shows only when there are no replies; otherwise the reply area takes its
        // place.
        vDivider.setVisibility(replyCount > 0?View.GONE:View.VISIBLE);
        replyArea.setVisibility(replyCount > 0?View.VISIBLE:View.GONE);
        // clear
        replyArea.removeAllViews();
        // Old rows were just removed, so a rebind never stacks rows from an earlier comment; with
        // a zero total nothing more is built.
        if (replyCount == 0) {
            return;
        }

        // Rows drawn are the smallest of the total, MaxReplyCount and the loaded size, or zero if
        // the list is null: a total of 9 with 3 loaded draws 3 rows, and a total of 9 with 6
        // loaded draws 4.
        int maxCount = replyCount > MaxReplyCount? MaxReplyCount : replyCount;

        if (itemBean.replies == null) {
            maxCount = 0;
        } else if (maxCount > itemBean.replies.size()) {
            maxCount = itemBean.replies.size();
        }

        for (int i = 0 ; i < maxCount ; i++) {
            // Each reply row is a plain TextView built in code, with 8dp top padding, 13sp text
            // and color15.
            TextView tvReply = new TextView(getContext());
            tvReply.setPadding(0, UiUtil.dip2px(LemonApplication.getInstance(), 8), 0, 0);
            tvReply.setTextSize(13);
            tvReply.setTextColor(LemonApplication.getInstance().getResources().getColor(R.color.color15));
            // A transparent highlight keeps a tapped name span from showing a colored background.
            tvReply.setHighlightColor(LemonApplication.getInstance().getResources().getColor(android.R.color.transparent));
            // The row is added before the null check, so a null entry in replies still leaves an
            // empty row in its slot.
            replyArea.addView(tvReply);
            final FeedCommentListBean.FeedCommentListReplyItemBean replyItemBean = itemBean.replies.get(i);
            if (replyItemBean == null) {
                continue;
            }
            // A reply names a target user only when replyUname is non-empty and its replyCommentId
            // differs from the parent comment's id; then the prefix reads "A 回复 B：", otherwise
            // just "A：".
            String beginStr;
            // 构建回复内容，有人名的spanableString
            boolean isReply = !StringUtil.isEmpty(replyItemBean.replyUname) &&
                    replyItemBean.replyCommentId != itemBean.commentId;
            beginStr = replyItemBean.uname
                    + (isReply?" 回复 " + replyItemBean.replyUname:"") +"："
            ;
            // The author span covers the name plus one character, which is either the colon or the
            // space before 回复: for uname "Ann" it spans 0 to 4.
            SpannableString spannableString = new SpannableString(beginStr + replyItemBean.content);
            // set name click
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Tapping the author name sends the reply author's uid and name, then tags the
                    // widget so the row's own click listener skips this tap.
                    getFragment().obtainMessage(Constant.REQUEST_CODE_ITEM_CLICK_FEED_DETAIL_ITEM_USER,
                            new Pair<>(Long.valueOf(replyItemBean.uid), replyItemBean.uname));
                    // set tag to prevent it call the tvReply onClick method
                    widget.setTag(true);
                }

                // remove underline and set color
                @Override
                public void updateDrawState(TextPaint ds) {
                    // Both name spans are drawn without underline and in colorText9.
                    ds.setUnderlineText(false);
                    ds.setColor(LemonApplication.getInstance().getResources().getColor(R.color.colorText9));
                }
            }, 0, replyItemBean.uname.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // 设置正在回复人名的click 事件（如果有的话）
            if (isReply) {
                // The target span starts after the author name and the four-character " 回复 " and
                // covers the target name plus the colon: in "Ann 回复 Bob：" it spans 7 to 11.
                spannableString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // Sends the target user's replyUid and replyUname, tagging the
                                // widget the same way the author span does.
                                getFragment().obtainMessage(Constant.REQUEST_CODE_ITEM_CLICK_FEED_DETAIL_ITEM_USER,
                                        new Pair<>(Long.valueOf(replyItemBean.replyUid), replyItemBean.replyUname));
                                // set tag to prevent it call the tvReply onClick method
                                widget.setTag(true);
                            }

                            // remove underline and set color
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setUnderlineText(false);
                                ds.setColor(LemonApplication.getInstance().getResources().getColor(R.color.colorText9));
                            }
                        }, replyItemBean.uname.length() + " 回复 ".length(),
                        replyItemBean.uname.length() + " 回复 ".length() + replyItemBean.replyUname.length() + 1,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            tvReply.setText(spannableString);
            // set reply click
            tvReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A true Boolean tag means a name span already handled this tap; the tag is
                    // reset to false and no reply message is sent.
                    if (v.getTag() != null && v.getTag() instanceof Boolean && (Boolean) v.getTag()) {
                        v.setTag(false);
                    } else {
                        // Fake reply ids are logged and dropped; real ones send (parent commentId,
                        // reply commentId).
                        if (FeedDetailReplyViewCtrl.isFakeReplyResultId(replyItemBean.commentId)) {
                            QiyiLog.w(tag(), "tvReply.onClick : fake item : " + itemBean.commentId + "," + replyItemBean.commentId);
                            return;
                        }
                        getFragment().obtainMessage(Constant.REQUEST_CODE_ITEM_CLICK_FEED_DETAIL_ITEM, new Pair<>(Long.valueOf(itemBean.commentId), Long.valueOf(replyItemBean.commentId)));
                    }
                }
            });
            // LinkMovementMethod routes touches to the ClickableSpans; without it the names would
            // not respond to taps.
            tvReply.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // 添加查看更多
        if (replyCount > MaxReplyCount) {
            // The more row shows the full effective total, not the hidden remainder: a total of 9
            // formats the string with 9.
            TextView tvReplyMore = new TextView(getContext());
            tvReplyMore.setPadding(0, UiUtil.dip2px(LemonApplication.getInstance(), 10), 0, UiUtil.dip2px(LemonApplication.getInstance(), 2));
            tvReplyMore.setTextSize(13);
            tvReplyMore.setText(String.format(LemonApplication.getInstance().getResources().getString(R.string.feed_detail_commentlist_more), replyCount));
            tvReplyMore.setTextColor(LemonApplication.getInstance().getResources().getColor(R.color.colorText3));
            // Bold is faked through the paint rather than set with a bold typeface.
            tvReplyMore.getPaint().setFakeBoldText(true);
            tvReplyMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends (commentId, FeedDetailItem_Click_Msg_More).
                    getFragment().obtainMessage(Constant.REQUEST_CODE_ITEM_CLICK_FEED_DETAIL_ITEM, new Pair<>(Long.valueOf(itemBean.commentId), Long.valueOf(FeedDetailItem_Click_Msg_More)));
                }
            });
            replyArea.addView(tvReplyMore);
        }
    }

    /**
     * Builds the brief from organization and title only, passing null for the other two arguments;
     * a null bean gives an empty string.
     */
    protected String getUserBriefStr(FeedCommentListBean.FeedCommentListItemBean itemBean) {
        if (itemBean != null) {
            return FeedDetailInfoView.getUserBriefStr(itemBean.organization, itemBean.title, null, null);
        }

        return "";
    }

}
