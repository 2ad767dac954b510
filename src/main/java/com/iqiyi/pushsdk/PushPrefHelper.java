/*
 * Static accessors for one private SharedPreferences file. Every call opens it again through the
 * given Context, so any Context of the app reaches the same data. Writes use apply(), which
 * updates memory at once and disk in the background. A read right after a put therefore sees the
 * new value.
 */
package com.iqiyi.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push SDK's own preferences file: switches, device id, app id and the channel tokens.
 */
public class PushPrefHelper {

    /**
     * Changing this name makes every value stored earlier unreachable, since reads would open a
     * new, empty file.
     */
    private static final String PREFS_NAME = "qiyi_push_sdk";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getSharedPreferences(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSharedPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * There is no getInt here; the pingback code reads key_app_id through
     * getSharedPreferences(...).getInt directly.
     */
    public static void putInt(Context context, String key, int value) {
        getSharedPreferences(context).edit().putInt(key, value).apply();
    }
}
