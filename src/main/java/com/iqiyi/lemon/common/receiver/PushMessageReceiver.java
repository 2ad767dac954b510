package com.iqiyi.lemon.common.receiver;

import android.content.Context;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.pushsdk.UniPushMessageReceiver;

/**
 * 推送主体接口，提供了透传消息和第三方推送通道的消息回调，以及扩展的PEC消息通道
 */
public class PushMessageReceiver extends UniPushMessageReceiver {

    /**
     * Instance field rather than static, so each receiver object holds its own copy.
     */
    protected final String TAG = "PushMessageReceiver";

    /**
     * Every callback here only logs. Message bodies are written to the debug log as received.
     */
    @Override
    public void onMessage(Context context, String string, String sdkType) {
        QiyiLog.d(TAG, "onMessage, passthrough msg is: " + string + " ,sdkType is: " + sdkType);
    }

    @Override
    public void onNotificationArrived(Context context, String string, String sdkType) {
        QiyiLog.d(TAG, "onNotificationArrived, third channel msg is: " + string + " ,sdkType is: " + sdkType);
    }

    @Override
    public void onNotificationClicked(Context context, String string, String sdkType) {
        QiyiLog.d(TAG, "onNotificationClicked, third channel msg is: " + string + " ,sdkType is: " + sdkType);
    }

    /**
     * 扩展的PEC消息通道
     */
    @Override
    public void onPECMsgReceived(Context context, String string, String pecType) {
        QiyiLog.d(TAG, "onPECMsgReceived, pec msg is: " + string + " ,pecType is: " + pecType);
    }

    @Override
    public void onIMPush(Context context, int resType, String string, long time) {
        // Only the message text is logged. resType and time are ignored.
        QiyiLog.d(TAG, "onIMPush, msg is: " + string);
    }

}
