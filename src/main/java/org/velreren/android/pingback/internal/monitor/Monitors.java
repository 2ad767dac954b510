/*
 * Builds a new monitor list on each call, so every caller gets fresh monitor instances whose state
 * is not shared with other callers.
 */
package org.velreren.android.pingback.internal.monitor;

import android.support.annotation.NonNull;

import java.util.LinkedList;
import java.util.List;

public class Monitors {
    private Monitors() {}

    /**
     * 返回监控器列表
     */
    @NonNull
    public static List<IPingbackMonitor> get() {
        final List<IPingbackMonitor> mons = new LinkedList<>();
        mons.add(new PingbackFrequencyMonitor());// 监控pingback发送频率
        return mons;
    }
}
