/*
 * Runs each download as an asynchronous OkHttp call that appends the body to a temp file and then
 * moves the file to the requested path. download resumes from any non-empty temp file by sending a
 * Range header. A network interceptor wraps every body in ProgressResponseBody, keyed by the
 * request tag, and all listener callbacks are posted to the main looper. stop finds the call again
 * by comparing request tags with the task.
 */
package com.iqiyi.lemon.service.download;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.utils.FileUtil;
import com.iqiyi.lemon.utils.IOUtil;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

final class OkHttpDownloader {

    private static final String TAG = "OkHttpDownloader";

    /**
     * Single shared instance, so every task goes through one client and one dispatcher, which stop
     * relies on to find its call.
     */
    private static final OkHttpDownloader INSTANCE = new OkHttpDownloader();

    private Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * ProgressResponseBody casts each request's tag to DownloadTask, so every request sent through
     * this client must carry a DownloadTask tag, as download sets.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Response originalResponse = chain.proceed(chain.request());
                    return originalResponse.newBuilder()
                            .body(new ProgressResponseBody(originalResponse.body(), originalResponse.request().tag()))
                            .build();
                }
            })
            .build();

    private OkHttpDownloader() {
    }

    static OkHttpDownloader getInstance() {
        return INSTANCE;
    }

    void download(@NonNull final DownloadTask downloadTask) {
        final DownloadRequest downloadRequest = downloadTask.downloadRequest;
        // The temp file sits in the app temp directory under a name derived from url and savePath,
        // so restarting the same download reuses the partial file.
        final File tempFile = new File(LemonApplication.getInstance().getTempDirPath(), downloadRequest.getTempFileName());
        Request.Builder builder = new Request.Builder()
                .url(downloadRequest.url)
                .tag(downloadTask);
        // Example: a leftover 4096-byte file sends Range: bytes=4096- and records 4096 so that
        // progress counts it.
        if (tempFile.exists() && tempFile.length() > 0) {
            builder.header("Range", String.format(Locale.ENGLISH, "bytes=%d-", tempFile.length()));
            downloadTask.lastDownloadedLength = tempFile.length();
        }
        client.newCall(builder.build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        QiyiLog.e(TAG, "onFailure " + e);
                        invokeErrorCallbackIfNeed();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        QiyiLog.i(TAG, "onResponse " + response.code());
                        invokeResponseHeaderCallbackIfNeed(response);
                        // 206 means the server honoured the range and the body continues the file;
                        // 200 means it sent the whole file.
                        if (response.code() == 200 || response.code() == 206) {
                            // A full body would otherwise be appended after the stale partial
                            // data, so the temp file is deleted and the offset reset.
                            if (response.code() == 200) {
                                FileUtil.deleteFile(tempFile);
                                downloadTask.lastDownloadedLength = 0;
                            }

                            // 开始接收数据，保存到临时文件
                            BufferedSink sink = null;
                            try {
                                QiyiLog.i(TAG, "start download " + downloadRequest.getTempFileName());
                                // The appending sink keeps the existing bytes for a 206 resume;
                                // after a 200 the file was just deleted, so writing starts from
                                // empty.
                                sink = Okio.buffer(Okio.appendingSink(tempFile));
                                response.body().source().readAll(sink);
                                sink.flush();
                                QiyiLog.i(TAG, "finish download " + downloadRequest.getTempFileName());
                                File destFile = new File(downloadRequest.savePath);
                                // The temp file is moved only after the whole body is written, so
                                // savePath never receives a partial download; a failed move is
                                // reported as an error.
                                if (FileUtil.moveFile(tempFile, destFile)) {
                                    invokeFinishCallbackIfNeed();
                                } else {
                                    invokeErrorCallbackIfNeed();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                invokeErrorCallbackIfNeed();
                            } finally {
                                IOUtil.closeQuietly(sink);
                                // The body is closed on every path so the connection is released.
                                response.body().close();
                            }
                        } else {
                            // Any other status, such as 404, is reported as an error and the temp
                            // file is left in place.
                            response.body().close();
                            invokeErrorCallbackIfNeed();
                        }
                    }

                    // Headers are taken on the network thread and delivered on the main thread;
                    // the listener is checked again at delivery time.
                    private void invokeResponseHeaderCallbackIfNeed(@NonNull final Response response) {
                        if (downloadRequest.onResponseHeaderListener == null) {
                            return;
                        }
                        final Headers headers = response.headers();
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (downloadRequest.onResponseHeaderListener != null) {
                                    downloadRequest.onResponseHeaderListener.onResponse(headers);
                                }
                            }
                        });
                    }

                    // The flag is checked and cleared on the main thread before onError, so an
                    // error after stop, or a second error in the same run, reaches no listener.
                    private void invokeErrorCallbackIfNeed() {
                        if (downloadRequest.onDownloadListener == null) {
                            return;
                        }
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (downloadTask.isDownloading) {
                                    downloadTask.isDownloading = false;
                                    if (downloadRequest.onDownloadListener != null) {
                                        downloadRequest.onDownloadListener.onError(downloadTask);
                                    }
                                }
                            }
                        });
                    }

                    // Posts onFinish to the main thread after the file has been moved to savePath.
                    private void invokeFinishCallbackIfNeed() {
                        if (downloadRequest.onDownloadListener == null) {
                            return;
                        }
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (downloadRequest.onDownloadListener != null) {
                                    downloadRequest.onDownloadListener.onFinish(downloadTask);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Searches running calls first, then queued ones, and cancels only the first call whose tag is
     * this exact task; if none matches, nothing happens.
     */
    void stop(@NonNull DownloadTask downloadTask) {
        for (Call call : client.dispatcher().runningCalls()) {
            if (downloadTask == call.request().tag()) {
                call.cancel();
                return;
            }
        }

        for (Call call : client.dispatcher().queuedCalls()) {
            if (downloadTask == call.request().tag()) {
                call.cancel();
                return;
            }
        }
    }
}
