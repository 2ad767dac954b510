/*
 * Fills in place information for media files that carry a coordinate of two comma-separated
 * numbers, working batch by batch on top of BatchService: onBatch splits each batch into cache
 * hits, files to look up through PoiApi, and files with no usable coordinate. Lookup results are
 * stored per grid cell of 0.0025 degrees, so a later file in the same cell reuses the first answer
 * instead of making a new request. Each handled file gets its city, district and nearest POI
 * written, search tags set and its POI state bit saved through MediaInfoManager. isRequesting
 * keeps the base class waiting while a request is out, each batch ends by posting checkBatch on
 * the main thread, and failed files are queued again after a minute. Once a batch flagged allDone
 * ends without retries, an empty finishing aggregate is sent to AlbumAggregateService so that it
 * regroups.
 */
package com.iqiyi.lemon.service.mediascanner;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.data.poi.PoiApi;
import com.iqiyi.lemon.service.data.poi.bean.GpsLocation;
import com.iqiyi.lemon.service.data.poi.bean.PoiResult;
import com.iqiyi.lemon.service.mediascanner.db.realm.AlbumAggregateService;
import com.iqiyi.lemon.service.mediascanner.db.realm.MediaFile;
import com.iqiyi.lemon.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * poi 服务。
 *
 * 实现逻辑：
 * 1. batch 处理。当拿到一批数据后，筛选出坐标不为空的文件发起poi请求。若请求的坐标距离当前已请求坐标过近，则直接从缓存获取响应数据。否则发起请求。
 * 2. 直到当前所扫描到的所有文件poi请求完成后，通知重新聚合
 * 3. 为提高效率，使用缓存。对于相邻的坐标，尝试从缓存中获取数据，来避免不必要的重复请求。
 */
public class POIService extends BatchService<MediaFile> {
    private static final String TAG = "POIService";

    private static POIService instance;

    /**
     * Synchronized, so concurrent first callers share one instance.
     */
    public static synchronized POIService getInstance(){
        if(instance == null){
            instance = new POIService();
        }
        return instance;
    }

    /**
     * Both scales are 0.0025 degrees per grid cell. getGpsLocationGridKey divides by them, so
     * coordinates closer together than this usually share a cache entry.
     */
    protected static final double LatitudeGridScale = 0.25 / 100.0;//纬度每 1 格对应的度数度数. 1度并不是严格等距的，这里是约数
    protected static final double LongitudeGridScale = 0.25 / 100.0;//经度每 1 格对应的度数度数
    /**
     * Milliseconds. Passed to the base constructor and also used as the delay before retry
     * re-queues failed files.
     */
    protected static final int DefaultRetryDuration = 60000;

    /**
     * True from the start of onBatch until its response is handled, or until the end of onBatch
     * when nothing is requested. isPending reports it.
     */
    protected AtomicBoolean isRequesting = new AtomicBoolean(false);

    /**
     * Bound to the main looper, so the checkBatch and retry runnables run on the main thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected MediaInfoManager mediaInfoManager = MediaInfoManager.getInstance();
    protected AlbumAggregateService albumAggregateService = AlbumAggregateService.getInstance();

    //poi请求结果的缓存，按坐标网格存储。
    //同一网格内的坐标直接使用这里面的结果，而不需要发起请求
    protected Map<String, PoiResult> poiResultCache = new HashMap<>();

    protected SearchService searchService = SearchService.getInstance();

    /**
     * Batch size is the base class's DefaultBatchCount.
     */
    protected POIService() {
        super(DefaultBatchCount, DefaultRetryDuration);
    }

    /**
     * A null argument is forwarded as is, and isFinished treats null as an end marker. Otherwise
     * the files are copied into a new list before queuing.
     */
    public void dispatchFile(List<MediaFile> aFile) {
        if (aFile == null) {
            this.toProcess(null);
        } else {
            List<MediaFile> mediaFiles = new ArrayList<>();
            for (MediaFile mf : aFile) {
                mediaFiles.add(mf);
            }
            this.toProcess(mediaFiles);
        }
    }

    /**
     * 由service触发，表示当前任务处理到底
     */
    @Override
    protected void onBatch(final List<MediaFile> list, final boolean allDone) {
        // Set first, so isPending holds further batches back even while the request below is still
        // in flight.
        isRequesting.set(true);

        //list 可能为空。但是最后的onFinished可能需要被调用。此处提前声明这两个结果类型
        ArrayList<GpsLocation> coordinateList = new ArrayList<>();
        final List<MediaFile> mediaFiles = new ArrayList<>();

        if(list != null){
            //分支。有的文件已经有缓存。直接复用缓存，通知到onsucceed
            List<Pair<MediaFile, PoiResult>> cached = new ArrayList<>();
            //分支。有的文件，当前缓存中无数据，需要发起Poi请求
            List<Pair<MediaFile, GpsLocation>> uncached = new ArrayList<>();
            //分支。list中有的文件没有坐标，直接标记为poi完成
            List<MediaFile> unlocated = new ArrayList<>();

            // The cache is also written from the PoiApi callback, so these lookups take the same
            // lock.
            synchronized (this) {
                for (MediaFile mf : list) {
                    Pair<GpsLocation, String> coordinate = parseCoordinate(mf.getCoordinate());
                    if(coordinate != null){
                        String key = getGpsLocationGridKey(coordinate.first);
                        // A file in a cell that already has a stored result skips the network
                        // entirely.
                        if(key != null && poiResultCache.containsKey(key)){
                            cached.add(new Pair<>(mf, poiResultCache.get(key)));
                        }else{
                            uncached.add(new Pair<>(mf, coordinate.first));
                        }
                    }else{
                        unlocated.add(mf);
                    }
                }
            }

            // Cache hits are finished right away, outside the lock.
            for(Pair<MediaFile, PoiResult> pair : cached){
                onSucceed(pair.first, pair.second);
            }

            // mediaFiles and coordinateList are filled in the same order. The callback relies on
            // this to pair result i with file i.
            for(Pair<MediaFile, GpsLocation> pair : uncached){
                mediaFiles.add(pair.first);
                coordinateList.add(pair.second);
            }

            for(MediaFile mf : unlocated){
                //无数据时，直接标记为poi完成。等大家重新聚合
                mf.setOpStateBor(MediaScanConfig.MediaFileState.MFS_POI.val);
                mediaInfoManager.addMediaFile(mf, null);
            }
        }

        if (coordinateList.size() > 0) {
            PoiApi.getInstance().getPoiResults(coordinateList, new PoiApi.PoiCallback() {
                @Override
                public void onFinish(int statusCode, final ArrayList<PoiResult> poiResultList) {
                    // A non-200 status or a null list counts as failure of the whole request. A
                    // null entry inside a good list fails only that file.
                    if (statusCode == 200 && poiResultList != null) {
                        List<Pair<MediaFile, PoiResult>> cached = new ArrayList<>();
                        List<MediaFile> retry = new ArrayList<>();

                        // Iterates over the response length and indexes mediaFiles with the same
                        // i, so the response must keep the request's order and must not be longer
                        // than the request.
                        for (int i = 0; i < poiResultList.size(); i++) {
                            PoiResult poiResult = poiResultList.get(i);
                            MediaFile mf = mediaFiles.get(i);
                            if (poiResult != null) {
                                cached.add(new Pair<>(mf, poiResult));
                            } else {
                                QiyiLog.w(TAG, "onBatch : failed : " + mf.getFilePath());
                                retry.add(mf);
                            }
                        }

                        //缓存poi请求结果
                        synchronized (POIService.this) {
                            for(Pair<MediaFile, PoiResult> pair : cached){
                                Pair<GpsLocation, String> coordinate = parseCoordinate(pair.first.getCoordinate());
                                if(coordinate != null){
                                    String key = getGpsLocationGridKey(coordinate.first);
                                    // An existing entry is kept, so the first answer stored for a
                                    // cell stays the one that is reused.
                                    if(!poiResultCache.containsKey(key)){
                                        poiResultCache.put(key, pair.second);
                                    }
                                }
                            }
                        }

                        for(Pair<MediaFile, PoiResult> pair : cached){
                            onSucceed(pair.first, pair.second);
                        }

                        // When some files failed, allDone is handed to retry, which queues the end
                        // marker after re-queuing them. onFinished is not called from this batch.
                        if (retry.size() > 0) {
                            retry(retry, allDone);
                        } else if (allDone) {
                            onFinished();
                        }
                    } else {
                        QiyiLog.w(TAG, "onBatch : failed");
                        // Every file that was sent is queued again. Cache hits and unlocated files
                        // in this batch were already handled above.
                        retry(mediaFiles, allDone);
                    }

                    // Cleared before scheduling, so checkBatch, 100 ms later, sees no pending
                    // request and can take the next batch.
                    isRequesting.set(false);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkBatch();
                        }
                    }, 100);
                }
            });
        } else {
            // Nothing needed a request: cache hits and unlocated files are already done, so the
            // finish signal can go out now.
            if (allDone) {
                onFinished();
            }

            isRequesting.set(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkBatch();
                }
            }, 100);
        }
    }

    /**
     * Returns without changes when either argument is null. The city becomes the file's location
     * and a tag. The nearest POI by distance becomes relatedPOIs and a tag. The POI state bit is
     * set and saved even when the result has neither part.
     */
    protected void onSucceed(final MediaFile mf, PoiResult poiResult) {
        if (mf == null || poiResult == null) {
            return;
        }

        ArrayList<String> searchTags = new ArrayList<>();

        if (poiResult.getAddressComponent() != null) {
            String city = poiResult.getAddressComponent().getCity();
            mf.setLocation(city);
            mf.setLocationDistrict(poiResult.getAddressComponent().getDistrict());
            searchTags.add(city);
        }

        List<PoiResult.Poi> pois = poiResult.getPois();
        if (pois != null && pois.size() > 0) {
            //根据距离大小排序
            PoiResult.Poi[] poisArray = pois.toArray(new PoiResult.Poi[pois.size()]);
            Arrays.sort(poisArray, new Comparator<PoiResult.Poi>() {
                @Override
                public int compare(PoiResult.Poi poi1, PoiResult.Poi poi2) {
                    return Double.compare(poi1.getDistance(), poi2.getDistance());
                }
            });

            String relatedPoi = poisArray[0].getName();
            mf.setRelatedPOIs(relatedPoi);
            searchTags.add(relatedPoi);
        }

        searchService.setTag(mf, searchTags, SearchService.SearchCategoryType.POI);

        mf.setOpStateBor(MediaScanConfig.MediaFileState.MFS_POI.val);
        mediaInfoManager.addMediaFile(mf, null);
    }

    /**
     * Carries no files, only the isOver flag and the POI source, so it serves as the end signal of
     * the POI pass.
     */
    protected void onFinished() {
        QiyiLog.d(TAG, "onFinished");
        AlbumAggregateService.AggregateMediaFile aggregateMediaFile =
                new AlbumAggregateService.AggregateMediaFile(new ArrayList<>(), null, MediaScanConfig.AlbumSource.POI, null);
        aggregateMediaFile.setIsOver(true);
        albumAggregateService.dispatchFile(aggregateMediaFile);
    }

    /**
     * After DefaultRetryDuration, each file is queued on its own through toList. When over is set,
     * a null end marker follows them, so allDone can reach onBatch again after the retried files.
     */
    protected void retry(final List<MediaFile> list, final boolean over) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (MediaFile mf : list) {
                    QiyiLog.d(TAG, "onBatch : retry : " + mf.getFilePath());
                    toProcess(toList(mf));
                }

                if (over) {
                    toProcess(null);
                }
            }
        }, DefaultRetryDuration);
    }

    @Override
    protected boolean isPending() {
        //service可能正在请求数据，当前批次任务未完成
        return isRequesting.get();
    }

    /**
     * A null list and an empty list both mark the end of a run.
     */
    @Override
    protected boolean isFinished(List<MediaFile> files){
        return files == null || files.size() == 0;
    }

    /**
     * Expects exactly two comma-separated numbers, passed to GpsLocation in that order. For
     * example, "39.9,116.4" gives that location and the string "39.9:116.4". Empty input, another
     * part count such as "1,2,3", or a part that is not a number returns null.
     */
    protected static Pair<GpsLocation, String> parseCoordinate(String coordinate) {
        if(!StringUtil.isEmpty(coordinate)){
            String[] coordinates = coordinate.split(",");
            if (coordinates.length == 2) {
                try {
                    return new Pair<GpsLocation, String>(new GpsLocation(
                            Double.parseDouble(coordinates[0]),
                            Double.parseDouble(coordinates[1])),
                            coordinates[0] + ":" + coordinates[1]);
                } catch (Exception e) {
                    return null;
                }
            }else{
                return null;
            }
        }else{
            return null;
        }
    }

    /**
     * Truncates each coordinate divided by 0.0025 to an int. For example, 39.9087 / 0.0025 =
     * 15963.48 gives 15963, and 116.398 / 0.0025 = 46559.2 gives 46559, so the key is
     * "15963_46559".
     */
    protected static String getGpsLocationGridKey(GpsLocation gpsLocation){
        if(gpsLocation == null){
            return null;
        }

        return (int)(gpsLocation.getLatitude() / LatitudeGridScale) + "_" +
                (int) (gpsLocation.getLongitude() / LongitudeGridScale);
    }

    /**
     * Joins country, province, city, district and town with commas. String concatenation turns
     * null parts into "null", and a null component gives "".
     */
    protected static String addressComponent2Str(PoiResult.AddressComponent addressComponent){
        if(addressComponent != null){
            return addressComponent.getCountry() + ","
                    + addressComponent.getProvince() + ","
                    + addressComponent.getCity() + ","
                    + addressComponent.getDistrict() + ","
                    + addressComponent.getTown();
        }else{
            return "";
        }
    }
}
