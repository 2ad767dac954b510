/*
 * Stands in for the app before initialization by answering null, which
 * PingbackConfiguration.canSend reads as not allowed to send.
 */
package org.velreren.android.pingback.context;

import android.content.Context;

/**
 * The context before initialization: it knows no app.
 */
public class PingbackContextEmptyImpl implements PingbackContext {

    private static final PingbackContextEmptyImpl INSTANCE = new PingbackContextEmptyImpl();

    public static PingbackContextEmptyImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public Context getContext() {
        return null;
    }
}
