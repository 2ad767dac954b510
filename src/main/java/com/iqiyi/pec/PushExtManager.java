package com.iqiyi.pec;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The push extension channel (PEC): a message of the own long connection whose JSON names a
 * "pec_custom_type" is an extension message. It goes to the listener the app set and, as a PEC
 * broadcast, to the app's push receiver, instead of being shown as a notification.
 */
public class PushExtManager {

    private static OnPushExtReceiveListener sListener;

    public interface OnPushExtReceiveListener {
        void onPushExtReceive(String pecType, String message);
    }

    public static void setOnPushExtReceiveListener(OnPushExtReceiveListener listener) {
        sListener = listener;
    }

    /**
     * True when the payload is an extension message, which has then been handed on.
     */
    public static boolean processMessage(Context context, String payload) {
        String pecType;
        try {
            pecType = new JSONObject(payload).optString("pec_custom_type");
        } catch (Exception e) {
            return false;
        }
        if (TextUtils.isEmpty(pecType)) {
            return false;
        }
        if (sListener != null) {
            sListener.onPushExtReceive(pecType, payload);
        }
        Intent intent = new Intent("com.iqiyi.pushsdk.PEC_MSG");
        intent.putExtra("msg", payload);
        intent.putExtra("pec_custom_type", pecType);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        return true;
    }
}
