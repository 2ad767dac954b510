package org.velreren.android.pingback.config;

import android.content.Context;

/**
 * Limits of the pingback library.
 */
public class PingbackConfiguration {

    /**
     * Pingbacks of one policy sent together, and the count an accumulated batch waits for.
     */
    private static final int LIMIT_NUM = 10;
    /**
     * Bytes of one POST request's content.
     */
    private static final int LIMIT_BODY_SIZE = 64000;

    /**
     * Nothing is sent before the library knows the app.
     */
    public static boolean canSend(Context context) {
        return context != null;
    }

    public static int getPingbackLimitNum(Context context) {
        return LIMIT_NUM;
    }

    public static int getPingbackLimitBodySize(Context context) {
        return LIMIT_BODY_SIZE;
    }
}
