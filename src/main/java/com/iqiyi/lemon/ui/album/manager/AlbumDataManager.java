/*
 * Keeps one shared in-memory cache of UI album objects built from media-scanner database queries,
 * and sends album edits and file deletions to the scanner service while mirroring their results in
 * that cache. The list infos is the shared state: initData seeds it with five fixed slots (a
 * GIF-play entry, then the GIF, screenshot, video and credential albums), and afterGetData merges
 * each query result into it, either replacing the entry with the same id or placing it in a fixed
 * slot or in numeric order. Lookups such as getAlbumByIdFromCache, getCount and getAlbumPoiItems
 * read that list, so update should have run before them. Most caller callbacks are posted through
 * a UiHandler; setAlbumName, setAlbumNote and getPersonAlbumInfo call theirs directly from the
 * service listener.
 */
package com.iqiyi.lemon.ui.album.manager;

import android.app.Activity;

import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.widget.UiHandler;
import com.iqiyi.lemon.service.mediascanner.MediaScanConfig;
import com.iqiyi.lemon.service.mediascanner.MediaScannerService;
import com.iqiyi.lemon.service.mediascanner.db.realm.AlbumInfo;
import com.iqiyi.lemon.service.mediascanner.db.realm.MediaFile;
import com.iqiyi.lemon.service.mediascanner.query.AlbumInfoDBQuery;
import com.iqiyi.lemon.service.mediascanner.query.QueryCallback;
import com.iqiyi.lemon.service.permission.PermissionService;
import com.iqiyi.lemon.ui.album.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.album.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.album.utils.DataUtil;
import com.iqiyi.lemon.ui.search.manager.UiSearchManager;
import com.iqiyi.lemon.utils.JsonUtil;
import com.iqiyi.lemon.utils.StringUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * One process-wide instance, reached through getInstance, owns the cache, so every screen that
 * uses it reads and changes the same album list.
 */
public class AlbumDataManager {

    /**
     * These album names also serve as the ids of the seeded slots in initData and as the keys that
     * afterGetData maps to slots 1 to 4.
     */
    public final String ALBUM_GIF = MediaScanConfig.AlbumName.ClassifyGIFName;

    public final String ALBUM_VIDEO = MediaScanConfig.AlbumName.ClassifyVideoName;

    public final String ALBUM_SCREENSHOT = MediaScanConfig.AlbumName.ClassifyChatSnapshot;

    public final String ALBUM_IDENTIFICATION = MediaScanConfig.AlbumName.ClassifyCredentialsName;

    /**
     * Used as both the name and the id of the aggregated person album; getAlbumByIdFromCache
     * returns that aggregate when asked for this id.
     */
    public final String SPECIAL_ALBUM_PERSON = MediaScanConfig.AlbumName.ClassifyPersonName;

    /**
     * Created lazily by getAllPersonAlbumInfo but replaced outright by each valid result in
     * getPersonAlbumInfo; getMediaInfoFromCache searches it last.
     */
    private UiAlbumInfo allPersonAlbumInfo;

    /**
     * Built on the first lookup with an invalid album id and then kept, so its media list is the
     * snapshot of clones taken at that moment and is not rebuilt by later updates.
     */
    private UiAlbumInfo allMediaInAlbumInfo;

    /**
     * Every callback that goes through this handler is posted, so it runs after the current
     * service callback returns, not inside it.
     */
    private UiHandler uiHandler = new UiHandler();

    /**
     * Ordered album cache: after initData, positions 0 to 4 are the fixed slots and merged albums
     * start at index 5; it is cleared in place and never reassigned once created.
     */
    private ArrayList<UiAlbumInfo> infos;

    //删除的总数
    private int deletedCount = 0;
    //删除成功的总数
    private int successDeletedCount = 0;

    /**
     * Holder idiom: the JVM creates INSTANCE when AlbumDataManagerHolder is first initialised,
     * which happens on the first call here, and class initialisation makes that single creation
     * thread-safe without locking.
     */
    public static final AlbumDataManager getInstance() {
        return AlbumDataManagerHolder.INSTANCE;
    }

    private static class AlbumDataManagerHolder {
        private static final AlbumDataManager INSTANCE = new AlbumDataManager();
    }

    /**
     * Linear scan by name; returns the index of the first entry named ALBUM_GIF, or -1 when the
     * cache is null or holds no such entry. Right after initData the result is 1.
     */
    public int getGifAlbumPosition() {
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                UiAlbumInfo uiAlbumInfo = infos.get(i);
                if (!StringUtil.isEmpty(uiAlbumInfo.getName())
                        && uiAlbumInfo.getName().equals(ALBUM_GIF)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public String getGifAlbumName() {
        return ALBUM_GIF;
    }

    public String getAllPersonAlbumName() {
        return SPECIAL_ALBUM_PERSON;
    }

    /**
     * Resets the cache to the five seeded slots, then starts a query over album infos and returns
     * its handle so the caller can cancel it. When the permission check keyed "Album" fails it
     * returns null, leaving the seeded cache with no callback. The method lock covers only this
     * setup; onResults is not synchronized itself.
     */
    public synchronized AlbumInfoDBQuery update(Activity activity, final IDataChangeCallback dataChangeCb) {
        logDebug("update()");
        final List<UiAlbumInfo> infosTemp = new ArrayList<>();
        initData(null);
        if (!PermissionService.getInstance().checkSystemPermission("Album")) {
            return null;
        }

        // Held weakly so the pending query does not keep the activity reachable; once the activity
        // has been collected, the callback cancels the query.
        final WeakReference<Activity> weakActivity = new WeakReference<>(activity);

        final AlbumInfoDBQuery albumInfoDBQuery = (AlbumInfoDBQuery) MediaScannerService.getInstance().createQuery(MediaScannerService.QueryType.AlbumInfo);
        albumInfoDBQuery.setAlbumCategory("");
        albumInfoDBQuery.setQueryCallback(new QueryCallback<AlbumInfo>() {
            @Override
            public void onResults(List<AlbumInfo> results) {
                logDebug("update.onResults.start");

                if (weakActivity == null || weakActivity.get() == null) {
                    albumInfoDBQuery.cancel();
                }

                if (results == null) {
                    logDebug("update.onResults: results == null,infosTemp.size() = " + infosTemp.size());
                } else {
                    logDebug("update.onResults:results.size = " + results.size());
                    for (int i = 0; i < results.size(); i++) {
                        AlbumInfo albumInfo = results.get(i);
                        logDebug("update.onResults: i = " + i + ",albumInfo = " + JsonUtil.toJsonStringForDebug(albumInfo));
                        if (albumInfo != null) {
                            logDebug("update.onResults:albumInfo.checkOverAlbum = " + albumInfo.checkOverAlbum());
                            logDebug("update.onResults:albumInfo.albumInfo.getCategory() = " + albumInfo.getCategory());
                            // Only results with a valid category become UI albums. A result
                            // without one is used only when it reports checkOverAlbum, and then
                            // afterGetData(true, null, ...) marks every cached album finished and
                            // notifies the caller.
                            if (StringUtil.isValid(albumInfo.getCategory())) {
                                UiAlbumInfo uiAlbumInfo = DataUtil.parseUiAlbumInfo(albumInfo);
                                // Finished albums are flagged and always pass the callback. Among
                                // unfinished ones only the last entry of the batch passes it, so a
                                // batch of four unfinished albums posts one onUpdated(false)
                                // instead of four.
                                if (albumInfo.checkOverAlbum()) {
                                    uiAlbumInfo.setFinish(true);
                                    afterGetData(false, uiAlbumInfo, dataChangeCb);
                                } else {
                                    logDebug("update.onResults:uiAlbumInfo = " + JsonUtil.toJsonStringForDebug(uiAlbumInfo));
                                    if (i < results.size() - 1) {
                                        afterGetData(false, uiAlbumInfo, null);
                                    } else {
                                        afterGetData(false, uiAlbumInfo, dataChangeCb);
                                    }
                                }
                            } else {
                                if (albumInfo.checkOverAlbum()) {
                                    afterGetData(true, null, dataChangeCb);
                                }
                            }
                        }
                    }
                }
                logDebug("update.onResults.end");

            }
        });
        albumInfoDBQuery.start();
        return albumInfoDBQuery;
    }

    /**
     * 設置相冊名稱
     *
     * @param albumId
     * @param albumName
     * @param callback
     */
    public void setAlbumName(final String albumId, final String albumName, final ICallback callback) {
        // The UI id is resolved to the cached album, and its getAlbumInfoId, not the UI id, is
        // what the service receives. The cached name changes only after the service reports
        // success.
        final UiAlbumInfo uiAlbumInfo = getAlbumByIdFromCache(albumId);
        MediaScannerService.getInstance()
                .setAlbumName(uiAlbumInfo.getAlbumInfoId(), albumName, new MediaScannerService.IOnAlbumOpListener() {
                    @Override
                    public void onOpSuccess(List<AlbumInfo> albums) {
                        logDebug("setAlbumName:albumInfoId = " + albumId + ",albumName = " + albumName + " success");
                        uiAlbumInfo.setName(albumName);
                        if (callback != null) {
                            callback.onFinish(true);
                        }
                    }

                    @Override
                    public void onOpFail(String msg) {
                        logDebug("setAlbumName:albumId = " + albumId + ",albumName = " + albumName + " fail");
                        if (callback != null) {
                            callback.onFinish(false);
                        }
                    }
                });
    }

    /**
     * 設置相冊備註
     *
     * @param albumId
     * @param albumNote
     * @param callback
     */
    public void setAlbumNote(final String albumId, final String albumNote, final ICallback callback) {
        logDebug("setAlbumNote:albumId = " + albumId + ",albumNote = " + albumNote);
        // Same flow as setAlbumName: the service gets the database album id, and the cached note
        // is updated only in onOpSuccess before the callback is called directly.
        final UiAlbumInfo uiAlbumInfo = getAlbumByIdFromCache(albumId);
        MediaScannerService.getInstance()
                .setAlbumNameNote(uiAlbumInfo.getAlbumInfoId(), albumNote, new MediaScannerService.IOnAlbumOpListener() {
                    @Override
                    public void onOpSuccess(List<AlbumInfo> albums) {
                        logDebug("setAlbumNote:albumId = " + albumId + ",albumNote = " + albumNote + " success");
                        uiAlbumInfo.setNote(albumNote);
                        if (callback != null) {
                            callback.onFinish(true);
                        }
                    }

                    @Override
                    public void onOpFail(String msg) {
                        logDebug("setAlbumNote:albumId = " + albumId + ",albumNote = " + albumNote + " fail");
                        if (callback != null) {
                            callback.onFinish(false);
                        }
                    }
                });
    }

    /**
     * Reseeds a null or empty cache so callers always get a list. It returns the live list, not a
     * copy, so changes made by a caller change the cache.
     */
    public ArrayList<UiAlbumInfo> getAllAlbums() {
        if (infos == null || infos.size() == 0) {
            initData(null);
        }
        return infos;
    }

    /**
     * Lookup order: an invalid id gives the all-media aggregate; the person-album name gives the
     * recomputed person aggregate; otherwise the first cached album with an equal id; failing all
     * of these, whatever UiSearchManager holds for that id.
     */
    public UiAlbumInfo getAlbumByIdFromCache(String albumId) {
        logDebug("getAlbumByIdFromCache:albumId = " + albumId);
        if (!StringUtil.isValid(albumId)) {
            // Built only once, so files added to albums later do not show up in this aggregate.
            if (allMediaInAlbumInfo == null) {
                allMediaInAlbumInfo = new UiAlbumInfo();
                allMediaInAlbumInfo.setUiMediaInfos(getAllMediaInfos());
            }
            return allMediaInAlbumInfo;

        } else if (albumId.equals(getAllPersonAlbumName())) {
            return getAllPersonAlbumInfo();
        } else if (infos != null && infos.size() > 0) {
            for (int i = 0; i < infos.size(); i++) {
                UiAlbumInfo uiAlbumInfo = infos.get(i);
                if (uiAlbumInfo != null && uiAlbumInfo.getId().equals(albumId)) {
                    return infos.get(i);
                }
            }
        }
        return UiSearchManager.getInstance().getSearchResult(albumId);//查询结果
    }

    /**
     * Recomputes the person aggregate from the cached PERSON albums on each call. For example,
     * person albums with counts 3 and 5, one of them unfinished, give count 8 and finish false;
     * with no person albums the result is count 0 and finish true.
     */
    public UiAlbumInfo getAllPersonAlbumInfo() {
        if (allPersonAlbumInfo == null) {
            allPersonAlbumInfo = new UiAlbumInfo();
            allPersonAlbumInfo.setName(getAllPersonAlbumName());
            allPersonAlbumInfo.setId(getAllPersonAlbumName());
        }

        boolean isFinish = true;
        int count = 0;
        for (int i = 0; i < infos.size(); i++) {
            UiAlbumInfo uiAlbumInfo = infos.get(i);
            if (uiAlbumInfo.getType() == UiAlbumInfo.Type.PERSON) {
                count = count + uiAlbumInfo.getCount();

                if (isFinish && !uiAlbumInfo.isFinish()) {
                    isFinish = false;
                }

                // The cover is filled only while the aggregate lacks a valid image, so the first
                // PERSON album in list order supplies it and later albums do not override it.
                if (!StringUtil.isValid(allPersonAlbumInfo.getImage())) {
                    allPersonAlbumInfo.setImage(uiAlbumInfo.getImage());
                    allPersonAlbumInfo.setImageFileId(uiAlbumInfo.getImageFileId());
                }
            }
        }
        allPersonAlbumInfo.setFinish(isFinish);
        allPersonAlbumInfo.setCount(count);
        return allPersonAlbumInfo;
    }

    /**
     * Queries only the person category, and also resets infos through initData. The caller's
     * callback is invoked directly, not posted, and only for results that report checkOverAlbum,
     * so dataChangeCb must be non-null whenever such a result can arrive.
     */
    public synchronized AlbumInfoDBQuery getPersonAlbumInfo(Activity activity, final IDataChangeCallback dataChangeCb) {

        logDebug("getPersonAlbumInfo()");
        final List<UiAlbumInfo> infosTemp = new ArrayList<>();

        initData(null);
        if (!PermissionService.getInstance().checkSystemPermission("Album")) {
            return null;
        }

        final String category = getAllPersonAlbumName();
        final WeakReference<Activity> weakActivity = new WeakReference<>(activity);
        final AlbumInfoDBQuery albumInfoDBQuery = (AlbumInfoDBQuery) MediaScannerService.getInstance().createQuery(MediaScannerService.QueryType.AlbumInfo);
        albumInfoDBQuery.setAlbumCategory(category);

        albumInfoDBQuery.setQueryCallback(new QueryCallback<AlbumInfo>() {
            @Override
            public void onResults(List<AlbumInfo> results) {
                logDebug("update.onResults.start");

                if (weakActivity == null || weakActivity.get() == null) {
                    albumInfoDBQuery.cancel();
                }

                if (results == null) {
                    logDebug("update.onResults: results == null,infosTemp.size() = " + infosTemp.size());
                } else {
                    logDebug("update.onResults:results.size = " + results.size());
                    for (int i = 0; i < results.size(); i++) {
                        AlbumInfo albumInfo = results.get(i);
                        logDebug("update.onResults: i = " + i + ",albumInfo = " + JsonUtil.toJsonStringForDebug(albumInfo));
                        if (albumInfo != null) {
                            logDebug("update.onResults:albumInfo.checkOverAlbum = " + albumInfo.checkOverAlbum());
                            logDebug("update.onResults:category = " + category + ",albumInfo.albumInfo.getCategory() = " + albumInfo.getCategory());
                            if (StringUtil.isValid(albumInfo.getCategory())) {
                                // Each valid result replaces the whole aggregate object, so the
                                // last valid result in a batch wins, and references to the
                                // previous object stop seeing changes.
                                allPersonAlbumInfo = DataUtil.parseUiAlbumInfo(albumInfo);
                                if (albumInfo.checkOverAlbum()) {
                                    dataChangeCb.onUpdated(true);
                                } else {
                                    logDebug("update.onResults:allPersonAlbumInfo = " + JsonUtil.toJsonStringForDebug(allPersonAlbumInfo));
                                }
                            } else {
                                if (albumInfo.checkOverAlbum()) {
                                    dataChangeCb.onUpdated(true);
                                }
                            }
                        }
                    }
                }
                logDebug("update.onResults.end");

            }
        });
        albumInfoDBQuery.start();
        return albumInfoDBQuery;
    }

    /**
     * Returns a new list holding the cached PERSON album objects themselves, in cache order; it
     * reads infos directly, so update or getAllAlbums must have created it first.
     */
    public ArrayList<UiAlbumInfo> getAllPersonAlbums() {
        ArrayList<UiAlbumInfo> personAlbums = new ArrayList<>();
        for (int i = 0; i < infos.size(); i++) {
            UiAlbumInfo uiAlbumInfo = infos.get(i);
            if (uiAlbumInfo.getType() == UiAlbumInfo.Type.PERSON) {
                personAlbums.add(uiAlbumInfo);
            }
        }
        return personAlbums;
    }

    /**
     * Returns the album's stored count field, which can differ from the size of its media list; an
     * invalid id gives 0 without a lookup.
     */
    public int getCount(String albumId) {
        if (StringUtil.isValid(albumId)) {
            UiAlbumInfo uiAlbumInfo = getAlbumByIdFromCache(albumId);
            return uiAlbumInfo.getCount();
        }
        return 0;
    }

    /**
     * Counts items on the given date. A null place counts every item on that date; a place that
     * passes StringUtil.isValid counts only items at that place; a non-null place that fails
     * isValid counts none. For example, with 3 items on the date and 2 of them at place P, the
     * results are 3, 2 and 0.
     */
    public int getCount(String albumId, String date, String place) {

        int count = 0;
        if (StringUtil.isValid(albumId) && StringUtil.isValid(date)) {
            UiAlbumInfo uiAlbumInfo = getAlbumByIdFromCache(albumId);
            for (int i = 0; i < uiAlbumInfo.getUiMediaInfos().size(); i++) {
                UiMediaInfo uiMediaInfo = uiAlbumInfo.getUiMediaInfos().get(i);
                if (uiMediaInfo.getDate().equals(date)) {
                    if (StringUtil.isValid(place) && uiMediaInfo.getPlace().equals(place)) {// count poi items
                        count++;
                    } else if (place != null) {
                    } else {// count date items
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Upserts by file id: it replaces the first item with the same file id, or appends when there
     * is none. It returns silently when the album cannot be resolved and creates the media list
     * when it is missing.
     */
    public void putMediaInfoInCache(String albumId, UiMediaInfo uiMediaInfo) {
        boolean isInAlbum = false;
        String fileId = uiMediaInfo.getFileId();

        UiAlbumInfo uiAlbumInfo = getAlbumByIdFromCache(albumId);
        if (uiAlbumInfo == null) {
            return;
        }
        if (uiAlbumInfo.getUiMediaInfos() == null) {
            uiAlbumInfo.setUiMediaInfos(new ArrayList<UiMediaInfo>());
        }

        for (int i = 0; i < uiAlbumInfo.getUiMediaInfos().size(); i++) {
            final UiMediaInfo mediaInfo = uiAlbumInfo.getUiMediaInfos().get(i);
            if (mediaInfo.getFileId().equals(fileId)) {
                uiAlbumInfo.getUiMediaInfos().set(i, uiMediaInfo);
                isInAlbum = true;
                break;
            }
        }
        if (!isInAlbum) {
            uiAlbumInfo.getUiMediaInfos().add(uiMediaInfo);
        }

        // Sorting comes before renumbering so that every item's index matches its position in the
        // sorted list; setIndex renumbers all cached albums, not only this one.
        DataUtil.sort(uiAlbumInfo);
        setIndex();
    }

    /**
     * Uses the same date and place rule as the three-argument getCount, but returns the cached
     * item objects themselves rather than a count.
     */
    public List<UiMediaInfo> getAlbumPoiItems(String albumId, String date, String place) {
        List<UiMediaInfo> poiItems = new ArrayList<>();
        if (StringUtil.isValid(albumId) && StringUtil.isValid(date)) {
            UiAlbumInfo uiAlbumInfo = getAlbumByIdFromCache(albumId);
            for (int i = 0; i < uiAlbumInfo.getUiMediaInfos().size(); i++) {
                UiMediaInfo uiMediaInfo = uiAlbumInfo.getUiMediaInfos().get(i);
                if (uiMediaInfo.getDate().equals(date)) {
                    if (StringUtil.isValid(place) && uiMediaInfo.getPlace().equals(place)) {// get poi items
                        poiItems.add(uiMediaInfo);
                    } else if (place != null) {
                    } else {// get date items
                        poiItems.add(uiMediaInfo);
                    }
                }
            }
        }
        return poiItems;
    }

    /**
     * Deletes a batch with one service request. An invalid album id or an empty or null list
     * returns without calling the callback. The posted result is true only when the service
     * returns exactly as many files as were requested.
     */
    public void deleteFiles(final String albumId, final List<UiMediaInfo> uiMediaInfoList, final ICallback callback) {
        synchronized (this) {
            if (!StringUtil.isValid(albumId) || uiMediaInfoList == null || uiMediaInfoList.size() <= 0) {
                return;
            }
            final UiAlbumInfo uiAlbumInfo = getAlbumByIdFromCache(albumId);
            // Resets the counters that onDeletedFiles reads; this batch path itself reports
            // through onFinished instead.
            deletedCount = 0;
            successDeletedCount = 0;
            final List<String> fileIdList = new ArrayList<>();
            for (UiMediaInfo info : uiMediaInfoList) {
                fileIdList.add(info.getFileId());
            }

            MediaScannerService.getInstance()
                    .deleteMediaFilesInAlbum(uiAlbumInfo.getAlbumInfoId(), fileIdList, new MediaScannerService.IOnMediaFileOpListener() {
                        @Override
                        public void onOpSuccess(List<MediaFile> mediaFiles) {
                            onFinished(mediaFiles);
                        }

                        @Override
                        public void onOpFail(String msg) {
                            onFinished(null);
                        }

                        protected void onFinished(List<MediaFile> deletedFiles) {
                            // Compares sizes, not ids. For example, asking to delete 3 files and
                            // getting 2 back removes those 2 from the cache and reports false; a
                            // failure passes null, which counts as 0 and reports false for any
                            // non-empty request.
                            final boolean isSucceed = (fileIdList != null ? fileIdList.size() : 0) == (deletedFiles != null ? deletedFiles.size() : 0);
                            if (deletedFiles != null) {
                                for (MediaFile f : deletedFiles) {
                                    removeFile(albumId, f.getId());
                                }
                            }
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onFinish(isSucceed);
                                    }
                                }
                            });
                        }
                    });
        }
    }

    /**
     * 删除文件
     *
     * @param albumId
     * @param fileId
     * @param callback
     */
    public void deleteFile(final String albumId, final String fileId, final ICallback callback) {
        // Deletes a single file; the cache entry is removed only on success. Invalid ids return
        // without calling the callback, and both outcomes are posted through uiHandler.
        synchronized (this) {
            logDebug("deleteFile:albumId = " + albumId + ",fileId = " + fileId);
            if (!StringUtil.isValid(albumId) || !StringUtil.isValid(fileId)) {
                return;
            }

            final UiAlbumInfo uiAlbumInfo = getAlbumByIdFromCache(albumId);
            MediaScannerService.getInstance().deleteMediaFileInAlbum(uiAlbumInfo.getAlbumInfoId(), fileId,
                    new MediaScannerService.IOnMediaFileOpListener() {
                        @Override
                        public void onOpSuccess(List<MediaFile> mediaFiles) {
                            logDebug("deleteFile:success! albumId = " + albumId + ",albumInfoId = " + uiAlbumInfo.getAlbumInfoId() + ",fileId = " + fileId);
                            removeFile(albumId, fileId);
                            if (callback != null) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFinish(true);
                                    }
                                });

                            }
                        }

                        @Override
                        public void onOpFail(String msg) {
                            logDebug("deleteFile:fail! albumId = " + albumId + "albumInfoId = " + uiAlbumInfo.getAlbumInfoId() + ",fileId = " + fileId + ",msg =" + msg);
                            if (callback != null) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFinish(false);
                                    }
                                });

                            }
                        }
                    });
        }

    }

    /**
     * Counts one completion per call; once deletedCount equals the list size it posts false when
     * successDeletedCount is 0 and true otherwise, so a single success among several attempts
     * reports true.
     */
    @Deprecated
    private void onDeletedFiles(List<UiMediaInfo> uiMediaInfoList, final ICallback callback) {
        synchronized (this) {
            deletedCount++;
            if (uiMediaInfoList != null && deletedCount == uiMediaInfoList.size() && callback != null) {
                QiyiLog.d("", "======== delete : done : " + uiMediaInfoList);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (successDeletedCount == 0) {
                            callback.onFinish(false);
                        } else {
                            callback.onFinish(true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Removes a file from the cached album, renumbers that album, and lowers its stored count by
     * one only when the album is finished and the count is positive. An unresolved album is only
     * logged.
     */
    public void removeFile(String albumId, String fileId) {
        logDebug("removeFile:albumId = " + albumId + ",fileId = " + fileId);
        if (!StringUtil.isValid(albumId) || !StringUtil.isValid(fileId)) {
            return;
        }
        final UiAlbumInfo uiAlbumInfo = getAlbumByIdFromCache(albumId);
        if (uiAlbumInfo != null) {
            // Scanning from the end and stopping at the first hit removes only the last entry with
            // that file id; any earlier duplicates stay.
            for (int i = uiAlbumInfo.getUiMediaInfos().size() - 1; i >= 0; i--) {
                final UiMediaInfo mediaInfo = uiAlbumInfo.getUiMediaInfos().get(i);
                if (mediaInfo.getFileId().equals(fileId)) {
                    uiAlbumInfo.getUiMediaInfos().remove(i);
                    break;
                }
            }
            setIndex(albumId);

            // The count is clamped at zero: a finished album with count 1 becomes 0, and one
            // already at 0 stays at 0. An unfinished album keeps its count.
            if (uiAlbumInfo.isFinish() && uiAlbumInfo.getCount() > 0) {
                uiAlbumInfo.setCount(uiAlbumInfo.getCount() - 1);
            }
            logDebug("removeFile:albumId = " + albumId + ",fileId = " + fileId + ",uiAlbumInfo.getCount() = " + uiAlbumInfo.getCount());
        } else {
            logDebug("removeFile:albumId = " + albumId + ",fileId = " + fileId + ",uiAlbumInfo = null");
        }

    }

    /**
     * Uses the same date and place rule as getCount. Iterating backwards means removing index i
     * does not shift the items still to be visited. Media indices and the stored count are left
     * unchanged here.
     */
    public void remove(String albumId, String date, String place) {
        if (StringUtil.isValid(albumId) && StringUtil.isValid(date)) {
            UiAlbumInfo uiAlbumInfo = getAlbumByIdFromCache(albumId);
            if (uiAlbumInfo != null) {
                for (int i = uiAlbumInfo.getUiMediaInfos().size() - 1; i >= 0; i--) {
                    UiMediaInfo uiMediaInfo = uiAlbumInfo.getUiMediaInfos().get(i);
                    if (uiMediaInfo.getDate().equals(date)) {
                        if (StringUtil.isValid(place) && uiMediaInfo.getPlace().equals(place)) {// remove poi items
                            uiAlbumInfo.getUiMediaInfos().remove(i);
                        } else if (place != null) {
                        } else {// remove date items
                            uiAlbumInfo.getUiMediaInfos().remove(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts at index 1, which skips the GIF-play entry in slot 0. It clones every item and
     * numbers the clones with one running index across albums; for example, albums holding 2 and 3
     * items give indices 0 to 4, while the cached originals keep their per-album indices. A file
     * held by several albums appears once for each album.
     */
    public List<UiMediaInfo> getAllMediaInfos() {
        List<UiMediaInfo> uiMediaInfoList = new ArrayList<>();
        if (infos != null) {
            for (int i = 1; i < infos.size(); i++) {
                UiAlbumInfo uiAlbumInfo = infos.get(i);
                if (uiAlbumInfo != null && uiAlbumInfo != null && uiAlbumInfo.getUiMediaInfos() != null) {
                    for (int j = 0; j < uiAlbumInfo.getUiMediaInfos().size(); j++) {
                        UiMediaInfo uiMediaInfo;
                        uiMediaInfo = (UiMediaInfo) uiAlbumInfo.getUiMediaInfos().get(j).clone();
                        uiMediaInfo.setIndex(uiMediaInfoList.size());
                        uiMediaInfoList.add(uiMediaInfo);
                    }
                }
            }
        }
        logDebug("getAllMediaInfos:list.size() = " + uiMediaInfoList.size());
        return uiMediaInfoList;
    }

    /**
     * Returns a clone of the cached item, never the item itself, or null when no album or the
     * person aggregate holds the file id. The break leaves only the inner loop, so when several
     * albums hold the same file, the clone comes from the last such album. Slot 0 is skipped here
     * as well.
     */
    public UiMediaInfo getMediaInfoFromCache(final String fileId) {
        logDebug("getMediaInfoFromCache:fileId = " + fileId);
        UiMediaInfo uiMediaInfo = null;
        if (infos != null) {
            for (int i = 1; i < infos.size(); i++) {
                UiAlbumInfo uiAlbumInfo = infos.get(i);
                if (uiAlbumInfo != null && uiAlbumInfo != null && uiAlbumInfo.getUiMediaInfos() != null) {
                    for (int j = 0; j < uiAlbumInfo.getUiMediaInfos().size(); j++) {
                        if (uiAlbumInfo.getUiMediaInfos().get(j).getFileId().equals(fileId)) {
                            uiMediaInfo = (UiMediaInfo) uiAlbumInfo.getUiMediaInfos().get(j).clone();
                            break;
                        }
                    }
                }
            }
        }

        if (uiMediaInfo == null && allPersonAlbumInfo != null) {
            if (allPersonAlbumInfo != null && allPersonAlbumInfo.getUiMediaInfos() != null) {

                for (int k = 0; k < allPersonAlbumInfo.getUiMediaInfos().size(); k++) {
                    if (allPersonAlbumInfo.getUiMediaInfos().get(k).getFileId().equals(fileId)) {
                        uiMediaInfo = (UiMediaInfo) allPersonAlbumInfo.getUiMediaInfos().get(k).clone();
                        break;
                    }
                }
            }
        }
        return uiMediaInfo;
    }

    /**
     * Clears the existing list in place instead of replacing it, so a list returned earlier by
     * getAllAlbums shows the reset. The order of the five adds defines the fixed slots that
     * afterGetData sets by index and that getAllMediaInfos skips at 0.
     */
    private void initData(IDataChangeCallback dataChangeCb) {
        logDebug("initData()");
        if (infos == null) {
            infos = new ArrayList<>();
        } else {
            infos.clear();
        }
        infos.add(getGifPlayAlbum());
        infos.add(new UiAlbumInfo(ALBUM_GIF, ALBUM_GIF, 0));
        infos.add(new UiAlbumInfo(ALBUM_SCREENSHOT, ALBUM_SCREENSHOT, 0));
        infos.add(new UiAlbumInfo(ALBUM_VIDEO, ALBUM_VIDEO, UiAlbumInfo.Type.VIDEO, 0));
        infos.add(new UiAlbumInfo(ALBUM_IDENTIFICATION, ALBUM_IDENTIFICATION, 0));
        setIndex();
        if (dataChangeCb != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    dataChangeCb.onUpdated(false);
                }
            });
        }
    }

    /**
     * Builds a new entry on each call, with type GIF_ENTER and an empty media list, so the cache
     * never shares this object with callers of earlier calls.
     */
    public UiAlbumInfo getGifPlayAlbum() {
        UiAlbumInfo gifPlayAlbum = new UiAlbumInfo();
        gifPlayAlbum.setName("疯狂跟拍");
        gifPlayAlbum.setId("疯狂跟拍");
        gifPlayAlbum.setId("疯狂跟拍");
        gifPlayAlbum.setType(UiAlbumInfo.Type.GIF_ENTER);
        gifPlayAlbum.setImage("0");
        gifPlayAlbum.setUiMediaInfos(new ArrayList<UiMediaInfo>());
        return gifPlayAlbum;
    }

    /**
     * Merges one album into the cache. An entry with the same id is replaced in place; otherwise
     * the four fixed names go to slots 1 to 4, and any other id is inserted or appended as below.
     * With no album and isFinished set, every cached entry is marked finished. The callback, when
     * given, is posted with isFinished.
     */
    private void afterGetData(boolean isFinished, UiAlbumInfo uiAlbumInfo, final IDataChangeCallback dataChangeCb) {
        logDebug("afterGetData: isFinished = " + isFinished);
        if (infos == null || infos.size() == 0) {
            initData(dataChangeCb);
        }
        if (uiAlbumInfo != null) {
            String albumId = uiAlbumInfo.getId();
            if (StringUtil.isValid(albumId)) {
                boolean isContains = false;
                for (int i = 0; i < infos.size(); i++) {
                    UiAlbumInfo rawData = infos.get(i);
                    String id = rawData.getId();

                    if (albumId.equals(id)) {
                        infos.set(i, uiAlbumInfo);
                        isContains = true;
                        break;
                    }
                }

                if (!isContains) {
                    // These slot indices rely on the seed order in initData; the video slot is
                    // also forced to type VIDEO whatever type the parsed album had.
                    if (albumId.equals(ALBUM_GIF)) {
                        infos.set(1, uiAlbumInfo);
                    } else if (albumId.equals(ALBUM_SCREENSHOT)) {
                        infos.set(2, uiAlbumInfo);
                    } else if (albumId.equals(ALBUM_VIDEO)) {
                        infos.set(3, uiAlbumInfo);
                        infos.get(3).setType(UiAlbumInfo.Type.VIDEO);
                    } else if (albumId.equals(ALBUM_IDENTIFICATION)) {
                        infos.set(4, uiAlbumInfo);
                    } else {
                        // 判断是否纯数字
                        boolean insert = false;
                        // Numeric ids are kept in descending order from index 5: a new id goes
                        // before the first numeric id smaller than it. With "12" and "7" cached,
                        // "9" is inserted before "7", "20" before "12", and "3" is appended;
                        // non-numeric ids are always appended.
                        if (DataUtil.isNumeric(albumId)) {
                            for (int i = 5; i < infos.size(); i++) {
                                String id = infos.get(i).getId();
                                if (DataUtil.isNumeric(id) && Integer.parseInt(albumId) > Integer.parseInt(id)) {
                                    infos.add(i, uiAlbumInfo);
                                    insert = true;
                                    break;
                                }
                            }
                        }
                        if (!insert)
                            infos.add(uiAlbumInfo);
                    }
                }
                setIndex();
            }
        } else if (isFinished) {
            for (int i = 0; i < infos.size(); i++) {
                infos.get(i).setFinish(true);
            }
        }
        if (dataChangeCb != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    dataChangeCb.onUpdated(isFinished);
                }
            });
        }
    }

    /**
     * Receives true or false for the outcome of an album edit, a delete, or a cover change.
     */
    public interface ICallback {
        public void onFinish(boolean isSuccess);
    }

    /**
     * Receives false for intermediate merges and true when a result reported checkOverAlbum or the
     * cache was marked finished.
     */
    public interface IDataChangeCallback {
        public void onUpdated(boolean isFinished);
    }

    public interface IGetMediaInfoCallback {
        public void onFinish(boolean isSuccess, UiMediaInfo uiMediaInfo);
    }

    /**
     * Like getAllPersonAlbums, but it goes through getAllAlbums, so an empty cache is reseeded
     * instead of being read while null; the local infos shadows the field.
     */
    public List<UiAlbumInfo> getAllPersonAlbumsFromCache() {
        List<UiAlbumInfo> personAlbums = new ArrayList<>();
        List<UiAlbumInfo> infos = getAllAlbums();
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).getType() == UiAlbumInfo.Type.PERSON) {
                personAlbums.add(infos.get(i));
            }
        }
        return personAlbums;
    }

    /**
     * Queries the scanner for one file. An empty or null result still reports success with a null
     * item, and only the first returned file is converted; both outcomes are posted.
     */
    public void getUiMediaInfo(String fileId, final IGetMediaInfoCallback callback) {
        MediaScannerService.getInstance().queryMediaFile(fileId, new MediaScannerService.IOnMediaFileOpListener() {
            @Override
            public void onOpSuccess(final List<MediaFile> mediaFiles) {
                logDebug("getUiMediaInfo:onOpSuccess files = " + JsonUtil.toJsonStringForDebug(mediaFiles));
                if (callback != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mediaFiles == null || mediaFiles.size() < 1) {
                                callback.onFinish(true, null);
                            } else {
                                callback.onFinish(true, DataUtil.parseUiMediaInfo(mediaFiles.get(0)));
                            }
                        }
                    });

                }
            }

            @Override
            public void onOpFail(final String msg) {
                logDebug("getUiMediaInfo:onOpFail msg = " + msg);
                if (callback != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinish(false, null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Renumbers the items of every cached album from 0 in their current list order; it must run
     * after any insert, replace or sort that changes positions.
     */
    private void setIndex() {
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                UiAlbumInfo uiAlbumInfo = infos.get(i);
                if (uiAlbumInfo != null && uiAlbumInfo.getUiMediaInfos() != null) {
                    for (int j = 0; j < uiAlbumInfo.getUiMediaInfos().size(); j++) {
                        UiMediaInfo uiMediaInfo;
                        uiMediaInfo = uiAlbumInfo.getUiMediaInfos().get(j);
                        uiMediaInfo.setIndex(j);
                    }
                }
            }
        }
    }

    /**
     * Renumbers only the album that getAlbumByIdFromCache resolves, which can also be an aggregate
     * or a search result.
     */
    private void setIndex(String albumId) {
        UiAlbumInfo uiAlbumInfo;
        if (StringUtil.isValid(albumId)) {
            uiAlbumInfo = getAlbumByIdFromCache(albumId);
            if (uiAlbumInfo != null && uiAlbumInfo.getUiMediaInfos() != null) {
                for (int j = 0; j < uiAlbumInfo.getUiMediaInfos().size(); j++) {
                    UiMediaInfo uiMediaInfo;
                    uiMediaInfo = uiAlbumInfo.getUiMediaInfos().get(j);
                    uiMediaInfo.setIndex(j);
                }
            }
        }
    }

    /**
     * Builds a new GIF album from the generated-GIF directory, one item per listed entry in the
     * order listFiles returns, which the platform does not guarantee. The time argument is
     * milliseconds divided by 1000 as text, for example 1500000000123 becomes "1500000000".
     */
    public UiAlbumInfo getGifAlbumInfo() {
        UiAlbumInfo uiAlbumInfo = new UiAlbumInfo();
        uiAlbumInfo.setName(ALBUM_GIF);
        uiAlbumInfo.setId(ALBUM_GIF);
        uiAlbumInfo.setType(UiAlbumInfo.Type.MY_GIF);
        List<UiMediaInfo> uiMediaInfos = new ArrayList<>();

        String dirPath = LemonApplication.getInstance().getGeneratedGifDirPath();
        if (!StringUtil.isEmpty(dirPath)) {
            File file = new File(dirPath);
            File[] temp = file.listFiles();
            // listFiles() returns null when the directory does not exist
            if (temp != null) {
                for (int j = 0; j < temp.length; j++) {
                    UiMediaInfo uiMediaInfo = new UiMediaInfo(j,
                            null,
                            temp[j].getAbsolutePath(),
                            file.getName(),
                            file.lastModified() / 1000 + "");
                    uiMediaInfo.setType(UiMediaInfo.Type.GIF);
                    uiMediaInfos.add(uiMediaInfo);
                }
            }
        }

        uiAlbumInfo.setUiMediaInfos(uiMediaInfos);
        return uiAlbumInfo;

    }

    /**
     * Replaces the entry named ALBUM_GIF with a freshly built one of type MY_GIF; it does nothing
     * when the cache is null or has no such entry.
     */
    public void updateGifAlbumInfo() {
        logDebug("updateGifAlbumInfo");
        if (infos != null) {
            int index = getGifAlbumPosition();
            if (index >= 0) {
                infos.set(index, getGifAlbumInfo());
            }
        }
    }

    /**
     * 設置相冊封面
     *
     * @param albumId
     * @param fileId
     * @param callback
     */
    public void setAlbumCover(String albumId, String fileId, final ICallback callback) {
        // Unlike setAlbumName, this passes albumId to the service unchanged. On success, the first
        // returned album is parsed and replaces every cached entry with the same id; the callback
        // reports true even when the service returns no albums.
        logDebug("setAlbumCover:albumId = " + albumId + ",fileId = " + fileId);
        MediaScannerService.getInstance().setCover(albumId, fileId, new MediaScannerService.IOnAlbumOpListener() {
            @Override
            public void onOpSuccess(List<AlbumInfo> albums) {
                logDebug("setAlbumCover:onOpSuccess: albums = " + JsonUtil.toJsonStringForDebug(albums));
                if (albums != null && albums.size() > 0) {
                    UiAlbumInfo updatedAlbum = DataUtil.parseUiAlbumInfo(albums.get(0));
                    for (int i = 0; i < infos.size(); i++) {
                        UiAlbumInfo uiAlbumInfo = infos.get(i);
                        if (uiAlbumInfo.getId().equals(updatedAlbum.getId())) {
                            infos.set(i, updatedAlbum);
                        }
                    }
                }
                if (callback != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinish(true);
                        }
                    });
                }
            }

            @Override
            public void onOpFail(String msg) {
                logDebug("setAlbumCover:onOpFail:" + msg);
                if (callback != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinish(false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Sorts each album's media list with DataUtil.sort without renumbering, so setIndex must
     * follow if indices should match the new order.
     */
    private void sort() {
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i) != null) {
                DataUtil.sort(infos.get(i));
            }
        }
    }

    private String tag() {
        return "AlbumDataManager";
    }

    /**
     * The body is empty, so messages passed here are dropped, although callers still build them,
     * including the JSON strings, before each call.
     */
    private void logDebug(String msg) {
    }
}
