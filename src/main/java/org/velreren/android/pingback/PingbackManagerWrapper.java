/*
 * A public static facade over the package-private PingbackManager singleton. It starts sending
 * (timing and logging the call), stops pending alarms, adds a pingback, and exposes the pingback
 * context and the application context held by PingbackContextHolder.
 */
package org.velreren.android.pingback;

import android.content.Context;

import org.velreren.android.pingback.context.PingbackContext;
import org.velreren.android.pingback.context.PingbackContextHolder;
import org.velreren.android.pingback.internal.logger.PingbackLog;

/**
 * Wrapping some methods in {@link PingbackManager}
 */
public class PingbackManagerWrapper {

    private static final String TAG = "PingbackManagerWrapper";

    private PingbackManagerWrapper() {}

    public static void start() {
        long startTime = System.currentTimeMillis();
        // Throws in debug builds if PingbackManager has not been initialized.
        PingbackManager.getInstance().startPingback();
        PingbackLog.v(TAG, "PingbackManager start costs: ", String.valueOf(System.currentTimeMillis() - startTime));
    }

    public static void stop() {
        // Only cancels scheduled alarms; stored pingbacks remain for a later start.
        PingbackManager.getInstance().stop();
    }

    @Deprecated
    public static void addPingback(Pingback pingback) {
        PingbackManager.getInstance().addPingback(pingback);
    }

    public static PingbackContext getPingbackContext() {
        return PingbackManager.getPingbackContext();
    }

    public static Context getApplicationContext() {
        // Read from the holder set by PingbackInitializer.init, not from PingbackManager's own
        // context field.
        return PingbackContextHolder.getContext();
    }
}
