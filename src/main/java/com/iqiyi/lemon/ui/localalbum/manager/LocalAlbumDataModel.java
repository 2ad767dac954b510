/*
 * Loads the media of one local album from the media scanner database into the album's cached
 * UiAlbumInfo list, and tells a listener each time the list grows. getAlbumById starts a
 * MediaFileDBQuery, and each batch of results is posted with a 100 ms delay to batchPool. There
 * the batch is buffered and sorted, converted to UiMediaInfo in chunks of 1000 on threadPool,
 * deduplicated through existMap and merged under lock. The pools must exist before a query runs;
 * the constructor's call to init creates them, and release shuts them down and cancels the query.
 * Add-files and delete-album requests are passed on to MediaScannerService.
 */
package com.iqiyi.lemon.ui.localalbum.manager;

import android.app.Activity;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.widget.UiHandler;
import com.iqiyi.lemon.service.mediascanner.MediaScannerService;
import com.iqiyi.lemon.service.mediascanner.db.realm.AlbumInfo;
import com.iqiyi.lemon.service.mediascanner.db.realm.MediaFile;
import com.iqiyi.lemon.service.mediascanner.query.MediaFileDBQuery;
import com.iqiyi.lemon.service.mediascanner.query.QueryCallback;
import com.iqiyi.lemon.service.permission.PermissionService;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.localalbum.utils.DataUtil;
import com.iqiyi.lemon.utils.JsonUtil;
import com.iqiyi.lemon.utils.StringUtil;
import com.iqiyi.lemon.utils.TimeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalAlbumDataModel {
    private String albumId;
    /**
     * Read from the cache by the constructor. The loading code works on uiAlbumInfo, which is
     * fetched again on each getAlbumById call.
     */
    private UiAlbumInfo albumInfo;
    /**
     * The cached album whose media list getAlbumById fills in place.
     */
    private UiAlbumInfo uiAlbumInfo;


    private UiHandler uiHandler = new UiHandler();


    private MediaFileDBQuery mediaFileDBQuery;

    /**
     * Guards uiMediaInfos and existMap while items are added, sorted and reindexed.
     */
    private Object lock = new Object();
    /**
     * Guards the per-query buffer that incoming batches collect into.
     */
    private Object resutsLock = new Object();
    private ExecutorService threadPool;
    private ExecutorService batchPool;
    /**
     * Set once any result is the scanner's end marker (checkOverFile). Only after that can a batch
     * report onUpdated(true).
     */
    private boolean isFinish = false;
    /**
     * File ids already in the album list. Every value stored is true, so having the key alone
     * marks a duplicate.
     */
    private HashMap<String, Boolean> existMap = new HashMap<>();
    private IDataChangeCallback callback;

    private boolean isRelease;
    /**
     * Counts batches handed to batchPool that have not yet reported back. It goes up when a batch
     * is scheduled and down when the batch finishes or is deferred, and every change is made
     * inside a uiHandler post.
     */
    private int count;

    public LocalAlbumDataModel(String albumId) {
        this.albumId = albumId;
        albumInfo = getAlbumByIdFromCache(albumId);
        init();
    }

    public UiAlbumInfo getAlbumByIdFromCache(String albumId) {
        logDebug("getAlbumByIdFromCache:albumId = " + albumId);
        return LocalAlbumDataManager.getInstance().getAlbumByIdFromCache(albumId);
    }


    /**
     * Fills the cached album list for albumId and reports through dataCallback. It returns without
     * querying when the Album permission check fails or the album is not in the cache. Items
     * already in the list are seeded into existMap, so later batches skip them.
     */
    public void getAlbumById(Activity activity, String albumId, final IDataChangeCallback dataCallback) {
        logDebug("getAlbumById:albumId = " + albumId);

        callback = dataCallback;
        if (callback == null) {
            logDebug("getAlbumById:albumId = " + albumId + ",dataCallback = null");
        }


        if (!PermissionService.getInstance().checkSystemPermission("Album")) {
            return;
        }

        if (existMap == null) {
            existMap = new HashMap<>();
        } else {
            existMap.clear();
        }

        isFinish = false;
        uiAlbumInfo = getAlbumByIdFromCache(albumId);
        if (uiAlbumInfo == null) return;

        if (uiAlbumInfo.getUiMediaInfos() == null) {
            uiAlbumInfo.setUiMediaInfos(new ArrayList<UiMediaInfo>());
        }
        final List<UiMediaInfo> uiMediaInfos = uiAlbumInfo.getUiMediaInfos();
        for (int i = 0; i < uiMediaInfos.size(); i++) {
            existMap.put(uiMediaInfos.get(i).getFileId(), true);
        }

        final WeakReference<Activity> weakActivity = new WeakReference<Activity>(activity);
        mediaFileDBQuery = (MediaFileDBQuery) MediaScannerService.getInstance().createQuery(MediaScannerService.QueryType.MediaFile);

        // The all-persons album has no category of its own, so it queries the face category
        // instead.
        if (albumId.equals(LocalAlbumDataManager.getInstance().getAllPersonAlbumName())) {
            mediaFileDBQuery.setAlbumCategory(MediaFileDBQuery.AllFaceCategory);
        } else {
            mediaFileDBQuery.setAlbumCategory(albumId);
        }
        // One buffer per query, shared through the closures by every onResults call of that query.
        List<MediaFile> resultsCache = new ArrayList<>();
        final List<MediaFile> finalResultsCache = resultsCache;


        QueryCallback<MediaFile> queryCallback = new QueryCallback<MediaFile>() {
            @Override
            public void onResults(final List<MediaFile> results) {
                logDebug("getAlbumById callback.onResults:start");
                // If the activity has been collected, the query is cancelled and the results are
                // not processed.
                if (weakActivity != null && weakActivity.get() != null) {
                    if (isRelease) {
                        return;
                    }

                    final List<MediaFile> resultsCache = finalResultsCache;
                    final Runnable th = new Runnable() {
                        @Override
                        public void run() {
                            List<MediaFile> resultsTemp = new ArrayList<>();
                            synchronized (resutsLock) {
                                for (int i = 0; i < results.size(); i++) {
                                    resultsCache.add(results.get(i));
                                    if (results.get(i).checkOverFile()) {
                                        isFinish = true;
                                    }
                                }


                                // large albums collect results until 1000 are cached or the query is over
                                if (uiAlbumInfo.getCount() >= 100 && resultsCache.size() < 1000 && !isFinish) {
                                    // A deferred batch still posts count-- to balance the count++
                                    // made when it was scheduled. Its results stay in the buffer
                                    // for the next batch.
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            count--;
                                        }
                                    });
                                    return;
                                }

                                for (int i = 0; i < resultsCache.size(); i++) {
                                    resultsTemp.add(resultsCache.get(i));
                                }
                                resultsCache.clear();
                            }

                            long time = TimeUtil.getMillis(new Date());
                            logDebug("getAlbumById callback.onResults:resultsTemp.size() = " + resultsTemp.size());
                            DataUtil.sortMediaFiles(resultsTemp);
                            // n is the ceiling of size/1000, which is the number of chunk tasks;
                            // for example, 2500 results give n = 3.
                            int n = resultsTemp.size() / 1000;
                            if (n * 1000 < resultsTemp.size()) {
                                n++;
                            }
                            CountDownLatch countDownLatch = new CountDownLatch(n);
                            logDebug("getAlbumById callback.onResults:countDownLatch.getCount = " + countDownLatch.getCount());

                            int index = 0;
                            // With more than 100 results, the first 100 are parsed here directly,
                            // so the listener can show them before the chunked parse ends. Note
                            // that onUpdated(false) is called on this batchPool thread, not
                            // through uiHandler.
                            if (resultsTemp.size() > 100) {

                                index = 100;
                                final int count = index;
                                parseUiMediaInfos(resultsTemp, uiMediaInfos, 0, count, true);

                                synchronized (lock) {
                                    DataUtil.sort(uiMediaInfos);
                                    for (int j = 0; j < uiMediaInfos.size(); j++) {
                                        if (uiMediaInfos.get(j) != null) {
                                            uiMediaInfos.get(j).setIndex(j);
                                        }
                                    }
                                }
                                if (callback != null) {
                                    callback.onUpdated(false);
                                }



                            }

                            final int num = resultsTemp.size();
                            // Placeholders sized to the batch let chunk tasks write by position
                            // with set(i), without resizing the list from several threads.
                            ArrayList<UiMediaInfo> cache = new ArrayList<>();

                            for (int j = 0; j < resultsTemp.size(); j++) {
                                cache.add(new UiMediaInfo());
                            }

                            // the rest is parsed in chunks of 1000 on the thread pool
                            for (int j = 0; j <= num; ) {

                                logDebug("getAlbumById callback.onResults: k = " + j);
                                int start = j * 1000;
                                start = start < index ? index : start;
                                j++;
                                int end = j * 1000;
                                end = end > num ? num : end;

                                if (start >= num) {

                                    break;

                                }

                                final int startIndex = start;
                                final int endIndex = end;
                                final ArrayList<UiMediaInfo> finalCache = cache;
                                Runnable th = new Runnable() {
                                    @Override
                                    public void run() {
                                        parseUiMediaInfos(resultsTemp, finalCache, startIndex, endIndex, false);
                                        logDebug("getAlbumById callback.onResults:countDownLatch.getCount()=" + countDownLatch.getCount());
                                        countDownLatch.countDown();
                                    }
                                };
                                // Each chunk is handed to threadPool from the uiHandler thread,
                                // and it counts the latch down only after its parse has run.
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (threadPool != null) {
                                            threadPool.execute(th);
                                            logDebug("getAlbumById callback.onResults: threadPool.execute(th)");
                                        } else {
                                            logDebug("getAlbumById callback.onResults:threadPool = null");
                                        }

                                    }
                                });

                            }

                            if (threadPool != null) {
                                try {

                                    // Blocks this batchPool thread until every chunk has counted
                                    // down.
                                    countDownLatch.await();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                logDebug("getAlbumById callback.onResults:threadPool = null");
                            }

                            // Starts at index, so the slots already merged from the direct parse
                            // are skipped. Each slot goes through add, which drops duplicates and
                            // items whose file id fails StringUtil.isValid. Slots that no chunk
                            // overwrote still hold their placeholder and face the same checks.
                            for (; index < cache.size(); index++) {
                                add(uiMediaInfos, cache.get(index));
                            }

                            synchronized (lock) {
                                DataUtil.sort(uiMediaInfos);
                                for (int j = 0; j < uiMediaInfos.size(); j++) {
                                    if (uiMediaInfos.get(j) != null) {
                                        uiMediaInfos.get(j).setIndex(j);
                                    }
                                }
                            }
                            // Reports finished only when the end marker has been seen and no other
                            // batch is pending. For example, count going from 1 to 0 with isFinish
                            // true gives onUpdated(true), while any other state gives
                            // onUpdated(false).
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    logDebug("getAlbumById:count = " + count + ",isFinish = " + isFinish);
                                    count--;
                                    if (!isRelease && callback != null) {
                                        if (isFinish && count == 0) {
                                            callback.onUpdated(true);
                                        } else {
                                            callback.onUpdated(false);
                                        }
                                    }
                                }
                            });

                            logDebug("getAlbumById callback.onResults:end");
                            long time1 = TimeUtil.getMillis(new Date());
                            logInfo("getAlbumById callback.onResults: cost " + (time1 - time));
                        }
                    };

                    // count is raised here, before the batch runs, so a batch in flight keeps
                    // count above zero and stops an earlier batch from reporting the final update.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            count++;

                            if (batchPool != null) {
                                batchPool.execute(th);
                            } else {
                                logDebug("getAlbumById :threadPool = null");
                            }
                        }
                    }, 100);
                } else {
                    logDebug("getAlbumById callback cancel");
                    mediaFileDBQuery.cancel();
                }
            }
        };


        mediaFileDBQuery.setQueryCallback(queryCallback);
        mediaFileDBQuery.start();

    }

    /**
     * Converts results[start, end) to UiMediaInfo items tagged with this album's id and type. With
     * isAdd, items are appended through add; otherwise each one replaces slot i of a pre-sized
     * list, which must be at least end long. End markers set isFinish and are skipped. The loop
     * stops as soon as release has been called.
     */
    private void parseUiMediaInfos(List<MediaFile> results, List<UiMediaInfo> uiMediaInfoList, int start, int end, boolean isAdd) {
        long startTime = TimeUtil.getMillis(new Date());
        for (int i = start; i < end; i++) {
            if (isRelease) return;

            if (results.get(i) != null) {
                logDebug("getAlbumById callback.onResults: i = " + i + ",item = " + JsonUtil.toJsonStringForDebug(results.get(i)));
                logDebug("getAlbumById callback.onResults:i = " + i + ",checkOverFile() = " + results.get(i).checkOverFile());
                if (results.get(i).checkOverFile()) {
                    isFinish = true;
                    continue;
                }


                UiMediaInfo uiMediaInfo = DataUtil.parseUiMediaInfo(results.get(i));
                if (uiMediaInfo != null) {
                    uiMediaInfo.setAlbumId(albumId);
                    uiMediaInfo.setAlbumType(this.uiAlbumInfo.getType());


                    if (isAdd) {
                        add(uiMediaInfoList, uiMediaInfo);
                    } else {
                        uiMediaInfoList.set(i, uiMediaInfo);
                    }
                }

            }
        }

        long endTime = TimeUtil.getMillis(new Date());
        logInfo("getAlbumById callback.onResults:startIndex = " + start + ":endIndex = " + end + ",cost " + (endTime - startTime));
    }

    /**
     * Appends only items with a valid file id not yet in existMap. The check and the recording of
     * the id happen in one locked step, so two chunk threads cannot both add the same id.
     */
    private void add(List<UiMediaInfo> uiMediaInfos, UiMediaInfo uiMediaInfo) {
        if (uiMediaInfos == null || uiMediaInfo == null) return;
        if (!StringUtil.isValid(uiMediaInfo.getFileId())) return;
        synchronized (lock) {
            if (isMediaInfoExist(uiMediaInfo)) return;

            existMap.put(uiMediaInfo.getFileId(), true);
            uiMediaInfos.add(uiMediaInfo);
        }

    }


    /**
     * Turns the scanner's success or failure into cb.onFinish(true) or cb.onFinish(false).
     */
    public void addFilesToAlbum(Activity activity, final String albumId, List<String> selectFiles, final ICallback cb) {
        logDebug("addFilesToAlbum:albumId = " + albumId);
        MediaScannerService.getInstance().addFilesToAlbum(albumId, selectFiles, new MediaScannerService.IOnAlbumOpListener() {
            @Override
            public void onOpSuccess(List<AlbumInfo> albumInfoList) {
                logDebug("addFilesToAlbum:onOpSuccess! albumId =" + albumId);
                if (cb != null) {

                    cb.onFinish(true);
                }
            }

            @Override
            public void onOpFail(String msg) {
                logDebug("onOpFail:msg = " + msg + " ,albumId =" + albumId);
                if (cb != null) {
                    cb.onFinish(false);
                }
            }
        });

    }


    /**
     * On success the album is removed from LocalAlbumDataManager's cache before cb is told, so a
     * callback that reads the cache no longer finds it.
     */
    public void deleteAlbum(Activity activity,final String albumId, final ICallback cb) {
        MediaScannerService.getInstance().deleteAlbum(albumId, new MediaScannerService.IOnAlbumOpListener() {
            @Override
            public void onOpSuccess(List<AlbumInfo> albumInfoList) {
                logDebug("addFilesToAlbum:onOpSuccess!");

                LocalAlbumDataManager.getInstance().deleteAlbumByIdFromCache(albumId);
                if (cb != null) {
                    cb.onFinish(true);
                }
            }

            @Override
            public void onOpFail(String msg) {
                logDebug("onOpFail:msg = " + msg);
                if (cb != null) {
                    cb.onFinish(false);
                }


            }
        });
    }


    /**
     * Creates a fixed pool of 20 threads for chunk parsing and a cached pool for batches. release
     * nulls both pools, so init has to run again before the model is reused.
     */
    public void init() {
        logDebug("init()");
        isRelease = false;
        callback = null;

        threadPool = Executors.newFixedThreadPool(20);
        batchPool = Executors.newCachedThreadPool();


    }

    /**
     * shutdownNow interrupts running batch and chunk work. isRelease stops parseUiMediaInfos and
     * makes later onResults calls return early. With callback cleared, no further updates reach
     * the listener.
     */
    public void release() {
        isRelease = true;
        callback = null;
        if (threadPool != null) {
            threadPool.shutdownNow();
            threadPool = null;
        }
        if (batchPool != null) {
            batchPool.shutdownNow();
            batchPool = null;
        }



        if (mediaFileDBQuery != null) {
            mediaFileDBQuery.cancel();
            mediaFileDBQuery = null;
        }
    }


    /**
     * Returns false for an id that fails StringUtil.isValid or has not been seen.
     */
    private boolean isMediaInfoExist(UiMediaInfo mediaInfo) {
        String fileId = mediaInfo.getFileId();
        boolean result = false;
        if (StringUtil.isValid(fileId) && existMap.containsKey(fileId)) {
            result = existMap.get(fileId);
        }
        logDebug("isMediaInfoExist:fileId = " + fileId + ",isExist = " + result);
        return result;
    }

    /**
     * isFinish is true only for the last update of a completed query.
     */
    public interface IDataChangeCallback {
        void onUpdated(boolean isFinish);
    }

    public interface ICallback {
        void onFinish(boolean result);
    }

    /**
     * Discards its message, so every logDebug call in this class has no effect; only logInfo
     * reaches QiyiLog.
     */
    private void logDebug(String msg) {
    }

    private void logInfo(String msg) {
        QiyiLog.i(tag(), msg);
    }


    private String tag() {
        return LocalAlbumDataModel.class.getSimpleName();
    }


}
