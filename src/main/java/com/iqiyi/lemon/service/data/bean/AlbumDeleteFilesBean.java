package com.iqiyi.lemon.service.data.bean;

import java.util.List;

/**
 * Answer to deleting album files: one entry a file sent, telling whether it was deleted.
 */
public class AlbumDeleteFilesBean extends BaseBean {
    public String code;
    public List<DeleteFileBean> data;
    public String msg;

    public String getCode() {
        return code;
    }

    public List<DeleteFileBean> getData() {
        return data;
    }

    public static class DeleteFileBean extends BaseBean {
        public long fileId;
        public boolean deleted;

        public long getFileId() {
            return fileId;
        }

        public boolean isDeleted() {
            return deleted;
        }
    }
}
