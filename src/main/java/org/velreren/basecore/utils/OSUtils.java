/*
 * Answers which vendor Android ROM the device runs (MIUI, EMUI or Flyme) and which version it has.
 * The answers are stateless static queries, so they can be called in any order.
 */
package org.velreren.basecore.utils;

/**
 * Every method forwards to the same-named method of com.velreren.baselib.utils.device.OSUtils, so
 * behaviour changes belong there, not here.
 */
@Deprecated
public class OSUtils {

    /**
     * Build display-id system property key; its only reader here is getFlymeOSFlag, via
     * getSystemProperty.
     */
    private static final String KEY_DISPLAY = "ro.build.display.id";

    public static boolean isMIUI() {
        return com.velreren.baselib.utils.device.OSUtils.isMIUI();
    }

    public static boolean isMIUI6More() {
        return com.velreren.baselib.utils.device.OSUtils.isMIUI6More();
    }

    public static String getMIUIVersion() {
        return com.velreren.baselib.utils.device.OSUtils.getMIUIVersion();
    }

    public static boolean isEMUI() {
        return com.velreren.baselib.utils.device.OSUtils.isEMUI();
    }

    public static String getEMUIVersion() {
        return com.velreren.baselib.utils.device.OSUtils.getEMUIVersion();
    }

    public static boolean isEMUI3_1() {
        return com.velreren.baselib.utils.device.OSUtils.isEMUI3_1();
    }
    public static boolean isFlymeOS() {
        return com.velreren.baselib.utils.device.OSUtils.isFlymeOS();
    }
    public static boolean isFlymeOS4More() {
        return com.velreren.baselib.utils.device.OSUtils.isFlymeOS4More();
    }
    public static String getFlymeOSVersion() {
        return com.velreren.baselib.utils.device.OSUtils.getFlymeOSVersion();
    }
    /**
     * Reads the display id through the local getSystemProperty, with an empty string as the
     * fallback value.
     */
    private static String getFlymeOSFlag() {
        return getSystemProperty(KEY_DISPLAY, "");
    }

    /**
     * The single path by which this class reads system properties; the key and the fallback are
     * passed on unchanged.
     */
    private static String getSystemProperty(String key, String defaultValue) {
       return com.velreren.baselib.utils.device.OSUtils.getSystemProperty(key, defaultValue);
    }
}
