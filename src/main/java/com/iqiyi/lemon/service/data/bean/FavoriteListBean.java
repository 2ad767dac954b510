/*
 * Holds one page of favorites. Each FavoriteBean carries its id, favorites id, time and deleted
 * flag, and embeds the whole feed as FeedListBean.FeedVOBean, so that class's shape decides the
 * feed fields here.
 */
package com.iqiyi.lemon.service.data.bean;

import java.util.ArrayList;

public class FavoriteListBean extends BaseBean {

    public String code;
    public FeedListDataBean data;
    public String msg;

    public class FeedListDataBean extends BaseBean {
        public ArrayList<FavoriteBean> content;
        public int page;
        public int size;
        public int totalElements;
        public int totalPages;
    }

    public class FavoriteBean extends BaseBean {
        public boolean deleted;
        public long favoritesId;
        public String favoritesTime;
        public FeedListBean.FeedVOBean feedV2VO;
        public long id;
    }
}
