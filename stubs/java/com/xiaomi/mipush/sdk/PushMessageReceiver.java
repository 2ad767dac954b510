/*
 * Stand-in for the Xiaomi push SDK's receiver base: turns the broadcasts of the MiPushClient
 * stand-in into the callbacks the app overrides.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A register result reaches onReceiveRegisterResult before onCommandResult; a missing result code
 * reads as 1, a failure. Unknown kinds and other actions are dropped, and each callback does
 * nothing unless overridden.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!MiPushClient.ACTION_RECEIVE.equals(intent.getAction())) {
            return;
        }
        String kind = intent.getStringExtra(MiPushClient.EXTRA_KIND);
        if (MiPushClient.KIND_COMMAND.equals(kind)) {
            MiPushCommandMessage message = new MiPushCommandMessage(
                    intent.getStringExtra(MiPushClient.EXTRA_COMMAND),
                    intent.getStringArrayListExtra(MiPushClient.EXTRA_ARGUMENTS),
                    intent.getLongExtra(MiPushClient.EXTRA_RESULT_CODE, 1L),
                    intent.getStringExtra(MiPushClient.EXTRA_REASON));
            if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand())) {
                onReceiveRegisterResult(context, message);
            }
            onCommandResult(context, message);
            return;
        }
        MiPushMessage message = new MiPushMessage(intent.getStringExtra(MiPushClient.EXTRA_CONTENT));
        if (MiPushClient.KIND_PASS_THROUGH.equals(kind)) {
            onReceivePassThroughMessage(context, message);
        } else if (MiPushClient.KIND_ARRIVED.equals(kind)) {
            onNotificationMessageArrived(context, message);
        } else if (MiPushClient.KIND_CLICKED.equals(kind)) {
            onNotificationMessageClicked(context, message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onRequirePermissions(Context context, String[] permissions) {
    }
}
