/*
 * Reads and writes single String, int, long and boolean values in a private SharedPreferences file
 * picked by name. Each overload without a file name passes null to its four-argument form, and sp
 * turns a null or empty name into the default file, so both forms reach the same file. Each set
 * opens its own editor for one key and ends with apply.
 */
package org.velreren.basecore.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values in SharedPreferences files. Without a file name the default file is used. Writes are
 * applied in the background.
 */
public class SharedPreferencesFactory {

    /**
     * The file used when the name is null or ""; changing this string moves every default-file
     * value to a new, empty file.
     */
    public static final String DEFAULT_SHAREPREFERENCE_NAME = "default_sharePreference";

    /**
     * Every read and write passes through here, so StringUtils.isEmpty makes null and "" the same
     * name; MODE_PRIVATE keeps the file to this app.
     */
    private static SharedPreferences sp(Context context, String spName) {
        return context.getSharedPreferences(StringUtils.isEmpty(spName) ? DEFAULT_SHAREPREFERENCE_NAME : spName,
                Context.MODE_PRIVATE);
    }

    public static String get(Context context, String key, String defaultValue) {
        return get(context, key, defaultValue, null);
    }

    public static String get(Context context, String key, String defaultValue, String spName) {
        return sp(context, spName).getString(key, defaultValue);
    }

    public static int get(Context context, String key, int defaultValue) {
        return get(context, key, defaultValue, null);
    }

    public static int get(Context context, String key, int defaultValue, String spName) {
        return sp(context, spName).getInt(key, defaultValue);
    }

    public static long get(Context context, String key, long defaultValue) {
        return get(context, key, defaultValue, null);
    }

    public static long get(Context context, String key, long defaultValue, String spName) {
        return sp(context, spName).getLong(key, defaultValue);
    }

    public static boolean get(Context context, String key, boolean defaultValue) {
        return get(context, key, defaultValue, null);
    }

    public static boolean get(Context context, String key, boolean defaultValue, String spName) {
        return sp(context, spName).getBoolean(key, defaultValue);
    }

    public static void set(Context context, String key, String value) {
        set(context, key, value, null);
    }

    public static void set(Context context, String key, String value, String spName) {
        // apply updates the in-memory copy at once, so a get right after sees the new value, but
        // the disk write happens later and can be lost if the process dies first.
        sp(context, spName).edit().putString(key, value).apply();
    }

    public static void set(Context context, String key, int value) {
        set(context, key, value, null);
    }

    public static void set(Context context, String key, int value, String spName) {
        sp(context, spName).edit().putInt(key, value).apply();
    }

    public static void set(Context context, String key, long value) {
        set(context, key, value, null);
    }

    public static void set(Context context, String key, long value, String spName) {
        sp(context, spName).edit().putLong(key, value).apply();
    }

    public static void set(Context context, String key, boolean value) {
        set(context, key, value, null);
    }

    public static void set(Context context, String key, boolean value, String spName) {
        sp(context, spName).edit().putBoolean(key, value).apply();
    }

    /**
     * There is only this form; passing null removes the key from the default file.
     */
    public static void remove(Context context, String key, String spName) {
        sp(context, spName).edit().remove(key).apply();
    }
}
