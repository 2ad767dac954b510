/*
 * Receives the push SDK's callbacks for pass-through messages, third-party channel notifications
 * arriving or being clicked, PEC channel messages and IM pushes. Each callback only logs what it
 * receives through QiyiLog under one tag. No message is parsed or stored. The sdkType or pecType
 * is logged next to the text, so the channel can be told apart in the log.
 */
package com.iqiyi.lemon.common.receiver;

import android.content.Context;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.pushsdk.UniPushMessageReceiver;

/**
 * 推送主体接口，提供了透传消息和第三方推送通道的消息回调，以及扩展的PEC消息通道
 */
public class PushMessageReceiver extends UniPushMessageReceiver {

    protected final String TAG = "PushMessageReceiver";

    @Override
    public void onMessage(Context context, String message, String sdkType) {
        QiyiLog.d(TAG, "onMessage, passthrough msg is: " + message + " ,sdkType is: " + sdkType);
    }

    @Override
    public void onNotificationArrived(Context context, String message, String sdkType) {
        QiyiLog.d(TAG, "onNotificationArrived, third channel msg is: " + message + " ,sdkType is: " + sdkType);
    }

    @Override
    public void onNotificationClicked(Context context, String message, String sdkType) {
        QiyiLog.d(TAG, "onNotificationClicked, third channel msg is: " + message + " ,sdkType is: " + sdkType);
    }

    /**
     * 扩展的PEC消息通道
     */
    @Override
    public void onPECMsgReceived(Context context, String message, String pecType) {
        QiyiLog.d(TAG, "onPECMsgReceived, pec msg is: " + message + " ,pecType is: " + pecType);
    }

    @Override
    public void onIMPush(Context context, int imAppId, String message, long msgId) {
        // Only the message text is logged. imAppId and msgId are ignored.
        QiyiLog.d(TAG, "onIMPush, msg is: " + message);
    }

}
