/*
 * Stand-in for the Huawei push SDK's PushManager (the vendor's push service is not available
 * here). It plays the vendor's service on this device: requestToken hands the app a token through
 * its PushEventReceiver, and deliverPushMsg / deliverEvent let a run hand the app a pass-through
 * message or a notification event as the service does.
 */
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.huawei.android.pushagent.PushReceiver;

import java.util.UUID;

public class PushManager {

    public static void requestToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("hw_push_service", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        Intent intent = intent(context, PushReceiver.KIND_TOKEN);
        intent.putExtra(PushReceiver.EXTRA_TOKEN, token);
        intent.putExtra("belongId", "1");
        context.sendBroadcast(intent);
    }

    /**
     * False when the app has no token yet, in which case nothing is delivered.
     */
    public static boolean deliverPushMsg(Context context, byte[] msg) {
        if (!hasToken(context)) {
            return false;
        }
        Intent intent = intent(context, PushReceiver.KIND_MESSAGE);
        intent.putExtra(PushReceiver.EXTRA_MESSAGE, msg);
        context.sendBroadcast(intent);
        return true;
    }

    /**
     * A notification event with its extras (such as "pushMsg" and "pushNotifyId" of an opened
     * notification). False when the app has no token yet.
     */
    public static boolean deliverEvent(Context context, PushReceiver.Event event, Bundle extras) {
        if (!hasToken(context)) {
            return false;
        }
        Intent intent = intent(context, PushReceiver.KIND_EVENT);
        intent.putExtras(extras);
        intent.putExtra(PushReceiver.EXTRA_EVENT, event.name());
        context.sendBroadcast(intent);
        return true;
    }

    private static boolean hasToken(Context context) {
        return context.getSharedPreferences("hw_push_service", Context.MODE_PRIVATE).contains("token");
    }

    private static Intent intent(Context context, String kind) {
        Intent intent = new Intent(PushReceiver.ACTION_RECEIVE).setPackage(context.getPackageName());
        intent.putExtra(PushReceiver.EXTRA_KIND, kind);
        return intent;
    }
}
