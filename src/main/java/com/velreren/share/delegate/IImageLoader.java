package com.velreren.share.delegate;

import android.content.Context;

import com.velreren.share.net.OnImageLoaderListener;

/**
 * The app's way of loading the picture of a share.
 */
public interface IImageLoader {
    void loadImage(Context context, String imgUrl, OnImageLoaderListener listener);
}
