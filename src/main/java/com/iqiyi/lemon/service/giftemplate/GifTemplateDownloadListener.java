/*
 * Per-template download events: byte progress, failure, or success with the stored template's Uri.
 */
package com.iqiyi.lemon.service.giftemplate;

import android.net.Uri;

public interface GifTemplateDownloadListener {
    void onProgress(GifTemplate gifTemplate, long downloadedBytes, long totalBytes);
    void onError(GifTemplate gifTemplate);
    void onSuccess(GifTemplate gifTemplate, Uri templateUri);
}
