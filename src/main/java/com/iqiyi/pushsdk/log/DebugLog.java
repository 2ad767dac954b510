package com.iqiyi.pushsdk.log;

import android.util.Log;

import com.iqiyi.pushsdk.QOnePushClient;

/**
 * Debug log of the push SDK; writes only while the client runs in debug mode.
 */
public class DebugLog {

    private static final String TAG = "QOnePush";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (QOnePushClient.isDebug()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg, String value) {
        d(tag, msg + value);
    }
}
