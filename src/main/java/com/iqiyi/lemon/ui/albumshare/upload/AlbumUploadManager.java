/*
 * Queues album photo uploads per album, stores them in the upload database, and runs at most two
 * uploads at once per album with a limited number of retries. Each album id gets one manager from
 * a shared static map. The constructor loads saved items asynchronously, and calls made before
 * that load returns are queued as runnables and replayed in order. Items go from addUploadItem
 * into the waiting list and database, then to the upload service. The service callback deletes,
 * retries or fails each item and starts the next one, while one static flag pauses new starts for
 * all albums.
 */
package com.iqiyi.lemon.ui.albumshare.upload;

import android.support.annotation.NonNull;
import android.util.LongSparseArray;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.data.AlbumUploadService;
import com.iqiyi.lemon.service.giftemplate.ResultCallback;
import com.iqiyi.lemon.service.mediascanner.AlbumUploadDBManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AlbumUploadManager {
    public static final String TAG = "AlbumUploadManager";
    /** 最大并发上传数量 */
    private static final int MAX_UPLOAD_COUNT = 2;
    /**
     * A failed item is retried while its count is below this, so it gets at most 4 attempts:
     * failures at counts 0, 1 and 2 each trigger a retry, and a failure at count 3 reports Failed.
     */
    private static final int MAX_UPLOAD_RETRY_COUNT = 3;
    private final long albumId;

    /**
     * One manager per album id; get adds entries and nothing here removes them.
     */
    private static final LongSparseArray<AlbumUploadManager> INSTANCE_MAP = new LongSparseArray<>();

    /**
     * Work from calls made while waitingList is still null, run in insertion order and cleared
     * once the database load returns.
     */
    private List<Runnable> onWaitingListAvaliableListeners;
    /**
     * Null means the saved items have not loaded yet, and most methods check this before using it;
     * uploads always take items from the head.
     */
    private List<AlbumUploadService.AlbumItem> waitingList;
    private AlbumUploadListener albumUploadListener;
    /**
     * Static, so it pauses or resumes starting queued uploads for every album at once; uploads
     * already running are not cancelled by it.
     */
    private static boolean canUploadQueuedFiles = true;
    /**
     * Items currently handed to the upload service; it goes down on final success, on final
     * failure, or when a paused retry is put back in the queue.
     */
    private int uploadingCount = 0;
    /**
     * On success the database row is removed and the slot freed before uploadOneItemIfOk runs, so
     * the limit check there sees the free slot.
     */
    private AlbumUploadService.UploadFileCallback uploadFileCallback = new AlbumUploadService.UploadFileCallback() {
        @Override
        public void onFinish(final AlbumUploadService.AlbumItem item, boolean success) {
            QiyiLog.i(TAG, "uploadItem finish " + item.getFilePath());
            if (success) {
                AlbumUploadDBManager.getInstance().deleteItem(item);
                notifyAlbumItemUploadStatusChanged(item, AlbumUploadStatus.Success);
                uploadingCount--;

                uploadOneItemIfOk();
            } else {
                // A failed item keeps its database row, because only success deletes it in this
                // callback.
                final int retryCount = item.getRetryCount();
                if (retryCount < MAX_UPLOAD_RETRY_COUNT) {
                    item.setRetryCount(retryCount + 1);
                    QiyiLog.i(TAG, "retry " + retryCount);
                    retryUploadItem(item);
                } else {
                    item.setRetryCount(0);
                    notifyAlbumItemUploadStatusChanged(item, AlbumUploadStatus.Failed);
                    uploadingCount--;
                    uploadOneItemIfOk();
                }
            }
        }
    };

    /**
     * 获取或创建指定相册ID的AlbumUploadManager
     *
     * @param albumId 相册ID
     * @return AlbumUploadManager
     */
    public static AlbumUploadManager get(long albumId) {
        AlbumUploadManager albumUploadManager = INSTANCE_MAP.get(albumId);
        if (albumUploadManager == null) {
            albumUploadManager = new AlbumUploadManager(albumId);
            INSTANCE_MAP.put(albumId, albumUploadManager);
        }
        return albumUploadManager;
    }

    /**
     * 是否任一个AlbumUploadManager实例还有没上传完成的文件
     *
     * @return 是否存在没上传完成的文件
     */
    public static boolean hasUploadingItem() {
        // Only active uploads count, so items that are only waiting, including those in a paused
        // manager, make this return false.
        for (int i = 0; i < INSTANCE_MAP.size(); i++) {
            AlbumUploadManager albumUploadManager = INSTANCE_MAP.valueAt(i);
            if (albumUploadManager.uploadingCount > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * 让所有AlbumUploadManager都停止上传
     */
    public static void stopUploadingItems() {
        AlbumUploadService.stopUploading();
    }

    /**
     * 设置是否可以继续上传队列内的文件
     *
     * @param canUploadQueuedFiles 是否可以继续上传队列内的文件
     */
    public static void setCanUploadQueuedFiles(boolean canUploadQueuedFiles) {
        AlbumUploadManager.canUploadQueuedFiles = canUploadQueuedFiles;
    }

    private AlbumUploadManager(long albumId) {
        this.albumId = albumId;
        this.onWaitingListAvaliableListeners = new ArrayList<>();
        // The result arrives through a callback; until then, public calls queue their work in
        // onWaitingListAvaliableListeners.
        AlbumUploadDBManager.getInstance().getItems(albumId, new ResultCallback<List<AlbumUploadService.AlbumItem>>() {
            @Override
            public void onResult(List<AlbumUploadService.AlbumItem> albumItems) {
                QiyiLog.i(TAG, "onResult List<AlbumItem>");
                waitingList = new ArrayList<>();
                waitingList.addAll(albumItems);

                // Replayed only after waitingList is set, so saved items stay ahead of items added
                // during the load.
                for (Runnable runnable : onWaitingListAvaliableListeners) {
                    runnable.run();
                }
                onWaitingListAvaliableListeners.clear();
            }
        });

        QiyiLog.i(TAG, "new AlbumUploadManager " + albumId);
    }

    /**
     * 添加一个待上传的相册文件
     *
     * @param albumItem 待上传的相册文件
     */
    public void addUploadItem(@NonNull final AlbumUploadService.AlbumItem albumItem) {
        QiyiLog.i(TAG, "addUploadItem " + albumItem.getFilePath());
        // Stamped with this manager's album before it is stored, so the saved row belongs to this
        // album.
        albumItem.setAlbumId(albumId);
        // Listeners hear Waiting at once, even when the real add is deferred until the load
        // completes.
        notifyAlbumItemUploadStatusChanged(albumItem, AlbumUploadStatus.Waiting);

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

    private void addUploadItemInternal(@NonNull AlbumUploadService.AlbumItem albumItem) {
        QiyiLog.i(TAG, "addUploadItemInternal");
        waitingList.add(albumItem);
        // Saved before its upload starts, so the item stays in the database until a successful
        // upload deletes it.
        AlbumUploadDBManager.getInstance().insertItem(albumItem);
        uploadOneItemIfOk();
    }

    /**
     * Starts at most one upload per call, taking the oldest waiting item; each finished upload
     * calls this again to refill its slot.
     */
    private void uploadOneItemIfOk() {
        if (!canUploadQueuedFiles) return;

        if (uploadingCount < MAX_UPLOAD_COUNT && waitingList != null && waitingList.size() > 0) {
            final AlbumUploadService.AlbumItem albumItem = waitingList.remove(0);
            AlbumUploadService.uploadFile(albumItem, uploadFileCallback);
            notifyAlbumItemUploadStatusChanged(albumItem, AlbumUploadStatus.Uploading);
            uploadingCount++;

            QiyiLog.i(TAG, "uploadOneItemIfOk " + albumItem.getFilePath());
        }
    }

    /**
     * Sends the same item again without changing uploadingCount, because the item still holds its
     * slot.
     */
    private void retryUploadItem(AlbumUploadService.AlbumItem item) {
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

    public void removeUploadItem(@NonNull AlbumUploadService.AlbumItem albumItem) {
        QiyiLog.i(TAG, "removeUploadItem " + albumItem.getFilePath());
        AlbumUploadDBManager.getInstance().deleteItem(albumItem);
        // An item still in the queue is just dropped; one not found there is treated as already
        // uploading and stopped.
        if (waitingList != null && !waitingList.remove(albumItem)) {
            // With the count at the limit, a failure later reported for this item goes straight to
            // Failed instead of another retry.
            albumItem.setRetryCount(MAX_UPLOAD_RETRY_COUNT);
            // 文件已经在传了要停止传输
            AlbumUploadService.stopUploadFile(albumItem);
        }
    }

    /**
     * 继续上次的上传任务
     */
    public void contineLastUploadTask() {
        // Like the other entry points, this waits for the database load, and it starts only one
        // item per call.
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
     * 设置上传监听
     *
     * @param albumUploadListener 上传监听类
     */
    public void setUploadListener(AlbumUploadListener albumUploadListener) {
        this.albumUploadListener = albumUploadListener;
    }

    /**
     * 获取等待上传的文件
     *
     * @param callback 获取回调
     */
    public void getWaitingItems(@NonNull final ResultCallback<List<AlbumUploadService.AlbumItem>> callback) {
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

    private void invokeWaitingItemsCallback(@NonNull ResultCallback<List<AlbumUploadService.AlbumItem>> callback) {
        // A read-only view of the live list, so the caller sees later queue changes but cannot
        // modify it.
        callback.onResult(Collections.unmodifiableList(waitingList));
    }

    private void notifyAlbumItemUploadStatusChanged(AlbumUploadService.AlbumItem albumItem,
                                                    AlbumUploadStatus albumUploadStatus) {
        // Only one listener is held; a new one replaces the old, and with none set, notifications
        // are dropped.
        if (albumUploadListener != null) {
            albumUploadListener.onUploadStatusChanged(albumItem, albumUploadStatus);
        }
    }
}
