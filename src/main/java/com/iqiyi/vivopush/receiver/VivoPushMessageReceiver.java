/*
 * Receives vivo push SDK callbacks and forwards them as broadcasts limited to the app's own
 * package. A notification click becomes a notification_click intent carrying the "data" param, and
 * a registration id becomes a TOKEN_MSG intent. Both intents put the payload under "msg" and
 * PushType.VIVO_PUSH.value() as a decimal string under "type".
 */
package com.iqiyi.vivopush.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.iqiyi.commom.log.LogUtils;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.pushservice.PushType;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.Map;

//接收服务器推送的通知消息和状态
public class VivoPushMessageReceiver extends OpenClientPushMessageReceiver {
    public static final String TAG = "VivoPushMessageReceiver";
    private static final PushType pushType = PushType.VIVO_PUSH;

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage notificationMessage) {
        LogUtils.logd(TAG, "onNotificationMessageClicked is called. " + notificationMessage.toString());
        String vivoPushMsg = parseVivoPushMessage(context, notificationMessage);
        // If the click carries no "data" param, or an empty one, it is dropped and no broadcast
        // goes out.
        if (TextUtils.isEmpty(vivoPushMsg))
            return;
        sendNotificationMsgClick(context, vivoPushMsg);
    }


    @Override
    @Deprecated
    public void onReceiveRegId(Context context, String regId) {
        L.d(TAG, "regId:" + regId);
        // The regId is forwarded unchanged, even when empty.
        sendToken(context, regId);
    }

    private String parseVivoPushMessage(Context context, UPSNotificationMessage notificationMessage) {
        // Starts as "", but params.get returns null when "data" is absent, so the caller must
        // handle both values.
        String content = "";
        Map<String, String> params = notificationMessage.getParams();
        if (params != null) {
            // Only the "data" entry is read; any other params are ignored.
            content = params.get("data");
        }
        LogUtils.logd(TAG,"vivo content is:"+content);
        return content;
    }

    public void sendNotificationMsgClick(Context context, String msg) {
        LogUtils.logDebug(TAG, "sendNotificationMsgClick = " + msg);
        Intent intent = new Intent();
        intent.setAction("com.iqiyi.pushsdk.PUSH_MSG.notification_click");
        intent.putExtra("msg", msg);
        intent.putExtra("type", String.valueOf(PushType.VIVO_PUSH.value()));
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void sendToken(Context context, String token) {
        LogUtils.logDebug(TAG, "sendToken = "+token);
        Intent intent = new Intent();
        intent.setAction("com.iqiyi.pushsdk.TOKEN_MSG");
        // This intent reuses the "msg" key of the click intent; receivers tell the two apart by
        // action.
        intent.putExtra("msg", token);
        intent.putExtra("type", String.valueOf(PushType.VIVO_PUSH.value()));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
