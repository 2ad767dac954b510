package org.velreren.android.pingback.internal.executor;

import java.util.Collections;
import java.util.List;

import org.velreren.android.pingback.Pingback;

/**
 * A job of the pingback executors that carries its pingbacks, so that a rejected job's pingbacks
 * can be saved instead.
 */
public abstract class PingbackRunnable implements Runnable {

    protected final List<Pingback> mPingbackList;

    public PingbackRunnable(Pingback pingback) {
        this.mPingbackList = pingback == null ? Collections.<Pingback>emptyList() : Collections.singletonList(pingback);
    }

    public PingbackRunnable(List<Pingback> pingbacks) {
        this.mPingbackList = pingbacks;
    }

    public List<Pingback> getPingbacks() {
        return mPingbackList;
    }
}
