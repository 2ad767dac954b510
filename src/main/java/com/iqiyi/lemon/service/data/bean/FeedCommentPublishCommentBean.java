/*
 * Adds no fields to FeedCommentPublishBaseBean, only a distinct type.
 */
package com.iqiyi.lemon.service.data.bean;

public class FeedCommentPublishCommentBean extends FeedCommentPublishBaseBean {
}
