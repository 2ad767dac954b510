/*
 * Keeps one media file in memory, with its scan state in two int bit sets and its tags and album
 * links in comma-joined strings. Every joined-string change goes through the private append,
 * reduce and list helpers, so empty entries and repeated entries are handled the same way for tags
 * and albums. Tags are escaped on the way in (append, reduce, rename) and unescaped only in
 * getTagList, so the stored string always holds escaped forms. createOverFile builds a marker
 * whose only meaning is a non-zero overState, read back by checkOverFile.
 */
package com.iqiyi.lemon.service.mediascanner.db.realm;

import com.iqiyi.lemon.service.mediascanner.MediaScanUtil;
import com.iqiyi.lemon.utils.FileUtil;
import com.iqiyi.lemon.utils.StringUtil;

import java.util.List;

/**
 * In-memory media file, the plain copy of MediaFile4DB that MediaFileDBUtil converts to and from.
 * tags and relatedAlbums keep their entries joined by ",", as AlbumInfo keeps its file ids (each
 * tag as SearchTagsInfo.escapeTag writes it, so that a tag with a ',' stays one); the face box and
 * feature are plain arrays here.
 */
public class MediaFile {
    /**
     * list() passes this to String.split, which reads it as a regular expression; "," has no
     * special meaning there, but a separator such as "|" or "." would split wrongly.
     */
    private static final String SEPARATOR = ",";

    private String id;
    private String assetIdentifier;
    private long createDate;
    private long modifyDate;
    private String filePath;
    private String fileName;
    private String fileCreateDate;
    private String fileModifyDate;
    private String duration;
    private String ext;
    /**
     * Bit set: setOverStateBor adds bits with OR, and checkOverFile treats any non-zero value as
     * the end marker; setOverState replaces the whole value.
     */
    private int overState;
    /**
     * Bit set: setOpStateBor adds bits and checkOpStateBit tests them; no method clears one bit,
     * only setOpState replaces all of them.
     */
    private int opState;
    private String category;
    private String categoryID;
    private String subCategory;
    private String subCategoryID;
    private String gifTemplate;
    private String relativeGifID;
    /**
     * Starts as "" rather than null, so a new file returns "" from getTags and an empty array from
     * getTagList.
     */
    private String tags = "";
    private String faceGroupID;
    /**
     * The array is stored and returned by reference, so changing the returned array changes this
     * file's box.
     */
    private int[] faceBoundingBox;
    /**
     * Stored and returned by reference, like faceBoundingBox.
     */
    private float[] faceFeature;
    private String holiday;
    private String AIStrategy;
    private boolean isCreateByAI;
    private String calendarCategory;
    /**
     * Starts as "" for the same reason as tags.
     */
    private String relatedAlbums = "";
    private String relatedPOIs;
    private String location;
    private String locationDistrict;
    private String coordinate;
    private String source;
    private int isDelete;
    private boolean isShared;
    private boolean isUpload;

    /**
     * Leaves id null; create() is the path that assigns one.
     */
    public MediaFile() {
    }

    /**
     * A new file with a fresh id.
     */
    public static MediaFile create() {
        MediaFile mediaFile = new MediaFile();
        mediaFile.id = MediaScanUtil.generateMediaFileId();
        return mediaFile;
    }

    /**
     * A marker file that tells an aggregation queue its input is over; checkOverFile() is true.
     */
    public static MediaFile createOverFile() {
        MediaFile mediaFile = create();
        // overState starts at 0, so ORing in 1 gives 1 and checkOverFile() returns true.
        mediaFile.setOverStateBor(1);
        return mediaFile;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAssetIdentifier() {
        return assetIdentifier;
    }

    public void setAssetIdentifier(String assetIdentifier) {
        this.assetIdentifier = assetIdentifier;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(long modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileCreateDate() {
        return fileCreateDate;
    }

    public void setFileCreateDate(String fileCreateDate) {
        this.fileCreateDate = fileCreateDate;
    }

    public String getFileModifyDate() {
        return fileModifyDate;
    }

    public void setFileModifyDate(String fileModifyDate) {
        this.fileModifyDate = fileModifyDate;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public int getOverState() {
        return overState;
    }

    public void setOverState(int overState) {
        this.overState = overState;
    }

    public int getOpState() {
        return opState;
    }

    public void setOpState(int opState) {
        this.opState = opState;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(String categoryID) {
        this.categoryID = categoryID;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public String getSubCategoryID() {
        return subCategoryID;
    }

    public void setSubCategoryID(String subCategoryID) {
        this.subCategoryID = subCategoryID;
    }

    public String getGifTemplate() {
        return gifTemplate;
    }

    public void setGifTemplate(String gifTemplate) {
        this.gifTemplate = gifTemplate;
    }

    public String getRelativeGifID() {
        return relativeGifID;
    }

    public void setRelativeGifID(String relativeGifID) {
        this.relativeGifID = relativeGifID;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getFaceGroupID() {
        return faceGroupID;
    }

    public void setFaceGroupID(String faceGroupID) {
        this.faceGroupID = faceGroupID;
    }

    public int[] getFaceBoundingBox() {
        return faceBoundingBox;
    }

    public void setFaceBoundingBox(int[] faceBoundingBox) {
        this.faceBoundingBox = faceBoundingBox;
    }

    public float[] getFaceFeature() {
        return faceFeature;
    }

    public void setFaceFeature(float[] faceFeature) {
        this.faceFeature = faceFeature;
    }

    public String getHoliday() {
        return holiday;
    }

    public void setHoliday(String holiday) {
        this.holiday = holiday;
    }

    public String getAIStrategy() {
        return AIStrategy;
    }

    public void setAIStrategy(String AIStrategy) {
        this.AIStrategy = AIStrategy;
    }

    public boolean getIsCreateByAI() {
        return isCreateByAI;
    }

    public void setIsCreateByAI(boolean isCreateByAI) {
        this.isCreateByAI = isCreateByAI;
    }

    public String getCalendarCategory() {
        return calendarCategory;
    }

    public void setCalendarCategory(String calendarCategory) {
        this.calendarCategory = calendarCategory;
    }

    public String getRelatedAlbums() {
        return relatedAlbums;
    }

    public void setRelatedAlbums(String relatedAlbums) {
        this.relatedAlbums = relatedAlbums;
    }

    public String getRelatedPOIs() {
        return relatedPOIs;
    }

    public void setRelatedPOIs(String relatedPOIs) {
        this.relatedPOIs = relatedPOIs;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocationDistrict() {
        return locationDistrict;
    }

    public void setLocationDistrict(String locationDistrict) {
        this.locationDistrict = locationDistrict;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public boolean getIsShared() {
        return isShared;
    }

    public void setIsShared(boolean isShared) {
        this.isShared = isShared;
    }

    public boolean getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public boolean isGif() {
        return FileUtil.isGif(filePath);
    }

    /**
     * As UiMediaInfo: a file that is no GIF and has a duration is a video.
     */
    public boolean isVideo() {
        // The GIF test comes first, so a GIF with a duration is still not a video.
        return !isGif() && !StringUtil.isEmpty(duration);
    }

    public void setOpStateBor(int tOpState) {
        // Example: opState 1 (binary 01) with tOpState 2 (10) becomes 3 (11); adding a bit already
        // set changes nothing.
        opState = opState | tOpState;
    }

    public void setOverStateBor(int tOverState) {
        overState = overState | tOverState;
    }

    public boolean checkOpStateBit(int tOpState) {
        // True when any bit of tOpState is set, not all: with opState 1, checkOpStateBit(3)
        // returns true.
        return (tOpState & opState) != 0;
    }

    public boolean checkOverFile() {
        // Any non-zero bit counts, not only the bit createOverFile sets.
        return overState != 0;
    }

    public void setRelatedAlbumsAppend(String albumId) {
        // An empty id or one already listed leaves relatedAlbums unchanged, per append.
        relatedAlbums = append(relatedAlbums, albumId);
    }

    public void setRelatedAlbumsReduce(String albumId) {
        relatedAlbums = reduce(relatedAlbums, albumId);
    }

    /**
     * Entries come back as stored, split on the separator; no unescaping is done for albums.
     */
    public String[] getRelatedAlbumsList() {
        return list(relatedAlbums);
    }

    public void setTagsAppend(String tag) {
        // Escaping before append makes the duplicate check compare stored forms, the same forms
        // reduce and renameTag look for.
        tags = append(tags, SearchTagsInfo.escapeTag(tag));
    }

    public void setTagsAppend(List<String> tagList) {
        // A null list adds nothing; each tag goes through the single-tag path, so each one is
        // escaped and checked for duplicates.
        if (tagList != null) {
            for (String tag : tagList) {
                setTagsAppend(tag);
            }
        }
    }

    public void setTagsReduce(String tag) {
        // The tag must be escaped to match the stored entry; an unescaped tag containing ',' would
        // not be found.
        tags = reduce(tags, SearchTagsInfo.escapeTag(tag));
    }

    public String[] getTagList() {
        String[] tagList = list(tags);
        for (int i = 0; i < tagList.length; i++) {
            // Unescapes the freshly split array in place; the stored tags string keeps its escaped
            // form.
            tagList[i] = SearchTagsInfo.unescapeTag(tagList[i]);
        }
        return tagList;
    }

    /**
     * Replaces oldTag by newTag; returns whether the tags changed.
     */
    public boolean renameTag(String newTag, String oldTag) {
        String oldEntry = SearchTagsInfo.escapeTag(oldTag);
        // Returns false and leaves tags untouched when there are no tags or oldTag is not among
        // them.
        if (StringUtil.isEmpty(tags) || !StringUtil.isStringSubnodeExist(tags, SEPARATOR, oldEntry)) {
            return false;
        }
        // The old entry is removed before the new one is appended; if newTag is already present,
        // append adds nothing, so the two tags merge into one entry.
        tags = append(reduce(tags, oldEntry), SearchTagsInfo.escapeTag(newTag));
        return true;
    }

    /**
     * Adds the entry once; an empty entry is not added.
     */
    private static String append(String joined, String entry) {
        // An empty entry returns joined unchanged, so no empty slot such as "a,,b" is written.
        if (StringUtil.isEmpty(entry)) {
            return joined;
        }
        // Avoids a leading separator: append("", "a") gives "a", then append("a", "b") gives
        // "a,b", and append("a,b", "a") stays "a,b".
        if (StringUtil.isEmpty(joined)) {
            return entry;
        }
        return StringUtil.isStringSubnodeExist(joined, SEPARATOR, entry) ? joined : joined + SEPARATOR + entry;
    }

    private static String reduce(String joined, String entry) {
        // An empty joined string is returned as it is, without calling reduceStringSubnode.
        return StringUtil.isEmpty(joined) ? joined : StringUtil.reduceStringSubnode(joined, SEPARATOR, entry);
    }

    private static String[] list(String joined) {
        // The empty check is needed because "".split(",") returns an array of one empty string,
        // not a zero-length array.
        return StringUtil.isEmpty(joined) ? new String[0] : joined.split(SEPARATOR);
    }
}
