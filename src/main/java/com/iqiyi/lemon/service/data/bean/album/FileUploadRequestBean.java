/*
 * Fields sent to register one uploaded file: creator, size, stream URL, integer file type, shot
 * time and location text.
 */
package com.iqiyi.lemon.service.data.bean.album;

import com.iqiyi.lemon.service.data.bean.BaseBean;

public class FileUploadRequestBean extends BaseBean {

    public long creatorId;
    public long fileSize;
    public String ovenId;
    public String streamUrl;
    public int fileType;
    public String fileShotTime;
    public String poiContent;
}
