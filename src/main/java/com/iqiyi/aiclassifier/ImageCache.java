package com.iqiyi.aiclassifier;

import android.util.LruCache;
import android.util.Pair;

import org.opencv.core.Mat;

/**
 * Holds at most DefaultMaxCacheSize decoded images, keyed by path, together with their
 * orientation.
 */
public class ImageCache {

    protected LruCache<String, Pair<Mat, Integer>> cache;

    public static final int DefaultMaxCacheSize = 5;

    public ImageCache () {
        this.cache = new LruCache<String, Pair<Mat, Integer>>(DefaultMaxCacheSize) {
            @Override
            protected int sizeOf(String key, Pair<Mat, Integer> value) {
                // Every entry counts as 1, so the LRU limit is an entry count (5), not a memory
                // size.
                return 1;
            }

            @Override
            protected void entryRemoved(boolean isEvicted, String key, Pair<Mat, Integer> oldValue, Pair<Mat, Integer> newValue) {
                // an explicit remove (not evicted, no replacement) hands the Mat over without releasing it
                if (isEvicted || newValue != null) {
                    // Releasing a Mat that is put again as its own replacement would free a Mat
                    // still in the cache.
                    if (oldValue != null && oldValue.first != null
                            && (newValue == null || oldValue.first != newValue.first)) {
                        oldValue.first.release();
                    }
                }
            }
        };
    }

    public synchronized void add(String imgPath, Mat img, int orientation) {
        // Only a non-empty path, a non-null Mat and a positive orientation are cached. Orientation
        // 0 or below is silently dropped.
        if (imgPath != null && imgPath.length() > 0 && img != null && orientation > 0) {
            cache.put(imgPath, new Pair<>(img, orientation));
        }
    }

    /**
     * A hit is taken out of the cache without releasing it, so the caller then owns the Mat and
     * must release it.
     */
    public synchronized Pair<Mat, Integer> get(String imgPath) {
        Pair<Mat, Integer> mat = cache.get(imgPath);
        cache.remove(imgPath);
        return mat;
    }

    /**
     * Drops the entry without releasing its Mat.
     */
    public synchronized void remove(String imgPath) {
        cache.remove(imgPath);
    }

    /**
     * evictAll reports each entry as evicted, so every cached Mat is released.
     */
    public synchronized void clear() {
        cache.evictAll();
    }
}
