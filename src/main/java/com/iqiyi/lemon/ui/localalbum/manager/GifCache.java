/*
 * Keeps one process-wide map from file path to a GifDrawable held through a soft reference, so a
 * decoded GIF can be reused until the garbage collector clears it. getImage and putImage create
 * the map on first use. A cleared or recycled entry is dropped when it is read and replaced when
 * it is written. The whole map is emptied once it grows past MAX_SIZE.
 */
package com.iqiyi.lemon.ui.localalbum.manager;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.utils.StringUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import pl.droidsonroids.gif.GifDrawable;

public class GifCache {

    private final String TAG = this.getClass().getSimpleName();


    /**
     * 缓存中保存的图片最大数量
     */
    private final int MAX_SIZE = 100;
    /**
     * 是否开启缓存
     */
    private final boolean ENABLE = true;
    /**
     * Stays null until getImage or putImage first creates it. Values are soft references, so a
     * drawable can disappear under memory pressure, and every reader has to check get() for null.
     */
    private HashMap<String, SoftReference<GifDrawable>> mImageMap;


    private GifCache() {

    }

    /**
     * The instance lives in the holder class, so it is built when getInstance first loads
     * GifCacheHolder.
     */
    public static final GifCache getInstance() {
        return GifCacheHolder.INSTANCE;
    }

    /**
     * Recycles every live drawable but leaves the entries in the map. getImage then sees
     * isRecycled() and removes them, and putImage treats them as free slots.
     */
    public void recycleTest() {
        QiyiLog.d(TAG, "recycleTest()");
        if (mImageMap != null) {
            for (String key : mImageMap.keySet()) {
                GifDrawable drawable = mImageMap.get(key).get();
                if (drawable != null) {
                    if (drawable != null && !drawable.isRecycled()) {
                        drawable.recycle();
                    }
                }
            }
        }
    }

    /**
     * Returns null when caching is off, when the path fails StringUtil.isValid, or when no live,
     * unrecycled drawable is stored for it.
     */
    public GifDrawable getImage(String filePath) {
        if (!ENABLE) return null;

        if (StringUtil.isValid(filePath)) {

            if (mImageMap == null) {
                mImageMap = new HashMap<>();
            }

            if (mImageMap.containsKey(filePath)) {
                SoftReference<GifDrawable> softReference = mImageMap.get(filePath);

                // A cleared or recycled reference is removed so the map does not keep dead entries.
                if (softReference == null || softReference.get() == null || softReference.get().isRecycled()) {
                    mImageMap.remove(filePath);
                } else {
                    return softReference.get();
                }
            }


        }

        return null;
    }

    /**
     * 添加图片到缓存
     */
    public void putImage(String filePath, GifDrawable gifDrawable) {
        QiyiLog.d(TAG, "putImage:filePath = " + filePath);
        if (!ENABLE) return;

        if (!StringUtil.isValid(filePath)) return;

        if (mImageMap == null) {
            mImageMap = new HashMap<>();
        }

        // The size check runs before the insert. With 100 entries, one put makes 101, and the next
        // put empties the map and leaves only its own entry.
        recycleIfNeed();
        // An entry whose drawable is still alive and unrecycled is kept, and the new drawable is
        // ignored. A put only fills a missing, collected or recycled slot.
        if (!mImageMap.containsKey(filePath)
                || mImageMap.get(filePath) == null
                || mImageMap.get(filePath).get() == null
                || mImageMap.get(filePath).get().isRecycled()) {
            mImageMap.put(filePath, new SoftReference<GifDrawable>(gifDrawable));
        }

    }

    /**
     * Drops every reference without recycling the drawables, and keeps the map object for reuse.
     */
    public void release() {
        if (!ENABLE) return;

        if (mImageMap != null) {
            mImageMap.clear();
        }
    }

    private void recycleIfNeed() {
        if (mImageMap != null && mImageMap.size() > MAX_SIZE) {
            mImageMap.clear();
        }
    }

    private void logDebug(String msg) {
        QiyiLog.d(this.getClass().getSimpleName(), msg);
    }

    private static class GifCacheHolder {
        private static final GifCache INSTANCE = new GifCache();
    }
}
