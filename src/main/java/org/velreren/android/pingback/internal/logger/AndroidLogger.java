/*
 * Default logger that joins the varargs into one string and writes it to android.util.Log under
 * the given tag. The debug flag is static, so every instance reports the same setting.
 */
package org.velreren.android.pingback.internal.logger;

import android.util.Log;

import org.velreren.android.pingback.logger.IPingbackLogger;

/**
 * Default log implement for Android
 */
final class AndroidLogger implements IPingbackLogger {

    /**
     * concatString reuses one builder per thread, which avoids an allocation on each log call
     * without sharing a buffer between threads.
     */
    private static ThreadLocal<StringBuilder> mStringBuilderThreadLocal = new ThreadLocal<StringBuilder>() {
        @Override
        protected StringBuilder initialValue() {
            return new StringBuilder();
        }
    };

    private static boolean sIsDebug = false;

    private static void setDebugStatic(boolean isDebug) {
        sIsDebug = isDebug;
    }

    /**
     * Zero values give an empty string, and a single value goes through String.valueOf, so a lone
     * null prints "null". With two or more values, nulls are skipped, e.g. ("count ", null, 3)
     * gives "count 3". A value whose toString throws is logged and left out.
     */
    private static String concatString(Object... values) {
        if (values.length == 0) {
            return "";
        } else if (values.length == 1) {
            return String.valueOf(values[0]);
        }

        StringBuilder buffer = mStringBuilderThreadLocal.get();
        if (buffer == null) {
            buffer = new StringBuilder();
        } else {
            // Clears text left over from this thread's previous call.
            buffer.setLength(0);
        }

        for (Object val : values) {
            if (val != null) {
                try {
                    buffer.append(String.valueOf(val));
                } catch (Exception ex) {
                    PingbackLog.e("PingbackAndroidLogger", ex);
                }
            }
        }
        return buffer.toString();
    }

    @Override
    public void setDebug(final boolean isDebug) {
        setDebugStatic(isDebug);
    }

    @Override
    public boolean isDebug() {
        return sIsDebug;
    }

    @Override
    public void v(String tag, Object... values) {
        Log.v(tag, concatString(values));
    }

    @Override
    public void d(String tag, Object... values) {
        Log.d(tag, concatString(values));
    }

    @Override
    public void i(String tag, Object... values) {
        Log.i(tag, concatString(values));
    }

    @Override
    public void w(String tag, Object... values) {
        Log.w(tag, concatString(values));
    }

    @Override
    public void w(String tag, Throwable th) {
        Log.w(tag, th);
    }

    @Override
    public void e(String tag, Throwable th) {
        Log.e(tag, "Error: ", th);
    }

    @Override
    public void e(String tag, Object... values) {
        Log.e(tag, concatString(values));
    }
}
