/*
 * Process-wide soft-reference cache of GifDrawable objects keyed by file path, using the same lazy
 * map and clear-when-over-limit scheme as the bitmap cache. Lookups drop entries whose drawable
 * was collected or recycled, and puts replace such entries. Unlike recycleTest, release only
 * empties the map and does not recycle the drawables.
 */
package com.iqiyi.lemon.ui.album.manager;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.utils.StringUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 相册界面的缓存GIF图片
 */

public class GifCache {

    private HashMap<String, SoftReference<GifDrawable>> mImageMap;
    private final String TAG = getClass().getSimpleName();
    /**
     * More than 100 entries at the start of a put clears the whole map.
     */
    private final int MAX_SIZE = 100;
    private final boolean ENABLE = true;

    private GifCache() {

    }

    /**
     * Holder idiom: the single instance is created on the first call.
     */
    public static final GifCache getInstance() {
        return GifCacheHolder.INSTANCE;
    }

    private static class GifCacheHolder {
        private static final GifCache INSTANCE = new GifCache();
    }

    /**
     * 测试全部释放
     */
    public void recycleTest() {
        QiyiLog.d(TAG,"recycleTest()");
        if (mImageMap != null) {
            // Recycles live drawables but keeps their entries; getImage later treats them as
            // misses and removes them.
            for (String key: mImageMap.keySet()) {
                GifDrawable gifDrawable = mImageMap.get(key).get();
                if (gifDrawable != null && !gifDrawable.isRecycled()) {
                    gifDrawable.recycle();
                }
            }
        }
    }

    public GifDrawable getImage(String filePath) {
        if (!ENABLE) {
            return null;
        }
        // An invalid path is always a miss and never creates the map.
        if (StringUtil.isValid(filePath)) {
            if (mImageMap == null) {
                mImageMap = new HashMap<String, SoftReference<GifDrawable>>();
            }
            if (mImageMap.containsKey(filePath)) {
                SoftReference<GifDrawable> gifDrawableSoftReference = mImageMap.get(filePath);
                // A collected or recycled drawable counts as a miss.
                GifDrawable gifDrawable = gifDrawableSoftReference != null ? gifDrawableSoftReference.get() : null;
                if (gifDrawable != null && !gifDrawable.isRecycled()) {
                        return gifDrawable;
                }
                mImageMap.remove(filePath);
            }
        }
        return null;
    }

    public void putImage(String filePath, GifDrawable drawable) {
        if (!ENABLE) {
            return;
        }
        QiyiLog.d(TAG,"putImage:filePath = " + filePath);
        if (!StringUtil.isValid(filePath)) {
            return;
        }
        recycleIfNeed();
        if (mImageMap == null) {
            mImageMap = new HashMap<String, SoftReference<GifDrawable>>();
        }
        // A live, unrecycled entry is never replaced; the new drawable is then dropped.
        if (!mImageMap.containsKey(filePath) ||
                mImageMap.get(filePath) == null ||
                mImageMap.get(filePath).get() == null ||
                mImageMap.get(filePath).get().isRecycled()) {
            mImageMap.put(filePath, new SoftReference<GifDrawable>(drawable));
        }
    }

    public void release() {
        if (mImageMap != null) {
            // Drops the references only; drawables already handed out are not recycled and stay
            // usable.
            mImageMap.clear();
        }
    }

    private void recycleIfNeed() {
        if (mImageMap == null) {
            return;
        }
        // Called before each put, so the limit is checked against the size before the new entry is
        // added.
        if (mImageMap.size() > MAX_SIZE) {
            mImageMap.clear();
        }
    }
    private void logDebug(String content) {
        QiyiLog.d("BitmapCache",content);
    }
}
