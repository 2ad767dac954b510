/*
 * Holds a list of feed messages with a total, has_more and index. Each item has a message id,
 * subtype, itype and a msg bean. The msg bean carries text, nicknames, a message type and time,
 * plus user, feed and comment info beans, and the comment info can nest a top comment with its own
 * author. Every nested class is static.
 */
package com.iqiyi.lemon.service.data.bean;

import java.util.List;

public class FeedMessageListBean extends BaseBean {
    public String code;
    public FeedMessageListDataBean data;
    public String msg;

    public static class FeedMessageListDataBean extends BaseBean {
        public List<FeedMessageListItemBean> list;
        public int total;
        public boolean has_more;
        public long index;
    }

    public static class FeedMessageListItemBean extends BaseBean {
        public long messageId;
        public FeedMessageListItemMsgBean msg;
        public int subtype;
        public String itype;
    }

    public static class FeedMessageListItemMsgBean extends BaseBean {
        public String content;
        public String newNickname;
        public int messageType;
        public String nickname;

        /**
         * messageTime is a String, whereas top_comment_time below is a long.
         */
        public String messageTime;

        public FeedMessageListItemUserInfoBean userInfo;
        public FeedMessageListItemFeedInfoBean feedInfo;
        public FeedMessageListItemCommentInfoBean commentInfo;
    }

    public static class FeedMessageListItemUserInfoBean extends BaseBean {
        public long uid;
        public String icon;
        public String nickname;
    }

    public static class FeedMessageListItemFeedInfoBean extends BaseBean {
        public String title;
        public long feedId;
        public int fileType;
        public String thumbnailUrl;
    }

    /**
     * Uses snake_case field names such as album_id and comment_id, unlike the camelCase fields in
     * the other message beans.
     */
    public static class FeedMessageListItemCommentInfoBean extends BaseBean {
        public long album_id;
        public long comment_id;
        public String content;
        public FeedMessageListItemFeedInfoTopCommentBean top_comment;
    }

    /**
     * Nests a top comment's id, time, text and author inside the comment info.
     */
    public static class FeedMessageListItemFeedInfoTopCommentBean extends BaseBean {
        public long top_comment_id;
        public long top_comment_time;
        public String top_comment_content;
        public FeedMessageListItemFeedInfoTopCommentUserBean top_comment_user;
    }

    public static class FeedMessageListItemFeedInfoTopCommentUserBean extends BaseBean {
        public long uid;
        public String icon;
        public String nickname;
    }
}
