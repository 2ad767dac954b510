/*
 * Works as a chain of callbacks. uploadToOven sends one file to OvenService and records the
 * returned oven id on the item. uploadFile then posts a one-item request to the album, while
 * publishFeed walks the items one at a time through uploadNext and publishes the collected files
 * once every upload has answered. A null upload result counts as a failure throughout. AlbumItem
 * carries the file's data, builds the request beans and converts to and from its database record,
 * and each path ends in a finish method that posts the callback.
 */
package com.iqiyi.lemon.service.data;

import android.support.annotation.NonNull;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.data.bean.album.FeedPublishRequestBean;
import com.iqiyi.lemon.service.data.bean.album.FeedPublishResponseBean;
import com.iqiyi.lemon.service.data.bean.album.FileUploadRequestBean;
import com.iqiyi.lemon.service.data.bean.album.FileUploadResponseBean;
import com.iqiyi.lemon.service.data.bean.oven.UploadResultBean;
import com.iqiyi.lemon.service.giftemplate.ResultCallback;
import com.iqiyi.lemon.service.mediascanner.db.realm.AlbumUploadItem4DB;
import com.iqiyi.lemon.utils.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Uploads local files into shared albums: the file goes to the media platform (OvenService) first,
 * then the lemon server is told of it, as an album file (uploadFile) or as the files of a new feed
 * (publishFeed). The callbacks run on the UI thread.
 */
public final class AlbumUploadService {
    private static final String TAG = "AlbumUploadService";

    public interface UploadFileCallback {
        void onFinish(AlbumItem item, boolean success);
    }

    public interface PublishFeedCallback {
        void onFinish(List<AlbumItem> failedList, boolean success);
    }

    private AlbumUploadService() {
    }

    /**
     * Each path ends in one finish call: false for a failed media upload, a failed server call or
     * an unsuccessful body, and true once the server accepts the file, with item.fileId set.
     */
    public static void uploadFile(@NonNull final AlbumItem item, @NonNull final UploadFileCallback callback) {
        QiyiLog.i(TAG, "uploadFile " + item.getFilePath());
        uploadToOven(item, new ResultCallback<UploadResultBean>() {
            @Override
            public void onResult(UploadResultBean result) {
                if (result == null) {
                    finish(item, false, callback);
                    return;
                }
                // The server call takes a list; here it holds the single request built from the
                // media upload's id and url.
                List<FileUploadRequestBean> body = new ArrayList<>();
                body.add(item.toFileUploadRequest(result));
                long uid = LemonApi.getInstance().getUid();
                DataService.getInstance().execCall(DataService.getLemonServerApi().uploadFile(uid, item.getAlbumId(), body),
                        new Callback<FileUploadResponseBean>() {
                            @Override
                            public void onResponse(Call<FileUploadResponseBean> call, Response<FileUploadResponseBean> response) {
                                FileUploadResponseBean bean = response.body();
                                // Success needs a body that reports success; a null body, as
                                // Retrofit gives for an error status, counts as a failure.
                                boolean success = bean != null && bean.isSuccess();
                                if (success) {
                                    item.fileId = bean.getFileId();
                                } else {
                                    QiyiLog.e(TAG, "uploadFile failed " + response);
                                }
                                finish(item, success, callback);
                            }

                            @Override
                            public void onFailure(Call<FileUploadResponseBean> call, Throwable throwable) {
                                QiyiLog.e(TAG, "uploadFile failed " + item.getFilePath(), throwable);
                                finish(item, false, callback);
                            }
                        });
            }
        });
    }

    /**
     * The item's running upload ends, and its callback then reports a failure.
     */
    public static void stopUploadFile(@NonNull AlbumItem item) {
        OvenService.stopUploadTask(item);
    }

    public static void stopUploading() {
        OvenService.stopUploading();
    }

    /**
     * Uploads the items one after another; when all of them are on the media platform, the feed is
     * published with them. The callback gets the items that failed to upload.
     */
    public static void publishFeed(@NonNull final List<AlbumItem> items, final long albumId, final String title,
                                   final String description, final String uuid, @NonNull final PublishFeedCallback callback) {
        // Both lists are filled by uploadNext and read by publish; each upload starts only after
        // the previous one has answered, so two uploads never touch them at once.
        final List<AlbumItem> failedList = new ArrayList<>();
        final List<FeedPublishRequestBean.File> files = new ArrayList<>();
        final Runnable publish = new Runnable() {
            @Override
            public void run() {
                // One failed upload cancels the whole feed: nothing is published, and the callback
                // gets every failed item with false.
                if (!failedList.isEmpty()) {
                    finish(failedList, false, callback);
                    return;
                }
                FeedPublishRequestBean body = new FeedPublishRequestBean();
                body.albumId = albumId;
                body.uuid = uuid;
                body.creatorId = LemonApi.getInstance().getUid();
                body.title = title;
                body.description = description;
                body.files = files;
                // The request runs on the io scheduler; finish moves the outcome to the UI thread,
                // so the caller does not see which thread the consumers ran on.
                DataService.getLemonServerApi().publishFeed(body.creatorId, body)
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Consumer<FeedPublishResponseBean>() {
                            @Override
                            public void accept(FeedPublishResponseBean response) {
                                finish(failedList, response.isSuccess(), callback);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                QiyiLog.e(TAG, "publishFeed failed", throwable);
                                finish(failedList, false, callback);
                            }
                        });
            }
        };
        // With an empty list, uploadNext runs publish at once and a feed with no files is
        // requested.
        uploadNext(items, 0, files, failedList, publish);
    }

    /**
     * Recursion through callbacks: each item's result adds it to files or failedList and then
     * starts index + 1. Items therefore upload in list order, a failure does not stop the later
     * ones, and past the end done runs.
     */
    private static void uploadNext(final List<AlbumItem> items, final int index, final List<FeedPublishRequestBean.File> files,
                                   final List<AlbumItem> failedList, final Runnable done) {
        if (index >= items.size()) {
            done.run();
            return;
        }
        final AlbumItem item = items.get(index);
        uploadToOven(item, new ResultCallback<UploadResultBean>() {
            @Override
            public void onResult(UploadResultBean result) {
                if (result == null) {
                    failedList.add(item);
                } else {
                    // The feed file carries the same fields as the album upload request built from
                    // this result.
                    files.add(item.toFeedFile(item.toFileUploadRequest(result)));
                }
                uploadNext(items, index + 1, files, failedList, done);
            }
        });
    }

    /**
     * Wraps the caller's callback so the oven id is stored on the item before the caller sees the
     * result. Videos go through uploadVideo, and every other type through uploadImage with the
     * extension and the audit flag.
     */
    private static void uploadToOven(final AlbumItem item, final ResultCallback<UploadResultBean> callback) {
        ResultCallback<UploadResultBean> keepOvenId = new ResultCallback<UploadResultBean>() {
            @Override
            public void onResult(UploadResultBean result) {
                if (result != null) {
                    item.ovenId = result.data.id;
                }
                callback.onResult(result);
            }
        };
        if (item.type == AlbumItem.Type.Video) {
            OvenService.uploadVideo(item, item.file, keepOvenId);
        } else {
            OvenService.uploadImage(item, item.file, item.getFileExtension(), item.auditEnable, keepOvenId);
        }
    }

    /**
     * Posts the callback through Util.runOnUIThread, whatever thread the upload or network result
     * arrived on.
     */
    private static void finish(final AlbumItem item, final boolean success, final UploadFileCallback callback) {
        Util.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                callback.onFinish(item, success);
            }
        });
    }

    /**
     * The callback gets a read-only view of failedList, not a copy.
     */
    private static void finish(final List<AlbumItem> failedList, final boolean success, final PublishFeedCallback callback) {
        Util.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                callback.onFinish(Collections.unmodifiableList(failedList), success);
            }
        });
    }

    /**
     * One local file to upload into an album. It is kept in the upload queue of the media
     * database (AlbumUploadItem4DB) until it is uploaded.
     */
    public static final class AlbumItem {
        public enum Type {
            // value: the fileType of the server's album files
            Picture(0), Gif(2), Video(1);

            final int value;

            Type(int value) {
                this.value = value;
            }

            /**
             * Looks a type up by the value sent as fileType and stored in the database: 1 gives
             * Video, and an unknown 5 falls back to Picture.
             */
            static Type fromValue(int value) {
                for (Type type : values()) {
                    if (type.value == value) {
                        return type;
                    }
                }
                return Picture;
            }
        }

        /**
         * Starts from the current time in milliseconds and grows by one per new item across
         * threads; fromDB overwrites the id with the stored one.
         */
        private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());
        private static final String SHOT_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
        /**
         * Default for auditEnable, which is passed to uploadImage and kept in the database record.
         */
        private static final int AUDIT_ENABLE = 1;

        private long id;
        private final Type type;
        private long albumId;
        private final long timestamp;
        private final File file;
        private final String poi;
        /**
         * Set by uploadToOven once the media upload succeeds, and stored by toDB.
         */
        private String ovenId;
        /**
         * Set only when the album upload succeeds; it is not part of the database record, so a
         * restored item starts at 0.
         */
        private long fileId;
        private int auditEnable = AUDIT_ENABLE;
        /**
         * Only read and written by callers; toDB does not store it, so an item from fromDB starts
         * at 0.
         */
        private int retryCount;

        /**
         * @param timestamp when the file was taken, in milliseconds
         * @param poi       the place name, may be empty
         */
        public AlbumItem(Type type, long timestamp, File file, String poi) {
            this.id = NEXT_ID.incrementAndGet();
            // A null type is treated as Picture.
            this.type = type == null ? Type.Picture : type;
            this.timestamp = timestamp;
            this.file = file;
            this.poi = poi;
        }

        public String getFilePath() {
            return file.getPath();
        }

        public long getAlbumId() {
            return albumId;
        }

        public void setAlbumId(long albumId) {
            this.albumId = albumId;
        }

        public String getOvenId() {
            return ovenId;
        }

        public long getFileId() {
            return fileId;
        }

        public int getRetryCount() {
            return retryCount;
        }

        public void setRetryCount(int retryCount) {
            this.retryCount = retryCount;
        }

        /**
         * Gif always gives "gif"; any other type gives the text after the last dot in lower case,
         * or "jpg" when there is no dot, so "a.b.PNG" gives "png".
         */
        String getFileExtension() {
            if (type == Type.Gif) {
                return "gif";
            }
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            return dot < 0 ? "jpg" : name.substring(dot + 1).toLowerCase();
        }

        /**
         * Needs a result with data. The shot time is the timestamp formatted as yyyy-MM-dd
         * HH:mm:ss in the device's default time zone.
         */
        FileUploadRequestBean toFileUploadRequest(UploadResultBean result) {
            FileUploadRequestBean bean = new FileUploadRequestBean();
            bean.creatorId = LemonApi.getInstance().getUid();
            bean.fileSize = file.length();
            bean.ovenId = result.data.id;
            bean.streamUrl = result.data.url;
            bean.fileType = type.value;
            bean.fileShotTime = new SimpleDateFormat(SHOT_TIME_FORMAT).format(new Date(timestamp));
            bean.poiContent = poi;
            return bean;
        }

        /**
         * Copies field by field, so a feed file matches the album request it came from.
         */
        FeedPublishRequestBean.File toFeedFile(FileUploadRequestBean request) {
            FeedPublishRequestBean.File feedFile = new FeedPublishRequestBean.File();
            feedFile.creatorId = request.creatorId;
            feedFile.fileSize = request.fileSize;
            feedFile.ovenId = request.ovenId;
            feedFile.streamUrl = request.streamUrl;
            feedFile.fileType = request.fileType;
            feedFile.fileShotTime = request.fileShotTime;
            feedFile.poiContent = request.poiContent;
            return feedFile;
        }

        /**
         * Besides the file data, the record stores id, albumId, ovenId and auditEnable, which are
         * exactly the fields fromDB restores.
         */
        public AlbumUploadItem4DB toDB() {
            AlbumUploadItem4DB db = new AlbumUploadItem4DB();
            db.setId(id);
            db.setType(type.value);
            db.setAlbumId(albumId);
            db.setTimestamp(timestamp);
            db.setFilePath(getFilePath());
            db.setPoi(poi);
            db.setOvenId(ovenId);
            db.setAuditEnable(auditEnable);
            return db;
        }

        /**
         * Builds the item through the constructor, which takes a fresh id from NEXT_ID, then
         * overwrites that with the stored id so the restored item keeps it.
         */
        public static AlbumItem fromDB(AlbumUploadItem4DB db) {
            AlbumItem item = new AlbumItem(Type.fromValue(db.getType()), db.getTimestamp(),
                    new File(db.getFilePath()), db.getPoi());
            item.id = db.getId();
            item.albumId = db.getAlbumId();
            item.ovenId = db.getOvenId();
            item.auditEnable = db.getAuditEnable();
            return item;
        }
    }
}
