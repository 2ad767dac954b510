/*
 * Response holder for a feed publish call: a code and message plus a Data object that repeats the
 * stored feed fields and its file list.
 */
package com.iqiyi.lemon.service.data.bean.album;

import com.iqiyi.lemon.service.data.bean.BaseBean;

import java.util.List;

public class FeedPublishResponseBean extends BaseBean {

    public String code;
    public String msg;

    public Data data;

    public static class Data extends BaseBean {

        public long id;
        public long albumId;
        public String uuid;
        public long creatorId;
        public String description;
        public String createTime;
        public String updateTime;
        public String auditStatus;
        public boolean deleted;

        public List<File> files;
    }

    /**
     * Declared at the outer level, yet Data.files resolves to this type.
     */
    public static class File extends BaseBean {

        public long creatorId;
        public long fileSize;
        public String ovenId;
        public String streamUrl;
        public long fileType;
        public String fileShotTime;
        public String poiContent;
    }

    /**
     * Success depends only on data being present; code and msg are not checked.
     */
    public boolean isSuccess() {
        return data != null;
    }
}
