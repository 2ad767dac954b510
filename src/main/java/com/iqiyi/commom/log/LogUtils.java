package com.iqiyi.commom.log;

import android.util.Log;

/**
 * Log of the push channels. logd and logDebug write only in debug mode; logAlways and loge always
 * write, and logAlways also goes to the LogRecoder file. A message with extra arguments is a
 * format when it holds a '%', else the arguments are appended to it.
 */
public class LogUtils {

    private static final String TAG = "KPush";
    private static boolean sDebug = false;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void logd(String msg) {
        logd(TAG, msg);
    }

    public static void logd(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logd(String tag, String msg, Object... args) {
        if (sDebug) {
            Log.d(tag, join(msg, args));
        }
    }

    public static void logDebug(String tag, String msg) {
        logd(tag, msg);
    }

    public static void logAlways(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        LogRecoder recoder = LogRecoder.getInstanse(null);
        if (recoder != null) {
            recoder.record(tag + " " + msg);
        }
    }

    public static void loge(String msg) {
        loge(TAG, msg);
    }

    public static void loge(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    private static String join(String msg, Object... args) {
        if (msg != null && msg.contains("%")) {
            try {
                return String.format(msg, args);
            } catch (Exception e) {
                // not a format after all: append the arguments
            }
        }
        StringBuilder sb = new StringBuilder(String.valueOf(msg));
        for (Object arg : args) {
            sb.append(arg);
        }
        return sb.toString();
    }
}
