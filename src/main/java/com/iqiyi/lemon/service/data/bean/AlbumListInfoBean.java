/*
 * Holds the server's album list answer: code and msg around a data list with one DataInfoBean per
 * shared album, carrying its id, name, update time as text, file count and last operator.
 */
package com.iqiyi.lemon.service.data.bean;

import java.util.List;

/**
 * The user's shared albums.
 */
public class AlbumListInfoBean extends BaseBean {
    /**
     * The outer answer has no getters, so callers read code, data and msg as fields.
     */
    public String code;
    public List<DataInfoBean> data;
    public String msg;

    public static class DataInfoBean extends BaseBean {
        public long albumId;
        public String albumName;
        public String updateTime;
        public int fileCount;
        public String lastOperator;

        public long getAlbumId() {
            return albumId;
        }

        public String getAlbumName() {
            return albumName;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public int getFileCount() {
            return fileCount;
        }

        public String getLastOperator() {
            return lastOperator;
        }
    }
}
