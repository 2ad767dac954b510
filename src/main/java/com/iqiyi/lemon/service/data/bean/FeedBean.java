/*
 * Wraps a single feed, reusing FeedListBean.FeedVOBean as data.
 */
package com.iqiyi.lemon.service.data.bean;

public class FeedBean extends BaseBean {

    public String code;
    public FeedListBean.FeedVOBean data;
    public String msg;
}
