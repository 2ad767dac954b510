/*
 * Wraps a cover URL and an h5Url, plus code and msg.
 */
package com.iqiyi.lemon.service.data.bean;

public class FeedShareBean extends BaseBean {
    public class FeedShareData{
        public String coverUrl;
        public String h5Url;
    }

    public String code;
    public FeedShareData data;
    public String msg;
}
