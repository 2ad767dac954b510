/*
 * Static logging facade used across the pingback code. Each call forwards to the current
 * IPingbackLogger, which is an AndroidLogger until setLogger replaces it. Setting null turns all
 * logging off and makes isDebug return false.
 */
package org.velreren.android.pingback.internal.logger;

import org.velreren.android.pingback.logger.IPingbackLogger;

public class PingbackLog {

    public static final boolean ENABLE_DETAIL_LOG = true;

    private PingbackLog() {
    }

    private static IPingbackLogger sLogger = new AndroidLogger();

    public static void setLogger(final IPingbackLogger logger) {
        sLogger = logger;
    }

    /**
     * Debug-only work elsewhere, such as the detailed send logs and the database rejection throw,
     * checks this, so it follows whichever logger is installed.
     */
    public static boolean isDebug() {
        return sLogger != null && sLogger.isDebug();
    }

    public static void v(String tag, Object... values) {
        if (sLogger != null) {
            sLogger.v(tag, values);
        }
    }

    public static void d(String tag, Object... values) {
        if (sLogger != null) {
            sLogger.d(tag, values);
        }
    }

    public static void i(String tag, Object... values) {
        if (sLogger != null) {
            sLogger.i(tag, values);
        }
    }

    public static void w(String tag, Object... values) {
        if (sLogger != null) {
            sLogger.w(tag, values);
        }
    }

    public static void w(String tag, Throwable th) {
        if (sLogger != null) {
            sLogger.w(tag, th);
        }
    }

    public static void e(String tag, Object... values) {
        if (sLogger != null) {
            sLogger.e(tag, values);
        }
    }

    public static void e(String tag, Throwable th) {
        if (sLogger != null) {
            sLogger.e(tag, th);
        }
    }

}
