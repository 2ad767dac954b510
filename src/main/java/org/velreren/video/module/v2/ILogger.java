/*
 * Logging contract with five levels, v to e, each taking a message and varargs, plus a debug
 * check.
 */
package org.velreren.video.module.v2;

/**
 * The log of the module framework.
 */
public interface ILogger {
    void v(String msg, Object... args);

    void d(String msg, Object... args);

    void i(String msg, Object... args);

    void w(String msg, Object... args);

    void e(String msg, Object... args);

    boolean isDebug();
}
