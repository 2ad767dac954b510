/*
 * Holds one page of album files. DataInfoBean carries the content list with page, size and total
 * counts, and each AlbumFileBean gives one file's ids, type, size, duration, review status and
 * preview and stream URLs.
 */
package com.iqiyi.lemon.service.data.bean;

import java.util.List;

public class AlbumFilesBean extends BaseBean {
    public String code;
    public DataInfoBean data;
    public String msg;

    public class DataInfoBean extends BaseBean {
        public List<AlbumFileBean> content;
        public int page;
        public int size;
        public int totalElements;
        public int totalPages;
    }

    /**
     * Like DataInfoBean, this is a non-static inner class, so building one in code needs an
     * enclosing AlbumFilesBean instance.
     */
    public class AlbumFileBean extends BaseBean {
        public String createTime;
        public long creatorId;
        public boolean deleted;
        public long duration;
        public String fileShotTime;
        public long fileSize;
        public int fileType;
        public long id;
        public String ovenId;
        public String poiContent;
        public String previewUrl;
        public int reviewStatus;
        public String shotDate;
        public String streamUrl;
        public String updateTime;
    }
}
