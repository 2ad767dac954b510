/*
 * Loads a bitmap from an address on a pool of two threads and answers each request on the main
 * thread through ImageListener. getBitmapRawData checks the memory cache first, decode picks the
 * source by the Uri scheme, and answer posts either success or the error code. init sets the cache
 * and the fallback context; before init runs, nothing is cached.
 */
package org.velreren.basecore.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * Loads pictures from http(s), file and content addresses or a plain path, off the main thread,
 * and answers on the main thread. Decoded pictures stay in a memory cache.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";
    /**
     * -1 for a null or empty address; -2 for any failed load, including a response other than 200
     * and data that cannot be decoded.
     */
    public static final int ERROR_EMPTY_URL = -1;
    public static final int ERROR_LOAD = -2;

    private static ImageLoaderConfig sConfig;
    private static LruCache<String, Bitmap> sCache;
    /**
     * At most two loads run at once; the rest wait in the executor's queue.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized void init(ImageLoaderConfig config) {
        sConfig = config;
        // sizeOf counts bytes, so the limit is a byte count: the config default is 4 * 1024 * 1024
        // = 4194304. Calling init again replaces the cache and drops the pictures it held.
        sCache = new LruCache<String, Bitmap>(config.memoryCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /**
     * isImageRecycle true lets the memory cache keep the picture for later loads; false leaves it
     * to the caller alone, who may recycle it.
     */
    public static void getBitmapRawData(final Context context, final String url, final boolean isImageRecycle,
                                        final AbstractImageLoader.ImageListener listener) {
        if (url == null || url.length() == 0) {
            answer(listener, null, url, ERROR_EMPTY_URL);
            return;
        }
        // The worker uses this copy, so a picture goes into the cache that was current when the
        // request was made.
        final LruCache<String, Bitmap> cache = sCache;
        // isImageRecycle false skips the cache both for reading here and for storing below.
        Bitmap cached = cache == null || !isImageRecycle ? null : cache.get(url);
        if (cached != null) {
            answer(listener, cached, url, 0);
            return;
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // Any exception leaves bitmap null, which sends the error answer.
                    bitmap = decode(context != null ? context : sConfig.context, url);
                } catch (Exception e) {
                    DebugLog.e(TAG, "load ", url, " failed: ", e);
                }
                if (bitmap != null && isImageRecycle && cache != null) {
                    cache.put(url, bitmap);
                }
                // answer uses ERROR_LOAD only when bitmap is null.
                answer(listener, bitmap, url, ERROR_LOAD);
            }
        });
    }

    private static Bitmap decode(Context context, String url) throws Exception {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // Both timeouts are 15 seconds; a status other than 200 returns null without reading the
        // body.
        if ("http".equals(scheme) || "https".equals(scheme)) {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = conn.getInputStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } finally {
                conn.disconnect();
            }
        } else if ("content".equals(scheme) || "android.resource".equals(scheme)) {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        }
        return BitmapFactory.decodeFile("file".equals(scheme) ? uri.getPath() : url);
    }

    private static void answer(final AbstractImageLoader.ImageListener listener, final Bitmap bitmap,
                               final String url, final int errorCode) {
        // Without a listener the load still runs and may fill the cache; only the answer is
        // dropped.
        if (listener == null) {
            return;
        }
        // The answer is always posted, even for a cache hit on the main thread, so the listener
        // never runs inside getBitmapRawData.
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    listener.onSuccessResponse(bitmap, url);
                } else {
                    listener.onErrorResponse(errorCode);
                }
            }
        });
    }
}
