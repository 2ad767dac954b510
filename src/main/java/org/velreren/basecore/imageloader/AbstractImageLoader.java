/*
 * The callback pair ImageLoader answers through: a decoded bitmap with its address, or an error
 * code.
 */
package org.velreren.basecore.imageloader;

import android.graphics.Bitmap;

/**
 * What an image load answers.
 */
public abstract class AbstractImageLoader {

    public interface ImageListener {
        void onSuccessResponse(Bitmap bitmap, String url);

        void onErrorResponse(int errorCode);
    }
}
