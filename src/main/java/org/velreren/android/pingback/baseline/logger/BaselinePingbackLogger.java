/*
 * Routes the pingback library's log calls to DebugLog with a debug switch of its own on top of
 * DebugLog's. Verbose, debug and info lines appear only when both switches are on, while warnings
 * and errors pass straight through.
 */
package org.velreren.android.pingback.baseline.logger;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.pingback.logger.IPingbackLogger;

/**
 * Writes the pingback log through the base library's DebugLog; the verbose, debug and info lines
 * only in debug mode.
 */
public class BaselinePingbackLogger implements IPingbackLogger {

    /**
     * Volatile, so a setDebug on one thread is seen by log calls on others.
     */
    private volatile boolean mDebug;

    @Override
    public void setDebug(boolean isDebug) {
        mDebug = isDebug;
    }

    @Override
    public boolean isDebug() {
        return mDebug;
    }

    @Override
    public void v(String tag, Object... values) {
        if (mDebug) {
            DebugLog.v(tag, values);
        }
    }

    @Override
    public void d(String tag, Object... values) {
        if (mDebug) {
            DebugLog.d(tag, values);
        }
    }

    @Override
    public void i(String tag, Object... values) {
        if (mDebug) {
            DebugLog.i(tag, values);
        }
    }

    @Override
    public void w(String tag, Object... values) {
        DebugLog.w(tag, values);
    }

    @Override
    public void w(String tag, Throwable th) {
        // The Throwable goes into DebugLog's varargs, where join writes its full stack trace
        // rather than its toString.
        DebugLog.w(tag, th);
    }

    @Override
    public void e(String tag, Object... values) {
        DebugLog.e(tag, values);
    }

    @Override
    public void e(String tag, Throwable th) {
        DebugLog.e(tag, th);
    }
}
