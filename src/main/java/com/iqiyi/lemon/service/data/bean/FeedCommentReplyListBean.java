/*
 * Holds one page of replies. The data bean carries the list with has_more, index and page counts,
 * and each reply item names its top comment, the comment it answers and that comment's author.
 */
package com.iqiyi.lemon.service.data.bean;

import java.util.List;

public class FeedCommentReplyListBean extends BaseBean {
    public String code;
    public FeedCommentReplyListDataBean data;
    public String msg;


    public static class FeedCommentReplyListDataBean extends BaseBean {
        public List<FeedCommentReplyListReplyItemBean> content;
        public boolean has_more;
        public long index;
        public int page;
        public int size;
        public int totalElements;
        public int totalPages;
    }

    /**
     * Unlike FeedCommentListBean.FeedCommentListItemBean, an item here has no nested replies list
     * and no replyCount.
     */
    public static class FeedCommentReplyListReplyItemBean extends BaseBean {
        public long albumId;
        public String auditStatus;
        public long commentId;
        public String commentType;
        public String content;
        public String createTime;
        public boolean deleted;
        public long feedId;
        public String organization;
        public String profilePic;
        public long replyCommentId;
        public long replyUid;
        public String replyUname;
        public String title;
        public long topCommentId;
        public long uid;
        public String uname;

    }
}
