/*
 * Singleton front door of the media scanner: it starts system scans, runs searches, and reads and
 * changes media files and albums. Most operations forward to MediaInfoManager with an inner
 * adapter listener. The adapter copies the result list, and for single-item operations it turns an
 * empty result into a failure whose message includes the id. Failure messages from the manager are
 * replaced with fixed text, so callers never see the underlying message, except in the two query
 * methods. Album creation and deletion also report the changed albums to AlbumAggregateService
 * before the caller's listener runs.
 */
package com.iqiyi.lemon.service.mediascanner;

import com.iqiyi.lemon.service.mediascanner.db.realm.AlbumAggregateService;
import com.iqiyi.lemon.service.mediascanner.db.realm.AlbumInfo;
import com.iqiyi.lemon.service.mediascanner.db.realm.MediaFile;
import com.iqiyi.lemon.service.mediascanner.db.realm.SystemMediaDataService;
import com.iqiyi.lemon.service.mediascanner.query.BasicQuery;
import com.iqiyi.lemon.service.mediascanner.query.QueryFactory;
import com.iqiyi.lemon.service.systeminfo.SystemInfoService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaScannerService {
    private static final String TAG = MediaScannerService.class.getName();

    /**
     * volatile so a thread that sees a non-null instance in getInstance's unsynchronized check
     * also sees a fully built object.
     */
    private static volatile MediaScannerService instance = null;

    /**
     * Callbacks for delivering albums, files and category names; MediaDelivery below gives empty
     * defaults.
     */
    public static interface IMediaDelivery {
        public void deliveryAlbum(AlbumInfo album);
        public void deliveryMediaFiles(List<MediaFile> mediaFiles);
        public void deliveryAlbumCategories(List<String> categories);
    }

    public static interface IOnCategoryOpListener {
        public void onOpSuccess(List<SearchService.SearchCategory> categories);
        public void onItemOpSuccess(List<String> categoryItemNames);
        public void onOpFail(String message);
    }

    public static interface IOnMediaFileOpListener {
        public void onOpSuccess(List<MediaFile> mediaFiles);
        public void onOpFail(String message);
    }

    public static interface IOnAlbumOpListener {
        public void onOpSuccess(List<AlbumInfo> albums);
        public void onOpFail(String message);
    }


    /**
     * Passed to QueryFactory to choose whether a query returns media files or albums.
     */
    public static enum QueryType {
        MediaFile,
        AlbumInfo,
    }

    private MediaInfoManager mMediaInfoManager = null;

    /**
     * Each construction calls restoreDBData. The constructor is public, so creating an object
     * directly repeats the restore outside the singleton.
     */
    public MediaScannerService() {
        mMediaInfoManager = MediaInfoManager.getInstance();
        mMediaInfoManager.restoreDBData();
    }

    /**
     * Double-checked locking: the lock is taken only while instance is still null, and the second
     * check stops two racing threads from each building one.
     */
    public static MediaScannerService getInstance() {
        if (instance == null) {
            synchronized (MediaScannerService.class) {
                if (instance == null) {
                    instance = new MediaScannerService();
                }
            }
        }
        return instance;
    }

    public BasicQuery createQuery(QueryType type) {
        return QueryFactory.createQuery(type);
    }

    /**
     * Full scan; the two startIncremental methods below ask for an incremental pass, optionally
     * for a single added path.
     */
    public void startScan() {
        SystemMediaDataService.getInstance().startSystemMedia();
    }

    public void startIncremental() {
        SystemMediaDataService.getInstance().startIncremental();
    }

    public void startIncremental(String addFilePath) {
        SystemMediaDataService.getInstance().startIncremental(addFilePath);
    }

    /**
     * listener is not null-checked here or in the two setters below, so callers must pass one. A
     * null or empty result becomes onOpFail("no album: id = ..."), and a manager failure becomes a
     * fixed query-exception message.
     */
    public void setAlbumName(String albumId, String name, IOnAlbumOpListener listener) {
        mMediaInfoManager.setAlbumName(albumId, name, new MediaInfoManager.OnOpListener<AlbumInfo>() {
            @Override
            public void onOpSuccess(List<AlbumInfo> data) {
                if (data == null || data.isEmpty()) {
                    listener.onOpFail("no album: id = " + albumId);
                } else {
                    listener.onOpSuccess(data);
                }
            }

            @Override
            public void onOpFail(String message) {
                listener.onOpFail("query exception for albumId = " + albumId);
            }
        });
    }

    /**
     * Same result handling as setAlbumName, applied to the album's name note.
     */
    public void setAlbumNameNote(String albumId, String nameNote, IOnAlbumOpListener listener) {
        mMediaInfoManager.setAlbumNameNote(albumId, nameNote, new MediaInfoManager.OnOpListener<AlbumInfo>() {
            @Override
            public void onOpSuccess(List<AlbumInfo> data) {
                if (data == null || data.isEmpty()) {
                    listener.onOpFail("no album: id = " + albumId);
                } else {
                    listener.onOpSuccess(data);
                }
            }

            @Override
            public void onOpFail(String message) {
                listener.onOpFail("query exception for albumId = " + albumId);
            }
        });
    }

    /**
     * Same result handling as setAlbumName; fileId names the file to use as the cover.
     */
    public void setCover(String albumId, String fileId, IOnAlbumOpListener listener) {
        mMediaInfoManager.setAlbumCover(albumId, fileId, new MediaInfoManager.OnOpListener<AlbumInfo>() {
            @Override
            public void onOpSuccess(List<AlbumInfo> data) {
                if (data == null || data.isEmpty()) {
                    listener.onOpFail("no album: id = " + albumId);
                } else {
                    listener.onOpSuccess(data);
                }
            }

            @Override
            public void onOpFail(String message) {
                listener.onOpFail("query exception for albumId = " + albumId);
            }
        });
    }

    /**
     * Unlike the album setters, an empty list is passed to onOpSuccess as is. data must be
     * non-null, because the ArrayList copy constructor throws on null. The manager's failure
     * message is passed through unchanged.
     */
    public void queryMediaFile(String fileId, IOnMediaFileOpListener listener) {
        mMediaInfoManager.queryMediaFile(fileId, new MediaInfoManager.OnOpListener<MediaFile>() {
            @Override
            public void onOpSuccess(List<MediaFile> data) {
                List<MediaFile> realResults = new ArrayList<MediaFile>(data);
                if (listener != null) {
                    listener.onOpSuccess(realResults);
                }
            }

            @Override
            public void onOpFail(String message) {
                if (listener != null) {
                    listener.onOpFail(message);
                }
            }
        });
    }

    /**
     * Sorting runs on a new thread, so onOpSuccess is called from that thread, not from the
     * manager's callback thread.
     */
    public void queryAllMediaFile(IOnMediaFileOpListener listener) {
        mMediaInfoManager.queryAllMediaFiles(new MediaInfoManager.OnOpListener<MediaFile>() {
            @Override
            public void onOpSuccess(List<MediaFile> data) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Sorting a copy leaves the manager's list in its original order.
                        List<MediaFile> results = new ArrayList<MediaFile>(data);
                        // newest modify date first
                        Collections.sort(results, new Comparator<MediaFile>() {
                            // Newest first: dates "200" and "100" give t1 > t2, so the comparator
                            // returns -1 and "200" comes first. Unparsable dates become 0 and sort
                            // after every positive date. Collections.sort is stable, so files with
                            // equal dates keep their incoming order.
                            @Override
                            public int compare(MediaFile f1, MediaFile f2) {
                                if (f1.equals(f2)) {
                                    return 0;
                                }
                                long t1 = MediaScanUtil.parseTimestamp(f1.getFileModifyDate());
                                long t2 = MediaScanUtil.parseTimestamp(f2.getFileModifyDate());
                                if (t1 == t2) {
                                    return 0;
                                } else if (t1 > t2) {
                                    return -1;
                                }
                                return 1;
                            }
                        });
                        if (listener != null) {
                            listener.onOpSuccess(results);
                        }
                    }
                }).start();
            }

            @Override
            public void onOpFail(String message) {
                if (listener != null) {
                    listener.onOpFail(message);
                }
            }
        });
    }

    /**
     * Category and search calls go straight to SearchService, which uses the caller's listeners
     * directly.
     */
    public void getSearchCategories(IOnCategoryOpListener listener) {
        SearchService.getInstance().getSearchCategories(listener);
    }

    public void getSearchCategoryItemsByMatchKey(String matchKey, IOnCategoryOpListener listener) {
        SearchService.getInstance().getSearchCategoryItemsByMatchKey(matchKey, listener);
    }

    public void search(String markInfo, IOnMediaFileOpListener mediaListener, IOnAlbumOpListener albumListener) {
        SearchService.getInstance().search(markInfo, mediaListener, albumListener);
    }

    /**
     * Deletes at the Delete_App level. An empty result means no such file, and any manager failure
     * is reported as "db op exception".
     */
    public void deleteMediaFile(String id, IOnMediaFileOpListener listener) {
        mMediaInfoManager.deleteMediaFile(id, MediaScanConfig.DeleteFlag.Delete_App, new MediaInfoManager.OnOpListener<MediaFile>() {
            @Override
            public void onOpSuccess(List<MediaFile> data) {
                if (data == null || data.isEmpty()) {
                    if (listener != null) {
                        listener.onOpFail("file not exist: id = " + id);
                    }
                } else {
                    if (listener != null) {
                        List<MediaFile> realResults = new ArrayList<MediaFile>(data);
                        listener.onOpSuccess(realResults);
                    }
                }
            }

            @Override
            public void onOpFail(String message) {
                if (listener != null) {
                    listener.onOpFail("db op exception");
                }
            }
        });
    }

    /**
     * Removes one file from one album, with the same empty-result and failure handling as
     * deleteMediaFile.
     */
    public void deleteMediaFileInAlbum(String albumId, String fileId, IOnMediaFileOpListener listener) {
        mMediaInfoManager.deleteMediaFileFromAlbum(albumId, fileId, new MediaInfoManager.OnOpListener<MediaFile>() {
            @Override
            public void onOpSuccess(List<MediaFile> data) {
                if (data == null || data.isEmpty()) {
                    if (listener != null) {
                        listener.onOpFail("file not exist: id = " + fileId);
                    }
                } else {
                    if (listener != null) {
                        List<MediaFile> realResults = new ArrayList<MediaFile>(data);
                        listener.onOpSuccess(realResults);
                    }
                }
            }

            @Override
            public void onOpFail(String message) {
                if (listener != null) {
                    listener.onOpFail("db op exception");
                }
            }
        });
    }

    /**
     * Unlike the single-file version, an empty result is reported as success. A null result throws
     * when copied.
     */
    public void deleteMediaFilesInAlbum(String albumId, List<String> fileIds, IOnMediaFileOpListener listener) {
        mMediaInfoManager.deleteMediaFilesFromAlbum(albumId, fileIds, new MediaInfoManager.OnOpListener<MediaFile>() {

            @Override
            public void onOpSuccess(List<MediaFile> data) {
                if (listener != null) {
                    List<MediaFile> realResults = new ArrayList<MediaFile>(data);
                    listener.onOpSuccess(realResults);
                }
            }

            @Override
            public void onOpFail(String message) {
                if (listener != null) {
                    listener.onOpFail("db op exception");
                }
            }
        });
    }

    /**
     * The category is the user-create prefix plus a timestamp, e.g. 12345 gives
     * "user_create_12345". Category, create date and modify date each read the timestamp
     * separately. The album is marked non-face with source "UserCreate".
     */
    public void createAlbum(String albumName, String albumNameNote, IOnAlbumOpListener listener) {
        AlbumInfo albumInfo = AlbumInfo.create();
        albumInfo.setCategory(MediaScanConfig.AlbumName.CategoryUserCreatePrefix + SystemInfoService.getInstance().getTimestamp());
        albumInfo.setCreateDate(SystemInfoService.getInstance().getTimestamp());
        albumInfo.setModifyDate(SystemInfoService.getInstance().getTimestamp());
        albumInfo.setIsFace(false);
        albumInfo.setName(albumName);
        albumInfo.setNameNote(albumNameNote);
        albumInfo.setSource(MediaScanConfig.AlbumSource.UserCreate.getSource());
        mMediaInfoManager.addAlbumInfo(albumInfo, new MediaInfoManager.OnOpListener<AlbumInfo>() {
            @Override
            public void onOpSuccess(List<AlbumInfo> data) {
                // The aggregate service is updated before the listener runs, and only when at
                // least one album was added.
                if (data != null && !data.isEmpty()) {
                    List<AlbumInfo> albumModifies = new ArrayList<AlbumInfo>(data);
                    AlbumAggregateService.getInstance().updateAlbumSourceAddAlbum(albumModifies);
                    if (listener != null) {
                        listener.onOpSuccess(albumModifies);
                    }
                } else {
                    if (listener != null) {
                        listener.onOpFail("createAlbum exception");
                    }
                }
            }

            @Override
            public void onOpFail(String message) {
                if (listener != null) {
                    listener.onOpFail("createAlbum exception");
                }
            }
        });
    }

    /**
     * A null result is treated as empty. The aggregate service is still called and success is
     * still reported, even when nothing was deleted.
     */
    public void deleteAlbum(String albumId, IOnAlbumOpListener listener) {
        mMediaInfoManager.deleteAlbumInfo(albumId, new MediaInfoManager.OnOpListener<AlbumInfo>() {
            @Override
            public void onOpSuccess(List<AlbumInfo> data) {
                List<AlbumInfo> albumModifies = new ArrayList<AlbumInfo>();
                if (data != null) {
                    albumModifies.addAll(data);
                }
                AlbumAggregateService.getInstance().updateAlbumSourceDeleteAlbum(albumModifies);
                if (listener != null) {
                    listener.onOpSuccess(albumModifies);
                }
            }

            @Override
            public void onOpFail(String message) {
                if (listener != null) {
                    listener.onOpFail("deleteAlbum exception");
                }
            }
        });
    }

    /**
     * A null or empty result is reported as failure, with the same fixed message as a manager
     * failure.
     */
    public void addFilesToAlbum(String albumId, List<String> fileIds, IOnAlbumOpListener listener) {
        mMediaInfoManager.addFilesToAlbum(albumId, fileIds, new MediaInfoManager.OnOpListener<AlbumInfo>() {
            @Override
            public void onOpSuccess(List<AlbumInfo> data) {
                if (data != null && !data.isEmpty()) {
                    List<AlbumInfo> albumModifies = new ArrayList<AlbumInfo>(data);
                    if (listener != null) {
                        listener.onOpSuccess(albumModifies);
                    }
                } else {
                    if (listener != null) {
                        listener.onOpFail("addFilesToAlbum exception");
                    }
                }
            }

            @Override
            public void onOpFail(String message) {
                if (listener != null) {
                    listener.onOpFail("addFilesToAlbum exception");
                }
            }
        });
    }

    /**
     * No-op implementation, so callers can subclass it and override only the callbacks they need.
     */
    public static class MediaDelivery implements IMediaDelivery {
        @Override
        public void deliveryAlbum(AlbumInfo album) {}
        @Override
        public void deliveryMediaFiles(List<MediaFile> mediaFiles) {}
        @Override
        public void deliveryAlbumCategories(List<String> categories) {}
    }

    /**
     * No-op adapter for IOnCategoryOpListener, used the same way as MediaDelivery.
     */
    public static class OnCategoryOpListener implements IOnCategoryOpListener {
        @Override
        public void onOpSuccess(List<SearchService.SearchCategory> categories){}
        @Override
        public void onItemOpSuccess(List<String> categoryItemNames){}
        @Override
        public void onOpFail(String message){}
    }
}
