/*
 * Builds DBManager.DBTask objects that read all media files, insert or update one or many, and
 * delete one, where MediaFile rows are stored as MediaFile4DB Realm objects. Each factory only
 * captures its arguments; no database work happens until something calls invoke with a Realm.
 * Inside invoke, convertMediaFile and convertMediaFile4DB copy every field between the plain
 * MediaFile and the Realm form. Only the single-file add task reports a merge key, built by
 * getDBMergeKey from the file id.
 */
package com.iqiyi.lemon.service.mediascanner.db.realm;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.mediascanner.MediaScanConfig;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于Realm的MediaFile Table - 表操作封装
 */
public class MediaFileDBUtil {
    /**
     * Log tag for the warnings written by the delete task.
     */
    protected static final String TAG = "MediaFileDBUtil";

    //
    // query all
    //
    public interface QueryAllMediaFilesDBTaskCallback {
        /**
         * Called from inside invoke, on whatever thread runs the task; an empty table gives an
         * empty list, not null.
         */
        void onFinished(List<MediaFile> mediaFileList);
    }
    /**
     * The list handed to the callback holds new MediaFile objects built by convertMediaFile4DB,
     * not the Realm results themselves.
     */
    public static DBManager.DBTask createQueryAllMediaFilesDBTask(final QueryAllMediaFilesDBTaskCallback cb) {
        return new DBManager.DBTask() {
            @Override
            public String getInfo() { return "MediaFileDBUtil.queryAllMediaFilesFromDB"; }
            @Override
            public String getMergeKey() {  return null; }

            @Override
            public boolean invoke(Realm realm) {
                List<MediaFile> mediaFileList = new ArrayList();
                // findAll returns every stored row with no sort, so the list keeps the query
                // result's order.
                RealmResults<MediaFile4DB> all = realm.where(MediaFile4DB.class).findAll();
                for(int i = 0; i < all.size(); i++) {
                    MediaFile4DB mediaFile4DB = all.get(i);
                    MediaFile mediaFile = convertMediaFile4DB(mediaFile4DB);
                    // convertMediaFile4DB returns null only for a null row, so in practice every
                    // row found is added.
                    if(mediaFile != null) {
                        mediaFileList.add(mediaFile);
                    }
                }
                // With a null callback the query still runs and the converted list is dropped.
                if(cb != null) {
                    cb.onFinished(mediaFileList);
                }
                // Every path returns true; this task has no failure result.
                return true;
            }
        };
    }

    //
    // add one
    //
    public static DBManager.DBTask createAddMediaFileDBTask(final MediaFile mediaFile) {
        return new DBManager.DBTask() {
            @Override
            public String getInfo() { return "MediaFileDBUtil.addMediaFile : " + (mediaFile != null ? mediaFile.getFilePath() : null); }
            @Override
            public String getMergeKey() { return MediaFileDBUtil.getDBMergeKey(mediaFile); }

            @Override
            public boolean invoke(Realm realm) {
                // A null file converts to null, so nothing is written and the task still returns
                // true.
                MediaFile4DB mediaFile4DB = convertMediaFile(mediaFile);
                if(mediaFile4DB != null) {
                    List<MediaFile4DB> mediaFile4DBList = new ArrayList<>();
                    mediaFile4DBList.add(mediaFile4DB);
                    // copyToRealmOrUpdate inserts the row, or overwrites the stored row whose
                    // primary key matches, so adding the same file twice updates it in place.
                    realm.copyToRealmOrUpdate(mediaFile4DBList);
                }
                return true;
            }
        };
    }

    //
    // add list
    //
    public static DBManager.DBTask createAddMediaFileDBTask(final List<MediaFile> mediaFileList) {
        return new DBManager.DBTask() {
            @Override
            public String getInfo() { return null; }
            @Override
            public String getMergeKey() {  return null;  }
            @Override
            public boolean invoke(Realm realm) {
                List<MediaFile4DB> mediaFile4DBList = new ArrayList<>();
                // The list is read only when invoke runs, so changes made to it after the task is
                // created are still seen; null elements are skipped.
                for(MediaFile mediaFile : mediaFileList) {
                    MediaFile4DB mediaFile4DB = convertMediaFile(mediaFile);
                    if(mediaFile4DB != null) {
                        mediaFile4DBList.add(mediaFile4DB);
                    }
                }
                // Skips the Realm call when the list was empty or every element was null.
                if(mediaFile4DBList.size() > 0) {
                    realm.copyToRealmOrUpdate(mediaFile4DBList);
                }
                return true;
            }
        };
    }

    //
    // remove one
    //
    public static DBManager.DBTask createDeleteMediaFileDBTask(final String mediaFileID, final MediaScanConfig.DeleteFlag deleteFlag) {
        // The flag chooses between removing the row and only marking it deleted; the id is matched
        // against the "id" field.
        return new DBManager.DBTask() {
            @Override
            public String getInfo() { return "MediaFileDBUtil.deleteMediaFile : " + mediaFileID; }
            @Override
            public String getMergeKey() { return null; }

            @Override
            public boolean invoke(Realm realm) {
                // findFirst returns null when no row has this id, which is the branch logged
                // below.
                MediaFile4DB mediaFile4DB = realm.where(MediaFile4DB.class).equalTo("id", mediaFileID).findFirst();
                if(mediaFile4DB != null) {
                    // Delete_Perm removes the row; Delete_App keeps the row and stores that flag's
                    // value in isDelete, so the file stays in the table; any other flag, including
                    // null, is only logged.
                    if(deleteFlag == MediaScanConfig.DeleteFlag.Delete_Perm) {
                        mediaFile4DB.deleteFromRealm();
                    }
                    else if(deleteFlag == MediaScanConfig.DeleteFlag.Delete_App) {
                        mediaFile4DB.setIsDelete(MediaScanConfig.DeleteFlag.Delete_App.getFlag());
                    }
                    else {
                        QiyiLog.w(TAG, ": flag not implemented, flag = " + deleteFlag);
                    }
                }
                else {
                    // A missing row is not an error: it is logged and the task still succeeds.
                    QiyiLog.w(TAG, ": file not found in db, id = " + mediaFileID);
                }
                // Returns true whether or not anything was deleted.
                return true;
            }
        };
    }

    /**
     * Builds a new MediaFile4DB that is not yet in any Realm, copying each field one by one; a
     * field added to MediaFile must be copied here and in convertMediaFile4DB, or it is lost on
     * save or load.
     */
    public static MediaFile4DB convertMediaFile(final MediaFile mediaFile) {
        if(mediaFile == null) { return null; }

        MediaFile4DB mediaFile4DB = new MediaFile4DB();
        mediaFile4DB.setId(mediaFile.getId());
        mediaFile4DB.setAssetIdentifier(mediaFile.getAssetIdentifier());
        mediaFile4DB.setCreateDate(mediaFile.getCreateDate());
        mediaFile4DB.setModifyDate(mediaFile.getModifyDate());
        mediaFile4DB.setFilePath(mediaFile.getFilePath());
        mediaFile4DB.setFileName(mediaFile.getFileName());
        mediaFile4DB.setFileCreateDate(mediaFile.getFileCreateDate());
        mediaFile4DB.setFileModifyDate(mediaFile.getFileModifyDate());
        mediaFile4DB.setDuration(mediaFile.getDuration());
        mediaFile4DB.setOverState(mediaFile.getOverState());
        mediaFile4DB.setCategory(mediaFile.getCategory());
        mediaFile4DB.setCategoryID(mediaFile.getCategoryID());
        mediaFile4DB.setSubCategory(mediaFile.getSubCategory());
        mediaFile4DB.setSubCategoryID(mediaFile.getSubCategoryID());
        mediaFile4DB.setFaceGroupID(mediaFile.getFaceGroupID());
        mediaFile4DB.setFaceBoundingBox(mediaFile.getFaceBoundingBox());
        mediaFile4DB.setFaceFeature(mediaFile.getFaceFeature());
        mediaFile4DB.setRelatedPOIs(mediaFile.getRelatedPOIs());
        mediaFile4DB.setCalendarCategory(mediaFile.getCalendarCategory());
        mediaFile4DB.setOpState(mediaFile.getOpState());
        mediaFile4DB.setTags(mediaFile.getTags());
        mediaFile4DB.setRelatedAlbums(mediaFile.getRelatedAlbums());
        mediaFile4DB.setIsDelete(mediaFile.getIsDelete());
        mediaFile4DB.setHoliday(mediaFile.getHoliday());
        mediaFile4DB.setCoordinate(mediaFile.getCoordinate());
        mediaFile4DB.setLocation(mediaFile.getLocation());
        mediaFile4DB.setLocationDistrict(mediaFile.getLocationDistrict());
        mediaFile4DB.setSource(mediaFile.getSource());
        mediaFile4DB.setIsUpload(mediaFile.getIsUpload());
        mediaFile4DB.setIsShared(mediaFile.getIsShared());
        mediaFile4DB.setIsCreateByAI(mediaFile.getIsCreateByAI());
        mediaFile4DB.setAIStrategy(mediaFile.getAIStrategy());
        mediaFile4DB.setRelativeGifID(mediaFile.getRelativeGifID());
        mediaFile4DB.setGifTemplate(mediaFile.getGifTemplate());
        mediaFile4DB.setExt(mediaFile.getExt());

        return mediaFile4DB;
    }

    /**
     * Reverse of convertMediaFile, producing a plain MediaFile from a stored row field by field;
     * the two must list the same fields for a round trip to keep all data.
     */
    public static MediaFile convertMediaFile4DB(final MediaFile4DB mediaFile4DB) {
        if(mediaFile4DB == null) { return null; }

        MediaFile mediaFile = new MediaFile();
        mediaFile.setId(mediaFile4DB.getId());
        mediaFile.setAssetIdentifier(mediaFile4DB.getAssetIdentifier());
        mediaFile.setCreateDate(mediaFile4DB.getCreateDate());
        mediaFile.setModifyDate(mediaFile4DB.getModifyDate());
        mediaFile.setFilePath(mediaFile4DB.getFilePath());
        mediaFile.setFileName(mediaFile4DB.getFileName());
        mediaFile.setFileCreateDate(mediaFile4DB.getFileCreateDate());
        mediaFile.setFileModifyDate(mediaFile4DB.getFileModifyDate());
        mediaFile.setDuration(mediaFile4DB.getDuration());
        mediaFile.setOverState(mediaFile4DB.getOverState());
        mediaFile.setCategory(mediaFile4DB.getCategory());
        mediaFile.setCategoryID(mediaFile4DB.getCategoryID());
        mediaFile.setSubCategory(mediaFile4DB.getSubCategory());
        mediaFile.setSubCategoryID(mediaFile4DB.getSubCategoryID());
        mediaFile.setFaceGroupID(mediaFile4DB.getFaceGroupID());
        mediaFile.setFaceBoundingBox(mediaFile4DB.getFaceBoundingBox());
        mediaFile.setFaceFeature(mediaFile4DB.getFaceFeature());
        mediaFile.setRelatedPOIs(mediaFile4DB.getRelatedPOIs());
        mediaFile.setCalendarCategory(mediaFile4DB.getCalendarCategory());
        mediaFile.setOpState(mediaFile4DB.getOpState());
        mediaFile.setTags(mediaFile4DB.getTags());
        mediaFile.setRelatedAlbums(mediaFile4DB.getRelatedAlbums());
        mediaFile.setIsDelete(mediaFile4DB.getIsDelete());
        mediaFile.setHoliday(mediaFile4DB.getHoliday());
        mediaFile.setCoordinate(mediaFile4DB.getCoordinate());
        mediaFile.setLocation(mediaFile4DB.getLocation());
        mediaFile.setLocationDistrict(mediaFile4DB.getLocationDistrict());
        mediaFile.setSource(mediaFile4DB.getSource());
        mediaFile.setIsUpload(mediaFile4DB.getIsUpload());
        mediaFile.setIsShared(mediaFile4DB.getIsShared());
        mediaFile.setIsCreateByAI(mediaFile4DB.getIsCreateByAI());
        mediaFile.setAIStrategy(mediaFile4DB.getAIStrategy());
        mediaFile.setRelativeGifID(mediaFile4DB.getRelativeGifID());
        mediaFile.setGifTemplate(mediaFile4DB.getGifTemplate());
        mediaFile.setExt(mediaFile4DB.getExt());

        return mediaFile;
    }

    /**
     * Key prefixed with "MediaFile_" and the file id, so two add tasks for the same file share a
     * key.
     */
    protected static String getDBMergeKey(final MediaFile mediaFile) {
        return mediaFile == null ? null : ("MediaFile_" + mediaFile.getId());
    }
}
