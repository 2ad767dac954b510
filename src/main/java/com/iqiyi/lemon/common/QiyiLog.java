package com.iqiyi.lemon.common;

import android.util.Log;

/**
 * The app's logger. The message may be any object: a Throwable is logged with its stack trace,
 * anything else through String.valueOf.
 */
public class QiyiLog {

    public static void d(String tag, Object msg) {
        Log.d(tag, toText(msg));
    }

    public static void i(String tag, Object msg) {
        Log.i(tag, toText(msg));
    }

    public static void w(String tag, Object msg) {
        Log.w(tag, toText(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void e(String tag, Object msg) {
        Log.e(tag, toText(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    private static String toText(Object msg) {
        if (msg instanceof Throwable) {
            return Log.getStackTraceString((Throwable) msg);
        }
        return String.valueOf(msg);
    }
}
