package com.iqiyi.hcim.utils;

import android.util.Log;

import com.google.protobuf.nano.MessageNano;

/**
 * Log of the IM SDK. Debug and info lines are written only while the SDK's debugger is enabled.
 */
public class L {

    private static final String TAG = "HCSDK";
    private static boolean sDebug;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (sDebug) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    /**
     * A line for the tester, written whether or not the debugger is enabled.
     */
    public static void t(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(Throwable t) {
        Log.w(TAG, t);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    public static void printProtoSent(MessageNano message) {
        d("Proto sent: " + message);
    }
}
