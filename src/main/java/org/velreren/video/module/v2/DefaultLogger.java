/*
 * Implements ILogger by passing each log level's message and arguments unchanged to the matching
 * DebugLog method, and by taking the debug flag from DebugLog.isDebug, so this logger adds no
 * filtering of its own.
 */
package org.velreren.video.module.v2;

import org.velreren.android.corejar.debug.DebugLog;

public class DefaultLogger implements ILogger {
    @Override
    public void i(String msg, Object... args) {
        DebugLog.i(msg, args);
    }

    @Override
    public void v(String msg, Object... args) {
        DebugLog.v(msg, args);
    }

    @Override
    public void d(String msg, Object... args) {
        DebugLog.d(msg, args);
    }

    @Override
    public void w(String msg, Object... args) {
        DebugLog.w(msg, args);
    }

    @Override
    public void e(String msg, Object... args) {
        DebugLog.e(msg, args);
    }

    @Override
    public boolean isDebug() {
        return DebugLog.isDebug();
    }
}
