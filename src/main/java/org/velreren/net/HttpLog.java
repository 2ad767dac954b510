/*
 * Holds one process-wide debug switch; d formats its message and writes it to Logcat only while
 * the switch is on, so nothing is formatted when it is off.
 */
package org.velreren.net;

import android.util.Log;

/**
 * 网络库的日志开关
 */
public class HttpLog {

    private static final String TAG = "HttpLog";
    private static volatile boolean debug;

    private HttpLog() {
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }

    static void d(String format, Object... args) {
        if (debug) {
            Log.d(TAG, String.format(format, args));
        }
    }
}
