package org.velreren.android.pingback.context;

import android.content.Context;

/**
 * What the pingback library learns from the app it runs in.
 */
public interface PingbackContext {
    Context getContext();
}
