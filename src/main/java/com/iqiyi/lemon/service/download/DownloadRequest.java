/*
 * Holds the URL and destination path of one download, plus the listeners that DownloadTask.Builder
 * fills in and OkHttpDownloader reads.
 */
package com.iqiyi.lemon.service.download;

import android.support.annotation.NonNull;

import com.iqiyi.lemon.utils.MD5Util;

public class DownloadRequest {

    private String tempFileName;

    final String url;
    final String savePath;
    DownloadTask.OnDownloadListener onDownloadListener;
    DownloadTask.OnProgressListener onProgressListener;
    DownloadTask.OnResponseHeaderListener onResponseHeaderListener;

    DownloadRequest(@NonNull String url, @NonNull String savePath) {
        this.url = url;
        this.savePath = savePath;
    }

    /**
     * Computed once from url + savePath, so the same pair always names the same temp file and a
     * restarted download finds its partial data.
     */
    String getTempFileName() {
        if (tempFileName == null) {
            tempFileName = MD5Util.string2MD5(url + savePath);
        }
        return tempFileName;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }
}
