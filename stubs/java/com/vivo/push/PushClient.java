/*
 * Stand-in for the vivo push SDK's client (the vendor's push service is not available here). It
 * plays the vendor's service on this device: turning push on registers the app and hands it a
 * registration id through its OpenClientPushMessageReceiver, and deliverNotificationClicked lets
 * a run hand the app a clicked notification, as the service does when the user taps one.
 */
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Map;
import java.util.UUID;

public class PushClient {

    /** Action of the broadcasts to the app's receiver. */
    public static final String ACTION_RECEIVE = "com.vivo.pushclient.action.RECEIVE";
    public static final String EXTRA_COMMAND = "command";
    public static final String EXTRA_REG_ID = "reg_id";
    public static final String EXTRA_PARAMS = "params";
    public static final String COMMAND_REG_ID = "reg_id";
    public static final String COMMAND_CLICK = "notification_clicked";

    private static PushClient sInstance;
    private Context context;
    private boolean initialized;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushClient(context);
        }
        sInstance.context = context.getApplicationContext();
        return sInstance;
    }

    public void initialize() {
        initialized = true;
    }

    /** This device runs the vendor's push service. */
    public boolean isSupport() {
        return true;
    }

    /**
     * Registers the app: state 0 and a registration id when initialize was called, state 1
     * otherwise. The id stays the same for the app on this device.
     */
    public void turnOnPush(IPushActionListener listener) {
        if (!initialized) {
            listener.onStateChanged(1);
            return;
        }
        String regId = prefs().getString("reg_id", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString("reg_id", regId).apply();
        }
        prefs().edit().putBoolean("on", true).apply();
        listener.onStateChanged(0);
        Intent intent = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_COMMAND, COMMAND_REG_ID);
        intent.putExtra(EXTRA_REG_ID, regId);
        context.sendBroadcast(intent);
    }

    public void turnOffPush(IPushActionListener listener) {
        prefs().edit().putBoolean("on", false).apply();
        listener.onStateChanged(0);
    }

    /**
     * The user tapped a notification that carries these parameters. False when push is off for
     * the app, in which case nothing is delivered.
     */
    public static boolean deliverNotificationClicked(Context context, Map<String, String> params) {
        PushClient client = getInstance(context);
        if (!client.prefs().getBoolean("on", false)) {
            return false;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        Intent intent = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_COMMAND, COMMAND_CLICK);
        intent.putExtra(EXTRA_PARAMS, bundle);
        context.sendBroadcast(intent);
        return true;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("vivo_push_service", Context.MODE_PRIVATE);
    }
}
