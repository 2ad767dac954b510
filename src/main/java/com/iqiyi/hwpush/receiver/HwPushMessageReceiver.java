/*
 * Receives Huawei push agent callbacks: new tokens, pass-through messages, and notification or
 * plugin events. It forwards each one to the hosting app as a broadcast limited to the app's own
 * package. Every broadcast carries the payload under "msg" and the Huawei push type value as a
 * string under "type". Pass-through messages are parsed and checked against MessageFilterManager
 * by id, so duplicates are not re-broadcast.
 */
package com.iqiyi.hwpush.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.iqiyi.commom.KPush;
import com.iqiyi.commom.consts.DataConst;
import com.iqiyi.commom.data.PushMessageEntity;
import com.iqiyi.commom.log.LogUtils;
import com.iqiyi.commom.manager.MessageFilterManager;
import com.iqiyi.pushservice.PushType;
import com.iqiyi.pushservice.PushTypeUtils;

/**
 * 接受华为推送消息的广播
 */

public class HwPushMessageReceiver extends PushEventReceiver {

    /**
     * 推送通道回调给第三方app的通知栏点击的通知类型
     */
    public static final int TYPE_NOTIFICATION_OPEN = 1;
    public static final int TYPE_NOTIFICATION_BTN_CLICK = 2;


    private static final String TAG = "HwPushMessageReceiver";

    /**
     * 上报LBS 定位点
     */
    public static final int REPORT_TYPE_LBS = 1;

    /**
     * 上报TAG 标签
     */
    public static final int REPORT_TYPE_TAG = 2;
    private static final PushType pushType = PushType.HW_PUSH;


    /**
     * 获取到token后的回调
     */
    @Override
    @Deprecated
    public void onToken(Context context, String token, Bundle extras) {
        // The extras are read before the token is checked, so a null bundle throws here; belongId
        // is only logged.
        String belongId = extras.getString("belongId");
        LogUtils.logd(TAG, "onToken token = " + token + " belongId = " + belongId);
        // Empty or null tokens are dropped and never broadcast.
        if (TextUtils.isEmpty(token)){
            return;
        }
        sendToken(context, token);
    }

    /**
     * 透传消息接收
     */
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {

        try {
            LogUtils.logd(TAG, "onPushMsg");
            // Any failure, including a null msg, is caught below and the method returns false; an
            // empty decoded string also returns false.
            String content = new String(msg, "UTF-8");
            if (TextUtils.isEmpty(content)){
                return false;
            }
            LogUtils.logd(TAG, "onPushMsg " + content);
            // KPush is initialized before parsing, because the parsed entity's id is needed for
            // de-duplication.
            KPush.INSTANCE.init(context, null);
            PushMessageEntity pushMessageEntity = PushTypeUtils.INSTANCE.parseMessage(content,
                    pushType, DataConst.MessageType.MESSAGE_TYPE_PASS_THROUGH);



            /**
             * 消息去重
             */
            if (!MessageFilterManager.getInstance().filterMessage(context, pushMessageEntity.getId())) {
                // A broadcast goes out only when the filter does not flag the id; the method still
                // returns true for a skipped duplicate.
                sendPushMsg(context, content);
            }
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 通知栏点击及插件上报结果的事件回调
     */
    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        int notifyId = 0;
        String message = "";
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // A missing "pushNotifyId" yields 0, which means there is no notification to cancel.
            notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
                // Removes the tapped notification from the status bar before its payload is
                // forwarded.
                manager.cancel(notifyId);
            }
            // If the payload is empty, the method returns early below, so super.onEvent is not
            // called for that event.
            message = extras.getString("pushMsg");
            LogUtils.logd(TAG, "onEvent message " + message + " event = " + event);

            if (TextUtils.isEmpty(message)){
                return;
            }
            KPush.INSTANCE.init(context, null);
            // The parse result is not used here; the raw message string is what gets broadcast.
            PushTypeUtils.INSTANCE.parseMessage(message, pushType,
                    DataConst.MessageType.MESSAGE_TYPE_NOTIFICATION);

            // A notification open and a button click both produce the same click broadcast.
            if (Event.NOTIFICATION_OPENED.equals(event)) {
                sendNotificationMsgClick(context, message);
            } else if (Event.NOTIFICATION_CLICK_BTN.equals(event)) {
                sendNotificationMsgClick(context, message);
            }
        } else if (Event.PLUGINRSP.equals(event)) {
            // Defaults of -1 and false stand in for a missing report type or result.
            final int report = extras.getInt("reportType", -1);
            boolean result = extras.getBoolean("isReportSuccess", false);
            LogUtils.logd(TAG, "onEvent receivePluginRsp reportType = " + report + " isSuccess = " + result);
            receivePluginRsp(context, report, result);
        }

        // Runs for plugin responses, for other event types, and for notification events that
        // carried a message.
        super.onEvent(context, event, extras);
    }

    public static void sendPushMsg(Context context, String payLoad) {
        final Intent intent = new Intent();
        intent.setAction("com.iqiyi.pushsdk.PUSH_MSG");
        intent.putExtra("msg", payLoad);
        intent.putExtra("type", String.valueOf(PushType.HW_PUSH.value()));
        // setPackage limits delivery to receivers in the app's own package.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void sendNotificationMsgClick(Context context, String payLoad) {
        LogUtils.logDebug(TAG, "sendNotificationMsgClick = " + payLoad);
        final Intent intent = new Intent();
        // Uses the click-specific action, so listeners can tell taps apart from pass-through
        // messages.
        intent.setAction("com.iqiyi.pushsdk.PUSH_MSG.notification_click");
        intent.putExtra("msg", payLoad);
        intent.putExtra("type", String.valueOf(PushType.HW_PUSH.value()));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void sendToken(Context context, String token){
        LogUtils.logd(TAG, "sendToken = " + token);
        final Intent intent = new Intent();
        // Uses the token action; the payload under "msg" is the raw token string.
        intent.setAction("com.iqiyi.pushsdk.TOKEN_MSG");
        intent.putExtra("msg", token);
        intent.putExtra("type", String.valueOf(PushType.HW_PUSH.value()));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void receivePluginRsp(Context context, int report, boolean result) {
    }
}
