/*
 * Response holder for a file upload call, with a code, a message and a list of file id items.
 */
package com.iqiyi.lemon.service.data.bean.album;

import com.iqiyi.lemon.service.data.bean.BaseBean;

import java.util.List;

public class FileUploadResponseBean extends BaseBean {

    public String code;
    public String msg;

    public List<DataItem> data;

    public static class DataItem extends BaseBean {

        public long fileId;
        public String ovenId;
    }

    public boolean isSuccess() {
        return data != null && data.size() > 0;
    }

    /**
     * Returns the first item's fileId, or 0 when data is null or empty; later items are ignored.
     */
    public long getFileId() {
        if (isSuccess()) {
            return data.get(0).fileId;
        }

        return 0;
    }
}
