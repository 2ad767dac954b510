/*
 * Response envelope whose data is one boolean result, false unless set.
 */
package com.iqiyi.lemon.service.data.bean;

public class FeedCommentResultBean extends BaseBean {

    public String code;
    public boolean data;
    public String msg;
}
