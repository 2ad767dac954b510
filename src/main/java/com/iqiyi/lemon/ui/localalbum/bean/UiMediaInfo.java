/*
 * One photo, GIF or video item, either local or from a server, as the UI shows it. It holds file
 * identity, album links, upload and review state, and flags for selection, folding and year
 * grouping. Its kind is worked out in two ways. isGif checks the file path through FileUtil on
 * each call, and isVideo treats any non-GIF with a non-empty duration as video. Neither one reads
 * the stored type field. clone is a plain field copy, so the cutRange array stays shared with the
 * original.
 */
package com.iqiyi.lemon.ui.localalbum.bean;

import com.iqiyi.lemon.utils.FileUtil;
import com.iqiyi.lemon.utils.StringUtil;

public class UiMediaInfo implements Cloneable {

    public UiMediaInfo() {
    }

    /**
     * Only this constructor sets index; the other leaves it at 0.
     */
    public UiMediaInfo(int index, String fileId, String filePath, String fileName, String fileModDate) {
        this.index = index;
        this.mFileId = fileId;
        this.mFilePath = filePath;
        this.mFileName = fileName;
        this.mFileModDate = fileModDate;
    }

    public UiMediaInfo(String fileId, String filePath, String fileName, String fileModDate) {
        this.mFileId = fileId;
        this.mFilePath = filePath;
        this.mFileName = fileName;
        this.mFileModDate = fileModDate;
    }

    /**
     * The default is UNKNOWN. isGif and isVideo do not consult this value, so it can disagree with
     * them.
     */
    public enum Type {
        UNKNOWN, GIF, PICTURE, VIDEO
    }

    public enum UploadStatus {
        NONE, FAIL, WAITING, UPLOADING, SUCCESS
    }

    /**
     * A separate type from UiFeedInfo.ReviewStatus. That is why feedReviewStatus below is declared
     * with the feed's enum and not this one.
     */
    public enum ReviewStatus {
        PASS,
        REJECTED,
        UNKNOWN
    }

    public UiFeedInfo.ReviewStatus getFeedReviewStatus() {
        return feedReviewStatus;
    }

    public void setFeedReviewStatus(UiFeedInfo.ReviewStatus feedReviewStatus) {
        this.feedReviewStatus = feedReviewStatus;
    }

    public ReviewStatus getReviewStatus() {
        return reviewStatus;
    }

    public void setReviewStatus(ReviewStatus reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    public enum DataType {
        LOCAL, SERVER
    }

    private String streamPath;
    private String duration;
    private String mDate;
    /**
     * Starts non-null, unlike the other String fields, so getPlace returns non-null until
     * setPlace(null) is called.
     */
    private String mPlace = "";
    private String mFileId;
    private String mFileModDate;
    private String mFileName;
    private String mFilePath;
    private String albumId;
    private String pois;
    private String authorId;
    private String ovenId;
    private long feedId;
    private long fileSize;
    private int index;
    private Type type = Type.UNKNOWN;
    private boolean isSelected = false;
    private boolean isDateSelected = false;
    private boolean isPlaceSelected = false;
    private int relativeSize;
    private boolean isUnfold = false;
    /**
     * Starts true, while every other display flag here starts false.
     */
    private boolean isShowPlace = true;
    private boolean isShowUnfold = false;
    private String albumName;
    private UploadStatus uploadStatus = UploadStatus.NONE;
    /**
     * The getter and setter pass the array reference through, and clone shares it. Writing an
     * element through one item is seen by every clone of it.
     */
    private int[] cutRange;
    private ReviewStatus reviewStatus = ReviewStatus.UNKNOWN;
    /**
     * Starts null, while reviewStatus starts at UNKNOWN, so callers must handle null here.
     */
    private UiFeedInfo.ReviewStatus feedReviewStatus;
    private UiAlbumInfo.Type albumType = UiAlbumInfo.Type.DEFAULT;
    /**
     * Starts at LOCAL; isServerData turns true only after setDataType(SERVER).
     */
    private DataType dataType = DataType.LOCAL;

    private String albumInfoId;

    /**
     * 是否在该年份第一个显示
     */
    private boolean isFirstInYear;

    public boolean isFirstInYear() {
        return isFirstInYear;
    }

    public void setFirstInYear(boolean firstInYear) {
        isFirstInYear = firstInYear;
    }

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

    public int[] getCutRange() {
        return cutRange;
    }

    public void setCutRange(int[] cutRange) {
        this.cutRange = cutRange;
    }

    public boolean isUnfold() {
        return isUnfold;
    }

    public void setUnfold(boolean unfold) {
        isUnfold = unfold;
    }

    public boolean isShowUnfold() {
        return isShowUnfold;
    }

    public void setShowUnfold(boolean showUnfold) {
        isShowUnfold = showUnfold;
    }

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

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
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
     * Worked out from mFilePath on every call, never cached, so changing the file path changes the
     * answer.
     */
    public boolean isGif() {
        return FileUtil.isGif(mFilePath);
    }

    public UiAlbumInfo.Type getAlbumType() {
        return albumType;
    }

    public void setAlbumType(UiAlbumInfo.Type albumType) {
        this.albumType = albumType;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public String getOvenId() {
        return ovenId;
    }

    public void setOvenId(String ovenId) {
        this.ovenId = ovenId;
    }

    public long getFeedId() {
        return feedId;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    /**
     * A field-by-field copy. Strings and enums are immutable, so sharing them is harmless, but
     * cutRange is a shared mutable array.
     */
    @Override
    public Object clone() {
        UiMediaInfo result = null;
        try {
            result = (UiMediaInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A GIF is never a video, even if it has a duration. Otherwise any duration that
     * StringUtil.isEmpty rejects marks a video. For example, a non-GIF path with duration "00:15"
     * gives true, and the same path with no duration gives false.
     */
    public boolean isVideo() {
        if (isGif()) return false;
        return !StringUtil.isEmpty(getDuration());
    }

    public boolean isServerData() {
        return dataType == DataType.SERVER;
    }
}
