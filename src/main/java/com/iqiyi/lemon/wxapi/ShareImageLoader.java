/*
 * Adapter that lets the share library load images through the app's ImageService. loadImage starts
 * a decode and reports back to the library's listener: a non-null bitmap goes to onLoadSuccess,
 * while a null bitmap or a decode exception goes to onLoadFailed with "failed". Each callback logs
 * the URL, the source and the outcome under the TagPlus tag.
 */
package com.iqiyi.lemon.wxapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.image.ImageService;
import com.velreren.share.delegate.IImageLoader;
import com.velreren.share.net.OnImageLoaderListener;

public class ShareImageLoader implements IImageLoader {
    private static final String Tag = "com.iqiyi.lemon.wxapi.ShareImageLoader";
    private static final String TagPlus = Tag + "AAA";

    @Override
    public void loadImage(Context context, String imgUrl, final OnImageLoaderListener listener) {
        QiyiLog.d(TagPlus, ", loadImage beg ====================================== ");
        QiyiLog.d(TagPlus, ", imgUrl = " + imgUrl);
        // With no listener there is nowhere to deliver a result, so no decode is started at all.
        if (listener == null) {
            QiyiLog.d(TagPlus, ", listener is null");
            return;
        }
        // The application's context: the share's activity may finish before the picture loads.
        ImageService.DecodeImageParams params =
                new ImageService.DecodeImageParams(context.getApplicationContext());
        // The listener is final so the anonymous callback can use it, and each callback path
        // reports to it exactly once.
        ImageService.getInstance()
                .decodeImage(imgUrl, "userDataDebug", params,
                        new ImageService.OnDecodeImageListener() {
                            @Override
                            public void onSucceed(String imageUrl, Object source, Bitmap bitmap) {
                                QiyiLog.d(TagPlus, "loadImage : decodeImage.onSucceed : "
                                        + imageUrl + ", " + source + ", " + bitmap);
                                // A success call that carries a null bitmap is turned into a
                                // failure, so the share library is never handed a null image.
                                if (checkBitmapValid(bitmap)) {
                                    listener.onLoadSuccess(imageUrl, bitmap);
                                } else {
                                    listener.onLoadFailed("failed");
                                }
                            }

                            @Override
                            public void onException(String imageUrl, Object source, Exception e) {
                                QiyiLog.d(TagPlus, "loadImage : decodeImage.onException : "
                                        + imageUrl + ", " + source + ", " + e);
                                listener.onLoadFailed("failed");
                            }

                            // Checks only for null; width and height are logged, not validated, so
                            // a bitmap of any size passes.
                            private boolean checkBitmapValid(Bitmap bitmap) {
                                if (bitmap == null) {
                                    QiyiLog.d(TagPlus, ", bitmap is null");
                                    return false;
                                } else {
                                    QiyiLog.d(TagPlus, ", bitmap is valid: width = " + bitmap.getWidth()
                                            + ",  height = " + bitmap.getHeight());
                                    return true;
                                }
                            }
                        });
    }

    private boolean checkBitmap(Bitmap bitmap) {
        boolean isNull = (bitmap == null) ? true : false;
        if (isNull) {
            QiyiLog.d(TagPlus, ", bitmap is null");
        } else {
            QiyiLog.d(TagPlus, ", bitmap is not null: width = " + bitmap.getWidth()
                    + ",  height = " + bitmap.getHeight());
        }
        return isNull;
    }
}
