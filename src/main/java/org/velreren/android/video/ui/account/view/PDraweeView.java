/*
 * Loads http and https URIs through the Passport image loader and passes every other URI to
 * ImageView. mLoadingUri records the latest network request, so an older answer never overwrites a
 * newer one.
 */
package org.velreren.android.video.ui.account.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.iqiyi.passportsdk.Passport;

import org.velreren.basecore.imageloader.AbstractImageLoader;

/**
 * ImageView that also shows http(s) images (avatars, logos) through the image loader.
 */
public class PDraweeView extends ImageView {

    /**
     * Set to null whenever the last request was not a network one.
     */
    private Uri mLoadingUri;

    public PDraweeView(Context context) {
        super(context);
    }

    public PDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null string becomes a null Uri and goes down the non-network path.
     */
    public void setImageURI(String url) {
        setImageURI(url == null ? null : Uri.parse(url));
    }

    @Override
    public void setImageURI(Uri uri) {
        String scheme = uri == null ? null : uri.getScheme();
        // A null URI or a non-network scheme such as content or file goes here.
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            // Clearing this stops a network load that is still pending from replacing the image
            // set just below.
            mLoadingUri = null;
            super.setImageURI(uri);
            return;
        }
        final Uri loading = uri;
        mLoadingUri = uri;
        Passport.basecore().getBitmapRawData(getContext(), uri.toString(), false, new AbstractImageLoader.ImageListener() {
            @Override
            public void onSuccessResponse(Bitmap bitmap, String url) {
                // A later setImageURI wins over an answer that comes in late.
                if (loading.equals(mLoadingUri)) {
                    setImageBitmap(bitmap);
                }
            }

            // Errors are ignored, so the view keeps whatever image it already showed.
            @Override
            public void onErrorResponse(int errorCode) {
            }
        });
    }
}
