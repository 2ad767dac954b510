/*
 * Groups scanned media files into albums on a background HandlerThread and pushes the new files,
 * albums and end-of-scan "over" markers to registered database queries. Producers pass work to
 * dispatchFile, and the handler runs process for it. process creates or updates an AlbumInfo for
 * each category through MediaInfoManager, then fans the results out with loopQueries. An
 * AlbumAggStatus per album source, guarded by the instance monitor, holds that source's known
 * categories and counts the over markers it has received; comparing that count with the scan start
 * count decides when the source is finished. A newly registered query first gets a database
 * snapshot, then either an immediate over marker or a place in the listener lists for live
 * updates.
 */
package com.iqiyi.lemon.service.mediascanner.db.realm;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Pair;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.mediascanner.MediaInfoManager;
import com.iqiyi.lemon.service.mediascanner.MediaScanConfig;
import com.iqiyi.lemon.service.mediascanner.MediaScanUtil;
import com.iqiyi.lemon.service.mediascanner.query.AlbumInfoDBQuery;
import com.iqiyi.lemon.service.mediascanner.query.MediaFileDBQuery;
import com.iqiyi.lemon.service.mediascanner.query.Query;
import com.iqiyi.lemon.service.systeminfo.SystemInfoService;
import com.iqiyi.lemon.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AlbumAggregateService {
    public static final boolean EnableFaceAlbum = false;

    public static final boolean IsDebugFace = false;

    private static final String TAG = AlbumAggregateService.class.getSimpleName();

    private static AlbumAggregateService instance = null;

    private MediaInfoManager mMediaInfoManager = null;

    private HandlerThread mQueueHandlerThread = null;
    private Handler mQueueHandler = null;
    /**
     * The message code the queue handler acts on; a message with any other what value is dropped
     * without calling process.
     */
    private final int AggregateTaskMsg = 1;

    /**
     * File queries waiting for live results. They are guarded by their own lock, not the instance
     * monitor, and loopQueries takes this lock before the monitor when it checks whether face
     * aggregation is finished.
     */
    private List<MediaFileDBQuery> mMediaFileDBQueries = new ArrayList<>();
    private final Object mMediaFileDBQueriesLock = new Object();

    /**
     * Album queries waiting for live results, guarded by mAlbumInfoDBQueriesLock; entries are
     * added by registerQuery and removed by unregisterQuery.
     */
    private List<AlbumInfoDBQuery> mAlbumInfoDBQueries = new ArrayList<>();
    private final Object mAlbumInfoDBQueriesLock = new Object();

    /**
     * One status per album source, created on first use by setupAlbumSource,
     * updateAlbumSourceAddAlbum or process. Every read and write happens under synchronized on
     * this instance.
     */
    private Map<MediaScanConfig.AlbumSource, AlbumAggStatus> mAlbumAggStatuses = new HashMap<>();

    /**
     * Lazy singleton built with double-checked locking on the class object.
     */
    public static AlbumAggregateService getInstance() {
        if (instance == null) {
            synchronized (AlbumAggregateService.class) {
                if (instance == null) {
                    instance = new AlbumAggregateService();
                }
            }
        }
        return instance;
    }

    public AlbumAggregateService() {
        mMediaInfoManager = MediaInfoManager.getInstance();
        mQueueHandlerThread = new HandlerThread("HandlerThread_AggregateQueue");
        mQueueHandlerThread.start();
        // The handler is bound to the looper of the thread started above, so process runs on that
        // thread for each queued message, one message at a time.
        mQueueHandler = new Handler(mQueueHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == AggregateTaskMsg) {
                    AggregateMediaFile file = (AggregateMediaFile) msg.obj;
                    process(file);
                }
            }
        };
    }

    /**
     * Seeds the per-source statuses from the stored albums returned by a query with an empty
     * category filter. Albums with an empty category are skipped. A UserCreate source starts as
     * finished because checkIsNoScan is true for it. A failed query is ignored and the map stays
     * as it was.
     */
    public void setupAlbumSource() {
        mMediaInfoManager.queryAlbumInfoByCategory("", new MediaInfoManager.OnOpListener<AlbumInfo>() {
            @Override
            public void onOpSuccess(List<AlbumInfo> infos) {
                if (infos != null) {
                    // The listener can run on another thread, so the map is changed under the same
                    // monitor the rest of the class uses.
                    synchronized (AlbumAggregateService.this) {
                        for (AlbumInfo info : infos) {
                            String category = info.getCategory();
                            if (!StringUtil.isEmpty(category)) {
                                MediaScanConfig.AlbumSource source = MediaScanConfig.AlbumSource.from(info.getSource());
                                AlbumAggStatus st = null;
                                if (mAlbumAggStatuses.containsKey(source)) {
                                    st = mAlbumAggStatuses.get(source);
                                } else {
                                    st = new AlbumAggStatus(checkIsNoScan(source));
                                    mAlbumAggStatuses.put(source, st);
                                }
                                st.albumCategories.add(category);
                            }
                        }
                    }
                }
            }

            @Override
            public void onOpFail(String fail) {

            }
        });
    }

    /**
     * Applies the same bookkeeping as setupAlbumSource to newly added albums. Categories are kept
     * in a set, so adding a category twice stores it once.
     */
    public void updateAlbumSourceAddAlbum(List<AlbumInfo> infos) {
        synchronized (this) {
            for (AlbumInfo info : infos) {
                String category = info.getCategory();
                if (!StringUtil.isEmpty(category)) {
                    MediaScanConfig.AlbumSource source = MediaScanConfig.AlbumSource.from(info.getSource());
                    AlbumAggStatus st = null;
                    if (mAlbumAggStatuses.containsKey(source)) {
                        st = mAlbumAggStatuses.get(source);
                    } else {
                        st = new AlbumAggStatus(checkIsNoScan(source));
                        mAlbumAggStatuses.put(source, st);
                    }
                    st.albumCategories.add(category);
                }
            }
        }
    }

    /**
     * Removes each album's category from its source's set. The source's status itself stays in the
     * map, so its overFlagCount survives even when the set becomes empty.
     */
    public void updateAlbumSourceDeleteAlbum(List<AlbumInfo> infos) {
        synchronized (this) {
            for (AlbumInfo info : infos) {
                MediaScanConfig.AlbumSource source = MediaScanConfig.AlbumSource.from(info.getSource());
                if (mAlbumAggStatuses.containsKey(source)) {
                    AlbumAggStatus status = mAlbumAggStatuses.get(source);
                    status.albumCategories.remove(info.getCategory());
                }
            }
        }
    }

    /**
     * Searches the sources in map iteration order and returns the finished state of the first
     * source whose set holds the category. A category that no source holds returns false.
     */
    protected boolean isAlbumAggregateFinished(String category) {
        synchronized (this) {
            for (Map.Entry<MediaScanConfig.AlbumSource, AlbumAggStatus> en : mAlbumAggStatuses.entrySet()) {
                for (String c : en.getValue().albumCategories) {
                    if (c.equals(category)) {
                        return en.getValue().isFinished(SystemMediaDataService.getInstance().getStartScanCount());
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns false for a source that has no status yet, so a query on that source keeps waiting
     * for live results.
     */
    protected boolean isAlbumAggregateFinished(MediaScanConfig.AlbumSource source) {
        synchronized (this) {
            if (mAlbumAggStatuses.containsKey(source)) {
                return mAlbumAggStatuses.get(source).isFinished(SystemMediaDataService.getInstance().getStartScanCount());
            }
        }
        return false;
    }

    /**
     * One unit of aggregation work. The category list is copied, so later changes to the caller's
     * list do not affect queued work, and a null list becomes an empty one. A file flagged as over
     * marks the end of a scan pass for its source rather than a real file.
     */
    public static class AggregateMediaFile {

        public enum AggregateStatus {
            Deprecated,
            NewAlbum,
            ExistAlbum
        }

        public interface AggregateCallback {
            void onAggregated(AggregateStatus status, String albumName, MediaFile mediaFile);
        }

        public List<String> mAlbumCategories;
        public MediaFile mFile;
        public MediaScanConfig.AlbumSource mAlbumSource;
        public AggregateCallback mCallback;
        private boolean mIsOver;

        public AggregateMediaFile(List<String> albumCategory, MediaFile file, MediaScanConfig.AlbumSource albumSource, AggregateCallback callback) {
            mAlbumCategories = (albumCategory == null)? new ArrayList<String>() : new ArrayList<>(albumCategory);
            mFile = file;
            mAlbumSource = albumSource;
            mCallback = callback;
            mIsOver = false;
        }

        public void setIsOver(boolean over) {
            mIsOver = over;
        }

        public boolean checkOverFile() {
            return mIsOver;
        }
    }

    /**
     * Enqueues the file on the aggregation thread. Messages are handled in the order they were
     * sent, so process starts on files in dispatch order.
     */
    public void dispatchFile(AggregateMediaFile file) {
        Message msg = new Message();
        msg.what = AggregateTaskMsg;
        msg.obj = file;

        mQueueHandler.sendMessage(msg);
    }

    private static class AlbumAggStatus {
        public Set<String> albumCategories = new HashSet<>();
        public boolean isNoScan;

        /**
         * Counts the over files process has received for this source.
         */
        public int overFlagCount = 0;

        public AlbumAggStatus(boolean isNoScan) {
            this.isNoScan = isNoScan;
        }

        /**
         * A source is finished once it has received as many over files as the scan start count.
         * For example, with startScanCount 2 and one over file received, 1 >= 2 is false; after
         * the second over file, 2 >= 2 is true. Sources with isNoScan set are always finished.
         */
        public boolean isFinished(int startScanCount) {
            return isNoScan || overFlagCount >= startScanCount;
        }
    }

    /**
     * Only UserCreate albums are treated as not scanned, so their status is finished from the
     * start.
     */
    protected boolean checkIsNoScan(MediaScanConfig.AlbumSource source) {
        return MediaScanConfig.AlbumSource.UserCreate.equals(source);
    }

    /**
     * Handles one queued file. An over file bumps its source's counter and may send over markers.
     * A normal file is merged into an album for each of its categories, and the file and album are
     * then pushed to matching queries. A null file is ignored.
     */
    public void process(final AggregateMediaFile file) {
        if (null == file) {
            return;
        }

        final List<String> categoryList = file.mAlbumCategories;
        final MediaFile finalFile = file.mFile;
        final MediaScanConfig.AlbumSource albumSource = file.mAlbumSource;
        final AggregateMediaFile.AggregateCallback callback = file.mCallback;

        // The status is looked up or created, and the counter bumped, in one locked block, so two
        // over files for the same source both count.
        final AlbumAggStatus curAlbumAggStatus;
        synchronized (this) {
            AlbumAggStatus st = null;
            if (mAlbumAggStatuses.containsKey(albumSource)) {
                st = mAlbumAggStatuses.get(albumSource);
            } else {
                st = new AlbumAggStatus(checkIsNoScan(albumSource));
                mAlbumAggStatuses.put(albumSource, st);
            }
            curAlbumAggStatus = st;

            if (file.checkOverFile()) {
                curAlbumAggStatus.overFlagCount++;
            }
        }

        if (file.checkOverFile()) {
            // The over branch's onUpdateAlbum returns null and supplies no album, so its work
            // happens in onFinished.
            mMediaInfoManager.checkAddAlbumInfoByAlbumCategory("", new MediaInfoManager.CheckAddAlbumInfoCallback() {
                @Override
                public AlbumInfo onUpdateAlbum(AlbumInfo oldInfo) {
                    return null;
                }

                @Override
                public void onFinished(AlbumInfo oldInfo, AlbumInfo curInfo) {
                    // The start count is read when the callback runs, so it is the current value
                    // at that moment.
                    int startScanCount = SystemMediaDataService.getInstance().getStartScanCount();
                    QiyiLog.d(TAG, "process : finished : " + albumSource.getSource() + ", "
                            + curAlbumAggStatus.overFlagCount + ", " + startScanCount);

                    // The categories are copied under the lock and the markers are sent after it
                    // is released, so query callbacks never run while the monitor is held.
                    if (curAlbumAggStatus.isFinished(startScanCount)) {
                        List<String> categories = new ArrayList<>();
                        synchronized (AlbumAggregateService.this) {
                            AlbumAggStatus st = mAlbumAggStatuses.get(albumSource);
                            if (st != null) {
                                categories.addAll(st.albumCategories);
                            }
                        }

                        // Each known category gets an over file for file queries and an over album
                        // for album queries.
                        for (String c : categories) {
                            loopQueries(MediaFile.createOverFile(), c, albumSource);
                            loopQueries(AlbumInfo.createOverAlbum(c));
                        }

                        // Fixed albums that may hold no files still get an over marker
                        @SuppressWarnings("unchecked")
                        Pair<MediaScanConfig.AlbumSource, String>[] etcAlbums = new Pair[]{
                                new Pair<>(MediaScanConfig.AlbumSource.Classify, MediaScanConfig.AlbumName.ClassifyChatSnapshot),
                                new Pair<>(MediaScanConfig.AlbumSource.Classify, MediaScanConfig.AlbumName.ClassifyCredentialsName),
                                new Pair<>(MediaScanConfig.AlbumSource.GifVideo, MediaScanConfig.AlbumName.ClassifyGIFName),
                                new Pair<>(MediaScanConfig.AlbumSource.GifVideo, MediaScanConfig.AlbumName.ClassifyVideoName),
                        };
                        // Fixed albums of this source that are not already among its categories
                        // get only a file-level over marker, so file queries on them can still end
                        // while the albums have no files yet.
                        for (Pair<MediaScanConfig.AlbumSource, String> e : etcAlbums) {
                            if (albumSource.equals(e.first)) {
                                if (!categories.contains(e.second)) {
                                    loopQueries(MediaFile.createOverFile(), e.second, albumSource);
                                }
                            }
                        }
                    }

                    // This check runs after every over file, whether or not its own source
                    // finished. Once the required sources are done, each later over file sends the
                    // empty-category over album again.
                    boolean finished = isAggregateAllFinished();
                    QiyiLog.d(TAG, "process : finished all : " + finished);
                    if (finished) {
                        loopQueries(AlbumInfo.createOverAlbum(""));
                    }
                }
            });
        } else {
            // Normal branch: every category of the file gets its own add-or-update call and its
            // own callbacks.
            for (String category : categoryList) {
                // A face file is keyed by its face group id instead of the category, but the
                // album's display name stays the category. For a category "A" and face group "g",
                // the album is stored under category "g" with name "A".
                final boolean isFace = MediaScanUtil.checkIsFace(finalFile);
                final String realCategory = isFace ? finalFile.getFaceGroupID() : category;
                final String albumCategory = category;
                mMediaInfoManager.checkAddAlbumInfoByAlbumCategory(isFace ? finalFile.getFaceGroupID() : category,
                        new MediaInfoManager.CheckAddAlbumInfoCallback() {

                    @Override
                    public AlbumInfo onUpdateAlbum(AlbumInfo info) {
                        // If no album exists, one is created holding this file's id and cover.
                        // Otherwise the id is appended, and the cover moves to this file only if
                        // it is strictly newer. For example, an old cover at 100 and this file at
                        // 150 switches the cover; a file at 100 keeps the old one.
                        if (info == null) {
                            info = createAlbumInfo(realCategory, finalFile);
                            info.setIsFace(isFace);
                            info.setName(albumCategory);
                            info.setSource(albumSource.getSource());
                        } else {
                            info.setIdsAppend(finalFile.getId());
                            long oldFileModifyDate = info.getCoverFileModifyDate();
                            long newFileModifyDate = MediaScanUtil.parseTimestamp(finalFile.getFileModifyDate());
                            if (newFileModifyDate > oldFileModifyDate) {
                                info.setCover(finalFile.getId(), finalFile.getFilePath(), newFileModifyDate);
                            }
                        }

                        info.setModifyDate(SystemInfoService.getInstance().getTimestamp());

                        // The file records the album id, and the album's category joins the
                        // source's set, so later over markers for this source reach this album.
                        finalFile.setRelatedAlbumsAppend(info.getId());

                        synchronized (AlbumAggregateService.this) {
                            curAlbumAggStatus.albumCategories.add(info.getCategory());
                        }

                        return info;
                    }

                    @Override
                    public void onFinished(AlbumInfo oldInfo, AlbumInfo curInfo) {

                        // A null oldInfo means the album was just created, which reports NewAlbum;
                        // otherwise it reports ExistAlbum. Either way the album goes to the album
                        // queries only when curInfo is non-null.
                        if (oldInfo == null) {
                            // create
                            if (curInfo != null) {
                                if (callback != null) {
                                    callback.onAggregated(AggregateMediaFile.AggregateStatus.NewAlbum, curInfo.getName(), finalFile);
                                }
                                loopQueries(curInfo);
                            }
                        } else {
                            // update
                            if (curInfo != null) {
                                if (callback != null) {
                                    callback.onAggregated(AggregateMediaFile.AggregateStatus.ExistAlbum, curInfo.getName(), finalFile);
                                }
                                loopQueries(curInfo);
                            }
                        }

                        // The file is pushed even if the album step produced nothing, routed by
                        // realCategory so face files reach queries keyed by face group id.
                        loopQueries(finalFile, realCategory, albumSource);
                    }
                });
            }
        }
    }

    /**
     * Sends the stored files to the query first, then either ends it with an over file at once or
     * keeps it for live updates. A database failure still goes through the same finishing step.
     */
    public void registerQuery(final MediaFileDBQuery query) {
        if (query == null) {
            return;
        }

        // A query with this special category asks for every face file across albums and takes its
        // finished state from the FaceClassify source.
        final boolean isAllFaceQuery = "MediaFileDBQuery.AllFaceCategory".equals(query.getAlbumCategory());
        QiyiLog.d(TAG, "registerQuery : " + query + ", " + isAllFaceQuery);

        MediaInfoManager.OnOpListener<MediaFile> listener = new MediaInfoManager.OnOpListener<MediaFile>() {
            @Override
            public void onOpSuccess(List<MediaFile> mediafiles) {
                // All media files are loaded for such a query, and only those with a face group id
                // are passed on.
                if (isAllFaceQuery) {
                    List<MediaFile> faceFiles = new ArrayList<>();
                    for (MediaFile f : mediafiles) {
                        if (f.getFaceGroupID() != null) {
                            faceFiles.add(f);
                        }
                    }
                    query.onResults(faceFiles);
                } else {
                    query.onResults(mediafiles);
                }
                onDBFinished();
            }

            // If aggregation is already finished, the query gets a single over file and is not
            // registered. Otherwise it is added to the live list, where loopQueries will later
            // send it files and the over marker.
            protected void onDBFinished() {
                boolean finished = isAllFaceQuery ? isAlbumAggregateFinished(MediaScanConfig.AlbumSource.FaceClassify) : isAlbumAggregateFinished(query.getAlbumCategory());
                if (finished) {
                    List<MediaFile> files = new ArrayList<>();
                    files.add(MediaFile.createOverFile());
                    query.onResults(files);
                } else {
                    synchronized (mMediaFileDBQueriesLock) {
                        mMediaFileDBQueries.add(query);
                    }
                }
            }

            @Override
            public void onOpFail(String fail) {
                onDBFinished();
            }
        };
        if (isAllFaceQuery) {
            mMediaInfoManager.queryAllMediaFiles(listener);
        } else {
            mMediaInfoManager.queryMediaFilesByAlbumCategory(query.getAlbumCategory(), listener);
        }
    }

    /**
     * Sends stored albums, then over albums for every finished source's categories. The query is
     * kept for live updates unless the required sources are all done. A canceled query receives
     * nothing more and is not registered.
     */
    public void registerQuery(final AlbumInfoDBQuery query) {
        if (query == null) {
            return;
        }

        QiyiLog.d(TAG, "registerQuery : " + query);

        MediaInfoManager.OnOpListener<AlbumInfo> listener = new MediaInfoManager.OnOpListener<AlbumInfo>() {
            @Override
            public void onOpSuccess(List<AlbumInfo> albuminfos) {
                if (query.getStatus() == Query.QueryStatus.Canceled.val) {
                    return;
                }
                query.onResults(albuminfos);
                onDBFinished();
            }

            protected void onDBFinished() {
                if (query.getStatus() == Query.QueryStatus.Canceled.val) {
                    return;
                }

                // Categories are gathered under the monitor and sent after it is released. When
                // all required sources are finished, an extra empty-category over album is sent
                // last.
                List<String> categories = new ArrayList<>();
                synchronized (AlbumAggregateService.this) {
                    for (Map.Entry<MediaScanConfig.AlbumSource, AlbumAggStatus> en : mAlbumAggStatuses.entrySet()) {
                        if (en.getValue().isFinished(SystemMediaDataService.getInstance().getStartScanCount())) {
                            categories.addAll(en.getValue().albumCategories);
                        }
                    }
                }
                boolean all = isAggregateAllFinished();
                if (all) {
                    categories.add("");
                }

                for (String c : categories) {
                    List<AlbumInfo> albums = new ArrayList<>();
                    albums.add(AlbumInfo.createOverAlbum(c));
                    query.onResults(albums);
                }

                if (!all) {
                    synchronized (mAlbumInfoDBQueriesLock) {
                        mAlbumInfoDBQueries.add(query);
                    }
                }
            }

            @Override
            public void onOpFail(String fail) {
                onDBFinished();
            }
        };

        mMediaInfoManager.queryAlbumInfoByCategory(query.getAlbumCategory(), listener);
    }

    /**
     * Removes the query from the live list; a query that is not in the list is left as it is.
     */
    public void unregisterQuery(MediaFileDBQuery query) {
        QiyiLog.d(TAG, "unregisterQuery : " + query);
        synchronized (mMediaFileDBQueriesLock) {
            mMediaFileDBQueries.remove(query);
        }
    }

    public void unregisterQuery(AlbumInfoDBQuery query) {
        QiyiLog.d(TAG, "unregisterQuery : " + query);
        synchronized (mAlbumInfoDBQueriesLock) {
            mAlbumInfoDBQueries.remove(query);
        }
    }

    /**
     * Builds a new album holding exactly this file: one id, file count 1, and the file as cover
     * with its parsed modify time.
     */
    private AlbumInfo createAlbumInfo(String category, MediaFile mediaFile) {
        AlbumInfo info = AlbumInfo.create();
        info.setCategory(category);
        info.setCreateDate(SystemInfoService.getInstance().getTimestamp());
        info.setIds(mediaFile.getId());
        info.setFileNum(1);
        info.setCover(mediaFile.getId(), mediaFile.getFilePath(), MediaScanUtil.parseTimestamp(mediaFile.getFileModifyDate()));
        return info;
    }

    /**
     * Sends one file to the matching live file queries. Queries are matched by exact category,
     * while all-face queries get only FaceClassify files, and get an over file only once
     * FaceClassify is finished. An empty category sends nothing. Callbacks run on a copy made
     * after the lock is released, so a query may unregister itself during its callback.
     */
    private void loopQueries(MediaFile mediaFile, String category, MediaScanConfig.AlbumSource source) {
        if (StringUtil.isEmpty(category)) {
            return;
        }

        final List<MediaFile> files = new ArrayList<>();
        files.add(mediaFile);
        List<MediaFileDBQuery> copy = new ArrayList<>();
        synchronized (mMediaFileDBQueriesLock) {
            for (MediaFileDBQuery q : mMediaFileDBQueries) {
                if ("MediaFileDBQuery.AllFaceCategory".equals(q.getAlbumCategory())) {
                    if (MediaScanConfig.AlbumSource.FaceClassify == source) {
                        if (mediaFile.checkOverFile()) {
                            // This takes the instance monitor while holding
                            // mMediaFileDBQueriesLock, so the two locks are nested in that order
                            // here.
                            if (isAlbumAggregateFinished(source)) {
                                copy.add(q);
                            }
                        } else {
                            copy.add(q);
                        }
                    }
                } else {
                    if (category.equals(q.getAlbumCategory())) {
                        copy.add(q);
                    }
                }
            }
        }
        for (MediaFileDBQuery q : copy) {
            q.onResults(files);
        }
    }

    /**
     * Sends one album to the album queries with an empty category and to those whose category
     * matches the album's exactly, calling them outside the lock from a copy of the list.
     */
    private void loopQueries(AlbumInfo albumInfo) {
        final List<AlbumInfo> albums = new ArrayList<>();
        albums.add(albumInfo);

        List<AlbumInfoDBQuery> copy = new ArrayList<>();
        synchronized (mAlbumInfoDBQueriesLock) {
            for (AlbumInfoDBQuery query : mAlbumInfoDBQueries) {
                if (query.getAlbumCategory().isEmpty()) {
                    copy.add(query);
                } else if (albumInfo.getCategory().contentEquals(query.getAlbumCategory())) {
                    copy.add(query);
                }
            }
        }
        for (AlbumInfoDBQuery query : copy) {
            query.onResults(albums);
        }
    }

    /**
     * Every album counts as finished only when the Calendar, Classify and GifVideo statuses all
     * exist and are finished; a missing status counts as unfinished. FaceClassify and UserCreate
     * are not checked. For example, with Calendar and Classify done but no GifVideo status yet,
     * the result is false.
     */
    private boolean isAggregateAllFinished() {
        int startScanCount = SystemMediaDataService.getInstance().getStartScanCount();
        synchronized (AlbumAggregateService.this) {
            List<MediaScanConfig.AlbumSource> needFinishSource = new ArrayList<>();
            needFinishSource.add(MediaScanConfig.AlbumSource.Calendar);
            needFinishSource.add(MediaScanConfig.AlbumSource.Classify);
            needFinishSource.add(MediaScanConfig.AlbumSource.GifVideo);

            boolean finished = true;
            for (MediaScanConfig.AlbumSource s : needFinishSource) {
                AlbumAggStatus st = mAlbumAggStatuses.get(s);
                if (st != null) {
                    boolean f = st.isFinished(startScanCount);
                    if (!f) {
                        QiyiLog.d(TAG, "isAggregateAllFinished : not finished : " + s);
                    }
                    finished = finished && f;
                } else {
                    QiyiLog.d(TAG, "isAggregateAllFinished : not finished (not found) : " + s);
                    finished = false;
                }
            }
            return finished;
        }
    }
}
