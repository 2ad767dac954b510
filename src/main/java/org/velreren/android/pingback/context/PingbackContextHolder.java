/*
 * Holds one application context for the whole process; getContext returns null until setContext is
 * called.
 */
package org.velreren.android.pingback.context;

import android.content.Context;

/**
 * The application context given to PingbackInitializer.
 */
public class PingbackContextHolder {

    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
