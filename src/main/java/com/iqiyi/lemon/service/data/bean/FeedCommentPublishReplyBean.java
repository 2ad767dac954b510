/*
 * Adds the reply target and top comment ids to the publish fields.
 */
package com.iqiyi.lemon.service.data.bean;

public class FeedCommentPublishReplyBean extends FeedCommentPublishBaseBean {
    public long replyCommentId;
    public long topCommentId;
}
