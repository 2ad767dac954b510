/*
 * Logging contract: a debug flag plus verbose-to-error methods taking a tag and values, with
 * throwable variants for warnings and errors.
 */
package org.velreren.android.pingback.logger;

/**
 * The log of the pingback library.
 */
public interface IPingbackLogger {
    void setDebug(boolean isDebug);

    boolean isDebug();

    void v(String tag, Object... values);

    void d(String tag, Object... values);

    void i(String tag, Object... values);

    void w(String tag, Object... values);

    void w(String tag, Throwable th);

    void e(String tag, Object... values);

    void e(String tag, Throwable th);
}
