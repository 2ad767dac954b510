/*
 * Listener that keeps the most recent response headers so a caller can read them later.
 */
package com.iqiyi.lemon.service.download;

import android.support.annotation.Nullable;

import okhttp3.Headers;

public class SimpleResponseHeaderListener implements DownloadTask.OnResponseHeaderListener {

    private Headers headers;

    @Override
    public void onResponse(Headers headers) {
        this.headers = headers;
    }

    /**
     * Null until a response has been delivered.
     */
    @Nullable
    public Headers getHeaders() {
        return headers;
    }
}
