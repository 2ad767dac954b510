/*
 * Debug-only entry point that starts the monitor with the common keys, a 500 ms period and a
 * logging callback.
 */
package org.velreren.basecore.thread;

import org.velreren.android.corejar.debug.DebugLog;

public class ThreadMonitorManager
{
    // 日志tag
    public static final String TAG = "ThreadMonitor";
    private static final int MONITOR_THREAD_PERIOD = 500;// 线程扫描周期ms
    public static final boolean THREAD_MONITOR_SWITCH = false;
    public static final boolean PRINT_THREAD_STACK = false;
    public static final boolean JOB_MONITOR = false;

    public static void init()
    {
        final boolean isDebuggable = DebugLog.isDebug();
        // THREAD_MONITOR_SWITCH is a false constant, so init does nothing until the switch is
        // changed, and even then it runs only in debug builds.
        if (THREAD_MONITOR_SWITCH && isDebuggable)
        {
            ThreadMonitor.install(ThreadMonitorFactory.createWithCommonThreadKey(), MONITOR_THREAD_PERIOD, new ThreadInfoLogger());
        }
    }
}
