/*
 * Fans the manager's add and handle events out to the monitors from Monitors.get(). Until start()
 * runs, the event methods find no list and drop every event.
 */
package org.velreren.android.pingback.internal;

import java.util.List;

import org.velreren.android.pingback.PbTrigger;
import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.internal.monitor.IPingbackMonitor;
import org.velreren.android.pingback.internal.monitor.Monitors;

/**
 * Passes the manager's events to every monitor of Monitors, once started.
 */
public class PingbackMonitor {

    private static final PingbackMonitor INSTANCE = new PingbackMonitor();

    /**
     * Written once under the lock in start and read without it in the event methods; volatile
     * makes the filled list visible to them.
     */
    private volatile List<IPingbackMonitor> mMonitors;

    public static PingbackMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized and null-checked, so repeated calls fetch the list and start each monitor only
     * once.
     */
    public synchronized void start() {
        if (mMonitors == null) {
            mMonitors = Monitors.get();
            for (IPingbackMonitor monitor : mMonitors) {
                monitor.start();
            }
        }
    }

    public void onAdd(Pingback pingback) {
        // Read once into a local, so the null check and the loop see the same list.
        List<IPingbackMonitor> monitors = mMonitors;
        if (monitors != null) {
            for (IPingbackMonitor monitor : monitors) {
                monitor.onAdd(pingback);
            }
        }
    }

    public void onHandlePingback(Pingback pingback, PbTrigger trigger) {
        List<IPingbackMonitor> monitors = mMonitors;
        if (monitors != null) {
            for (IPingbackMonitor monitor : monitors) {
                monitor.onHandlePingback(pingback, trigger);
            }
        }
    }
}
