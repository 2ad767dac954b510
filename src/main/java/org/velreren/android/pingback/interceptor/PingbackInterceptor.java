package org.velreren.android.pingback.interceptor;

import org.velreren.android.pingback.Pingback;

/**
 * Looks at each added pingback before it is handled; false drops it.
 */
public interface PingbackInterceptor {
    boolean intercept(Pingback pingback);
}
