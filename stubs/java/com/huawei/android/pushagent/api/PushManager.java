/*
 * Stand-in for the Huawei push SDK's PushManager (the vendor's push service is not available
 * here). It plays the vendor's service on this device: requestToken hands the app a token through
 * its PushEventReceiver.
 */
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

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

    private static Intent intent(Context context, String kind) {
        Intent intent = new Intent(PushReceiver.ACTION_RECEIVE).setPackage(context.getPackageName());
        intent.putExtra(PushReceiver.EXTRA_KIND, kind);
        return intent;
    }
}
