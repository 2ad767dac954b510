/*
 * Process-wide cache of decoded bitmaps, keyed by file path or by path plus decode range and
 * scale. It holds them through soft references, so the garbage collector can reclaim them under
 * memory pressure. The map is created lazily by the first get or put with a valid path. An entry
 * stays until its bitmap is collected or recycled and a get removes it, or until a put finds more
 * than MAX_SIZE entries and drops them all. release recycles every live bitmap and empties the
 * map, so bitmaps obtained earlier must not be drawn afterwards.
 */
package com.iqiyi.lemon.ui.album.manager;

import android.graphics.Bitmap;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.utils.JsonUtil;
import com.iqiyi.lemon.utils.StringUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 相册界面的缓存图片
 */

public class BitmapCache {

    private HashMap<String, SoftReference<Bitmap>> mImageMap;
    private final String TAG = getClass().getSimpleName();
    /**
     * Checked at the start of each put: 101 or more entries clear the whole map rather than
     * evicting single entries.
     */
    private final int MAX_SIZE = 100;
    /**
     * A constant switch; while true, gets and puts work normally, and if false, every get returns
     * null and every put does nothing.
     */
    private final boolean ENABLE = true;

    private BitmapCache() {

    }


    /**
     * Holder idiom: the instance is created on the first call, and class initialization guarantees
     * it is created once.
     */
    public static final BitmapCache getInstance() {
        return BitmapCacheHolder.INSTANCE;
    }

    private static class BitmapCacheHolder {
        private static final BitmapCache INSTANCE = new BitmapCache();
    }

    /**
     * 测试全部释放
     */
    public void recycleTest() {
        QiyiLog.d(TAG,"recycleTest()");
        if (mImageMap != null) {
            for (String key: mImageMap.keySet()) {
                // Recycles live bitmaps but leaves their entries in the map; later gets see them
                // as recycled and remove them.
                Bitmap bitmap = mImageMap.get(key).get();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    public Bitmap getImage(String filePath) {
        if (!ENABLE) {
            return null;
        }
        if (StringUtil.isValid(filePath)) {
            if (mImageMap == null) {
                mImageMap = new HashMap<String, SoftReference<Bitmap>>();
            }
            // A key whose bitmap was collected or recycled is removed, so a later put can store a
            // fresh one.
            if (mImageMap.containsKey(filePath)) {
                SoftReference<Bitmap> bitmapSoftReference = mImageMap.get(filePath);
                if (bitmapSoftReference != null && bitmapSoftReference.get() != null) {
                    if (!bitmapSoftReference.get().isRecycled()) {
                        return bitmapSoftReference.get();
                    }
                }
                mImageMap.remove(filePath);
            }
        }
        return null;
    }

    public Bitmap getImage(String filePath, int[] range, float scale) {
        if (!ENABLE) {
            return null;
        }
        if (StringUtil.isValid(filePath)) {
            if (mImageMap == null) {
                mImageMap = new HashMap<String, SoftReference<Bitmap>>();
            }
            // Variants of one file decoded with different range or scale are stored under separate
            // keys.
            String key = getKey(filePath, range, scale);
            logDebug("getImage:key = " + key);
            if (mImageMap.containsKey(key)) {
                SoftReference<Bitmap> bitmapSoftReference = mImageMap.get(key);
                if (bitmapSoftReference != null && bitmapSoftReference.get() != null) {
                    if (!bitmapSoftReference.get().isRecycled()) {
                        return bitmapSoftReference.get();
                    }
                }
                mImageMap.remove(key);
            }
        }
        return null;
    }

    public void putImage(String filePath, Bitmap bitmap) {
        if (!ENABLE) {
            return;
        }
        QiyiLog.d(TAG,"putImage:filePath = " + filePath);
        if (!StringUtil.isValid(filePath)) {
            return;
        }
        recycleIfNeed();
        if (mImageMap == null) {
            mImageMap = new HashMap<String, SoftReference<Bitmap>>();
        }
        // Stores only when the key is absent or its bitmap was collected; a reachable bitmap, even
        // a recycled one, stays and the new one is not cached.
        if (!mImageMap.containsKey(filePath) ||
                mImageMap.get(filePath) == null ||
                mImageMap.get(filePath).get() == null) {
            mImageMap.put(filePath, new SoftReference<Bitmap>(bitmap));
        }
    }

    public void putImage(String filePath, int[] range, float scale, Bitmap bitmap) {
        if (!ENABLE) {
            return;
        }
        QiyiLog.d(TAG,"putImage:filePath = " + filePath);
        if (!StringUtil.isValid(filePath)) {
            return;
        }
        recycleIfNeed();
        if (mImageMap == null) {
            mImageMap = new HashMap<String, SoftReference<Bitmap>>();
        }
        String key = getKey(filePath, range, scale);
        logDebug("putImage:key = " + key);
        if (!mImageMap.containsKey(key) ||
                mImageMap.get(key) == null ||
                mImageMap.get(key).get() == null) {
            mImageMap.put(key, new SoftReference<Bitmap>(bitmap));
        }
    }

    public String getKey(String filePath, int[] range, float scale) {

        // Example: path /a.jpg with scale 0.5 gives "/a.jpg&range=", then the JSON text of the
        // range array, then "&scale=0.5".
        return filePath + "&range=" + JsonUtil.toJsonStringForDebug(range) + "&scale=" + scale;
    }

    public void release() {
        if (mImageMap != null) {
            for (String key: mImageMap.keySet()) {
                SoftReference<Bitmap> bitmapSoftReference = mImageMap.get(key);
                if (bitmapSoftReference != null) {
                    Bitmap bitmap = bitmapSoftReference.get();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
            // Clearing after recycling keeps recycled bitmaps from being handed out again.
            mImageMap.clear();
        }
    }

    private void recycleIfNeed() {
        if (mImageMap == null) {
            return;
        }
        // The size is checked before the new entry is added.
        if (mImageMap.size() > MAX_SIZE) {
            mImageMap.clear();
        }
    }
    private void logDebug(String content) {
        QiyiLog.d("BitmapCache",content);
    }
}
