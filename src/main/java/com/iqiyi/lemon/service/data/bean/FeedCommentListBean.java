/*
 * Holds one page of feed comments. FeedCommentListDataBean carries the list with has_more, index
 * and page counts. Each FeedCommentListItemBean is a comment with its own replies list of
 * FeedCommentListReplyItemBean, which repeats the comment fields without organization, title or
 * replyCount.
 */
package com.iqiyi.lemon.service.data.bean;

import java.util.List;

public class FeedCommentListBean extends BaseBean {

    public String code;
    public FeedCommentListDataBean data;
    public String msg;

    public static class FeedCommentListDataBean extends BaseBean {
        public List<FeedCommentListItemBean> content;
        public boolean has_more;
        public long index;
        public int page;
        public int size;
        public int totalElements;
        public int totalPages;
    }

    public static class FeedCommentListItemBean extends BaseBean {
        public long albumId;
        public String auditStatus;
        public String commentType;
        public boolean deleted;
        public long feedId;
        public String organization;
        public List<FeedCommentListReplyItemBean> replies;
        public long replyCommentId;
        public int replyCount;
        public long replyUid;
        public String replyUname;
        public String title;
        public long topCommentId;

        /**
         * The fields from here down are the ones the six-argument constructor sets; the fields
         * above keep their defaults of 0, false or null when it is used.
         */
        public long commentId;
        public String content;
        public String createTime;
        public long uid;
        public String uname;
        public String profilePic;

        /**
         * Declaring the six-argument constructor removes Java's implicit default constructor, so
         * this one keeps new FeedCommentListItemBean() possible.
         */
        public FeedCommentListItemBean() {
        }

        public FeedCommentListItemBean(long commentId, String content, String createTime, long uid, String uname, String profilePic) {
            this.commentId = commentId;
            this.content = content;
            this.createTime = createTime;
            this.uid = uid;
            this.uname = uname;
            this.profilePic = profilePic;
        }
    }

    /**
     * Declares no constructor, so only the default one exists; its fields match the comment item
     * fields minus organization, title, replies and replyCount.
     */
    public static class FeedCommentListReplyItemBean extends BaseBean {
        public long albumId;
        public String auditStatus;
        public String commentType;
        public boolean deleted;
        public long feedId;
        public long replyCommentId;
        public long replyUid;
        public String replyUname;
        public long topCommentId;

        public long commentId;
        public String content;
        public String createTime;
        public long uid;
        public String uname;
        public String profilePic;
    }
}
