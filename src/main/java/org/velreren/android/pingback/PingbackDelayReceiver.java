package org.velreren.android.pingback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The alarm of DelayManager: the delayed pingbacks due at the given time are sent.
 */
public class PingbackDelayReceiver extends BroadcastReceiver {

    public static final String EXTRA_TARGET_TIME = "target_time";

    @Override
    public void onReceive(Context context, Intent intent) {
        PingbackManager.getInstance().handlePingbackScheduled(intent.getLongExtra(EXTRA_TARGET_TIME, 0));
    }
}
