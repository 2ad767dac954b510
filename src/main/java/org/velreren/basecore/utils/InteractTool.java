package org.velreren.basecore.utils;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * Reports errors of the app's own logic that it goes on after.
 */
public class InteractTool {

    private static final String TAG = "InteractTool";

    public static void reportBizError(Throwable throwable, String where) {
        DebugLog.e(TAG, "biz error at ", where, ": ", throwable);
    }
}
