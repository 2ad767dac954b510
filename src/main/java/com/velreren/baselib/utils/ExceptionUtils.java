package com.velreren.baselib.utils;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * Exceptions the code goes on after: written to the error log.
 */
public class ExceptionUtils {

    public static void printStackTrace(Throwable throwable) {
        DebugLog.e("ExceptionUtils", throwable);
    }
}
