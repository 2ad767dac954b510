package com.velreren.share.debug;

import com.velreren.share.delegate.IDebuglog;
import com.velreren.share.delegate.ShareDelegate;

/**
 * The share library's log, through the app's IDebuglog; silent and not debugging without one.
 */
public class DebugLog {

    public static boolean isDebug() {
        IDebuglog log = ShareDelegate.getInstance().getDebugLog();
        return log != null && log.isDebug();
    }

    public static void log(String tag, String msg) {
        IDebuglog log = ShareDelegate.getInstance().getDebugLog();
        if (log != null) {
            log.log(tag, msg);
        }
    }
}
