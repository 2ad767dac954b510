package com.velreren.share.net;

import android.content.Context;

import com.velreren.share.delegate.IImageLoader;
import com.velreren.share.delegate.ShareDelegate;

/**
 * Loads a share picture through the app's image loader; without one the load fails.
 */
public class ImageLoaderUtils {

    public static void getBitmap(Context context, String url, OnImageLoaderListener listener) {
        IImageLoader loader = ShareDelegate.getInstance().getImageLoader();
        if (loader == null) {
            listener.onLoadFailed(url);
        } else {
            loader.loadImage(context, url, listener);
        }
    }
}
