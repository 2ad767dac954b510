/*
 * Dispatches push SDK broadcasts by action to overridable callbacks, sending pingbacks or
 * registering tokens along the way. onReceive reads the "msg" and "type" extras and converts the
 * type through transferSdkTypeToPingbackSdk. Depending on the action, it then calls a callback,
 * uploads a click or receive pingback before calling one, or registers a device token. The default
 * callbacks only log, and actions it does not recognise are ignored.
 */
package com.iqiyi.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.iqiyi.pushsdk.log.DebugLog;
import com.iqiyi.pushsdk.pingback.PhoneMessagePingBack;
import com.iqiyi.pushsdk.pingback.PingBackEntity;
import com.iqiyi.pushsdk.token.PushMsgRegisterDeviceToken;

public class UniPushMessageReceiver extends BroadcastReceiver {

    public static final String TAG = "UniPushMessageReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without an action are dropped before any extras are read.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String message = intent.getStringExtra("msg");

        // The resulting code, from "1" to "5", is what every callback and the token branch receive
        // as sdkType.
        String sdkType = PushTaskManager.transferSdkTypeToPingbackSdk(intent.getStringExtra("type"));

        DebugLog.d(TAG, " onReceive msg = " + message);
        DebugLog.d(TAG, " onReceive sdkType = " + sdkType);

        if ("com.iqiyi.pushsdk.PUSH_MSG".equals(intent.getAction())) {
            Log.d(TAG, "on message = " + message);
            onMessage(context, message, sdkType);
        } else if ("com.iqiyi.pushsdk.PUSH_MSG.notification_arrived".equals(intent.getAction())) {
            Log.d(TAG, "onNotificationArrived msg = " + message);
            onNotificationArrived(context, message, sdkType);
        } else if ("com.iqiyi.pushsdk.PUSH_MSG.notification_click".equals(intent.getAction())) {
            Log.d(TAG, "onNotificationClicked msg = " + message);
            // The click pingback goes out before the subclass callback runs, and only when a
            // message id is parsed.
            String pushMessagePingBackId = PhoneMessagePingBack.parasPushMsgId(message);
            if (!TextUtils.isEmpty(pushMessagePingBackId)) {
                PingBackEntity pingBackEntity = new PingBackEntity(pushMessagePingBackId, sdkType, message);
                PhoneMessagePingBack.getInstance().upLoadPushMessagePingBackClick(context, pingBackEntity);
            }

            onNotificationClicked(context, message, sdkType);
        } else if ("com.iqiyi.pushsdk.TOKEN_MSG".equals(intent.getAction())) {
            Log.d(TAG, "get token success, sdkType is: " + sdkType);
            // The token arrives in msg and is URL-encoded. sdkType picks both the preference key
            // and the sdk name through the paired transfer methods; for example "2" gives the
            // second-branch key and name "4".
            PushMsgRegisterDeviceToken.registerDeviceToken(context, PushTaskManager.transferSdkTypeToSPName(sdkType), Uri.encode(message), false, PushTaskManager.transferSdkTypeToSdkName(sdkType));
        } else if ("com.iqiyi.pushsdk.IM_PUSH_MSG".equals(intent.getAction())) {
            Log.d(TAG, "on IMPush, message is: " + message);
            // Missing extras default to 0 for both the app id and the message id.
            int appid = intent.getIntExtra("im_push_appid", 0);
            long msgid = intent.getLongExtra("im_push_msgid", 0);

            // The receive pingback is uploaded unless the message id marks source type 2 or 3.
            boolean needUploadPushMsg = true;

            String psm = PhoneMessagePingBack.parasPushMsgId(message);
            if (!TextUtils.isEmpty(psm)) {
                char[] info = psm.toCharArray();
                // Ids of seven or fewer characters skip the check and are uploaded. With id
                // "abcdef2x", the '2' suppresses the upload; a non-digit in that position throws
                // NumberFormatException, which is caught and leaves the upload on.
                if (info.length > 7) {
                    try {
                        // the seventh character of the message id marks its source type
                        int messageSourceType = Integer.parseInt(String.valueOf(info[6]));
                        if (messageSourceType == 2 || messageSourceType == 3) {
                            needUploadPushMsg = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


            // needUploadPushMsg stays true when no id was parsed, so the receive pingback is still
            // sent, carrying whatever parasPushMsgId returned.
            PingBackEntity pingBackEntity = new PingBackEntity(psm, "1", message);
            if (needUploadPushMsg) {
                Log.d(TAG, "need push message pingback");
                PhoneMessagePingBack.getInstance().upLoadPushMessagePingBackReceive(context, pingBackEntity);
            } else {
                Log.d(TAG, "no need push message pingback");
            }

            // onIMPush runs whether or not the pingback was uploaded.
            onIMPush(context, appid, message, msgid);
        } else if ("com.iqiyi.pushsdk.PEC_MSG".equals(intent.getAction())) {
            // PEC messages carry their own type in the pec_custom_type extra and skip the pingback
            // code entirely.
            String pecType = intent.getStringExtra("pec_custom_type");
            Log.d(TAG, "on PEC message: " + message + " ,pecType is: " + pecType);
            onPECMsgReceived(context, message, pecType);
        }
    }

    /**
     * This and the following callbacks only log by default; subclasses override them to act on
     * messages.
     */
    public void onMessage(Context context, String message, String sdkType) {
        DebugLog.d(TAG, "onMessage = " + message);
    }

    public void onNotificationArrived(Context context, String message, String sdkType) {
        DebugLog.d(TAG, "onNotificationArrived = " + message);
    }

    public void onNotificationClicked(Context context, String message, String sdkType) {
        DebugLog.d(TAG, "onNotificationClicked = " + message);
    }

    public void onPECMsgReceived(Context context, String message, String pecType) {
        DebugLog.d(TAG, "onPECMsgReceived = " + message);
    }

    /**
     * 接收到IM透传消息回调
     */
    public void onIMPush(Context context, int imAppId, String message, long msgId) {
        DebugLog.d(TAG, "onIMPush, message is: " + message);
    }
}
