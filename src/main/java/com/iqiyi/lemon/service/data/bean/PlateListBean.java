/*
 * Groups albums into plates. Each PlateGroupBean has a forum name, an id and a list of AlbumBean
 * entries.
 */
package com.iqiyi.lemon.service.data.bean;

import java.util.List;

public class PlateListBean extends BaseBean {
    public String code;
    public List<PlateGroupBean> data;
    public String msg;

    /**
     * Also the item type of MyPlateListBean; being an inner class, it needs a PlateListBean
     * instance to construct.
     */
    public class AlbumBean extends BaseBean{
        public long id;
        public long adminUid;
        public String albumName;
        public String albumIntroduction;
        public String coverUrl;
        public String iconUrl;
        public String bgUrl;
    }

    public class PlateGroupBean extends BaseBean{
        public String forumName;
        public long id;
        public List<AlbumBean> albums;
    }
}
