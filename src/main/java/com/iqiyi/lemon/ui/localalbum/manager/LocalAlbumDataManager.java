/*
 * Keeps one in-memory list of album entries for the local album screens, fills it from media
 * scanner database queries, and changes it through rename, note, cover and delete requests.
 * initData seeds the list with five fixed slots: a GIF-play entry at index 0, then the GIF,
 * screenshot, video and credentials albums. Each scanned album then passes through
 * putAlbumInCache, which replaces an entry by id, fills a fixed slot, or inserts the album from
 * index 5 on. Lookups by id go through getAllAlbumByIdFromCache's resolver, getAlbumByIdFromCache,
 * which also serves an aggregated all-media entry and an aggregated person entry, and finally
 * falls back to search results. Several methods read infos without a null check, so update,
 * getAllAlbums or getPersonAlbumInfo must run first.
 */
package com.iqiyi.lemon.ui.localalbum.manager;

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
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.localalbum.utils.DataUtil;
import com.iqiyi.lemon.ui.search.manager.UiSearchManager;
import com.iqiyi.lemon.utils.JsonUtil;
import com.iqiyi.lemon.utils.StringUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 批量本地相册数据
 * <p>
 */
public class LocalAlbumDataManager {
    /**
     * These names also serve as the ids of the fixed slots built by initData, and putAlbumInCache
     * matches them to place albums into slots 1 to 4. ALBUM_PERSON is not a slot; it is the id of
     * the aggregated person entry.
     */
    public final String ALBUM_GIF = MediaScanConfig.AlbumName.ClassifyGIFName;
    public final String ALBUM_VIDEO = MediaScanConfig.AlbumName.ClassifyVideoName;
    public final String ALBUM_SCREENSHOT = MediaScanConfig.AlbumName.ClassifyChatSnapshot;
    public final String ALBUM_PASSPORT = MediaScanConfig.AlbumName.ClassifyCredentialsName;
    public final String ALBUM_PERSON = MediaScanConfig.AlbumName.ClassifyPersonName;
    /**
     * Ordered album list that is shared with callers. Index 0 is the GIF-play entry, indexes 1 to
     * 4 are the fixed classify albums, and scanned albums follow. It is null until the first
     * initData and is reseeded whenever it is found empty.
     */
    private ArrayList<UiAlbumInfo> infos;
    /**
     * Built only while null, on the first lookup with an invalid id, from a snapshot of cloned
     * media. Later cache changes do not reach it.
     */
    private UiAlbumInfo allMediaInAlbumInfo;
    /**
     * Created lazily by getAllPersonAlbumInfo and replaced whole by getPersonAlbumInfo's query
     * results. getMediaInfoFromCache also searches it as a fallback.
     */
    private UiAlbumInfo allPersonAlbumInfo;
    /**
     * Most service results are handed to callers by posting through this handler rather than by
     * calling them inside the service listener. setAlbumName, setAlbumNote and getPersonAlbumInfo
     * are the exceptions and call back directly.
     */
    private UiHandler uiHandler = new UiHandler();
    /**
     * success is false only when the service call fails. A successful query that finds no file
     * reports true with a null info.
     */
    public interface IGetMediaInfoCallback {
        void onFinish(boolean success, UiMediaInfo uiMediaInfo);
    }

    /**
     * isAllFinished is true once the query has delivered its end-of-albums marker. Reseeding and
     * per-batch updates report false.
     */
    public interface IDataChangeCallback {
        void onUpdated(boolean isAllFinished);
    }

    public interface ICallback {
        void onFinish(boolean success);
    }

    /**
     * Holder idiom: INSTANCE is created when AlbumDataManagerHolder is first initialised, which
     * happens on the first call here. JVM class initialisation makes that creation happen once.
     */
    public static final LocalAlbumDataManager getInstance() {
        return AlbumDataManagerHolder.INSTANCE;
    }

    /**
     * Linear scan by name that returns the first index whose name equals ALBUM_GIF. After initData
     * this is normally 1. It returns -1 when infos is null or no entry matches.
     */
    public int getGifAlbumPosition() {
        int position = -1;
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                UiAlbumInfo uiAlbumInfo = infos.get(i);
                if(!StringUtil.isEmpty(uiAlbumInfo.getName()) && uiAlbumInfo.getName().equals(ALBUM_GIF)) {
                   return i;
                }
            }
        }

        return position;
    }

    public String getGifAlbumName() {
        return ALBUM_GIF;
    }

    public String getAllPersonAlbumName() {
        return ALBUM_PERSON;
    }

    /**
     * Empties every cached media list, starts an album query, and merges each result into infos
     * through putAlbumInCache. It returns the started query so the caller can cancel it. It
     * returns null, without querying, when the album permission check fails.
     */
    public synchronized AlbumInfoDBQuery update(final Activity activity, final IDataChangeCallback dataChangeCb) {
        logDebug("update()");
        // Seeding happens before the permission check, so callers still get the fixed slots when
        // permission is denied.
        if (infos == null || infos.size() == 0) {
            initData(null);
        }

        if (!PermissionService.getInstance().checkSystemPermission("Album")) return null;
        // A weak reference lets a pending query avoid holding the activity. Once the activity is
        // collected, the next result batch cancels the query.
        final WeakReference<Activity> weakActivity = new WeakReference<Activity>(activity);


        final AlbumInfoDBQuery albumInfoDBQuery = (AlbumInfoDBQuery) MediaScannerService.getInstance().createQuery(MediaScannerService.QueryType.AlbumInfo);

        // An empty category here, whereas getPersonAlbumInfo passes the person album name.
        albumInfoDBQuery.setAlbumCategory("");

        // Only the contents are cleared. The same list objects are carried over to the freshly
        // parsed albums below, so anyone holding them sees them emptied and then refilled.
        for (int i = 0; i < infos.size(); i++) {
            if(infos.get(i).getUiMediaInfos() != null) {
                infos.get(i).getUiMediaInfos().clear();
            }
        }

        albumInfoDBQuery.setQueryCallback(new QueryCallback<AlbumInfo>() {
            @Override
            public void onResults(final List<AlbumInfo> results) {
                logDebug("update.onResults.start");
                // cancel does not return early: the batch already received is still merged below.
                if (weakActivity == null || weakActivity.get() == null) {
                    albumInfoDBQuery.cancel();
                }

                if (results == null) {
                    logDebug("update.onResults: results == null");
                } else {
                    logDebug("update.onResults:results.size = " + results.size());
                    for (int i = 0; i < results.size(); i++) {
                        AlbumInfo albumInfo = results.get(i);
                        logDebug("update.onResults: i = " + i +",albumInfo = " + JsonUtil.toJsonStringForDebug(albumInfo));

                        if (albumInfo != null) {
                            logDebug("update.onResults:albumInfo.checkOverAlbum = " + albumInfo.checkOverAlbum());
                            logDebug("update.onResults:albumInfo.albumInfo.getCategory() = " + albumInfo.getCategory());
                            // A result with a blank category is used only as the terminal marker.
                            // When checkOverAlbum is true, putAlbumInCache(true, null, ...) marks
                            // every cached album finished and notifies.
                            if (StringUtil.isValid(albumInfo.getCategory())) {
                                UiAlbumInfo uiAlbumInfo = DataUtil.parseUiAlbumInfo(albumInfo);
                                // Reusing the cached media list by id keeps media loaded earlier
                                // when the album entry itself is replaced.
                                UiAlbumInfo cache = getAlbumByIdFromCache(uiAlbumInfo.getId());
                                if(cache != null) {
                                    uiAlbumInfo.setUiMediaInfos(cache.getUiMediaInfos());
                                }

                                // An album that carries the over flag is marked finished and
                                // always notifies, wherever it sits in the batch.
                                if (albumInfo.checkOverAlbum()) {
                                    uiAlbumInfo.setFinish(true);
                                    putAlbumInCache(false, uiAlbumInfo, dataChangeCb);

                                } else {
                                    logDebug("update.onResults:uiAlbumInfo = " + JsonUtil.toJsonStringForDebug(uiAlbumInfo));
                                    // Only the last unfinished album in a batch notifies. For
                                    // example, with 3 results and none over, i = 0 and i = 1 merge
                                    // silently and i = 2 posts a single onUpdated(false).
                                    if (i < results.size() - 1) {
                                        putAlbumInCache(false, uiAlbumInfo, null);
                                    } else {
                                        putAlbumInCache(false, uiAlbumInfo, dataChangeCb);
                                    }
                                }

                            } else {
                                if (albumInfo.checkOverAlbum()) {
                                    putAlbumInCache(true, null, dataChangeCb);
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
     * Resolves albumId through the cache, then asks the service to rename using the album's
     * albumInfoId. albumId must resolve to an album, because the lookup result is dereferenced
     * right away.
     */
    public void setAlbumName(final String albumId, final  String albumName, final ICallback callback) {
        final UiAlbumInfo uiAlbumInfo = getAlbumByIdFromCache(albumId);
        MediaScannerService.getInstance().setAlbumName(uiAlbumInfo.getAlbumInfoId(), albumName, new MediaScannerService.IOnAlbumOpListener() {
            @Override
            public void onOpSuccess(List<AlbumInfo> results) {
                logDebug("setAlbumName:albumInfoId = " + albumId +",albumName = " + albumName + " success");
                // The cached name changes only after the service reports success. On failure the
                // cache keeps the old name.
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
     * Same flow as setAlbumName, but for the note. Here too the callback is invoked directly from
     * the service listener.
     */
    public void setAlbumNote(final String albumId, final  String albumNote, final ICallback callback) {
        logDebug("setAlbumNote:albumId = " + albumId + ",albumNote = " + albumNote);
        final UiAlbumInfo uiAlbumInfo = getAlbumByIdFromCache(albumId);
        MediaScannerService.getInstance().setAlbumNameNote(uiAlbumInfo.getAlbumInfoId(), albumNote, new MediaScannerService.IOnAlbumOpListener() {
            @Override
            public void onOpSuccess(List<AlbumInfo> results) {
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
     * Public entry point for the same placement rules as the query path, without any change
     * notification.
     */
    public void putAlbumInfoInCache(UiAlbumInfo uiAlbumInfo) {
        putAlbumInCache(false, uiAlbumInfo, null);
    }

    /**
     * Matches on getAlbumInfoId, whereas getAlbumByIdFromCache matches on getId. An invalid id or
     * a null list does nothing.
     */
    public void deleteAlbumByIdFromCache(String albumId) {
        if (StringUtil.isValid(albumId) && infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                String albumInfoId = infos.get(i).getAlbumInfoId();
                if(StringUtil.isValid(albumInfoId) && albumInfoId.equals(albumId)) {
                    infos.remove(i);
                }
            }
        }
    }


    /**
     * Returns the live list, not a copy, so changes made by the caller change the cache. It shares
     * this object's lock with update, getPersonAlbumInfo and the delete methods.
     */
    public synchronized ArrayList<UiAlbumInfo> getAllAlbums() {
        if (infos == null || infos.size() == 0) {
            initData(null);
        }

        return infos;
    }

    /**
     * Resolution order: an invalid id gives the all-media aggregate, the person album name gives
     * the rebuilt person aggregate, a getId match in infos gives that entry, and anything else
     * gives whatever the search manager returns for the id.
     */
    public UiAlbumInfo getAlbumByIdFromCache(String albumId) {
        logDebug("getAlbumByIdFromCache:albumId = " + albumId);
        if (!StringUtil.isValid(albumId)) {
            // The aggregate is built once, so later calls return the same snapshot even after
            // albums change.
            if(allMediaInAlbumInfo == null) {
                allMediaInAlbumInfo = new UiAlbumInfo();
                allMediaInAlbumInfo.setUiMediaInfos(getAllMediaInfos());
            }
            //所有的媒体文件
            return allMediaInAlbumInfo;
        }

        //所有人物
       if(albumId.equals(getAllPersonAlbumName())) {
            return getAllPersonAlbumInfo();
        }

        //具体专辑
        if (infos != null && infos.size() > 0) {
            for (int i = 0; i < infos.size(); i++) {
                UiAlbumInfo uiAlbumInfo = infos.get(i);
                if (uiAlbumInfo != null && uiAlbumInfo.getId().equals(albumId)) {
                    return infos.get(i);
                }
            }
        }

        return UiSearchManager.getInstance().getSearchResult(albumId);
    }

    /**
     * Recomputes count and finish on each call from the PERSON entries. For example, two person
     * albums with counts 12 and 5, one of them unfinished, give count 17 and finish false.
     */
    public UiAlbumInfo getAllPersonAlbumInfo() {
        if(allPersonAlbumInfo == null) {
            allPersonAlbumInfo = new UiAlbumInfo();
            allPersonAlbumInfo.setName(getAllPersonAlbumName());
            allPersonAlbumInfo.setId(getAllPersonAlbumName());
        }

        boolean isFinish = true;
        int count = 0;

        UiAlbumInfo uiAlbumInfo;
        for (int i = 0; i < infos.size(); i++) {
            uiAlbumInfo = infos.get(i);
            if (uiAlbumInfo.getType() == UiAlbumInfo.Type.PERSON) {
                count += uiAlbumInfo.getCount();
                if (isFinish && !uiAlbumInfo.isFinish()) {
                    isFinish = false;
                }

                // The cover is copied from the first person album only while the aggregate has no
                // valid image. Once set, it stays for later calls.
                if(!StringUtil.isValid(allPersonAlbumInfo.getImage())) {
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
     * Unlike update, this always reseeds infos first, which drops every scanned album back to the
     * five fixed slots. It then queries the person category. loadCallback is called directly, not
     * posted, and must be non-null whenever an over marker arrives.
     */
    public synchronized AlbumInfoDBQuery getPersonAlbumInfo(final Activity activity, final IDataChangeCallback loadCallback) {
        logDebug("getPersonAlbumInfo()");

        final List<UiAlbumInfo> infosTemp = new ArrayList<>();

        initData(null);

        if (!PermissionService.getInstance().checkSystemPermission("Album")) return null;

        final String category = getAllPersonAlbumName();
        final WeakReference<Activity> weakActivity = new WeakReference<Activity>(activity);


        final AlbumInfoDBQuery albumInfoDBQuery = (AlbumInfoDBQuery) MediaScannerService.getInstance().createQuery(MediaScannerService.QueryType.AlbumInfo);
        albumInfoDBQuery.setAlbumCategory(category);
        albumInfoDBQuery.setQueryCallback(new QueryCallback<AlbumInfo>() {
            @Override
            public void onResults(final List<AlbumInfo> results) {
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
                        logDebug("update.onResults: i = " + i +",albumInfo = " + JsonUtil.toJsonStringForDebug(albumInfo));

                        if (albumInfo != null) {
                            logDebug("update.onResults:albumInfo.checkOverAlbum = " + albumInfo.checkOverAlbum());
                            logDebug("update.onResults:category = " + category + ",albumInfo.albumInfo.getCategory() = " + albumInfo.getCategory());
                            if (StringUtil.isValid(albumInfo.getCategory())) {
                                // Each valid result replaces the whole aggregate object, so the
                                // last valid album in a batch wins.
                                allPersonAlbumInfo = DataUtil.parseUiAlbumInfo(albumInfo);

                                if (albumInfo.checkOverAlbum()) {
                                    loadCallback.onUpdated(true);
                                } else {
                                    logDebug("update.onResults:allPersonAlbumInfo = " + JsonUtil.toJsonStringForDebug(allPersonAlbumInfo));
                                }
                            } else {
                                if (albumInfo.checkOverAlbum()) {
                                    loadCallback.onUpdated(true);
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
     * Builds a new list holding the same PERSON entry objects. Unlike getAllPersonAlbumsFromCache,
     * it does not seed infos first.
     */
    public ArrayList<UiAlbumInfo> getAllPersonAlbums() {
        ArrayList<UiAlbumInfo> personAlbums = new ArrayList<>();

        for(int i = 0; i < infos.size(); i++) {
            if(infos.get(i).getType() == UiAlbumInfo.Type.PERSON) {
                personAlbums.add(infos.get(i));
            }
        }

        return personAlbums;
    }

    /**
     * Returns 0 for an invalid id. Otherwise it returns the resolved album's stored count, which
     * is not the size of its media list.
     */
    public int getCount(String albumId) {
        return !StringUtil.isValid(albumId) ? 0 : getAlbumByIdFromCache(albumId).getCount();
    }

    /**
     * Counts media whose date equals date. A valid place must also match. A null place accepts any
     * place. A non-null place that is not valid counts nothing. For date d, place null counts
     * every item of d, while an invalid non-null place gives 0.
     */
    public int getCount(String albumId, String date, String place) {
        int count = 0;
        if (StringUtil.isValid(albumId) && StringUtil.isValid(date)) {
            UiAlbumInfo uiAlbumInfo = getAlbumByIdFromCache(albumId);
            UiMediaInfo uiMediaInfo;
            for (int i = 0; i < uiAlbumInfo.getUiMediaInfos().size(); i++) {
                uiMediaInfo = uiAlbumInfo.getUiMediaInfos().get(i);
                if (uiMediaInfo.getDate().equals(date)) {
                    if (StringUtil.isValid(place)) {
                        if (uiMediaInfo.getPlace().equals(place)) {
                            count++;
                        }
                    } else if (place == null) {
                        count++;
                    }

                }
            }
        }

        return count;
    }

    /**
     * Replaces the item with the same fileId, or appends it, then sorts the album. It returns
     * without change when the album does not resolve.
     */
    public void putMediaInfoInCache(String albumId, UiMediaInfo uiMediaInfo) {
        String fileId = uiMediaInfo.getFileId();

        boolean isUpdate = false;

        UiAlbumInfo uiAlbumInfo = getAlbumByIdFromCache(albumId);
        if (uiAlbumInfo == null) {
            return;
        }

        if (uiAlbumInfo.getUiMediaInfos() == null) {
            uiAlbumInfo.setUiMediaInfos(new ArrayList<UiMediaInfo>());
        }

        UiMediaInfo tempUiMediaInfo;

        for (int i = 0; i < uiAlbumInfo.getUiMediaInfos().size(); i++) {
            tempUiMediaInfo = uiAlbumInfo.getUiMediaInfos().get(i);
            if (tempUiMediaInfo.getFileId().equals(fileId)) {
                uiAlbumInfo.getUiMediaInfos().set(i, uiMediaInfo);
                isUpdate = true;
                break;
            }
        }

        if (!isUpdate) {
            uiAlbumInfo.getUiMediaInfos().add(uiMediaInfo);
        }

        // Sorting comes before reindexing so each item's index equals its sorted position.
        // setIndex() renumbers every album, not only this one.
        DataUtil.sort(uiAlbumInfo);

        setIndex();
    }

    /**
     * Uses the same date and place filter as getCount(albumId, date, place). It returns the cached
     * objects themselves, not clones.
     */
    public List<UiMediaInfo> getAlbumPoiItems(String albumId, String date, String place) {
        List<UiMediaInfo> uiMediaInfos = new ArrayList<>();
        if (StringUtil.isValid(albumId) && StringUtil.isValid(date)) {
            UiAlbumInfo uiAlbumInfo = getAlbumByIdFromCache(albumId);
            UiMediaInfo uiMediaInfo;
            for (int i = 0; i < uiAlbumInfo.getUiMediaInfos().size(); i++) {
                uiMediaInfo = uiAlbumInfo.getUiMediaInfos().get(i);
                if (uiMediaInfo.getDate().equals(date)) {
                    if (StringUtil.isValid(place)) {
                        if (uiMediaInfo.getPlace().equals(place)) {
                            uiMediaInfos.add(uiMediaInfo);
                        }
                    } else if (place == null) {
                        uiMediaInfos.add(uiMediaInfo);
                    }

                }
            }
        }

        return uiMediaInfos;
    }

    /**
     * Sends every fileId in one service request and then removes from the cache only the files the
     * service reports. No callback fires when albumId is invalid or the list is null or empty. The
     * callback is posted without a null check, so it must be non-null.
     */
    public synchronized void  deleteFiles(final String albumId, final List<UiMediaInfo> uiMediaInfos, final ICallback callback) {
        if (StringUtil.isValid(albumId) && uiMediaInfos != null && uiMediaInfos.size() > 0) {
            final UiAlbumInfo uiAlbumInfo = getAlbumByIdFromCache(albumId);
            deletedCount = 0;
            successDeletedCount = 0;
            final List<String> fileIdList = new ArrayList<>();
            for (UiMediaInfo uiMediaInfo : uiMediaInfos) {
                fileIdList.add(uiMediaInfo.getFileId());
            }
            MediaScannerService.getInstance().deleteMediaFilesInAlbum(uiAlbumInfo.getAlbumInfoId(), fileIdList, new MediaScannerService.IOnMediaFileOpListener() {
                @Override
                public void onOpSuccess(List<MediaFile> mediaFiles) {
                   onFinished(mediaFiles);
                }

                @Override
                public void onOpFail(String msg) {
                    onFinished(null);
                }

                protected void onFinished(List<MediaFile> mediaFiles) {
                    // succeeded only if every requested file was reported as deleted
                    boolean isSucceed = (fileIdList != null ? fileIdList.size() : 0) == (mediaFiles != null ? mediaFiles.size() : 0);
                    // Removal covers only reported files. For example, with 3 requested and 2
                    // reported, those 2 leave the cache and the result is false.
                    if(mediaFiles != null) {
                        for (MediaFile mediaFile : mediaFiles) {
                            removeFile(albumId, mediaFile.getId());
                        }
                    }

                    // Final copy captured by the posted Runnable.
                    final boolean isSucceed_f = isSucceed;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinish(isSucceed_f);

                        }
                    });
                }
            });
        }
    }

    /**
     * Counters read by onDeletedFiles. deleteFiles resets both before each batch.
     */
    private int deletedCount = 0;
    private int successDeletedCount = 0;
    /**
     * Single-file delete. On success, the cache is updated through removeFile before the result is
     * posted. callback may be null.
     */
    public synchronized void deleteFile(final String albumId, final String fileId, final ICallback callback) {
        logDebug("deleteFile:albumId = " + albumId +",fileId = " + fileId);
        if (StringUtil.isValid(albumId) && StringUtil.isValid(fileId)) {
            final UiAlbumInfo uiAlbumInfo = getAlbumByIdFromCache(albumId);

            MediaScannerService.getInstance().deleteMediaFileInAlbum(uiAlbumInfo.getAlbumInfoId(), fileId, new MediaScannerService.IOnMediaFileOpListener() {
                @Override
                public void onOpSuccess(List<MediaFile> mediaFiles) {
                    logDebug("deleteFile:success! albumId = " + albumId +",albumInfoId = " + uiAlbumInfo.getAlbumInfoId() + ",fileId = " + fileId);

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
                    logDebug("deleteFile:fail! albumId = " + albumId +"albumInfoId = " + uiAlbumInfo.getAlbumInfoId() + ",fileId = " + fileId + ",msg =" + msg);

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
     * Counts completed deletions under this object's lock. Once deletedCount equals the list size,
     * it posts a single result: true when successDeletedCount is non-zero, otherwise false.
     */
    @Deprecated
    private void onDeletedFiles(List<UiMediaInfo> uiMediaInfos, final ICallback callback) {
        synchronized (this) {
            deletedCount ++;
            if (uiMediaInfos != null && deletedCount == uiMediaInfos.size()) {
                if(callback != null) {
                    QiyiLog.d("", "======== delete : done : " + uiMediaInfos);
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
    }

    /**
     * Removes the last item with this fileId, then renumbers the album. The album's media list
     * must already exist.
     */
    public void removeFile(String albumId, String fileId) {
        logDebug("removeFile:albumId = " + albumId +",fileId = " + fileId);
        if (StringUtil.isValid(albumId) && StringUtil.isValid(fileId)) {
            UiAlbumInfo uiAlbumInfo = getAlbumByIdFromCache(albumId);
            if(uiAlbumInfo != null) {
                for (int i = uiAlbumInfo.getUiMediaInfos().size() - 1; i >= 0; i--) {
                    if (uiAlbumInfo.getUiMediaInfos().get(i).getFileId().equals(fileId)) {
                        uiAlbumInfo.getUiMediaInfos().remove(i);
                        break;
                    }
                }

                setIndex(albumId);
                // The stored count changes only for finished albums and never goes below 0. For
                // example, a count of 1 becomes 0 and a count of 0 stays 0, while an unfinished
                // album keeps its count.
                if (uiAlbumInfo.isFinish() && uiAlbumInfo.getCount() > 0) {
                    uiAlbumInfo.setCount(uiAlbumInfo.getCount() - 1);
                }
                logDebug("removeFile:albumId = " + albumId +",fileId = " + fileId + ",uiAlbumInfo.getCount() = " + uiAlbumInfo.getCount());

            } else {
                logDebug("removeFile:albumId = " + albumId +",fileId = " + fileId + ",uiAlbumInfo = null");

            }
        }
    }

    /**
     * Uses the same date and place filter as getCount. Iterating backwards keeps unvisited indexes
     * valid while items are removed. Unlike removeFile, it neither reindexes nor adjusts the
     * count.
     */
    public void remove(String albumId, String date, String place) {
        if (StringUtil.isValid(albumId) && StringUtil.isValid(date)) {
            UiAlbumInfo uiAlbumInfo = getAlbumByIdFromCache(albumId);
            if(uiAlbumInfo != null) {
                UiMediaInfo uiMediaInfo;
                for (int i = uiAlbumInfo.getUiMediaInfos().size() - 1; i >= 0; i--) {
                    uiMediaInfo = uiAlbumInfo.getUiMediaInfos().get(i);
                    if (uiMediaInfo.getDate().equals(date)) {
                        if (StringUtil.isValid(place)) {
                            if (uiMediaInfo.getPlace().equals(place)) {
                                uiAlbumInfo.getUiMediaInfos().remove(i);
                            }
                        } else if (place == null) {
                            uiAlbumInfo.getUiMediaInfos().remove(i);
                        }

                    }
                }
            }
        }

    }

    /**
     * Starts at index 1, so the GIF-play entry at slot 0 is left out. Each item is cloned and
     * given its position in the combined list, so the cached originals keep their own indexes. For
     * example, albums with 2 and 3 items yield indexes 0 to 4.
     */
    public List<UiMediaInfo> getAllMediaInfos() {
        List<UiMediaInfo> allMedias = new ArrayList<>();

        if (infos != null) {
            for (int i = 1; i < infos.size(); i++) {
                UiAlbumInfo uiAlbumInfo = infos.get(i);
                if (uiAlbumInfo != null && uiAlbumInfo != null && uiAlbumInfo.getUiMediaInfos() != null) {
                    for (int j = 0; j < uiAlbumInfo.getUiMediaInfos().size(); j++) {
                        UiMediaInfo uiMediaInfo = (UiMediaInfo)uiAlbumInfo.getUiMediaInfos().get(j).clone();
                        uiMediaInfo.setIndex(allMedias.size());
                        allMedias.add(uiMediaInfo);
                    }
                }
            }
        }

        logDebug("getAllMediaInfos:list.size() = " + allMedias.size());

        return allMedias;
    }

    /**
     * Starts at index 1. The break leaves only the inner loop, so later albums are still scanned
     * and a later match overwrites an earlier one. The result is a clone of the last match in list
     * order, or else a clone from the person aggregate.
     */
    public UiMediaInfo getMediaInfoFromCache(String fileId) {
        logDebug("getMediaInfoFromCache:fileId = " + fileId);
        UiMediaInfo mediaInfo = null;

        if (infos != null) {
            for (int i = 1; i < infos.size(); i++) {
                UiAlbumInfo uiAlbumInfo = infos.get(i);
                if (uiAlbumInfo != null && uiAlbumInfo != null && uiAlbumInfo.getUiMediaInfos() != null) {
                    for (int j = 0; j < uiAlbumInfo.getUiMediaInfos().size(); j++) {
                        if (uiAlbumInfo.getUiMediaInfos().get(j).getFileId().equals(fileId)) {
                            mediaInfo = (UiMediaInfo) uiAlbumInfo.getUiMediaInfos().get(j).clone();
                            break;
                        }
                    }
                }
            }
        }


        if (mediaInfo == null && allPersonAlbumInfo != null) {
            if (allPersonAlbumInfo != null && allPersonAlbumInfo.getUiMediaInfos() != null) {
                for (int j = 0; j < allPersonAlbumInfo.getUiMediaInfos().size(); j++) {
                    if (allPersonAlbumInfo.getUiMediaInfos().get(j).getFileId().equals(fileId)) {
                        mediaInfo = (UiMediaInfo) allPersonAlbumInfo.getUiMediaInfos().get(j).clone();
                        break;
                    }
                }
            }
        }

        return mediaInfo;
    }

    /**
     * Creates or clears infos and refills it with the five fixed entries, each with count 0. If a
     * callback is given, it is posted with false.
     */
    private void initData(final IDataChangeCallback dataChangeCb) {
        logDebug("initData()");
        if (infos == null) {
            infos = new ArrayList<>();
        } else {
            infos.clear();
        }

        // This order matters: putAlbumInCache writes the GIF, screenshot, video and credentials
        // albums into indexes 1 to 4 and inserts other albums from index 5.
        infos.add(getGifPlayAlbum());
        infos.add(new UiAlbumInfo(ALBUM_GIF, ALBUM_GIF, UiAlbumInfo.Type.MY_GIF, 0));
        infos.add(new UiAlbumInfo(ALBUM_SCREENSHOT, ALBUM_SCREENSHOT, UiAlbumInfo.Type.SCREENSHOOT, 0));
        infos.add(new UiAlbumInfo(ALBUM_VIDEO, ALBUM_VIDEO, UiAlbumInfo.Type.VIDEO, 0));
        infos.add(new UiAlbumInfo(ALBUM_PASSPORT, ALBUM_PASSPORT, UiAlbumInfo.Type.PASSPORT, 0));
        setIndex();

        if(dataChangeCb != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    dataChangeCb.onUpdated(false);
                }
            });
        }
    }

    /**
     * Returns a new entry on each call, of type GIF_ENTER, with an empty media list and the same
     * fixed literal as both name and id.
     */
    public UiAlbumInfo getGifPlayAlbum() {
        UiAlbumInfo gifPlayAlbum = new UiAlbumInfo();
        gifPlayAlbum.setName("疯狂跟拍");
        gifPlayAlbum.setId("疯狂跟拍");
        gifPlayAlbum.setId("疯狂跟拍");
        gifPlayAlbum.setType(UiAlbumInfo.Type.GIF_ENTER);
        gifPlayAlbum.setImage("0");

        List<UiMediaInfo> mediaInfos = new ArrayList<>();
        gifPlayAlbum.setUiMediaInfos(mediaInfos);
        return gifPlayAlbum;
    }

    /**
     * Placement rules: an entry with the same id is replaced in place; the four fixed ids go to
     * their slots; CALENDAR albums are inserted in descending numeric id order after index 5;
     * other albums go to index 5, or to the end when there are only five entries. A null album
     * with isAllFinished marks everything finished. The callback, if given, is posted in every
     * case.
     */
    private void putAlbumInCache(boolean isAllFinished, UiAlbumInfo albumInfo, final IDataChangeCallback dataChangeCb) {
        logDebug("afterGetData: isAllFinished = " + isAllFinished);
        if (infos == null || infos.size() == 0) {
            initData(dataChangeCb);
        }

        if (albumInfo != null) {
            String newId = albumInfo.getId();
            boolean find = false;
            if (StringUtil.isValid(newId)) {
                for (int i = 0; i < infos.size(); i++) {
                    if (newId.equals(infos.get(i).getId())) {
                        infos.set(i, albumInfo);
                        find = true;
                        break;
                    }
                }

                if (!find) {
                    if (newId.equals(ALBUM_GIF)) {
                        infos.set(1, albumInfo);
                    } else if (newId.equals(ALBUM_SCREENSHOT)) {
                        infos.set(2, albumInfo);
                    } else if (newId.equals(ALBUM_VIDEO)) {
                        infos.set(3, albumInfo);
                        // Forces the VIDEO type on the stored entry whatever type the parser
                        // produced.
                        infos.get(3).setType(UiAlbumInfo.Type.VIDEO);
                    } else if (newId.equals(ALBUM_PASSPORT)) {
                        infos.set(4, albumInfo);
                    } else {
                        UiAlbumInfo uiAlbumInfo;
                        if(albumInfo.getType() == UiAlbumInfo.Type.CALENDAR) {
                            // This places the new album before the first calendar entry with a
                            // smaller numeric id. For example, with calendar ids 5 and 3 at
                            // indexes 5 and 6, the new id 4 skips index 5 (4 > 5 fails) and is
                            // inserted at 6, giving 5, 4, 3.
                            for (int i = 5; i < infos.size(); i++) {
                                uiAlbumInfo = infos.get(i);
                                if (uiAlbumInfo.getType() == UiAlbumInfo.Type.CALENDAR) {
                                    String oldIdStr = uiAlbumInfo.getId();
                                    if (DataUtil.isNumeric(oldIdStr)) {
                                        // Only the old id is checked with isNumeric. The new
                                        // calendar id must be numeric or parseInt throws.
                                        int newIdInt = Integer.parseInt(newId);
                                        int oldIdInt = Integer.parseInt(oldIdStr);
                                        if (newIdInt > oldIdInt) {
                                            infos.add(i, albumInfo);
                                            find = true;
                                            break;
                                        }
                                    }
                                }
                            }

                            // A calendar album whose id is not larger than any existing numeric
                            // calendar id goes to the end of the list.
                            if (!find) {
                                infos.add(albumInfo);
                            }
                        } else {
                            if(infos.size() > 5) {
                                infos.add(5, albumInfo);
                            } else {
                                infos.add(albumInfo);
                            }
                        }
                    }
                }
            }
        } else {
            // This also marks the five fixed entries finished.
            if (isAllFinished) {
                for (int i = 0; i < infos.size(); i++) {
                    infos.get(i).setFinish(true);
                }
            }
        }

        if (dataChangeCb != null) {
            final boolean isAllFinished_f = isAllFinished;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    dataChangeCb.onUpdated(isAllFinished_f);
                }
            });
        }
    }

    /**
     * Same PERSON filter as getAllPersonAlbums, but it goes through getAllAlbums, so an empty
     * cache is seeded first.
     */
    public List<UiAlbumInfo> getAllPersonAlbumsFromCache() {
        List<UiAlbumInfo> list = new ArrayList<>();
        List<UiAlbumInfo> albums = getAllAlbums();
        UiAlbumInfo uiAlbumInfo;
        for (int i = 0; i < albums.size(); i++) {
            uiAlbumInfo = albums.get(i);
            if (uiAlbumInfo.getType() == UiAlbumInfo.Type.PERSON) {
                list.add(albums.get(i));
            }
        }

        return list;
    }

    /**
     * Queries one file through the service. Only the first returned file is parsed. An empty
     * result posts (true, null). On failure the callback is posted without a null check, so it
     * must be non-null.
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
            public void onOpFail(String msg) {
                logDebug("getUiMediaInfo:onOpFail msg = " + msg);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish(false, null);

                    }
                });
            }
        });
    }

    /**
     * Renumbers each album's media with its position, skipping null albums, null lists and null
     * items.
     */
    private void setIndex() {
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                UiAlbumInfo uiAlbumInfo = infos.get(i);
                if (uiAlbumInfo != null && uiAlbumInfo.getUiMediaInfos() != null) {
                    for (int j = 0; j < uiAlbumInfo.getUiMediaInfos().size(); j++) {
                        if (uiAlbumInfo.getUiMediaInfos().get(j) != null) {
                            uiAlbumInfo.getUiMediaInfos().get(j).setIndex(j);
                        }
                    }
                }
            }
        }
    }

    /**
     * Renumbers a single album resolved through getAlbumByIdFromCache. An invalid id does nothing.
     * Unlike setIndex(), it does not skip null items.
     */
    private void setIndex(String albumId) {
        if (StringUtil.isValid(albumId)) {
            UiAlbumInfo uiAlbumInfo = getAlbumByIdFromCache(albumId);
            if (uiAlbumInfo != null && uiAlbumInfo.getUiMediaInfos() != null) {
                for (int i = 0; i < uiAlbumInfo.getUiMediaInfos().size(); i++) {
                    uiAlbumInfo.getUiMediaInfos().get(i).setIndex(i);
                }
            }
        }
    }

    /**
     * Builds a fresh GIF album by listing the directory of generated GIFs. Each file becomes a
     * GIF-type item with index i and its absolute path. Every item receives the directory's name
     * and the directory's lastModified divided by 1000 as a string, so all items share those two
     * values.
     */
    public UiAlbumInfo getGifAlbumInfo() {
        UiAlbumInfo info = new UiAlbumInfo();

        info.setName(ALBUM_GIF);
        info.setId(ALBUM_GIF);
        info.setType(UiAlbumInfo.Type.MY_GIF);

        List<UiMediaInfo> uiMediaInfos = new ArrayList<>();
        String dirPath = LemonApplication.getInstance().getGeneratedGifDirPath();
        if(!StringUtil.isEmpty(dirPath)) {
            File dirFile = new File(dirPath);
            File[] gifFiles = dirFile.listFiles();

            for (int i = 0; i < gifFiles.length; i++) {
                UiMediaInfo uiMediaInfo = new UiMediaInfo(i, null, gifFiles[i].getAbsolutePath(), dirFile.getName(), dirFile.lastModified() / 1000 + "");
                uiMediaInfo.setType(UiMediaInfo.Type.GIF);
                uiMediaInfos.add(uiMediaInfo);
            }
        }
        info.setUiMediaInfos(uiMediaInfos);
        return info;
    }

    /**
     * Replaces the cached GIF entry, found by name, with a fresh directory listing. Nothing
     * changes when infos is null or no entry has the GIF name.
     */
    public void updateGifAlbumInfo() {
        logDebug("updateGifAlbumInfo");
        if(infos != null) {
            int position = getGifAlbumPosition();
            if(position >= 0){
                infos.set(position, getGifAlbumInfo());
            }

        }
    }

    /**
     * Passes albumId to the service as given, whereas rename and note first resolve it to
     * albumInfoId.
     */
    public void setAlbumCover(String albumId, String fileId, final ICallback callback) {
        logDebug("setAlbumCover:albumId = " + albumId + ",fileId = " + fileId);
        MediaScannerService.getInstance().setCover(albumId, fileId, new MediaScannerService.IOnAlbumOpListener() {
            @Override
            public void onOpSuccess(List<AlbumInfo> albums) {
                logDebug("setAlbumCover:onOpSuccess: albums = " + JsonUtil.toJsonStringForDebug(albums));

                // The cache refresh sits inside this null check, so infos is updated only when a
                // callback is supplied.
                if (callback != null) {

                    if (albums != null && albums.size() > 0) {
                        // Parses the first returned album and replaces every cached entry whose
                        // getId equals its id.
                        UiAlbumInfo coverAlbumInfo = DataUtil.parseUiAlbumInfo(albums.get(0));
                        for (int i = 0; i < infos.size(); i++) {
                            UiAlbumInfo uiAlbumInfo = infos.get(i);
                            if (uiAlbumInfo.getId().equals(coverAlbumInfo.getId())) {
                                infos.set(i, coverAlbumInfo);
                            }
                        }
                    }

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
     * Sorts each non-null album's media with DataUtil.sort, without renumbering indexes
     * afterwards.
     */
    private void sort() {
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i) != null) {
                DataUtil.sort(infos.get(i));
            }
        }
    }


    /**
     * Holds the single instance returned by getInstance.
     */
    private static class AlbumDataManagerHolder {
        private static final LocalAlbumDataManager INSTANCE = new LocalAlbumDataManager();

    }

    /**
     * The body is empty, so every logDebug call logs nothing. Its argument, including any JSON
     * serialisation, is still built before the call.
     */
    private void logDebug(String log) {
    }

    /**
     * Fixed log tag for this class.
     */
    private String tag() {
        return "LocalAlbumDataManager";
    }
}
