/*
 * Stand-in for the Xiaomi push SDK's client (the vendor's push service is not available here). It
 * plays the vendor's service on this device: registering hands the app a registration id through
 * its PushMessageReceiver, and deliverMessage lets a run hand the app a message as the service
 * does: passed through, shown as a notification, or a notification the user tapped.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

public class MiPushClient {

    public static final String ACTION_RECEIVE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String COMMAND_REGISTER = "register";
    public static final String EXTRA_KIND = "kind";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_COMMAND = "command";
    public static final String EXTRA_ARGUMENTS = "arguments";
    public static final String EXTRA_RESULT_CODE = "result_code";
    public static final String EXTRA_REASON = "reason";
    public static final String KIND_COMMAND = "command";
    public static final String KIND_PASS_THROUGH = "pass_through";
    public static final String KIND_ARRIVED = "arrived";
    public static final String KIND_CLICKED = "clicked";

    /**
     * Registers the app with its Xiaomi app id and key; the result (code 0 and the registration
     * id, or code 1 and a reason when the id or key is missing) goes to the app's receiver.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        Intent intent = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_KIND, KIND_COMMAND);
        intent.putExtra(EXTRA_COMMAND, COMMAND_REGISTER);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            intent.putExtra(EXTRA_RESULT_CODE, 1L);
            intent.putExtra(EXTRA_REASON, "invalid app id or key");
        } else {
            String regId = prefs(context).getString("reg_id", null);
            if (regId == null) {
                regId = UUID.randomUUID().toString().replace("-", "");
            }
            prefs(context).edit().putString("reg_id", regId).putBoolean("registered", true).apply();
            intent.putExtra(EXTRA_RESULT_CODE, 0L);
            intent.putStringArrayListExtra(EXTRA_ARGUMENTS, new ArrayList<>(Collections.singletonList(regId)));
        }
        context.sendBroadcast(intent);
    }

    public static void unregisterPush(Context context) {
        prefs(context).edit().putBoolean("registered", false).apply();
    }

    /**
     * Hands a message to the app: kind is KIND_PASS_THROUGH, KIND_ARRIVED or KIND_CLICKED. False
     * when the app is not registered, in which case nothing is delivered.
     */
    public static boolean deliverMessage(Context context, String kind, String content) {
        if (!prefs(context).getBoolean("registered", false)) {
            return false;
        }
        Intent intent = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_KIND, kind);
        intent.putExtra(EXTRA_CONTENT, content);
        context.sendBroadcast(intent);
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mi_push_service", Context.MODE_PRIVATE);
    }
}
