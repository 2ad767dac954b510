/*
 * Routes baselib logging through the core DebugLog class, so baselib code depends only on this
 * adapter. Each method passes its arguments unchanged to the DebugLog method with the same name
 * and parameters. The levels are log, i, e, d, w and v, plus an isDebug query. No filtering or
 * formatting happens here.
 */
package com.velreren.baselib.adapter;

import org.velreren.android.corejar.debug.DebugLog;

public class DebugLogAdapter {

    public static boolean isDebug() {
        return DebugLog.isDebug();
    }

    /**
     * A call with one non-String object binds to log(String, Object) below, because Java prefers a
     * fixed-arity overload over varargs.
     */
    public static void log(String tag, Object... msg) {
        DebugLog.log(tag, msg);
    }

    public static void log(String tag, Object msg) {
        DebugLog.log(tag, msg);
    }

    public static void log(String tag, String msg, Throwable tr) {
        DebugLog.log(tag, msg, tr);
    }

    public static void i(String tag, Object... msg) {
        DebugLog.i(tag, msg);
    }

    public static void i(String tag, String msg) {
        DebugLog.i(tag, msg);
    }

    /**
     * The times argument is passed through untouched; its meaning is decided inside DebugLog.
     */
    public static void i(String tag, String msg, int times) {
        DebugLog.i(tag, msg, times);
    }

    public static void i(String tag, Throwable throwable) {
        DebugLog.i(tag, throwable);
    }

    /**
     * Takes objects of any type despite the parameter name. A call whose only message is a String
     * binds to e(String, String) instead.
     */
    public static void e(String tag, Object... throwable) {
        DebugLog.e(tag, throwable);
    }

    public static void e(String tag, String msg) {
        DebugLog.e(tag, msg);
    }

    public static void e(String tag, String msg, int times) {
        DebugLog.e(tag, msg, times);
    }

    public static void e(String tag, Throwable throwable) {
        DebugLog.e(tag, throwable);
    }

    public static void d(String tag, Object... msg) {
        DebugLog.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        DebugLog.d(tag, msg);
    }

    public static void d(String tag, Throwable throwable) {
        DebugLog.d(tag, throwable);
    }

    public static void w(String tag, Object... msg) {
        DebugLog.w(tag, msg);
    }

    public static void w(String tag, String msg) {
        DebugLog.w(tag, msg);
    }

    public static void w(String tag, Throwable throwable) {
        DebugLog.w(tag, throwable);
    }

    public static void v(String tag, Object... msg) {
        DebugLog.v(tag, msg);
    }

    public static void v(String tag, String msg) {
        DebugLog.v(tag, msg);
    }

    public static void v(String tag, Throwable throwable) {
        DebugLog.v(tag, throwable);
    }


}
