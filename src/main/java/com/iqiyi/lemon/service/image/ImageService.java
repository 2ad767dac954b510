/*
 * A singleton front end over Glide that shows remote or local images in ImageViews, decodes them
 * to Bitmaps off the UI thread, and clears Glide's caches. The public loadImage and decodeImage
 * overloads accept a Context, a Fragment or a params object. Each resolves its input to a Glide
 * RequestManager and passes it to one private worker. The worker applies placeholders, priority
 * and the CacheType memory and disk flags, then hands results to the caller's listener along with
 * the caller's opaque extra object. clearCache runs each kind of cache clear on the thread it
 * needs.
 */
package com.iqiyi.lemon.service.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.iqiyi.lemon.service.threadpool.ThreadPool;
import com.iqiyi.lemon.service.threadpool.ThreadPoolService;
import com.iqiyi.lemon.utils.StringUtil;

import java.security.InvalidParameterException;
import java.util.concurrent.Callable;

public class ImageService {
    private static final String TAG = "ImageService";
    /**
     * Bit flags that CacheType combines. MemoryDisk is 0x1 | 0x2 = 0x3, so both isMemory and
     * isDisk return true for it.
     */
    private static final int CacheTypeNone = 0x0;
    private static final int CacheTypeMemory = 0x1;
    private static final int CacheTypeDisk = 0x2;
    /**
     * Tells a request which Glide caches it may use. isMemory drives skipMemoryCache and isDisk
     * drives the disk cache strategy.
     */
    public enum CacheType {
        None(CacheTypeNone),
        Memory(CacheTypeMemory),
        Disk(CacheTypeDisk),
        MemoryDisk(CacheTypeMemory | CacheTypeDisk)
        ;

        private int type = CacheTypeNone;
        CacheType(int type) {
            this.type = type;
        }
        public boolean isMemory() {
            return (type & CacheTypeMemory) != 0;
        }
        public boolean isDisk() {
            return (type & CacheTypeDisk) != 0;
        }
    }

    /**
     * Holds either a Context or a Fragment, depending on which constructor ran. Every request
     * defaults to using both memory and disk caching.
     */
    private static class ImageParams {
        public Context context = null;
        public Fragment fragment = null;
        public CacheType cacheType = CacheType.MemoryDisk;
        public ImageParams(Context context) {
            this.context = context;
        }
        public ImageParams(Fragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * Placeholder and error resource ids default to 0 and priority to NORMAL. These fields are
     * public, so callers can change them after construction.
     */
    public static class LoadImageParams extends ImageParams {
        public int defaultId = 0;
        public int errorId = 0;
        public Priority priority = Priority.NORMAL;

        public LoadImageParams(Fragment fragment, int defaultId, int errorId) {
            super(fragment);
            this.defaultId = defaultId;
            this.errorId = errorId;
        }

        public LoadImageParams(Context context) {
            super(context);
        }

        public LoadImageParams(Fragment fragment) {
            super(fragment);
        }
    }

    public static class DecodeImageParams extends ImageParams {
        public DecodeImageParams(Fragment fragment) {
            super(fragment);
        }

        public DecodeImageParams(Context context) {
            super(context);
        }
    }

    /**
     * 加载UIThread回调
     */
    public interface OnLoadImageListener {
        boolean onSucceed(ImageView imageView, String uri, Object extra, GlideDrawable glideDrawable, boolean cached);//返回true: 拦截回调，不开放给调用者
        boolean onException(ImageView imageView, String uri, Object extra, Exception e);//返回true: 拦截回调，不开放给调用者
    }

    public interface OnDecodeImageListener {
        void onSucceed(String uri, Object extra, Bitmap bitmap);
        void onException(String uri, Object extra, Exception e);
    }

    private static ImageService instance = null;

    /**
     * Synchronized so that concurrent first calls all get the same instance.
     */
    public static synchronized ImageService getInstance() {
        if (instance == null) {
            instance = new ImageService();
        }
        return instance;
    }

    private ImageService() {
    }

    /**
     * 加载图片
     * @param imageView
     * @param uri
     * @param extra
     * @param context
     * @param defaultId 默认占位图
     * @param errorId 错误占位图
     * @param priority 加载优先级
     * @param cacheType 缓存类型
     * @param listener
     */
    public void loadImage(final ImageView imageView, final String uri, final Object extra, final Context context, int defaultId, int errorId, Priority priority, CacheType cacheType, final OnLoadImageListener listener) {
        // A null context returns without notifying the listener. This differs from the params
        // overload, which reports InvalidParameterException.
        if (context != null) {
            final RequestManager requestManager = Glide.with(context);
            loadImage(imageView, uri, extra, requestManager, defaultId, errorId, priority, cacheType, listener);
        }
    }

    public void loadImage(final ImageView imageView, final String uri, final Object extra, final Fragment fragment, int defaultId, int errorId, Priority priority, CacheType cacheType, final OnLoadImageListener listener) {
        if (fragment != null) {
            final RequestManager requestManager = Glide.with(fragment);
            loadImage(imageView, uri, extra, requestManager, defaultId, errorId, priority, cacheType, listener);
        }
    }

    /**
     * A null params, or params with neither a context nor a fragment, is reported once through
     * listener.onException and nothing is loaded.
     */
    public void loadImage(final ImageView imageView, final String uri, final Object extra, LoadImageParams params, final OnLoadImageListener listener) {
        if (params == null) {
            if (listener != null) {
                listener.onException(imageView, uri, extra, new InvalidParameterException());
            }
            return;
        }

        // If both were set, the context would win. The constructors set only one of them.
        if (params.context != null) {
            loadImage(imageView, uri, extra, params.context, params.defaultId, params.errorId, params.priority, params.cacheType, listener);
        } else if (params.fragment != null) {
            loadImage(imageView, uri, extra, params.fragment, params.defaultId, params.errorId, params.priority, params.cacheType, listener);
        } else {
            if (listener != null) {
                listener.onException(imageView, uri, extra, new InvalidParameterException());
            }
        }
    }

    /**
     * A null imageView or requestManager makes this a silent no-op. The listener's boolean result
     * is passed straight back to Glide: returning true stops Glide from putting the drawable or
     * error image into the view itself. With no listener, false is returned, so Glide updates the
     * view normally.
     */
    private void loadImage(final ImageView imageView, final String uri, final Object extra, RequestManager requestManager, int defaultId, int errorId, Priority priority, CacheType cacheType, final OnLoadImageListener listener) {
        if (imageView == null || requestManager == null) {
            return;
        }

        // skipMemoryCache takes the inverse of isMemory. For example, CacheType.Disk skips the
        // memory cache but still caches on disk. dontAnimate stops Glide from cross-fading the new
        // image in.
        requestManager
                .load(uri)
                .placeholder(defaultId)
                .error(errorId)
                .priority(priority)
                .skipMemoryCache(!cacheType.isMemory())
                .diskCacheStrategy(getDiskCacheStrategy(uri, cacheType))
                .dontAnimate()
                .listener(new RequestListener<String, GlideDrawable>(){
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (listener != null) {
                            return listener.onSucceed(imageView, uri, extra, resource, isFromMemoryCache);
                        } else {
                            return false;
                        }
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        if (listener != null) {
                            return listener.onException(imageView, uri, extra, e);
                        } else {
                            return false;
                        }
                    }
                })
                .into(imageView);
    }

    /**
     * A URL whose StringUtil.getSuffix result equals "gif", in any case, is never disk-cached,
     * whatever the CacheType. For example, "a.GIF" with MemoryDisk gives NONE. Any other suffix
     * gets ALL when the disk bit is set and NONE otherwise.
     */
    private DiskCacheStrategy getDiskCacheStrategy(String url, CacheType cacheType) {
        if ("gif".equalsIgnoreCase(StringUtil.getSuffix(url))) {
            return DiskCacheStrategy.NONE;
        } else {
            return (cacheType.isDisk() ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE);
        }
    }

    /**
     * Unlike loadImage, this overload and the Fragment one pass the argument to Glide.with without
     * a null check.
     */
    public void decodeImage(final String uri, final Object extra, final Context context, final CacheType cacheType, final OnDecodeImageListener listener) {
        final RequestManager requestManager = Glide.with(context);
        decodeImage(uri, extra, requestManager, cacheType, listener);
    }

    public void decodeImage(final String uri, final Object extra, final Fragment fragment, final CacheType cacheType, final OnDecodeImageListener listener) {
        final RequestManager requestManager = Glide.with(fragment);
        decodeImage(uri, extra, requestManager, cacheType, listener);
    }

    public void decodeImage(final String uri, final Object extra, DecodeImageParams params, final OnDecodeImageListener listener) {
        if (params == null) {
            if (listener != null) {
                listener.onException(uri, extra, new InvalidParameterException());
            }
            return;
        }

        if (params.context != null) {
            decodeImage(uri, extra, params.context, params.cacheType, listener);
        } else if (params.fragment != null) {
            decodeImage(uri, extra, params.fragment, params.cacheType, listener);
        } else {
            if (listener != null) {
                listener.onException(uri, extra, new InvalidParameterException());
            }
        }
    }

    /**
     * Queued on the Data thread pool because get() blocks until Glide finishes loading and
     * decoding. centerCrop applies to a bitmap requested at source size.
     */
    private void decodeImage(final String uri, final Object extra, final RequestManager requestManager, final CacheType cacheType, final OnDecodeImageListener listener) {
        ThreadPool pool = ThreadPoolService.getInstance().getThreadPool(ThreadPoolService.ThreadPoolType.Data);
        // The task returns a second Callable instead of calling the listener directly. Success and
        // failure both become such a Callable that the ThreadPool runs afterwards.
        pool.addTask(new ThreadPool.ThreadPoolTask("ImageService.decodeImage", new Callable<Callable<?>>() {
            @Override
            public Callable<?> call() throws Exception {
                try {
                    // Target.SIZE_ORIGINAL requests the bitmap at its source size.
                    final Bitmap bitmap = requestManager
                            .load(uri)
                            .asBitmap()
                            .skipMemoryCache(!cacheType.isMemory())
                            .diskCacheStrategy(getDiskCacheStrategy(uri, cacheType))
                            .centerCrop()
                            .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get();
                    // The bitmap is captured as final so the follow-up Callable can pass it to
                    // onSucceed.
                    return new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            if (listener != null) {
                                listener.onSucceed(uri, extra, bitmap);
                            }
                            return null;
                        }
                    };
                } catch (final Exception e) {
                    // Any exception from the load or from get() is caught and reported here, so
                    // the pool task itself never throws.
                    return new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            if (listener != null) {
                                listener.onException(uri, extra, e);
                            }
                            return null;
                        }
                    };
                }
            }
        }, 0));
    }

    /**
     * Glide's clearMemory has to run on the main thread and clearDiskCache must not. So memory is
     * cleared inline or posted to the main looper, and the disk clear runs on a new thread when
     * called from the main thread or inline otherwise.
     */
    public void clearCache(final CacheType cacheType, final Context context) {
        try {
            if (cacheType.isMemory()) {
                Runnable m = new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(context).clearMemory();
                    }
                };
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    m.run();
                } else {
                    new Handler(Looper.getMainLooper()).post(m);
                }
            }
            // Built whatever the CacheType, but it does nothing unless the disk bit is set.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (cacheType.isDisk()) {
                        Glide.get(context).clearDiskCache();
                    }
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(r).start();
            } else {
                r.run();
            }
        } catch (Exception e) {
            // Failures, including a null cacheType, are only printed and never reach the caller.
            e.printStackTrace();
        }
    }
}
