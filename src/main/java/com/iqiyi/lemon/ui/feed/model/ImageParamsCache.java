/*
 * Maps image URLs to local file paths in two tiers: an in-memory HashMap in front of a private
 * SharedPreferences file named imageCache. A lookup checks memory first, then falls back to
 * preferences and copies any hit into memory. A write goes to both tiers. One instance is created
 * lazily through the holder class, and nothing here synchronizes access to the map.
 */
package com.iqiyi.lemon.ui.feed.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.utils.StringUtil;

import java.util.HashMap;

public class ImageParamsCache {
    private final String NAME = "imageCache";
    private final HashMap<String, String> hashMap = new HashMap<>();

    private ImageParamsCache() {
    }

    public static final ImageParamsCache getInstance() {
        return ImageParamsCacheHolder.INSTANCE;
    }

    /**
     * The JVM initializes INSTANCE on the first getInstance call, and class initialization runs
     * once even when several threads arrive together.
     */
    private static class ImageParamsCacheHolder {
        private static final ImageParamsCache INSTANCE = new ImageParamsCache();
    }

    public String getLocalPath(String url) {
        if (StringUtil.isValid(url) && hashMap != null && hashMap.containsKey(url)) {
            return hashMap.get(url);
        }
        String localPath = getLocalPathFromSP(url);
        // A miss is not remembered, so repeated lookups of an unknown URL go back to
        // SharedPreferences each time and return null.
        if (StringUtil.isValid(localPath)) {
            hashMap.put(url, localPath);
            return localPath;
        }
        return null;
    }

    public void putLocalPath(String url, String localPath) {
        // The pair is dropped without notice when either the URL or the path fails
        // StringUtil.isValid.
        if (StringUtil.isValid(url)
                && StringUtil.isValid(localPath)
                && hashMap != null) {
            hashMap.put(url, localPath);
            saveLocalPathToSP(url, localPath);
        }
    }

    private String getLocalPathFromSP(String url) {
        SharedPreferences sp = LemonApplication.getInstance().getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return sp.getString(url, null);
    }

    private void saveLocalPathToSP(String url, String localPath) {
        SharedPreferences.Editor edit = LemonApplication.getInstance().getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        edit.putString(url, localPath);
        // commit writes to disk synchronously and blocks the caller until it finishes; its boolean
        // result is ignored.
        edit.commit();
    }

    public interface Callback {
        void onFinish(float progress);
    }
}
