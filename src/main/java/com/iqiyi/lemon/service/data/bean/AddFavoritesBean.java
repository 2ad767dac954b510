/*
 * Carries a code, a msg and one DataBean record that links a favorites id to a feed id, with its
 * own id and timestamps.
 */
package com.iqiyi.lemon.service.data.bean;

public class AddFavoritesBean extends BaseBean {

    public String code;
    public DataBean data;
    public String msg;

    public class DataBean extends BaseBean {
        public String createTime;
        public boolean deleted;
        public long favoritesId;
        public long feedId;
        public long id;
        public String updateTime;
    }
}
