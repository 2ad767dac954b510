/*
 * Picture load outcome, keyed by the requested url; a failure has no bitmap.
 */
package com.velreren.share.net;

import android.graphics.Bitmap;

public interface OnImageLoaderListener {
    void onLoadSuccess(String url, Bitmap bitmap);

    void onLoadFailed(String url);
}
