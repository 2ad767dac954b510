/*
 * Sends formatted log messages to a pluggable ILog backend, which is created from the
 * CableInitializer on first use. Each tag gets a "Cable_" prefix, and each message is built with
 * String.format before it is handed to the backend. Debug messages are dropped unless
 * Cable.isDebug() is true, while warnings and errors always go through. Default passes each level
 * straight to android.util.Log.
 */
package com.iqiyi.cable.util;

import android.util.Log;

import com.iqiyi.cable.Cable;
import com.iqiyi.cable.init.CableInitializer;
import com.iqiyi.cable.init.ILog;

/**
 * 日志输出工具类
 * Wrap the Log (c.f. android.util.Log)
 */
public class LogUtils {

    /**
     * Volatile so the double-checked locking in getImpl publishes a fully built backend to every
     * thread.
     */
    private static volatile ILog sLogImpl = null;

    private static ILog getImpl() {
        if (sLogImpl == null) {
            synchronized (LogUtils.class) {
                if (sLogImpl == null) {
                    // Runs once per process, under the class lock. Later calls reuse this instance
                    // and never ask the initializer again.
                    sLogImpl = CableInitializer.getInitializer().initLog();
                }
            }
        }
        return sLogImpl;
    }

    private LogUtils() {
    }

    /**
     * Print debug message
     */
    public static void d(String tag, String format, Object... args) {
        if (Cable.isDebug()) {
            tag = prefixTag(tag);
            // Formatting happens inside the debug check, so when debug is off neither the string
            // nor the backend call costs anything.
            getImpl().d(tag, String.format(format, args));
        }
    }

    /**
     * Print warning message
     */
    public static void w(String tag, String format, Object... args) {
        tag = prefixTag(tag);
        getImpl().w(tag, String.format(format, args));
    }

    /**
     * Print error message
     */
    public static void e(String tag, String format, Object... args) {
        tag = prefixTag(tag);
        getImpl().e(tag, String.format(format, args));
    }

    private static String prefixTag(String tag) {
        // For example, "Process" becomes "Cable_Process".
        return "Cable_" + tag;
    }

    public static class Default implements ILog {
        @Override
        public void d(String tag, String msg) {
            Log.d(tag, msg);
        }

        @Override
        public void w(String tag, String msg) {
            Log.w(tag, msg);
        }

        @Override
        public void e(String tag, String msg) {
            Log.e(tag, msg);
        }
    }

}
