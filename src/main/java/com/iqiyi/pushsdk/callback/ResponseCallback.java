package com.iqiyi.pushsdk.callback;

import android.content.Context;

/**
 * Result of the channel negotiation: the push path the server picked and whether the own channel
 * runs beside it.
 */
public interface ResponseCallback {

    void callback(Context context, String pushApp, boolean dualChannel);

    void callbackError(Context context, String reason);
}
