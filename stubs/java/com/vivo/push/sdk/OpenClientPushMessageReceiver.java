/*
 * Stand-in for the vivo push SDK's receiver base: turns the broadcasts of the PushClient stand-in
 * into the callbacks the app implements.
 */
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vivo.push.PushClient;
import com.vivo.push.model.UPSNotificationMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Other actions and unknown commands are dropped; a click with no parameter bundle still reaches
 * onNotificationMessageClicked, with an empty map.
 */
public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!PushClient.ACTION_RECEIVE.equals(intent.getAction())) {
            return;
        }
        String command = intent.getStringExtra(PushClient.EXTRA_COMMAND);
        if (PushClient.COMMAND_REG_ID.equals(command)) {
            onReceiveRegId(context, intent.getStringExtra(PushClient.EXTRA_REG_ID));
        } else if (PushClient.COMMAND_CLICK.equals(command)) {
            Map<String, String> params = new HashMap<>();
            Bundle bundle = intent.getBundleExtra(PushClient.EXTRA_PARAMS);
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    params.put(key, bundle.getString(key));
                }
            }
            onNotificationMessageClicked(context, new UPSNotificationMessage(params));
        }
    }

    public abstract void onReceiveRegId(Context context, String regId);

    public abstract void onNotificationMessageClicked(Context context, UPSNotificationMessage message);
}
