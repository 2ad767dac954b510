/*
 * Wraps a like count and a liked flag; LikeDataBean does not extend BaseBean.
 */
package com.iqiyi.lemon.service.data.bean;

public class FeedLikeStatusBean extends BaseBean {

    public String code;
    public LikeDataBean data;
    public String msg;

    public class LikeDataBean {
        public int count;
        public boolean liked;
    }
}
