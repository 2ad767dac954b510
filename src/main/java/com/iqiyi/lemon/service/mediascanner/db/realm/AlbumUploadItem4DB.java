/*
 * Realm row for a pending album upload entry. It is keyed by a numeric id and holds the album id,
 * a file path, a timestamp and several plain attributes, with one getter and setter per column.
 */
package com.iqiyi.lemon.service.mediascanner.db.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * 待上传相册条目
 */
public class AlbumUploadItem4DB extends RealmObject {

    /**
     * Primary key: Realm keeps at most one row per id value.
     */
    @PrimaryKey
    private long id;
    private int type;
    private long albumId;
    private long timestamp;
    private String filePath;
    private String poi;
    private String ovenId;
    private int auditEnable;

    public AlbumUploadItem4DB() {
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getPoi() {
        return poi;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public String getOvenId() {
        return ovenId;
    }

    public void setOvenId(String ovenId) {
        this.ovenId = ovenId;
    }

    public int getAuditEnable() {
        return auditEnable;
    }

    public void setAuditEnable(int auditEnable) {
        this.auditEnable = auditEnable;
    }

    /**
     * Column names as strings for Realm queries. They must stay equal to the field names albumId
     * and filePath, or queries using them will not match a column.
     */
    public static final String ALBUUM_ID = "albumId";
    public static final String FILE_PATH = "filePath";
}
