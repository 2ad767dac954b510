/*
 * Renders a system notice in the feed message list as one line of text with coloured parts, plus a
 * time. setView reads the bound FeedMessageListItemBean and asks
 * FeedMessageListFragment.MessageType which kind of notice it is. It formats the matching string
 * resource with nickname and content, and for one kind also newNickname, then colours those
 * inserted parts black using fixed character offsets. Only the BasicInfoToFill kind makes the row
 * clickable; a tap sends the message id to the fragment with the feed-detail request code. A kind
 * not handled here leaves the content blank but still shows the time.
 */
package com.iqiyi.lemon.ui.feed.item;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.service.data.bean.FeedMessageListBean;
import com.iqiyi.lemon.ui.feed.fragment.FeedMessageListFragment;
import com.iqiyi.lemon.ui.localalbum.Constant;

/**
 * 动态消息列表系统消息Item
 */
public class FeedMessageSystemItemView extends BaseRvItemView {
    /**
     * Kept from initView so setView can attach or clear the row's click listener.
     */
    private View rootView;
    private TextView tvContent;
    private TextView tvTime;

    public FeedMessageSystemItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public FeedMessageSystemItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_feed_message_list_item_system;
    }

    @Override
    protected void initView(Context context, View rootView) {
        this.rootView = rootView;
        tvContent = (TextView) rootView.findViewById(R.id.feed_message_list_item_system_content);
        tvTime = (TextView) rootView.findViewById(R.id.feed_message_list_item_system_time);
    }

    @Override
    protected void setView() {
        if (getInfo().getData() != null) {
            final FeedMessageListBean.FeedMessageListItemBean messageItemBean = (FeedMessageListBean.FeedMessageListItemBean) getInfo().getData();
            // Clear any listener first; the same view may be bound to another message, and a row
            // that last showed BasicInfoToFill would otherwise stay clickable.
            rootView.setOnClickListener(null);
            // A missing bean or msg blanks both text views so text from an earlier bind does not
            // remain.
            if (messageItemBean == null || messageItemBean.msg == null) {
                tvContent.setText("");
                tvTime.setText("");
            } else {
                // Black is used to pick out the inserted names and content against the rest of the
                // template text.
                int color = LemonApplication.getInstance().getResources().getColor(R.color.black);
                // Stays null for message types that no branch below handles, which leads to empty
                // content at the end.
                SpannableString content = null;
                FeedMessageListFragment.MessageType messageType = FeedMessageListFragment.MessageType.getMessageType(messageItemBean);
                // Every span below uses hard-coded offsets, so they only line up with the inserted
                // values while each template keeps the same literal text before and between its
                // placeholders. SPAN_INCLUSIVE_EXCLUSIVE covers from start up to, but not
                // including, end.
                if (messageType == FeedMessageListFragment.MessageType.MemberRemoved) {
                    String template = LemonApplication.getInstance().getString(R.string.feed_message_list_item_member_removed);
                    content = new SpannableString(String.format(template, messageItemBean.msg.nickname, messageItemBean.msg.content));
                    // The nickname is taken to start at index 3, and the content 4 characters
                    // after the nickname ends. Example: nickname "Ann" and content "Pics" give
                    // black spans [3, 6) and [10, 14).
                    content.setSpan(new ForegroundColorSpan(color), 3, 3 + messageItemBean.msg.nickname.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    content.setSpan(new ForegroundColorSpan(color),
                            3 + 4 + messageItemBean.msg.nickname.length(),
                            3 + 4 + messageItemBean.msg.nickname.length() + messageItemBean.msg.content.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else if (messageType == FeedMessageListFragment.MessageType.MemberJoinedForManager
                        || messageType == FeedMessageListFragment.MessageType.MemberJoinedReportManager) {
                    String template = LemonApplication.getInstance().getString(R.string.feed_message_list_item_member_joined_for_manager);
                    content = new SpannableString(String.format(template, messageItemBean.msg.nickname, messageItemBean.msg.content));
                    // The nickname opens the text here, and the content starts 7 characters after
                    // it; "Ann" and "Pics" give spans [0, 3) and [10, 14).
                    content.setSpan(new ForegroundColorSpan(color), 0, messageItemBean.msg.nickname.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    content.setSpan(new ForegroundColorSpan(color),
                            7 + messageItemBean.msg.nickname.length(),
                            7 + messageItemBean.msg.nickname.length() + messageItemBean.msg.content.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else if (messageType == FeedMessageListFragment.MessageType.MemberQuit) {
                    String template = LemonApplication.getInstance().getString(R.string.feed_message_list_item_member_quit);
                    content = new SpannableString(String.format(template, messageItemBean.msg.nickname, messageItemBean.msg.content));
                    // The content starts 2 characters after the nickname; "Ann" and "Pics" give
                    // [0, 3) and [5, 9).
                    content.setSpan(new ForegroundColorSpan(color), 0, messageItemBean.msg.nickname.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    content.setSpan(new ForegroundColorSpan(color),
                            2 + messageItemBean.msg.nickname.length(),
                            2 + messageItemBean.msg.nickname.length() + messageItemBean.msg.content.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else if (messageType == FeedMessageListFragment.MessageType.ManagerQuitForNewManager) {
                    String template = LemonApplication.getInstance().getString(R.string.feed_message_list_item_manager_quit_for_new_manager);
                    content = new SpannableString(String.format(template, messageItemBean.msg.nickname, messageItemBean.msg.content));
                    // Same offsets as MemberQuit: the nickname from 0, and the content from 2 past
                    // the nickname's end.
                    content.setSpan(new ForegroundColorSpan(color), 0, messageItemBean.msg.nickname.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    content.setSpan(new ForegroundColorSpan(color),
                            2 + messageItemBean.msg.nickname.length(),
                            2 + messageItemBean.msg.nickname.length() + messageItemBean.msg.content.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else if (messageType == FeedMessageListFragment.MessageType.ManagerQuitForMember) {
                    String template = LemonApplication.getInstance().getString(R.string.feed_message_list_item_manager_quit_for_member);
                    // Three arguments here. newNickname is coloured from 6 characters past
                    // nickname plus content; with "Ann", "Pics" and "Bo" the third span is [13,
                    // 15).
                    content = new SpannableString(String.format(template, messageItemBean.msg.nickname, messageItemBean.msg.content, messageItemBean.msg.newNickname));
                    content.setSpan(new ForegroundColorSpan(color), 0, messageItemBean.msg.nickname.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    content.setSpan(new ForegroundColorSpan(color),
                            2 + messageItemBean.msg.nickname.length(),
                            2 + messageItemBean.msg.nickname.length() + messageItemBean.msg.content.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    content.setSpan(new ForegroundColorSpan(color),
                            6 + messageItemBean.msg.nickname.length() + messageItemBean.msg.content.length(),
                            6 + messageItemBean.msg.nickname.length() + messageItemBean.msg.content.length() + messageItemBean.msg.newNickname.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else if (messageType == FeedMessageListFragment.MessageType.FeedDeleted) {
                    String template = LemonApplication.getInstance().getString(R.string.feed_message_list_item_feed_deleted);
                    // Only the nickname is coloured; an empty string fills the template's second
                    // argument.
                    content = new SpannableString(String.format(template, messageItemBean.msg.nickname, ""));
                    content.setSpan(new ForegroundColorSpan(color), 0, messageItemBean.msg.nickname.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else if (messageType == FeedMessageListFragment.MessageType.AlbumUpdated) {
                    String template = LemonApplication.getInstance().getString(R.string.feed_message_list_item_album_updated);
                    // content fills both placeholders, so both spans have its length: "Trip" gives
                    // [0, 4) and [9, 13).
                    content = new SpannableString(String.format(template, messageItemBean.msg.content, messageItemBean.msg.content));
                    content.setSpan(new ForegroundColorSpan(color), 0, messageItemBean.msg.content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    content.setSpan(new ForegroundColorSpan(color),
                            5 + messageItemBean.msg.content.length(),
                            5 + messageItemBean.msg.content.length() + messageItemBean.msg.content.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else if (messageType == FeedMessageListFragment.MessageType.MemberJoinedForMember) {
                    String template = LemonApplication.getInstance().getString(R.string.feed_message_list_item_member_joined_for_member);
                    content = new SpannableString(String.format(template, messageItemBean.msg.nickname, messageItemBean.msg.content));
                    content.setSpan(new ForegroundColorSpan(color), 0, messageItemBean.msg.nickname.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    content.setSpan(new ForegroundColorSpan(color),
                            3 + messageItemBean.msg.nickname.length(),
                            3 + messageItemBean.msg.nickname.length() + messageItemBean.msg.content.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else if (messageType == FeedMessageListFragment.MessageType.BasicInfoToFill) {
                    String template = LemonApplication.getInstance().getString(R.string.feed_message_list_item_basic_info_to_fill);
                    // Nothing is formatted in; the template is shown as it is and its last five
                    // characters are coloured orange instead of black.
                    content = new SpannableString(template);
                    content.setSpan(new ForegroundColorSpan(LemonApplication.getInstance().getResources().getColor(R.color.orange)),
                            content.length() - 5, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // messageId is boxed to Long and handed to the fragment with the
                            // feed-detail request code; the listener is created per bind, so it
                            // captures this message's bean.
                            getFragment().obtainMessage(Constant.REQUEST_CODE_ITEM_CLICK_FEED_DETAIL_ITEM, Long.valueOf(messageItemBean.messageId));
                        }
                    });
                }
                // null here means the type matched none of the branches above.
                if (content != null) {
                    tvContent.setText(content);
                } else {
                    tvContent.setText("");
                }
                // The time is set whenever msg is present, including for types that no branch
                // handles.
                tvTime.setText(FeedDetailInfoView.getTimeStr(messageItemBean.msg.messageTime));
            }
        }

    }

    @Override
    protected String tag() {
        return "FeedMessageSystemItemView";
    }
}
