/*
 * Exposes locale queries (app language setup, change detection, the current locale, a
 * traditional-Chinese check, country and language) as static methods that hand their arguments
 * straight to the delegate and return its result untouched. No state is kept here, and although
 * the public string constants sit beside the methods, the shown code passes none of them to the
 * delegate.
 */
package org.velreren.basecore.utils;

import android.content.Context;

import java.util.Locale;

/**
 * Deprecated facade that keeps this package's API in place; every method forwards unchanged to the
 * same-named method of com.velreren.baselib.utils.device.LocaleUtils, so any change in locale
 * behaviour belongs there.
 */
@Deprecated
public class LocaleUtils {
    private static final String TAG = "LocaleUtils";
    public static final String APP_LANGUAGE = "sp_app_language";
    public static final String APP_LANGUAGE_SIMPLIFIED_CHINESE = "zh_CN";
    public static final String APP_LANGUAGE_TRADITIONAL_CHINESE = "zh_TW";
    public static final String APP_LANGUAGE_FLOW_SYSTEM = "system";

    /**
     * init local language
     */
    public static void initAppLanguage(Context context) {
        com.velreren.baselib.utils.device.LocaleUtils.initAppLanguage(context);
    }

    public static boolean ifLocalChanged(Context c) {
        return com.velreren.baselib.utils.device.LocaleUtils.ifLocalChanged(c);
    }

    public static Locale getLanguageLocale(Context context) {
        return com.velreren.baselib.utils.device.LocaleUtils.getLanguageLocale(context);
    }

    public static Locale getLocale(Context context) {
        return com.velreren.baselib.utils.device.LocaleUtils.getLocale(context);
    }

    public static boolean isTraditional(Context context) {
        return com.velreren.baselib.utils.device.LocaleUtils.isTraditional(context);
    }

    public static String getCountry(Context context) {
        // The one-argument overload goes through the two-argument one with an empty default, so
        // both forms reach the delegate by the same call.
        return getCountry(context, "");
    }

    /**
     * got current country on language state
     */
    public static String getCountry(Context context, String defaultCountry) {
        return com.velreren.baselib.utils.device.LocaleUtils.getCountry(context, defaultCountry);
    }

    /**
     * Unlike getCountry, language has no overload without a default, so callers always supply one.
     */
    public static String getLanguage(Context context, String defaultLanguage) {
        return com.velreren.baselib.utils.device.LocaleUtils.getLanguage(context, defaultLanguage);
    }
}
