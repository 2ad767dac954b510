/*
 * Mutable display model for one media item (picture, GIF or video). It holds the file's identity,
 * path and dates, its place, selection and unfold flags, crop range, album links, and status
 * enums. The derived answers depend on other fields: isGif on the file path through FileUtil,
 * isVideo on not being a GIF plus a non-empty duration, and isServerData on dataType. The defaults
 * are type UNKNOWN, dataType LOCAL, reviewStatus UNKNOWN, uploadStatus NONE, albumType DEFAULT,
 * place "" and showPlace true. clone is shallow, and UiAlbumInfo.clone calls it for each item.
 */
package com.iqiyi.lemon.ui.album.bean;

import com.iqiyi.lemon.utils.FileUtil;
import com.iqiyi.lemon.utils.StringUtil;

/**
 * 图片UI内容展示
 */
public class UiMediaInfo implements Cloneable {
    /**
     * 序号
     */
    private int index;
    /**
     * 图片文件Id
     */
    private String mFileId;
    /**
     * 图片文件路径
     */
    private String mFilePath;
    /**
     * 图片文件名称
     */
    private String mFileName;
    /**
     * 图片文件时间
     */
    private String mFileModDate;
    /**
     * 图片拍摄时间
     */
    private String mDate;
    /**
     * 地点
     */
    private String mPlace = "";
    private String pois;
    /**
     * 时长
     */
    private String duration;
    /**
     * 图片类型
     */
    private Type type = Type.UNKNOWN;
    /**
     * 是否被选中
     */
    private boolean isSelected = false;
    /**
     * 日期是否被选中
     */
    private boolean isDateSelected = false;
    /**
     * 地点是否被选中
     */
    private boolean isPlaceSelected = false;
    private boolean isFirstInYear;

    public boolean isFirstInYear() {
        return isFirstInYear;
    }

    /**
     * Backed by ovenId, which is declared further down the class.
     */
    public String getOvenId() {
        return ovenId;
    }

    public void setOvenId(String ovenId) {
        this.ovenId = ovenId;
    }

    public void setFirstInYear(boolean firstInYear) {
        isFirstInYear = firstInYear;
    }

    /**
     * 是否被展开
     */
    private boolean isUnfold = false;
    /**
     * 展开大小
     */
    private int relativeSize;

    /**
     * 相册Id
     */
    private String albumInfoId;

    /**
     * 裁剪的边界
     */
    private int[] cutRange;

    /**
     * Backed by albumId, a field separate from albumInfoId. The two are set and read
     * independently.
     */
    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    private String authorId;
    /**
     * 文件大小
     */
    private long fileSize;

    /**
     * 相册名字
     */
    private String albumName;
    private String albumId;
    private String streamPath;

    public UiMediaInfo(int index, String mFileId, String mFilePath, String mFileName, String mFileModDate) {
        this.index = index;
        this.mFileId = mFileId;
        this.mFilePath = mFilePath;
        this.mFileName = mFileName;
        this.mFileModDate = mFileModDate;
    }

    public UiMediaInfo() {
    }

    /**
     * Same as the five-argument constructor except that index stays 0.
     */
    public UiMediaInfo(String mFileId, String mFilePath, String mFileName, String mFileModDate) {
        this.mFileId = mFileId;
        this.mFilePath = mFilePath;
        this.mFileName = mFileName;
        this.mFileModDate = mFileModDate;
    }

    public ReviewStatus getReviewStatus() {
        return reviewStatus;
    }

    public void setReviewStatus(ReviewStatus reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    /**
     * Defaults to UNKNOWN until a review result is set.
     */
    private ReviewStatus reviewStatus = ReviewStatus.UNKNOWN;


    /**
     * Defaults to true, unlike the other display flags, which start false.
     */
    private boolean isShowPlace = true;

    public boolean isShowPlace() {
        return isShowPlace;
    }

    public void setShowPlace(boolean showPlace) {
        isShowPlace = showPlace;
    }

    public String getAlbumInfoId() {
        return albumInfoId;
    }

    public void setAlbumInfoId(String albumInfoId) {
        this.albumInfoId = albumInfoId;
    }

    /**
     * Returns the stored array itself. Changes made through the result are visible in this object
     * and in any clone that shares it.
     */
    public int[] getCutRange() {
        return cutRange;
    }

    /**
     * Stores the caller's array without copying, so later changes by the caller show through.
     */
    public void setCutRange(int[] cutRange) {
        this.cutRange = cutRange;
    }

    public boolean isUnfold() {
        return isUnfold;
    }

    public void setUnfold(boolean unfold) {
        isUnfold = unfold;
    }

    /**
     * Backed by isShowUnfold, which is declared below and defaults to false.
     */
    public boolean isShowUnfold() {
        return isShowUnfold;
    }

    public void setShowUnfold(boolean showUnfold) {
        isShowUnfold = showUnfold;
    }

    /**
     * 是否展示,展开按钮
     */
    private boolean isShowUnfold = false;

    public int getRelativeSize() {
        return relativeSize;
    }

    public void setRelativeSize(int relativeSize) {
        this.relativeSize = relativeSize;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isDateSelected() {
        return isDateSelected;
    }

    public void setDateSelected(boolean dateSelected) {
        isDateSelected = dateSelected;
    }

    public boolean isPlaceSelected() {
        return isPlaceSelected;
    }

    public void setPlaceSelected(boolean placeSelected) {
        isPlaceSelected = placeSelected;
    }

    public String getPois() {
        return pois;
    }

    public void setPois(String pois) {
        this.pois = pois;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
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

    public String getDate() {
        return mDate;
    }

    public void setDate(String mDate) {
        this.mDate = mDate;
    }

    public String getPlace() {
        return mPlace;
    }

    public void setPlace(String mPlace) {
        this.mPlace = mPlace;
    }

    public String getStreamPath() {
        return streamPath;
    }

    public void setStreamPath(String streamPath) {
        this.streamPath = streamPath;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public UploadStatus getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(UploadStatus uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    /**
     * Decided only by the file path through FileUtil. The type field is not consulted.
     */
    public boolean isGif() {
        return FileUtil.isGif(mFilePath);
    }

    /**
     * Defaults to NONE, the state before any upload.
     */
    private UploadStatus uploadStatus = UploadStatus.NONE;

    public UiAlbumInfo.Type getAlbumType() {
        return albumType;
    }

    public void setAlbumType(UiAlbumInfo.Type albumType) {
        this.albumType = albumType;
    }

    /**
     * 相册类型
     */
    private UiAlbumInfo.Type albumType = UiAlbumInfo.Type.DEFAULT;

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    /**
     * data来源类型
     */
    private DataType dataType = DataType.LOCAL;

    /**
     * isGif and isVideo do not read this enum, so setting it does not change their answers.
     */
    public enum Type {
        UNKNOWN,
        GIF,
        PICTURE,
        VIDEO
    }

    private String ovenId;  //!< 资源ID

    /**
     * 是否是视频
     */
    public boolean isVideo() {
        // The GIF check comes first, so a GIF that also has a duration is not counted as a video.
        // For example, a non-GIF path with duration "00:05" returns true, while the same duration
        // on a GIF path returns false.
        if (isGif()) {
            return false;
        }
        return !StringUtil.isEmpty(getDuration());
    }

    /**
     * 是否是服务器数据
     */
    public boolean isServerData() {//是否服务返回数据
        // LOCAL is the default, so this is false until the dataType is set to SERVER.
        return dataType == DataType.SERVER;
    }

    /**
     * Shallow copy: strings and enums are shared, which is harmless, but the cutRange array is
     * shared with the original. Returns null if cloning fails.
     */
    @Override
    public Object clone() {
        UiMediaInfo uiMediaInfo = null;
        try {
            uiMediaInfo = (UiMediaInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return uiMediaInfo;
    }

    public enum DataType {
        LOCAL,   //本地
        SERVER  //服务器
    }

    /*审核状态*/
    public enum ReviewStatus {
        PASS,
        REJECTED,
        UNKNOWN
    }

    /*上传状态*/
    public enum UploadStatus {
        /**
         * NONE is the initial value. The other constants are the states of an upload.
         */
        NONE,  //没有上传的状态
        FAIL,   //失败的
        WAITING,    //等待中
        UPLOADING,   //上传中
        SUCCESS     //上传成功
    }
}
