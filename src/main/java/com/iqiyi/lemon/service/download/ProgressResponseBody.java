/*
 * Wraps a download response body so that reads through its source report cumulative progress, at
 * most once per 100 ms, posted to the main thread. It takes the task from the request tag and the
 * already-downloaded length from the task when it is constructed. That offset is added to both
 * counts, so a resumed download reports progress for the whole file.
 */
package com.iqiyi.lemon.service.download;

import android.os.SystemClock;

import com.iqiyi.lemon.utils.Util;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

class ProgressResponseBody extends ResponseBody {

    private static final int PROGRESS_UPDATE_DURATION = 100;
    private final ResponseBody responseBody;
    private final DownloadTask.OnProgressListener onProgressListener;
    private BufferedSource bufferedSource;
    private final DownloadTask downloadTask;
    /**
     * Snapshot of DownloadTask.lastDownloadedLength taken when this body was created.
     */
    private final long lastDownloadedBytes;

    public ProgressResponseBody(ResponseBody responseBody, Object downloadObject) {
        this.responseBody = responseBody;
        this.downloadTask = (DownloadTask) downloadObject;
        this.onProgressListener = downloadTask.getDownloadRequest().onProgressListener;
        this.lastDownloadedBytes = downloadTask.lastDownloadedLength;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built once and cached, so every caller reads through the same counting wrapper.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source source(Source source) {
        // Without a progress listener, the raw source is returned and nothing is counted.
        if (onProgressListener == null) {
            return source;
        }
        return new ForwardingSource(source) {
            private long totalBytesRead = 0L;
            private long lastUpadteTime = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // read() 返回已读取的字节数，如果到底部则返回-1
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                long now = SystemClock.elapsedRealtime();
                // An update fires only when more than 100 ms have passed since the last one.
                if (now - lastUpadteTime > PROGRESS_UPDATE_DURATION) {
                    lastUpadteTime = now;
                    updateProgress();
                }
                return bytesRead;
            }

            private void updateProgress() {
                // Example: resuming after 4096 bytes with a 1000-byte body, a read total of 500
                // reports 4596 of 5096.
                final long downloadedBytes = lastDownloadedBytes + totalBytesRead;
                final long totalBytes = lastDownloadedBytes + responseBody.contentLength();
                Util.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        onProgressListener.onProgress(downloadTask, downloadedBytes, totalBytes);
                    }
                });
            }
        };
    }
}
