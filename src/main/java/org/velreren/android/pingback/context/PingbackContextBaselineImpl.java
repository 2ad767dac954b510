package org.velreren.android.pingback.context;

import android.content.Context;

import org.velreren.basecore.constant.ApplicationContext;

/**
 * The context of an app built on the base library: the application it set.
 */
public class PingbackContextBaselineImpl implements PingbackContext {

    @Override
    public Context getContext() {
        Context context = PingbackContextHolder.getContext();
        return context != null ? context : ApplicationContext.app;
    }
}
