/*
 * Holds one media record's id, path, name, modification date and tags as plain fields with getters
 * and setters, with no checks on the values.
 */
package com.iqiyi.lemon.service.mediascanner;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体信息格式
 * 对应于数据库获取的信息
 */
public class MediaItem implements BaseItem{
    protected String mFileId;
    protected String mFilePath;

    protected String mFileName;

    /**
     * Kept as the raw string given; nothing here parses it.
     */
    protected String mFileModDate;

    /**
     * Set only by the five-argument constructor; otherwise null until setFileTag is called.
     */
    protected String mFileTag;

    /**
     * Starts empty, and nothing shown here adds to it.
     */
    protected List<String> mFileTags = new ArrayList<>();
    public MediaItem(String ID, String Path, String Name, String Modifydate)
    {
        mFileId = ID;
        mFilePath = Path;
        mFileName = Name;
        mFileModDate = Modifydate;
    }

    public MediaItem(String ID, String Path, String Name, String Modifydate, String Tag)
    {
        mFileId = ID;
        mFilePath = Path;
        mFileName = Name;
        mFileModDate = Modifydate;
        mFileTag = Tag;
    }

    public String getFileId() {
        return mFileId;
    }

    public void setFileId(String mFileId) {
        this.mFileId = mFileId;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public String getFileModDate() {
        return mFileModDate;
    }

    public void setFileModDate(String mFileModDate) {
        this.mFileModDate = mFileModDate;
    }

    public String getFileTag() {
        return mFileTag;
    }

    public void setFileTag(String mFileTag) {
        this.mFileTag = mFileTag;
    }
}
