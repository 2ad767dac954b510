/*
 * Listener with empty bodies for every event, so subclasses can override only the events they care
 * about, such as onSuccess alone.
 */
package com.iqiyi.lemon.service.giftemplate;

import android.net.Uri;

public class SimpleGifTemplateDownloadListener implements GifTemplateDownloadListener {
    @Override
    public void onProgress(GifTemplate gifTemplate, long downloadedBytes, long totalBytes) {

    }

    @Override
    public void onError(GifTemplate gifTemplate) {

    }

    @Override
    public void onSuccess(GifTemplate gifTemplate, Uri templateUri) {

    }
}
