/*
 * Plain data holder for a feed publish request: feed metadata plus a list of nested file entries,
 * each giving one uploaded file's size, stream URL, type, shot time and location text.
 */
package com.iqiyi.lemon.service.data.bean.album;

import com.iqiyi.lemon.service.data.bean.BaseBean;

import java.util.List;

public class FeedPublishRequestBean extends BaseBean {

    public long id;
    public long albumId;
    public String uuid;
    public long creatorId;
    public String title;
    public String description;
    public String createTime;
    public String updateTime;
    public String auditStatus;
    public boolean deleted;

    public List<File> files;

    /**
     * Same fields as FileUploadRequestBean, except that fileType is a long here.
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
}
