/*
 * Receives MiPush SDK callbacks and re-sends them as broadcasts limited to this app's own package.
 * Pass-through and arrived-notification messages are parsed into an entity, checked by id with
 * MessageFilterManager, and sent on with their raw content only if the filter does not suppress
 * them. Clicks are forwarded without filtering. A successful register result is broadcast as a
 * token. Other command results are only logged. When the SDK asks for permissions,
 * PermissionActivity is launched, and after a grant it calls MiPushServiceManager.startWork again.
 * Every outgoing broadcast carries "msg" and a "type" holding the MI_PUSH value as a string.
 */
package com.iqiyi.mipush.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.iqiyi.commom.KPush;
import com.iqiyi.commom.consts.DataConst;
import com.iqiyi.commom.data.PushMessageEntity;
import com.iqiyi.commom.log.LogUtils;
import com.iqiyi.commom.manager.MessageFilterManager;
import com.iqiyi.mipush.PermissionActivity;
import com.iqiyi.pushservice.PushType;
import com.iqiyi.pushservice.PushTypeUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiPushMessageReceiver extends PushMessageReceiver {

    private static final String TAG = "MiPushMessageReceiver";
    /**
     * Passed to parseMessage to tag parsed messages as MI_PUSH; the broadcast helpers use
     * PushType.MI_PUSH directly.
     */
    private static final PushType pushType = PushType.MI_PUSH;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        LogUtils.logd(TAG, "onReceivePassThroughMessage : " + miPushMessage.toString());

        if (miPushMessage == null) {
            return;
        }

        // KPush is initialised on every delivery, before the parse and filter calls below run.
        KPush.INSTANCE.init(context, null);

        PushMessageEntity messageEntity = PushTypeUtils.INSTANCE
                .parseMessage(miPushMessage.getContent(),
                        pushType,
                        DataConst.MessageType.MESSAGE_TYPE_PASS_THROUGH);

        // A true result from filterMessage suppresses the message. Only the raw content string is
        // broadcast, not the parsed entity.
        if (!MessageFilterManager.getInstance().filterMessage(context, messageEntity.getId())) {
            sendPushMsg(context, miPushMessage.getContent());
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        LogUtils.logd(TAG, "onNotificationMessageClicked : " + miPushMessage.toString());
        // Clicks skip KPush init, parsing and the id filter and are forwarded as they arrive.
        sendNotificationMsgClick(context, miPushMessage.getContent());
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        LogUtils.logd(TAG, "onNotificationMessageArrived : " + miPushMessage.toString());

        if (miPushMessage == null) {
            return;
        }

        KPush.INSTANCE.init(context, null);

        PushMessageEntity messageEntity = PushTypeUtils.INSTANCE
                .parseMessage(miPushMessage.getContent(),
                        pushType,
                        DataConst.MessageType.MESSAGE_TYPE_NOTIFICATION);

        // The same filter as for pass-through messages, so a suppressed id sends no arrived
        // broadcast.
        if (!MessageFilterManager.getInstance().filterMessage(context, messageEntity.getId())) {
            sendNotificationMsgArrived(context, miPushMessage.getContent());
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        LogUtils.logd(TAG, "onCommandResult : " + miPushCommandMessage.toString());
        // Command results are only logged here; registration is forwarded from
        // onReceiveRegisterResult instead.
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // The arguments list may be null or shorter than expected, so missing entries become null
        // rather than throwing. For accept-time, index 0 and index 1 hold the two ends logged as
        // "start~end".
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(
                0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(
                1) : null);
        LogUtils.logd("TAG", "cmdArg1: ", cmdArg1);
        if ("register".equals(command)) {
            // A result code of 0 means success. Any other code logs the SDK's reason, and nothing
            // is retried.
            if (miPushCommandMessage.getResultCode() == 0L) {
                LogUtils.logd(TAG, "COMMAND_REGISTER success: ", cmdArg1);
            } else {
                LogUtils.logd(TAG, "COMMAND_REGISTER failed: ", miPushCommandMessage.getReason());
            }
        } else if ("set-alias".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                LogUtils.logd(TAG, "COMMAND_SET_ALIAS success: ", cmdArg1);
            } else {
                LogUtils.logd(TAG, "COMMAND_SET_ALIAS failed: ", miPushCommandMessage.getReason());
            }
        } else if ("unset-alias".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                LogUtils.logd(TAG, "COMMAND_UNSET_ALIAS success: ", cmdArg1);
            } else {
                LogUtils.logd(TAG, "COMMAND_UNSET_ALIAS failed: ", miPushCommandMessage.getReason());
            }
        } else if ("set-account".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                LogUtils.logd(TAG, "COMMAND_SET_ACCOUNT success: ", cmdArg1);
            } else {
                LogUtils.logd(TAG, "COMMAND_SET_ACCOUNT failed: ", miPushCommandMessage.getReason());
            }
        } else if ("unset-account".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                LogUtils.logd(TAG, "COMMAND_UNSET_ACCOUNT success: ", cmdArg1);
            } else {
                LogUtils.logd(TAG, "COMMAND_UNSET_ACCOUNT failed: ", miPushCommandMessage.getReason());
            }
        } else if ("subscribe-topic".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                LogUtils.logd(TAG, "COMMAND_SUBSCRIBE_TOPIC success: ", cmdArg1);
            } else {
                LogUtils.logd(TAG, "COMMAND_SUBSCRIBE_TOPIC failed: ", miPushCommandMessage.getReason());
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                LogUtils.logd(TAG, "COMMAND_UNSUBSCRIBE_TOPIC success: ", cmdArg1);
            } else {
                LogUtils.logd(TAG, "COMMAND_UNSUBSCRIBE_TOPIC failed: ", miPushCommandMessage.getReason());
            }
        } else if ("accept-time".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                LogUtils.logd(TAG, "COMMAND_SET_ACCEPT_TIME success: ", cmdArg1, "~", cmdArg2);
            } else {
                LogUtils.logd(TAG, "COMMAND_SET_ACCEPT_TIME failed: ", miPushCommandMessage.getReason());
            }
        } else {
            // A command with no branch above is logged with its reason only.
            LogUtils.logd(TAG, "else: ", miPushCommandMessage.getReason());
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        LogUtils.logd(TAG, "onReceiveRegisterResult : " + miPushCommandMessage.toString());
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(
                0) : null);
        // Only a successful register sends a broadcast; its first argument, the registration id,
        // goes out as the token. A failure is logged and nothing is sent.
        if ("register".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                LogUtils.logd(TAG, "onReceiveRegisterResult success regId : " + cmdArg1);
                sendToken(context, cmdArg1);
            } else {
                LogUtils.logd(TAG, "onReceiveRegisterResult failure");
            }
        }
    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        super.onRequirePermissions(context, permissions);
        Log.e(TAG, "onRequirePermissions is called. need permission" + arrayToString(permissions));
        //6.0以下的手机不监听此回调
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                // 启动一个页面，在页面里调用系统方法申请权限
                Intent intent = new Intent();
                intent.putExtra("permissions", permissions);
                //要求在intent中设置pacakgeName
                intent.setComponent(new ComponentName(context.getPackageName(), PermissionActivity.class.getCanonicalName()));
                //在新的task中运行activity，且不显示在最近任务中
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Builds a list that starts and ends with a space, used only for logging; for example,
     * {"a","b"} gives " a b ".
     */
    public String arrayToString(String[] array) {
        StringBuilder s = new StringBuilder(" ");
        for (String e : array) {
            s.append(e).append(" ");
        }
        return s.toString();
    }

    /**
     * The four send helpers build the same intent and differ only in action. setPackage limits
     * delivery to receivers in this app.
     */
    public void sendPushMsg(Context context, String msg) {
        LogUtils.logDebug(TAG, "sendPushMsg = " + msg);
        Intent intent = new Intent();
        intent.setAction("com.iqiyi.pushsdk.PUSH_MSG");
        intent.putExtra("msg", msg);
        // The type goes out as a string, for example String.valueOf of MI_PUSH's int value, not as
        // the enum itself.
        intent.putExtra("type", String.valueOf(PushType.MI_PUSH.value()));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void sendNotificationMsgArrived(Context context, String msg) {
        LogUtils.logDebug(TAG, "sendNotificationMsgArrived = " + msg);
        Intent intent = new Intent();
        intent.setAction("com.iqiyi.pushsdk.PUSH_MSG.notification_arrived");
        intent.putExtra("msg", msg);
        intent.putExtra("type", String.valueOf(PushType.MI_PUSH.value()));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void sendNotificationMsgClick(Context context, String msg) {
        LogUtils.logDebug(TAG, "sendNotificationMsgClick = " + msg);
        Intent intent = new Intent();
        intent.setAction("com.iqiyi.pushsdk.PUSH_MSG.notification_click");
        intent.putExtra("msg", msg);
        intent.putExtra("type", String.valueOf(PushType.MI_PUSH.value()));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Sends the registration id under the TOKEN_MSG action. msg is null when the register result
     * carried no arguments.
     */
    public void sendToken(Context context, String msg) {
        LogUtils.logd(TAG, "sendToken = " + msg);
        Intent intent = new Intent();
        intent.setAction("com.iqiyi.pushsdk.TOKEN_MSG");
        intent.putExtra("msg", msg);
        intent.putExtra("type", String.valueOf(PushType.MI_PUSH.value()));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
