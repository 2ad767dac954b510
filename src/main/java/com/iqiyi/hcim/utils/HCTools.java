/*
 * Stateless helpers over the platform: a throwable's location, network connectivity as 0 or -1,
 * and the current process's name and importance, found by matching its pid in the running-process
 * list. They also give the screen size class, an interrupt-preserving sleep and a hex dump of
 * bytes.
 */
package com.iqiyi.hcim.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class HCTools {

    /**
     * Where the throwable was thrown, as "Class.method(line) ", or "" when it has no stack.
     */
    public static String codeLocation(Throwable throwable) {
        StackTraceElement[] trace = throwable.getStackTrace();
        if (trace == null || trace.length == 0) {
            return "";
        }
        // Only the top frame is used, the point where the trace was filled in; the trailing space
        // lets callers append a message directly.
        StackTraceElement top = trace[0];
        return top.getClassName() + "." + top.getMethodName() + "(" + top.getLineNumber() + ") ";
    }

    /**
     * 0 while a network is connected, -1 otherwise.
     */
    public static int getNetworkStatus(ConnectivityManager manager) {
        if (manager == null) {
            return -1;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? 0 : -1;
    }

    /**
     * Whether this is the app's main process; taken as true when the process is not listed.
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager.RunningAppProcessInfo process = currentProcess(context);
        // A null process (no ActivityManager, no process list, or this pid not listed) counts as
        // the main process. Otherwise the process name must equal the package name, so a process
        // named package:remote gives false.
        return process == null || context.getPackageName().equals(process.processName);
    }

    public static boolean isRunningForeground(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager.RunningAppProcessInfo process = currentProcess(context);
        // Unlike isMainProcess, an unknown process counts here as not in the foreground.
        return process != null
                && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public static boolean isTablet(Context context) {
        // The size bits of screenLayout are compared as numbers, so LARGE and XLARGE count as
        // tablets and SMALL or NORMAL do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void sleep(int duration, TimeUnit unit) {
        try {
            unit.sleep(duration);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the failed sleep cleared, so the caller's thread
            // can still see it; the method returns early without throwing.
            Thread.currentThread().interrupt();
        }
    }

    public static String toString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff keeps negative bytes at two digits: {10, -1} becomes "0A FF", with
            // trim removing the last space.
            sb.append(String.format("%02X ", b & 0xff));
        }
        return sb.toString().trim();
    }

    private static ActivityManager.RunningAppProcessInfo currentProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager != null ? manager.getRunningAppProcesses() : null;
        if (processes != null) {
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info;
                }
            }
        }
        return null;
    }
}
