/*
 * Static shortcuts that store and read boolean flags in the SharedPreferences instance from
 * LemonApplication; the private constructor blocks instantiation.
 */
package com.iqiyi.lemon.utils;

import android.support.annotation.NonNull;

import com.iqiyi.lemon.app.LemonApplication;

/**
 * describe: 轻量化存储 SharedPreferences 工具性操作类
 */

public final class SharedPreferencesUtil {

    public static final String KEY_AGREE_PRIVACY = "agreePrivacy";
    public static final String KEY_MOBILE_DOWNLOAD_ENABLE = "canMobileDownload";

    private SharedPreferencesUtil(){}

    /**
     * save Boolean type value
     */
    public static void saveBoolean(@NonNull String key, boolean value){
        // apply() updates the in-memory value at once and writes to disk in the background,
        // reporting no result.
        LemonApplication.getInstance().getSharedPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * get Boolean type value
     */
    public static boolean getBoolean(@NonNull String key, boolean defaultValue){
        return LemonApplication.getInstance().getSharedPreferences().getBoolean(key, defaultValue);
    }
}
