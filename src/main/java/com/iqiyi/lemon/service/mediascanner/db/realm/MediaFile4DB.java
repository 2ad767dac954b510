/*
 * Realm-persisted record for one scanned media file, keyed by id, holding file metadata, category
 * and tag labels, location, sharing flags and face data. Most accessors just read or write a
 * field. opState and overState are bit sets: OR-ing setters add bits and check methods test them.
 * The face bounding box and feature vector are stored as raw byte arrays in native byte order.
 * Their getters and setters convert to int and float arrays whose lengths must match the counts in
 * MediaScanConfig.FaceService. Only tags is read and written under a lock.
 */
package com.iqiyi.lemon.service.mediascanner.db.realm;

import com.iqiyi.lemon.service.mediascanner.MediaScanConfig;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MediaFile4DB extends RealmObject {
    /**
     * Primary key, so each stored record needs a distinct id.
     */
    @PrimaryKey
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
     * Both state ints are used as bit flags: the Bor setters OR bits in, and checkOpStateBit and
     * checkOverFile test them.
     */
    private int overState;
    private int opState;

    private String category;
    private String categoryID;
    private String subCategory;
    private String subCategoryID;
    private String gifTemplate;
    private String relativeGifID;
    private String tags;
    /**
     * Each instance gets its own lock object from the constructor, so only that record's tags
     * accessors wait on each other.
     */
    protected String tagsLock; //用于同步tags读写的锁对象
    private String faceGroupID;
    /**
     * Valid only at exactly FaceBoundingBoxIntNum * Integer.BYTES bytes; any other length makes
     * the getter return null.
     */
    private byte[] faceBoundingBox; //以本机字节序存储的int数组
    /**
     * Valid only at exactly FaceFeatureFloatNum * Float.BYTES bytes; otherwise the getter returns
     * null.
     */
    private byte[] faceFeature;     //以本机字节序存储的float数组

    private String holiday;
    private String AIStrategy;
    private boolean isCreateByAI;

    private String calendarCategory;
    private String relatedAlbums;
    private String relatedPOIs;
    private String location;
    private String locationDistrict;
    private String coordinate;
    private String source;
    private int isDelete;
    private boolean isShared;
    private boolean isUpload;

    public MediaFile4DB() {
        // new String() makes a distinct object, unlike a shared literal, so records never contend
        // on one monitor.
        tagsLock = new String();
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

    public void setFilePath(String path) {
        this.filePath = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String name) {
        this.fileName = name;
    }

    public String getFileCreateDate() {
        return fileCreateDate;
    }

    public void setFileCreateDate(String date) {
        this.fileCreateDate = date;
    }

    public String getFileModifyDate() {
        return fileModifyDate;
    }

    public void setFileModifyDate(String date) {
        this.fileModifyDate = date;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getOverState() {
        return overState;
    }

    public void setOverState(int overState) {
        this.overState = overState;
    }

    public String getHoliday() {
        return holiday;
    }

    public void setHoliday(String holiday) {
        this.holiday = holiday;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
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

    public String getRelatedPOIs() {
        return relatedPOIs;
    }

    public void setRelatedPOIs(String relatedPOIs) {
        this.relatedPOIs = relatedPOIs;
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

    public boolean getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public boolean getIsShared() {
        return isShared;
    }

    public void setIsShared(boolean isShared) {
        this.isShared = isShared;
    }

    public boolean getIsCreateByAI() {
        return this.isCreateByAI;
    }

    public void setIsCreateByAI(boolean isCreateByAI) {
        this.isCreateByAI = isCreateByAI;
    }

    public String getAIStrategy() {
        return AIStrategy;
    }

    public void setAIStrategy(String AIStrategy) {
        this.AIStrategy = AIStrategy;
    }

    public String getRelativeGifID() {
        return relativeGifID;
    }

    public void setRelativeGifID(String relativeID) {
        this.relativeGifID = relativeID;
    }

    public String getGifTemplate() {
        return gifTemplate;
    }

    public void setGifTemplate(String gifTemplate) {
        this.gifTemplate = gifTemplate;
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

    public String getFaceGroupID() {
        return faceGroupID;
    }

    public void setFaceGroupID(String faceGroupID) {
        this.faceGroupID = faceGroupID;
    }

    public String getRelatedAlbums() {
        return relatedAlbums;
    }

    public void setRelatedAlbums(String relatedAlbums) {
        this.relatedAlbums = relatedAlbums;
    }

    public String getTags() {
        // Only this getter and setTags lock, so tags reads and writes from different threads do
        // not interleave.
        synchronized (tagsLock) {
            return tags;
        }
    }

    public void setTags(String tags) {
        synchronized (tagsLock) {
            this.tags = tags;
        }
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public int getOpState() {
        return opState;
    }

    public void setOpState(int opState) {
        this.opState = opState;
    }

    public String getCalendarCategory() {
        return calendarCategory;
    }

    public void setCalendarCategory(String calendarCategory) {
        this.calendarCategory = calendarCategory;
    }

    /*
     以下为自定义方法
    */
    public void setRelatedAlbumsAppend(String append) {
        // Builds a comma-separated list: null plus "a" gives "a", then "a" plus "b" gives "a,b".
        // Duplicates are appended again, and no bits or entries are ever removed here.
        relatedAlbums = relatedAlbums == null ? append : relatedAlbums + "," + append;
    }

    public void setOpStateBor(int tOpState) {
        // Adds bits without clearing others: opState 0b01 with tOpState 0b10 becomes 0b11.
        // Clearing needs setOpState.
        opState = opState | tOpState;
    }

    public void setOverStateBor(int tOverState) {
        // Same OR rule as setOpStateBor, so once set, a bit stays until setOverState overwrites
        // the whole value.
        overState = overState | tOverState;
    }

    /**
     * Decodes the stored bytes as native-order ints. With N ints the array must be N*4 bytes,
     * since Integer.BYTES is 4. A null or wrong-length array yields null instead of a partial
     * result.
     */
    public int[] getFaceBoundingBox() {
        int intNum = MediaScanConfig.FaceService.FaceBoundingBoxIntNum;
        int byteNum = intNum * Integer.BYTES;
        if (faceBoundingBox != null && faceBoundingBox.length == byteNum) {
            ByteBuffer bb = ByteBuffer.allocateDirect(byteNum);
            // Must use the same order as setFaceBoundingBox, or every int would come back
            // byte-swapped.
            bb.order(ByteOrder.nativeOrder());
            bb.rewind();
            bb.put(faceBoundingBox, 0, byteNum);
            // put left the position at the end, so without this rewind the first getInt would
            // underflow.
            bb.rewind();
            int[] boundingBox = new int[intNum];
            for (int i = 0; i < boundingBox.length; i++) {
                boundingBox[i] = bb.getInt();
            }
            return boundingBox;
        }
        return null;
    }

    /**
     * Encodes exactly FaceBoundingBoxIntNum ints in native order. A null or wrong-length array
     * clears the stored field to null rather than throwing.
     */
    public void setFaceBoundingBox(int[] boundingBox) {
        int intNum = MediaScanConfig.FaceService.FaceBoundingBoxIntNum;
        int byteNum = Integer.BYTES * intNum;

        if (boundingBox != null && boundingBox.length == intNum) {
            ByteBuffer bb = ByteBuffer.allocateDirect(byteNum);
            bb.order(ByteOrder.nativeOrder());
            bb.rewind();
            for (int i = 0; i < boundingBox.length; i++) {
                bb.putInt(boundingBox[i]);
            }

            // Reuses the existing array when its size already matches, and allocates only when it
            // is absent or sized differently.
            if (faceBoundingBox == null || faceBoundingBox.length != byteNum) {
                faceBoundingBox = new byte[byteNum];
            }
            // The putInt loop advanced the position to the end; rewinding makes get copy from the
            // first int written.
            bb.rewind();
            bb.get(faceBoundingBox, 0, byteNum);
        } else {
            faceBoundingBox = null;
        }
    }

    /**
     * Same decoding as getFaceBoundingBox but for floats. The stored array must be
     * FaceFeatureFloatNum * 4 bytes, since Float.BYTES is 4, or null is returned.
     */
    public float[] getFaceFeature() {
        int floatNum = MediaScanConfig.FaceService.FaceFeatureFloatNum;
        int byteNum = floatNum * Float.BYTES;

        if (faceFeature != null && faceFeature.length == byteNum) {
            ByteBuffer bb = ByteBuffer.allocateDirect(byteNum);
            bb.order(ByteOrder.nativeOrder());
            bb.rewind();
            bb.put(faceFeature, 0, byteNum);
            bb.rewind();
            float[] feature = new float[floatNum];
            for (int i = 0; i < feature.length; i++) {
                feature[i] = bb.getFloat();
            }
            return feature;
        }
        return null;
    }

    /**
     * Encodes exactly FaceFeatureFloatNum floats in native order. A null or wrong-length input
     * clears the field to null.
     */
    public void setFaceFeature(float[] feature) {
        int floatNum = MediaScanConfig.FaceService.FaceFeatureFloatNum;
        int byteNum = floatNum * Float.BYTES;

        if (feature != null && feature.length == floatNum) {
            ByteBuffer bb = ByteBuffer.allocateDirect(byteNum);
            bb.order(ByteOrder.nativeOrder());
            bb.rewind();
            for (int i = 0; i < feature.length; i++) {
                bb.putFloat(feature[i]);
            }

            if (faceFeature == null) {
                faceFeature = new byte[byteNum];
            }
            // Resets the position after the putFloat loop so the copy starts at the first float.
            bb.rewind();
            bb.get(faceFeature, 0, byteNum);
        } else {
            faceFeature = null;
        }
    }

    /**
     * True when any requested bit is set: opState 0b101 with tOpState 0b100 gives true, 0b010
     * gives false, and 0 always gives false.
     */
    public boolean checkOpStateBit(int tOpState) {
        return (tOpState & opState) != 0;
    }

    /**
     * True as soon as any over bit has been set, through either setOverState or setOverStateBor.
     */
    public boolean checkOverFile() {
        return overState != 0;
    }
}
