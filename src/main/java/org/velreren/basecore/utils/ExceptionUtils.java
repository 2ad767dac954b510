/*
 * Forwards printStackTrace to com.velreren.baselib.utils.ExceptionUtils, so callers of this
 * package's name still work.
 */
package org.velreren.basecore.utils;

/**
 * The older name of com.velreren.baselib.utils.ExceptionUtils.
 */
public class ExceptionUtils {

    public static void printStackTrace(Throwable throwable) {
        com.velreren.baselib.utils.ExceptionUtils.printStackTrace(throwable);
    }
}
