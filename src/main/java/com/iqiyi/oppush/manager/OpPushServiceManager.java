/*
 * Registers the app with the Oppo push SDK using the key and secret stored by init. The
 * registration id is then sent on as a token broadcast within the app's own package. init must run
 * before startWork, otherwise startWork only logs and returns.
 */
package com.iqiyi.oppush.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.coloros.mcssdk.PushManager;
import com.coloros.mcssdk.callback.PushCallback;
import com.iqiyi.commom.log.LogUtils;
import com.iqiyi.pushservice.PushType;

/**
 * Oppo推送
 */
public class OpPushServiceManager {

    private static final String TAG = "OpPushServiceManager";
    /**
     * Static, so one key pair serves the whole process until init is called again.
     */
    private static String sAppKey;
    private static String sAppSecret;

    public static void init(String appKey, String appSecret) {
        sAppKey = appKey;
        sAppSecret = appSecret;
    }

    /**
     * Registers with the Oppo push service; the registration id is handed on as a token broadcast,
     * like those of the other channels.
     */
    public static void startWork(final Context context) {
        LogUtils.logd(TAG, "startWork");
        if (context == null || TextUtils.isEmpty(sAppKey) || TextUtils.isEmpty(sAppSecret)) {
            LogUtils.logd(TAG, "opStartWork param error");
            return;
        }
        PushManager.getInstance().register(context, sAppKey, sAppSecret, new PushCallback() {
            @Override
            public void onRegister(int responseCode, String registerId) {
                // A non-zero code or an empty id counts as failure, and no token is sent.
                if (responseCode != 0 || TextUtils.isEmpty(registerId)) {
                    LogUtils.logd(TAG, "register failed, code: " + responseCode);
                    return;
                }
                sendToken(context, registerId);
            }
        });
    }

    public static void stopWork() {
        LogUtils.logd(TAG, "stopWork");
        PushManager.getInstance().unRegister();
    }

    private static void sendToken(Context context, String token) {
        LogUtils.logd(TAG, "sendToken = " + token);
        // setPackage keeps the broadcast inside this app. The type extra carries the Oppo
        // channel's number as a string so receivers can tell the channels apart.
        Intent intent = new Intent();
        intent.setAction("com.iqiyi.pushsdk.TOKEN_MSG");
        intent.putExtra("msg", token);
        intent.putExtra("type", String.valueOf(PushType.OP_PUSH.value()));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
