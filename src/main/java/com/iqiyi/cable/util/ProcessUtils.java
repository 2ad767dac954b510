/*
 * Finds the name of the running process and compares it with the package name to tell whether code
 * is in the main process or in a named sub-process. getProcessName caches the first non-empty name
 * in a static field. The lookup first scans ActivityManager's running processes for the current
 * pid, then falls back to reading /proc/<pid>/cmdline. Any failure yields null instead of an
 * exception, so the comparisons return false when the name is unknown.
 */
package com.iqiyi.cable.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * 获取进程名称工具类<br>
 */
public class ProcessUtils {

    private static final String TAG = "Process";
    /**
     * 缓存的进程名称
     */
    private static String sProcessName;

    /**
     * 是否处于当前进程
     * <p>
     * processName为空时，判定为主进程，若包含":",实际上为<Yourpackage>:$processName
     */
    public static boolean isCurrentProcess(Context context, String processName) {
        if (TextUtils.isEmpty(processName)) {
            // An empty or null name means the caller is asking about the main process.
            return isMainProcess(context);
        }

        if (processName.contains(":")) {
            // A name with a colon is treated as a suffix of the package. For example, ":push" in
            // package "com.app" is compared against "com.app:push".
            return (context.getPackageName() + processName).equals(getProcessName(context));
        }

        return processName.equals(getProcessName(context));
    }

    /**
     * 是否处于主进程
     */
    public static boolean isMainProcess(Context context, String processName) {
        // Compares only the given name with the package name and never looks up the real process.
        return TextUtils.equals(processName, context.getPackageName());
    }

    /**
     * 是否处于主进程
     */
    public static boolean isMainProcess(Context context) {
        return TextUtils.equals(getProcessName(context), context.getPackageName());
    }

    /**
     * 获取进程名称
     */
    public static String getProcessName(Context context) {
        // Only non-empty names are cached, so a failed lookup is retried on each call.
        if (!TextUtils.isEmpty(sProcessName)) {
            return sProcessName;
        }

        String processName = getProcessNameInner(context);
        if (!TextUtils.isEmpty(processName)) {
            ProcessUtils.sProcessName = processName;
            return processName;
        }

        return null;
    }

    private static String getProcessNameInner(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //试图通过getRunningAppProcesses方法获取进程名
        if (am == null) {
            return null;
        }
        int pid = android.os.Process.myPid();
        // The list is searched for an entry whose pid matches this process and whose name is not
        // empty. If there is none, the code falls through to the /proc fallback.
        List<ActivityManager.RunningAppProcessInfo> procInfo = am.getRunningAppProcesses();
        if (procInfo != null) {
            for (ActivityManager.RunningAppProcessInfo info : procInfo) {
                if (info.pid == pid && !TextUtils.isEmpty(info.processName)) {
                    return info.processName;
                }
            }
        }
        //获取不到时通过读/proc/pid/cmdline获取进程名
        String procName = getProcessNameByPid(pid);
        // The name from /proc is accepted only if it contains the package name, which screens out
        // unrelated command lines.
        if (!TextUtils.isEmpty(procName) && procName.contains(context.getPackageName())) {
            return procName;
        } else {
            return null;
        }
    }

    private static String getProcessNameByPid(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // trim also strips the NUL characters that pad cmdline, since trim removes every
                // character at or below a space.
                processName = processName.trim();
            }
            return processName;
        } catch (Exception e) {
            // Read errors are logged and then fall through to return null.
            LogUtils.e(TAG, "getProcessName read is fail. exception=%s", e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                LogUtils.e(TAG, "getProcessName close is fail. exception=%s", e);
            }
        }
        return null;
    }

}
