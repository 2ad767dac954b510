/*
 * Queues and uploads photos for shared albums, with one manager per album id held in a static map.
 * The constructor starts an asynchronous read of the album's saved queue from the upload database.
 * Until that read returns, waitingList is null, and add, remove, continue and query calls are
 * stored as Runnables that run in the order they were registered. After that, items flow from
 * waitingList into AlbumUploadService, at most three at a time. The shared uploadFileCallback
 * frees a slot on success or on final failure and pulls the next queued item. Each status change
 * is reported to the one registered listener.
 */
package com.iqiyi.lemon.ui.sharedalbum.upload;

import android.support.annotation.NonNull;
import android.util.LongSparseArray;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.data.AlbumUploadService;
import com.iqiyi.lemon.service.data.AlbumUploadService.AlbumItem;
import com.iqiyi.lemon.service.giftemplate.ResultCallback;
import com.iqiyi.lemon.service.mediascanner.AlbumUploadDBManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Manager that handles upload request for each album.
 */
public final class AlbumUploadManager {

    public static final String TAG = "AlbumUploadManager";
    private final long albumId;
    /**
     * Keyed by album id. Only get() adds entries, and nothing in this class removes them, so a
     * manager lasts as long as the process.
     */
    private static final LongSparseArray<AlbumUploadManager> INSTANCE_MAP = new LongSparseArray<>();

    /**
     * uploadOneItemIfOk starts an item only while uploadingCount is below this limit, so each
     * album has at most three uploads in flight.
     */
    private static final int MAX_UPLOAD_COUNT = 3;
    /**
     * If an item's retry count starts at 0, a failing item is sent once plus up to three retries
     * (counts 0, 1 and 2 are retried), and it is reported Failed when the count reaches 3.
     */
    private static final int MAX_UPLOAD_RETRY_COUNT = 3;

    /**
     * Static, so one flag pauses every album. Setting it back to true starts nothing by itself:
     * uploads resume at the next add, finish or contineLastUploadTask call.
     */
    private static boolean canUploadQueuedFiles = true; // 标识是否允许上传队列中的文件

    /**
     * 如果为null，代表还没有读完上传数据库。
     */
    private List<AlbumItem> waitingList;
    /**
     * Deferred actions that are waiting for the database read; the constructor's callback runs
     * them once and then clears the list.
     */
    private List<Runnable> onWaitingListAvaliableListeners = new ArrayList<>();

    private AlbumUploadListener albumUploadListener;
    /**
     * Number of items handed to AlbumUploadService that have not yet finished, finally failed, or
     * been put back in the queue.
     */
    private int uploadingCount = 0;

    private AlbumUploadManager(long albumId) {
        this.albumId = albumId;
        AlbumUploadDBManager.getInstance().getItems(albumId, new ResultCallback<List<AlbumItem>>() {
            @Override
            public void onResult(List<AlbumItem> list) {
                QiyiLog.i(TAG, "onResult List<AlbumItem>");
                // waitingList is assigned before the deferred actions run, so each of them takes
                // its non-null branch instead of deferring itself again.
                waitingList = new ArrayList<>();
                waitingList.addAll(list);
                for (Runnable r : onWaitingListAvaliableListeners) {
                    r.run();
                }
                onWaitingListAvaliableListeners.clear();
            }
        });
        QiyiLog.i(TAG, "new AlbumUploadManager " + albumId);
    }

    /**
     * Creates the manager the first time an album id is seen, which also starts that album's
     * database read.
     */
    public static AlbumUploadManager get(long albumId) {
        AlbumUploadManager manager = INSTANCE_MAP.get(albumId);
        if (manager == null) {
            manager = new AlbumUploadManager(albumId);
            INSTANCE_MAP.put(albumId, manager);
        }
        return manager;
    }

    /**
     * Returns true as soon as any album's manager has an upload in flight.
     */
    public static boolean hasUploadingItem() {
        for (int i = 0, size = INSTANCE_MAP.size(); i < size; i++) {
            AlbumUploadManager manager = INSTANCE_MAP.valueAt(i);

            if (manager.uploadingCount > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The stop goes to the service, and uploadingCount only drops when each stopped upload reports
     * back through uploadFileCallback.
     */
    public static void stopUploadingItems() {
        AlbumUploadService.stopUploading();
    }

    public static void setCanUploadQueuedFiles(boolean canUploadQueuedFiles) {
        AlbumUploadManager.canUploadQueuedFiles = canUploadQueuedFiles;
    }

    /**
     * Insert the item into database and start uploading if there's space
     * for another item.
     *
     * @param albumItem album item
     */
    public void addUploadItem(@NonNull final AlbumItem albumItem) {
        QiyiLog.i(TAG, "addUploadItem " + albumItem.getFilePath());
        albumItem.setAlbumId(albumId);

        // The Waiting status is reported at once, even before the database read finishes, so the
        // listener sees the item immediately.
        notifyAlbumItemUploadStatusChanged(albumItem, AlbumUploadStatus.Waiting);

        // refer to AlbumUploadManager constructor
        if (waitingList == null) {
            onWaitingListAvaliableListeners.add(new Runnable() {
                @Override
                public void run() {
                    addUploadItemInternal(albumItem);
                }
            });
        } else {
            addUploadItemInternal(albumItem);
        }
    }

    /**
     * Appends the item to the tail of the queue, saves it so the queue survives a restart, and
     * then tries to fill a free slot.
     */
    private void addUploadItemInternal(@NonNull AlbumItem item) {
        QiyiLog.i(TAG, "addUploadItemInternal");
        waitingList.add(item);

        AlbumUploadDBManager.getInstance().insertItem(item);

        uploadOneItemIfOk();
    }

    /**
     * Starts at most one item per call, taking it from the head of the queue. For example, with
     * three uploads in flight the call does nothing; when one finishes the count drops to 2 and
     * the next item is pulled.
     */
    private void uploadOneItemIfOk() {
        if (!canUploadQueuedFiles) {
            return;
        }
        if (uploadingCount < MAX_UPLOAD_COUNT) {
            if (waitingList != null && waitingList.size() > 0) {
                // The item leaves waitingList before it is uploaded, so later in removeUploadItem
                // a failed list remove is the sign that the item is in flight.
                AlbumItem item = waitingList.remove(0);

                AlbumUploadService.uploadFile(item, uploadFileCallback);
                notifyAlbumItemUploadStatusChanged(item, AlbumUploadStatus.Uploading);
                uploadingCount++;
                QiyiLog.i(TAG, "uploadOneItemIfOk " + item.getFilePath());
            }
        }
    }

    /**
     * A retry keeps the item's slot, so uploadingCount is left unchanged when the item is resent.
     */
    private void retryUploadItem(AlbumItem item) {
        if (!canUploadQueuedFiles) {
            // Put back at the head of the queue and free the slot; it starts again when uploads resume.
            waitingList.add(0, item);
            uploadingCount--;
            notifyAlbumItemUploadStatusChanged(item, AlbumUploadStatus.Waiting);
            return;
        }
        AlbumUploadService.uploadFile(item, uploadFileCallback);
        QiyiLog.i(TAG, "retryUploadItem " + item.getFilePath());
    }

    /**
     * @param item item to remove
     */
    public void removeUploadItem(@NonNull final AlbumItem item) {
        QiyiLog.i(TAG, "removeUploadItem " + item.getFilePath());
        // refer to AlbumUploadManager constructor: an add still waiting for the list runs first
        if (waitingList == null) {
            onWaitingListAvaliableListeners.add(new Runnable() {
                @Override
                public void run() {
                    removeUploadItem(item);
                }
            });
            return;
        }
        // The database row is deleted whether the item is still queued or already uploading.
        AlbumUploadDBManager.getInstance().deleteItem(item);

        if (waitingList != null) {
            if (!waitingList.remove(item)) {
                // In this situation, item is actually uploading, so we
                // update its retry count and then stop uploading.
                //
                // When the callback is invoked from the AlbumUploadService,
                // uploadingCount will automatically reduce.
                item.setRetryCount(MAX_UPLOAD_RETRY_COUNT);
                AlbumUploadService.stopUploadFile(item);
            }
        }
    }

    /**
     * One callback is shared by every upload of this album, and its slot-counting logic depends on
     * every upload reporting here exactly once per attempt.
     */
    private AlbumUploadService.UploadFileCallback uploadFileCallback =
            new AlbumUploadService.UploadFileCallback() {
                @Override
                public void onFinish(AlbumItem item, boolean success) {
                    QiyiLog.i(TAG, "uploadItem finish " + item.getFilePath());
                    if (success) {
                        // 上传成功则删除在相册间数据库中的元数据
                        AlbumUploadDBManager.getInstance().deleteItem(item);
                        notifyAlbumItemUploadStatusChanged(item, AlbumUploadStatus.Success);
                        uploadingCount--;
                        uploadOneItemIfOk();
                    } else {
                        int retryCount = item.getRetryCount();
                        if (retryCount < MAX_UPLOAD_RETRY_COUNT) {
                            item.setRetryCount(retryCount + 1); // 修改重试次数
                            QiyiLog.i(TAG, "retry " + retryCount);
                            retryUploadItem(item);
                        } else {
                            // The count is reset so that an item added again later gets a full set
                            // of retries.
                            item.setRetryCount(0); // 重置上传次数
                            notifyAlbumItemUploadStatusChanged(item, AlbumUploadStatus.Failed);
                            uploadingCount--;
                            uploadOneItemIfOk();
                        }
                    }
                }
            };

    /**
     * Each call starts at most one queued item, and afterwards one item is pulled per finished
     * upload. With five saved items and no other calls, they therefore upload one at a time.
     */
    public void contineLastUploadTask() {
        QiyiLog.i(TAG, "contineLastUploadTask");
        if (waitingList == null) {
            onWaitingListAvaliableListeners.add(new Runnable() {
                @Override
                public void run() {
                    uploadOneItemIfOk();
                }
            });
        } else {
            uploadOneItemIfOk();
        }
    }

    /**
     * Register a listener.
     *
     * @param albumUploadListener listener to notify when there's some changes.
     */
    public void setUploadListener(AlbumUploadListener albumUploadListener) {
        this.albumUploadListener = albumUploadListener;
    }

    public void getWaitingItems(@NonNull final ResultCallback<List<AlbumItem>> callback) {
        QiyiLog.i(TAG, "getWaitingItems");

        if (waitingList != null) {
            invokeWaitingItemsCallback(callback);
        } else {
            onWaitingListAvaliableListeners.add(new Runnable() {
                @Override
                public void run() {
                    invokeWaitingItemsCallback(callback);
                }
            });
        }
    }

    private void invokeWaitingItemsCallback(@NonNull ResultCallback<List<AlbumItem>> callback) {
        // The unmodifiable wrapper shows the live queue, so the caller sees items that are added
        // or started later, but it cannot change them.
        callback.onResult(Collections.unmodifiableList(waitingList));
    }

    /**
     * Has no effect until setUploadListener is given a listener, and each new listener replaces
     * the previous one.
     */
    private void notifyAlbumItemUploadStatusChanged(AlbumItem item, AlbumUploadStatus status) {
        if (albumUploadListener != null) {
            albumUploadListener.onUploadStatusChanged(item, status);
        }
    }

}
