/*
 * Public entry point for downloads: the Builder fills a DownloadRequest with listeners, build
 * wraps it in a task, and start and stop hand the task to the OkHttpDownloader singleton. Both
 * start and stop assert they run on the main thread and use isDownloading so repeated calls do
 * nothing. The downloader clears that flag on the main thread before it calls onError.
 */
package com.iqiyi.lemon.service.download;

import android.support.annotation.NonNull;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.utils.Util;

import okhttp3.Headers;

public final class DownloadTask {

    private static final String TAG = "DownloadTask";

    final DownloadRequest downloadRequest;
    /**
     * Bytes already in the temp file when the request was built; OkHttpDownloader sets it and
     * ProgressResponseBody reads it to offset progress.
     */
    long lastDownloadedLength = 0;
    /**
     * Read and written on the main thread; cleared by stop, by a failed start or by the
     * downloader's error callback, so an error that arrives after stop is not reported.
     */
    boolean isDownloading = false;

    private DownloadTask(@NonNull DownloadRequest downloadRequest) {
        this.downloadRequest = downloadRequest;
    }

    public static Builder newBuilder(@NonNull String url, @NonNull String savePath) {
        return new Builder(url, savePath);
    }

    public DownloadTask start() {
        Util.assertMainThread();
        if (!isDownloading) {
            isDownloading = true;
            QiyiLog.i(TAG, "start " + downloadRequest.url);
            try {
                OkHttpDownloader.getInstance().download(this);
            } catch (Exception e) {
                // If the hand-off throws synchronously, the flag is reset so start can be called
                // again, and onError is called directly on the main thread.
                QiyiLog.w(TAG, e);
                isDownloading = false;
                if (downloadRequest.onDownloadListener != null) {
                    downloadRequest.onDownloadListener.onError(DownloadTask.this);
                }
            }
        }
        return this;
    }

    public DownloadTask stop() {
        Util.assertMainThread();
        if (isDownloading) {
            isDownloading = false;
            QiyiLog.i(TAG, "stop " + downloadRequest.url);
            // Cancelling makes the call fail, but that failure is not reported because the flag
            // was already cleared above.
            OkHttpDownloader.getInstance().stop(this);
        }
        return this;
    }

    public DownloadRequest getDownloadRequest() {
        return downloadRequest;
    }

    /**
     * Setters write straight into the DownloadRequest that build passes on, so a listener set
     * after build still reaches the built task.
     */
    public static class Builder {

        private final DownloadRequest downloadRequest;

        public Builder(@NonNull String url, @NonNull String savePath) {
            downloadRequest = new DownloadRequest(url, savePath);
        }

        /**
         * @param onResponseHeaderListener
         * @return 自身
         */
        public Builder setOnResponseHeaderListener(OnResponseHeaderListener onResponseHeaderListener) {
            downloadRequest.onResponseHeaderListener = onResponseHeaderListener;
            return this;
        }

        public Builder setOnDownloadListener(OnDownloadListener onDownloadListener) {
            downloadRequest.onDownloadListener = onDownloadListener;
            return this;
        }

        public Builder setOnProgressListener(OnProgressListener onProgressListener) {
            downloadRequest.onProgressListener = onProgressListener;
            return this;
        }

        public DownloadTask build() {
            return new DownloadTask(downloadRequest);
        }
    }

    public interface OnDownloadListener {

        void onFinish(DownloadTask downloadTask);

        /**
         * 调用stop不会回调此方法
         *
         * @param downloadTask
         */
        void onError(DownloadTask downloadTask);
    }

    public interface OnProgressListener {

        /**
         * @param downloadedBytes 已下载字节（如果是断点续传，包括之前已下载文件的大小）
         * @param totalBytes      总共需要下载的字节（如果是断点续传，包括之前已下载文件的大小）
         */
        void onProgress(DownloadTask downloadTask, long downloadedBytes, long totalBytes);
    }

    public interface OnResponseHeaderListener {

        /**
         * 会在UI线程回调
         */
        void onResponse(Headers headers);
    }
}
