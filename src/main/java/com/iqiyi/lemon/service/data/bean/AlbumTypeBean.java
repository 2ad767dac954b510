/*
 * Lists album categories, each with names, descriptions, a background URL, an int id, a location
 * and a type.
 */
package com.iqiyi.lemon.service.data.bean;

import java.util.List;

/**
 * ClassName:AlbumTypeBean
 */
public class AlbumTypeBean extends BaseBean {
    public String code;
    public List<AlbumTypeDataItemBean> data;
    public String msg;

    /**
     * Mirrors AlbumInfoBean.albumCategoryBean field for field, except that id is an int here.
     */
    public static class AlbumTypeDataItemBean extends BaseBean {
        public String backgroundUrl;
        public String categoryDescription;
        public String categoryName;
        public int id;
        public int location;
        public String markDescription;
        public String recommendDescription;
        public int type;
    }
}
