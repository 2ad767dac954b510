package org.velreren.android.corejar.debug;

import android.util.Log;

/**
 * Log of the base libraries. The message parts are joined; a Throwable part is written with its
 * stack trace. Verbose, debug, info and the plain log are written only while debugging is on;
 * warnings and errors always.
 */
public class DebugLog {

    private static volatile boolean sIsDebug = false;

    public static boolean isDebug() {
        return sIsDebug;
    }

    public static void v(String tag, Object... msg) {
        if (sIsDebug) {
            Log.v(tag, join(msg));
        }
    }

    public static void d(String tag, Object... msg) {
        if (sIsDebug) {
            Log.d(tag, join(msg));
        }
    }

    public static void i(String tag, Object... msg) {
        if (sIsDebug) {
            Log.i(tag, join(msg));
        }
    }

    public static void log(String tag, Object... msg) {
        if (sIsDebug) {
            Log.i(tag, join(msg));
        }
    }

    public static void w(String tag, Object... msg) {
        Log.w(tag, join(msg));
    }

    public static void e(String tag, Object... msg) {
        Log.e(tag, join(msg));
    }

    private static String join(Object... msg) {
        if (msg == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Object part : msg) {
            if (part instanceof Throwable) {
                sb.append(Log.getStackTraceString((Throwable) part));
            } else {
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
