/*
 * Common comment-publish fields: an album id, a feed id, an int comment type and the text.
 */
package com.iqiyi.lemon.service.data.bean;

public class FeedCommentPublishBaseBean extends BaseBean {
    public long albumId;
    public int commentType;
    public String content;
    public long feedId;
}
