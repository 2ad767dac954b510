/*
 * Loads the media files of one album for the album screen and reports progress to a callback the
 * caller supplies. The constructor takes the album from the cache and init creates a 10-thread
 * pool. getAlbumById then starts a database query. Each batch of results is sorted, converted and
 * merged into the cached album's media list on a pool thread, and the UI handler then tells the
 * callback whether loading has finished. The shared lock guards that list, count tracks batches
 * queued but not yet reported, and isFinish records that an end marker was seen; release stops the
 * pool and the query and makes pending steps return at their next isRelease check.
 */
package com.iqiyi.lemon.ui.album.manager;

import android.app.Activity;

import com.iqiyi.lemon.common.widget.UiHandler;
import com.iqiyi.lemon.service.mediascanner.MediaScannerService;
import com.iqiyi.lemon.service.mediascanner.db.realm.MediaFile;
import com.iqiyi.lemon.service.mediascanner.query.MediaFileDBQuery;
import com.iqiyi.lemon.service.mediascanner.query.QueryCallback;
import com.iqiyi.lemon.service.permission.PermissionService;
import com.iqiyi.lemon.ui.album.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.album.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.album.utils.DataUtil;
import com.iqiyi.lemon.utils.JsonUtil;
import com.iqiyi.lemon.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

/**
 *
 * 相册界面的接口
 *
 */

public class AlbumDataModel {

    private static final String PAGE_NAME = "Album";
    /**
     * Created by init and shut down and cleared by release; batch threads are handed to it only
     * while it is non-null.
     */
    private ThreadPoolExecutor threadPool;
    private IDataChangeCallback callback;
    /**
     * Album looked up once in the constructor; isMediaInfoExist checks for duplicates against this
     * object's media list.
     */
    private  UiAlbumInfo albumInfo;
    /**
     * Set by release and checked by the query callback, the batch workers and the UI posts, so
     * work arriving after release is dropped.
     */
    private boolean isRelease;
    private UiHandler uiHandler = new UiHandler();
    private MediaFileDBQuery mediaFileDBQuery;
    /**
     * Guards the album's media list, which batch workers append to and re-sort, possibly from
     * several pool threads at once.
     */
    private Object lock = new Object();
    /**
     * Raised on the UI handler when a batch is queued and lowered on the UI handler when it
     * reports, so zero means no batch is still in flight. Example: two batches queued give 2;
     * after the first reports, the count is 1 and the callback gets false even if isFinish is
     * already set.
     */
    private int count;
    /**
     * Becomes true once any result row reports checkOverFile(); it is never reset, so it spans all
     * batches of the query.
     */
    private boolean isFinish = false;
    private String albumId;

    /**
     * The album is read from the cache before init, so albumInfo stays fixed for this model's
     * lifetime even if getAlbumById is later called with another id.
     */
    public AlbumDataModel(String albumId) {
        this.albumId = albumId;
        this.albumInfo = getAlbumByIdFromCache(albumId);
        init();
    }

    /**
     * 根据相册id获取
     * @param albumId
     * @return
     */
    public UiAlbumInfo getAlbumByIdFromCache(String albumId){
        // Delegates to the AlbumDataManager singleton and returns whatever it holds, including
        // null for an unknown id.
        logDebug("getAlbumByIdFromCache:albumId = " + albumId);
        return AlbumDataManager.getInstance().getAlbumByIdFromCache(albumId);
    }
    /**
     * 根据相册id查询媒体文件，结果通过callback通知
     * @param albumId
     */
    public void getAlbumById(final Activity activity, final String albumId, IDataChangeCallback callback){
        logDebug("getAlbumById:albumId = " + albumId);
        this.callback = callback;
        if (this.callback == null) {
            logDebug("getAlbumById:albumId = " + albumId + ",dataCallback = null");
        }
        // Returns without querying when the page lacks system permission or the album is not
        // cached; in both cases the callback is stored but never called.
        if (!PermissionService.getInstance().checkSystemPermission(PAGE_NAME)){
            return;
        }
       final UiAlbumInfo uiAlbumInfo = getAlbumByIdFromCache(albumId);
        if (uiAlbumInfo == null) {
            return;
        }
        // Guarantees a non-null list so the workers and the final sort can add to it without
        // checks; results are merged into the cached album's own list, so other holders of that
        // UiAlbumInfo see the new items.
        if (uiAlbumInfo.getUiMediaInfos() == null) {
            uiAlbumInfo.setUiMediaInfos(new ArrayList<UiMediaInfo>());
        }
        final List<UiMediaInfo> uiMediaInfos = uiAlbumInfo.getUiMediaInfos();
        // The activity is held weakly so a pending query does not keep it alive; once it is
        // collected, the next result batch cancels the query.
        final WeakReference<Activity> weakActivity = new WeakReference<>(activity);
        mediaFileDBQuery = (MediaFileDBQuery) MediaScannerService.getInstance().createQuery(MediaScannerService.QueryType.MediaFile);
        // The all-persons album name maps to the face category rather than being used as a
        // category itself.
        if (albumId.equals(AlbumDataManager.getInstance().getAllPersonAlbumName())) {
            mediaFileDBQuery.setAlbumCategory(MediaFileDBQuery.AllFaceCategory);
        } else {
            mediaFileDBQuery.setAlbumCategory(albumId);
        }
        QueryCallback queryCallback = new QueryCallback<MediaFile>() {
            @Override
            public void onResults(final List<MediaFile> results) {
                logDebug("getAlbumById callback.onResults:start");
                if (weakActivity == null || weakActivity.get() == null) {
                    logDebug("getAlbumById callback cancel");
                    mediaFileDBQuery.cancel();
                    return;
                }
                if (isRelease) {
                    return;
                }
                // Per-batch work runs off the calling thread: sort the rows, convert each to
                // UiMediaInfo, append non-duplicates under the lock, then re-sort and re-index the
                // whole list.
                final Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                    if (results == null) {
                        logDebug("getAlbumById callback.onResults:results = null");
                    } else {
                        logDebug("getAlbumById callback.onResults:results.size() = " + results.size());
                        DataUtil.sortMediaFiles(results);
                        for (int i = 0; i < results.size(); i++) {
                            if (isRelease) {
                                return;
                            }
                            if (results.get(i) == null) {
                                logDebug("getAlbumById callback.onResults: i = " + i + ",item = null!");
                                continue;
                            }
                            logDebug("getAlbumById callback.onResults: i = " + i + ",item = " + JsonUtil.toJsonStringForDebug(results.get(i)));
                            if (results.get(i) == null) {
                                continue;
                            }
                            logDebug("getAlbumById callback.onResults:i = " + i + ",checkOverFile() = " + results.get(i).checkOverFile());
                            // An end-marker row carries no media; it only flags that the query has
                            // delivered everything.
                            if (results.get(i).checkOverFile()) {
                                isFinish = true;
                            } else {
                                synchronized (lock) {
                                    UiMediaInfo uiMediaInfo = DataUtil.parseUiMediaInfo(results.get(i));
                                    if (uiMediaInfo != null) {
                                        uiMediaInfo.setAlbumId(albumId);
                                        if (isRelease) {
                                            return;
                                        }
                                        // Duplicates are matched by file id; items without a valid
                                        // id always count as new.
                                        if (!isMediaInfoExist(uiMediaInfo)) {
                                            uiMediaInfos.add(uiMediaInfo);
                                        }
                                    }
                                }
                            }

                        }
                    }
                        synchronized (lock) {
                        // The full list is re-sorted and renumbered after every batch, so each
                        // item's index equals its position and its album type matches the album.
                        DataUtil.sort(uiMediaInfos);
                        for (int i = 0; i < uiMediaInfos.size(); i++) {
                            uiMediaInfos.get(i).setIndex(i);
                            uiMediaInfos.get(i).setAlbumType(uiAlbumInfo.getType());
                        }
                        }
                        // The callback runs on the UI thread and gets true only when the end
                        // marker has been seen and this was the last outstanding batch.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                logDebug("getAlbumById:count = " + count + ",isFinish = " + isFinish);
                                count--;
                                if (isRelease) {
                                    return;
                                }
                                if (callback == null) {
                                    return;
                                }
                                if (!isFinish || count != 0) {
                                    callback.onUpdated(false);
                                } else {
                                    callback.onUpdated(true);
                                }
                            }
                        });

                    logDebug("getAlbumById callback.onResults:end");
                }
            });
                    // The batch is queued 100 ms later from the UI handler, and count is raised
                    // there, on the same handler that lowers it.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            count++;
                            if (threadPool != null) {
                                threadPool.execute(thread);
                            } else {
                                logDebug("getAlbumById :threadPool = null");
                            }
                        }
                    }, 100);

            }

        };
        mediaFileDBQuery.setQueryCallback(queryCallback);
        // Results arrive later through queryCallback, possibly in several batches.
        mediaFileDBQuery.start();
    }

    /**
     * 初始化方法，业务初始化操作
     */
    public void init() {
        logDebug("init()");
        // init resets the release flag and the callback and creates a fresh pool, so a released
        // model can load again after init is called.
        this.isRelease = false;
        this.callback = null;
        this.threadPool = new ScheduledThreadPoolExecutor(10);
    }

    /**
     * 释放方法，业务释放资源或注销接口
     */
    public void release() {
        // The flag is set first so that workers and UI posts already running see it and return;
        // shutdownNow interrupts the pool threads, and cancelling the query stops further batches.
        this.isRelease = true;
        this.callback = null;
        if (this.threadPool != null) {
            this.threadPool.shutdownNow();
            this.threadPool = null;
        }
        if (this.mediaFileDBQuery != null) {
            this.mediaFileDBQuery.cancel();
            this.mediaFileDBQuery = null;
        }
    }

    /**
     * 判断相册中是否已经有该文件
     * @param uiMediaInfo
     * @return
     */
    private boolean isMediaInfoExist(UiMediaInfo uiMediaInfo) {
        // The search runs over the album taken in the constructor; a missing album or list means
        // nothing counts as a duplicate.
        if (albumInfo == null || albumInfo.getUiMediaInfos() == null) {
            return false;
        }
        if (!StringUtil.isValid(uiMediaInfo.getFileId())) {
            //无文件ID的异常数据
            return false;
        }
        // This is a linear scan, so each batch costs its item count times the list size in
        // comparisons.
        for (int i = 0; i < albumInfo.getUiMediaInfos().size(); i++) {
            if (albumInfo.getUiMediaInfos().get(i).getFileId().equals(uiMediaInfo.getFileId())) {
                return true;
            }
        }
        return false;
    }

    private String tag() {
        return "AlbumDataModel";
    }

    /**
     * The body is empty, so log messages built in this class are discarded.
     */
    private void logDebug(String content) {
    }
    /**
     * 业务接口
     */
    public interface IDataChangeCallback {
        /**
         * 更新了业务的主数据
         */
        void onUpdated(boolean isFinish);
    }

}
