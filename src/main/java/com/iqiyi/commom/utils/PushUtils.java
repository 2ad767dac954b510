package com.iqiyi.commom.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Hands the messages of the own long connection to the app's push receiver.
 */
public class PushUtils {

    /**
     * Whether the id is a global message id, which the server counts up from 1; KPush keeps the
     * highest one seen.
     */
    public static boolean isNewGlobalMessage(long msgId) {
        return msgId > 0;
    }

    public static void sendMessage(Context context, String payload, int appId, long msgId) {
        Intent intent = new Intent();
        intent.setAction("com.iqiyi.pushsdk.IM_PUSH_MSG");
        intent.putExtra("msg", payload);
        intent.putExtra("im_push_appid", appId);
        intent.putExtra("im_push_msgid", msgId);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
