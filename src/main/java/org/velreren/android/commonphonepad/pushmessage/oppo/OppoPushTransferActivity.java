/*
 * Receives a tap on an OPPO push notification, forwards its extra string unparsed as a broadcast
 * to this app, and closes at once. onCreate and onNewIntent both run handleOppoPushJump and then
 * finish, with onNewIntent first calling setIntent so the handler reads the new Intent.
 * sendNotificationMsgClick builds the broadcast and needs only a Context.
 */
package org.velreren.android.commonphonepad.pushmessage.oppo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.commom.log.LogUtils;
import com.iqiyi.pushservice.PushType;

import java.net.URISyntaxException;

/**
 * 专为OPPO推送定制的中转页面，主要用于接受oppo推送附加消息，并转发
 * 
 */
public class OppoPushTransferActivity extends Activity {
    private static final String TAG = "OppoPushTransferActivity";

    private static void handleNotificationMsgJump(Context context,String msg) {
        LogUtils.logd(TAG, "收到通知附加消息： ",msg);
        sendNotificationMsgClick(context, msg);
    }

    private void handleOppoPushJump() {
        try {
            // Logging only, but a URISyntaxException here is caught below and skips forwarding the
            // extra.
            LogUtils.logd(TAG, "handleOppoPushJump intent = ", Intent.parseUri(getIntent().toString(), Intent.URI_INTENT_SCHEME));
            String extra = getIntent().getStringExtra("PUSH_MSG_EXTRA");
            LogUtils.logd(TAG, "handleOppoPushJump extra = ", extra);
            // TextUtils.isEmpty rejects both null and "", so only a non-empty extra is forwarded.
            if (!TextUtils.isEmpty(extra)) {
                handleNotificationMsgJump(this, extra);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logd(TAG, "onCreate");
        handleOppoPushJump();
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        LogUtils.logd(TAG, "onNewIntent");
        handleOppoPushJump();
        finish();
    }

    @Override
    protected void onResume() {
        LogUtils.logd(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        LogUtils.logd(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LogUtils.logd(TAG, "onDestroy");
        super.onDestroy();
    }
    
    
    public static void sendNotificationMsgClick(Context context, String msg) {
        LogUtils.logd(TAG, "sendNotificationMsgClick = " + msg);
        Intent intent = new Intent();
        // Receivers match on this action together with the msg and type extras set below.
        intent.setAction("com.iqiyi.pushsdk.PUSH_MSG.notification_click");
        intent.putExtra("msg", msg);
        // The OPPO PushType value is sent as a string, not an int, so receivers must read it with
        // getStringExtra.
        intent.putExtra("type", String.valueOf(PushType.OP_PUSH.value()));
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

}
