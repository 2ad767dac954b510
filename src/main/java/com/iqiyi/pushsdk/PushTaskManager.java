/*
 * Starts and stops push delivery and translates push type codes between the forms the rest of the
 * SDK uses. The no-argument startPush checks a stored opt-out preference and, only while it holds
 * its default "-1", hands control to PushSdkSelectUtils.negotiatePushChannel. The three-argument
 * startPush fills the shared list from QOnePushClient.getPushTypes with PushType entries for the
 * chosen type, and optionally PEC, then passes that list to KPush and calls startWork. The type it
 * receives is kept in the static sPushType, which stopPush checks and getPushType returns.
 * QOnePushClient.init must run first, since the context and PushParams read here come from it; the
 * static transfer methods are plain mappings used by the broadcast receiver and by init.
 */
package com.iqiyi.pushsdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.iqiyi.commom.KPush;
import com.iqiyi.pushsdk.log.DebugLog;
import com.iqiyi.pushsdk.token.PushMsgRegisterDeviceToken;
import com.iqiyi.pushservice.PushType;

import java.util.List;

public class PushTaskManager {

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile PushTaskManager mQYPushTaskManager = null;

    /**
     * Static and shared by all callers; it is set only by the three-argument startPush and stays
     * null until then, which makes stopPush return early.
     */
    private static String sPushType;

    public static final String TAG = "PushTaskManager";

    private PushTaskManager() {

    }

    public static PushTaskManager getInstance() {
        if (mQYPushTaskManager == null) {
            synchronized (PushTaskManager.class) {

                if (mQYPushTaskManager == null) {
                    mQYPushTaskManager = new PushTaskManager();
                }
            }
        }
        return mQYPushTaskManager;
    }

    /**
     * Broadcasts QY_PUSH_TO_STARTPUSH_BY_INITRESULT_ACTION with the type under extra "push_app";
     * setPackage limits delivery to receivers in this app's own package.
     */
    public static void startPush(Context context, String type) {
        Intent intent = new Intent(QY_PUSH_TO_STARTPUSH_BY_INITRESULT_ACTION);
        intent.putExtra("push_app", type);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }


    /**
     * Returns whatever QOnePushClient.init stored, so it is null before init, which the
     * no-argument startPush checks for.
     */
    public static  Context getContext(){
        return QOnePushClient.getContext();
    }

    /**
     * Type codes compared as strings by the startPush branches and the transfer methods; two of
     * these constants share the value "1".
     */
    public static final String NOT_BAIDU_AND_AIQIYI_PUSH_SDK_TYPE = "3";
    public static final String BAIDU_AND_AIQIYI_PUSH_SDK_TYPE = "2";
    public static final String ONLY_AIQIYI_PUSH_SDK_TYPE = "1";
    public static final String DEFAULT_PUSH_SDK_TYPE = "1";
    public static final String ONLY_BAIDU_PUSH_SDK_TYPE = "0";
    public static final String ONLY_XIAOMI_PUSH_SDK_TYPE = "4";
    public static final String ONLY_OPPO_PUSH_SDK_TYPE = "6";
    public static final String ONLY_HUAWEI_PUSH_SDK_TYPE = "5";
    public static final String ONLY_VIVO_PUSH_SDK_TYPE = "8";


    public static final String QY_PUSH_TO_STARTPUSH_BY_INITRESULT_ACTION = "org.velreren.android.pushmsg.QY_PUSH_TO_STARTPUSH_BY_INITRESULT_ACTION";
    public static final String KEY_SETTING_PUSH_SWITCH = "KEY_SWITCH_PUSH_SWITCH";

    private Handler checkPushEnableHandler = null;
    private Runnable mRunnable = null;




    public void startPush() {

        if (getContext() == null) {
            return;
        }
        // Any stored value other than the default "-1", for example "0", makes startPush return
        // without negotiating a channel.
        String result = PushPrefHelper.getString(getContext(), "KEY_SETTING_PUSH_MSG_OFF", "-1");
        DebugLog.d(TAG, "msg_off " + result);
        if (!"-1".equals(result)) {
            return;
        }


        Log.d(TAG, "go to negotiatePushChannel");
        PushSdkSelectUtils.negotiatePushChannel(getContext());
    }


    /**
     * type selects at most one vendor PushType entry, while dualChannel or type "1" additionally
     * adds TIGASE_PUSH and registers its token. The list is cleared only by QOnePushClient's
     * three-argument init, so entries added here accumulate across calls until then.
     */
    public void startPush(final Context context, String type, boolean dualChannel) {
        sPushType = type;
        if (dualChannel || ONLY_AIQIYI_PUSH_SDK_TYPE.equals(type)) {
            Log.d(TAG, "dualChannel start iqiyi push");
            QOnePushClient.getPushTypes().add(PushType.TIGASE_PUSH);
            String token = KPush.INSTANCE.getIqiyiToken(QOnePushClient.getContext());
            // Notifications are switched on here; the PEC block below can switch them off again,
            // so the order of these two steps decides the final state.
            KPush.INSTANCE.enableNotification(true);
            Log.d(TAG, "qiyi push token: " + token);
            // The token is URL-encoded with Uri.encode before registration and is registered with
            // sdk type "1".
            PushMsgRegisterDeviceToken.registerDeviceToken(QOnePushClient.getContext(), "key_iqiyi_push_uuid", Uri.encode(token), false, DEFAULT_PUSH_SDK_TYPE);
        }


        Log.d(TAG, "push type = " + type + " deviceid = " + QOnePushClient.getPushParams().getDevice_id());

        if (ONLY_HUAWEI_PUSH_SDK_TYPE.equals(type)) {
            Log.d(TAG, "start huwei push");
            QOnePushClient.getPushTypes().add(PushType.HW_PUSH);
        } else if (ONLY_OPPO_PUSH_SDK_TYPE.equals(type)) {
            Log.d(TAG, "start oppo push");
            // OP_PUSH and MI_PUSH take their credentials from PushParams before being added, so
            // the entries already carry them when the list reaches KPush.
            PushType.OP_PUSH.setKey(QOnePushClient.getPushParams().getApp_oppo_key());
            PushType.OP_PUSH.setSecret(QOnePushClient.getPushParams().getApp_oppo_secret());
            QOnePushClient.getPushTypes().add(PushType.OP_PUSH);

        } else if (ONLY_VIVO_PUSH_SDK_TYPE.equals(type)) {
            Log.d(TAG, "start vivo push");
            QOnePushClient.getPushTypes().add(PushType.VIVO_PUSH);

        } else if (ONLY_XIAOMI_PUSH_SDK_TYPE.equals(type)) {
            Log.d(TAG, "start xiaomi push");
            PushType.MI_PUSH.setId(QOnePushClient.getPushParams().getApp_xiaomi_id());
            PushType.MI_PUSH.setKey(QOnePushClient.getPushParams().getApp_xiaomi_key());
            // Records "4" under PHONE_PUSH_SWITCH; no other branch here writes that preference.
            PushPrefHelper.putString(getContext(), "PHONE_PUSH_SWITCH", "4");
            QOnePushClient.getPushTypes().add(PushType.MI_PUSH);

        }

        // With PEC enabled and a type other than "1", for example type "5" with dualChannel true,
        // the notifications enabled above are turned off; with type "1" they stay on.
        if (QOnePushClient.getPushParams().getStart_pec_channel()) {
            Log.d(TAG, "start pec channel");
            QOnePushClient.getPushTypes().add(PushType.PEC);
            if (!ONLY_AIQIYI_PUSH_SDK_TYPE.equals(type)) {
                KPush.INSTANCE.enableNotification(false);
            }

        }
        // The list is handed to KPush only after every branch above has added to it, and startWork
        // follows.
        KPush.INSTANCE.setPushType(QOnePushClient.getPushTypes());
        KPush.INSTANCE.startWork(getContext());
    }


    /**
     * Returns true only when a running process has this process's pid and a name equal to the
     * package name, that is, when called from the app's main process; in any other process it
     * returns false.
     */
    private static boolean shouldInit() {
        ActivityManager am = ((ActivityManager) QOnePushClient.getContext().getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = QOnePushClient.getContext().getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public void stopPush() {
        // Without an earlier three-argument startPush, sPushType is null and nothing is stopped.
        if (StringUtils.isEmpty(sPushType)) return;
        DebugLog.d(TAG, "stopPush: push_app = ", sPushType);
        KPush.INSTANCE.stopWork();
    }

    public static String getPushType() {
        return sPushType;
    }

    /**
     * 告诉后台push是由哪个sdk里提供
     * <p>1-爱奇艺，4-小米，5-华为，6-oppo，8-vivo
     */
    public static String transferSdkTypeToSdkName(String type) {
        // Traced: "3" gives "5", "2" gives "4", "4" gives "6", "5" gives "8", and anything else
        // gives "1". Because equals is called on the constant, a null type reaches the default
        // without an exception.
        String result = ONLY_AIQIYI_PUSH_SDK_TYPE;

        if (NOT_BAIDU_AND_AIQIYI_PUSH_SDK_TYPE.equals(type)) {
            result = ONLY_HUAWEI_PUSH_SDK_TYPE;
        } else if (BAIDU_AND_AIQIYI_PUSH_SDK_TYPE.equals(type)) {
            result = ONLY_XIAOMI_PUSH_SDK_TYPE;
        } else if (ONLY_XIAOMI_PUSH_SDK_TYPE.equals(type)) {
            result = ONLY_OPPO_PUSH_SDK_TYPE;
        } else if (ONLY_HUAWEI_PUSH_SDK_TYPE.equals(type)) {
            result = ONLY_VIVO_PUSH_SDK_TYPE;
        }

        return result;
    }



    public static String transferSdkTypeToSPName(String type) {
        // Branches on the same input codes as transferSdkTypeToSdkName, so the two stay paired;
        // for example "2" yields the key in the second branch alongside sdk name "4". Unknown or
        // null input falls back to the first key.
        String result = "key_iqiyi_push_uuid";

        if (NOT_BAIDU_AND_AIQIYI_PUSH_SDK_TYPE.equals(type)) {
            result = "huaweiPushUserID";
        } else if (BAIDU_AND_AIQIYI_PUSH_SDK_TYPE.equals(type)) {
            result = "xiaoMiPushUserID";
        } else if (ONLY_XIAOMI_PUSH_SDK_TYPE.equals(type)) {
            result = "oppoPushUserID";
        } else if (ONLY_HUAWEI_PUSH_SDK_TYPE.equals(type)) {
            result = "vivoPushUserID";
        }

        return result;
    }

    /**
     * 将第三方sdk类型转换为内部类型，用于pingback上传.
     * <p>1-爱奇艺，2-小米，3-华为，4-oppo，5-vivo
     */
    public static String transferSdkTypeToPingbackSdk(String type) {
        // Compares against each PushType's numeric value rendered as a string, so the input is a
        // PushType value rather than one of the string codes above; unmatched or null input yields
        // "1".
        String result = "1";

        if (String.valueOf(PushType.HW_PUSH.value()).equals(type)) {
            result = "3";
        } else if (String.valueOf(PushType.MI_PUSH.value()).equals(type)) {
            result = "2";
        }  else if (String.valueOf(PushType.OP_PUSH.value()).equals(type)) {
            result = "4";
        }  else if (String.valueOf(PushType.VIVO_PUSH.value()).equals(type)) {
            result = "5";
        }

        return result;
    }


    /**
     * 调整新版本与后台相交叉服务id
     */
    public static int transferAppId(int id) {
        // Only 1 and 13 are remapped, to 1000 and 1023; any other id, such as 7, comes back
        // unchanged. QOnePushClient.init passes the app id through this before building
        // BasicPushParam.
        int result = id;
        switch (id) {
            case 1:
                result = 1000;
                break;
            case 13:
                result = 1023;
                break;
            default:
                break;
        }

        return result;
    }

}
