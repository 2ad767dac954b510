/*
 * Defines the hooks a pingback monitor implements. PingbackMonitor calls start once, then onAdd
 * and onHandlePingback for each event it passes on.
 */
package org.velreren.android.pingback.internal.monitor;

import java.util.List;

import org.velreren.android.pingback.PbTrigger;
import org.velreren.android.pingback.Pingback;

/**
 * Watches the pingbacks going through the manager.
 */
public interface IPingbackMonitor {
    String getName();

    void start();

    void onAdd(Pingback pingback);

    void onHandlePingback(Pingback pingback, PbTrigger pbTrigger);

    void onSuccess(List<Pingback> pingbacks);

    void onFailure(List<Pingback> pingbacks);

    void reset();
}
