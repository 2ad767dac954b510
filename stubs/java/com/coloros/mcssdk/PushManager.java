/*
 * Stand-in for the Oppo push SDK's PushManager (the vendor's push service is not available here).
 * Push is supported where the vendor's push service app is installed; registering answers the
 * app's callback with a registration id. A tapped notification opens the activity it names, which
 * a run does by starting that activity.
 */
package com.coloros.mcssdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.coloros.mcssdk.callback.PushCallback;

import java.util.UUID;

public class PushManager {

    static final String SERVICE_PACKAGE = "com.coloros.mcs";
    private static final PushManager INSTANCE = new PushManager();
    private Context context;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public static boolean isSupportPush(Context context) {
        try {
            context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Answers with code 0 and the registration id, or with code -1 when push is not supported or
     * the key or secret is missing.
     */
    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
        this.context = context.getApplicationContext();
        if (!isSupportPush(context) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            callback.onRegister(-1, null);
            return;
        }
        SharedPreferences prefs = prefs();
        String regId = prefs.getString("reg_id", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("reg_id", regId).apply();
        }
        callback.onRegister(0, regId);
    }

    public void unRegister() {
        if (context != null) {
            prefs().edit().remove("reg_id").apply();
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("oppo_push_service", Context.MODE_PRIVATE);
    }
}
