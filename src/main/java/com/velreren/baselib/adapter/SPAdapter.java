/*
 * Wraps SharedPreferencesFactory reads and writes of int, String and boolean values, each call
 * forwarded unchanged. Overloads that take spName name the preference file. The others leave the
 * file choice to the factory.
 */
package com.velreren.baselib.adapter;

import android.content.Context;

import org.velreren.basecore.utils.SharedPreferencesFactory;

public class SPAdapter {

    /**
     * In every setter, the parameter named defaultValue is the value written, not a fallback.
     */
    public static void set(Context context, String key, int defaultValue) {
        SharedPreferencesFactory.set(context, key, defaultValue);
    }

    /**
     * In the getters, defaultValue is passed along as the fallback.
     */
    public static int get(Context context, String key, int defaultValue) {
        return SharedPreferencesFactory.get(context, key, defaultValue);
    }

    public static void set(Context context, String key, String defaultValue) {
        SharedPreferencesFactory.set(context, key, defaultValue);
    }

    public static String get(Context context, String key, String defaultValue) {
        return SharedPreferencesFactory.get(context, key, defaultValue);
    }

    /**
     * Pair this with the boolean get that takes spName, so the read comes from the same file the
     * write went to.
     */
    public static void set(Context context, String key, boolean defaultValue, String spName) {
        SharedPreferencesFactory.set(context, key, defaultValue, spName);
    }

    public static boolean get(Context context, String key, boolean defaultValue, String spName) {
        return SharedPreferencesFactory.get(context, key, defaultValue, spName);
    }

    public static void set(Context context, String key, boolean defaultValue) {
        SharedPreferencesFactory.set(context, key, defaultValue);
    }

    public static boolean get(Context context, String key, boolean defaultValue) {
        return SharedPreferencesFactory.get(context, key, defaultValue);
    }


    /**
     * Use the same spName when reading this value back.
     */
    public static void set(Context context, String key, String defaultValue, String spName) {
        SharedPreferencesFactory.set(context, key, defaultValue, spName);
    }

    public static String get(Context context, String key, String defaultValue, String spName) {
        return SharedPreferencesFactory.get(context, key, defaultValue, spName);
    }
}
