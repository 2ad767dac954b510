/*
 * Holds the SDK's shared static state: the application Context, PushParams, the debug and
 * dual-channel flags and the list of PushType entries. It also offers the public entry points,
 * which forward to PushTaskManager and PushMsgRegisterDeviceToken. init must run before startPush,
 * because PushTaskManager reads the context and params stored here. Only the three-argument init
 * clears the type list, saves the device and app ids to preferences and initialises KPush with a
 * BasicPushParam built from the params. getPushTypes returns the list itself, so PushTaskManager
 * fills it in place before giving it to KPush.
 */
package com.iqiyi.pushsdk;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.commom.KPush;
import com.iqiyi.pushsdk.callback.PushSwitchCallback;
import com.iqiyi.pushsdk.pingback.PhoneMessagePingBack;
import com.iqiyi.pushsdk.pingback.PingBackEntity;
import com.iqiyi.pushsdk.token.PushMsgRegisterDeviceToken;
import com.iqiyi.pushsdk.token.PushParams;
import com.iqiyi.pushservice.BasicPushParam;
import com.iqiyi.pushservice.PushType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QOnePushClient {

    private QOnePushClient(){

    }
    /**
     * Holds the application context, so keeping it in a static field does not retain an Activity.
     */
    private static Context sContext;

    private static PushParams sPushParams;

    /**
     * Despite its boolean-style name this is an int; it stays 0 until setDualChannel is called.
     */
    private static int isDualChannel;

    /**
     * Mutable and shared: getPushTypes returns this same instance, and PushTaskManager appends to
     * it directly.
     */
    private static List<PushType> sPushTypes  = new ArrayList<>();


    private static boolean isDebug = false;

    /**
     * Stores only the context and params; unlike the three-argument overload it neither clears the
     * type list nor initialises KPush.
     */
    public static void init(Context context, PushParams pushParams) {
        sContext = context.getApplicationContext();
        sPushParams = pushParams;
    }

    public static void init(Context context, PushParams pushParams, boolean isDebuggable) {
        sContext = context.getApplicationContext();
        sPushParams = pushParams;

        PushMsgRegisterDeviceToken.setDebug(isDebuggable);
        QOnePushClient.setDebug(isDebuggable);
        sPushTypes.clear();
        // KPush debugging is passed true regardless of isDebuggable.
        KPush.INSTANCE.debuggable(true);
        // pushParams must be non-null, because getDevice_id is called on it directly.
        PushPrefHelper.putString(context, "key_device_id", sPushParams.getDevice_id());
        PushPrefHelper.putInt(context, "key_app_id", sPushParams.getApp_id());

        // The app id goes through transferAppId, so KPush receives 1000 for id 1 and 1023 for id
        // 13, while the preference saved above keeps the untransformed id.
        BasicPushParam basicPushParam = new BasicPushParam(PushTaskManager.transferAppId(getPushParams().getApp_id()), getPushParams().getApp_ver(), getPushParams().getDevice_id(), getContext().getPackageName(), getPushParams().getBusiness(), getPushParams().getPlatform());

        // connector, api and history are the keys under which BasicPushParam receives the three
        // hosts from PushParams.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("connector", pushParams.getConnectorHost());
        hashMap.put("api", pushParams.getApiHost());
        hashMap.put("history", pushParams.getHistoryHost());
        basicPushParam.setHostMap(hashMap);
        KPush.INSTANCE.init(context, basicPushParam);
    }




    public static Context getContext() {
        return sContext;
    }

    public static PushParams getPushParams() {
        return sPushParams;
    }

    public static List<PushType> getPushTypes() {
        return sPushTypes;
    }

    public static boolean getPushDefaultQiyiChannel() {

        // Returns false before init instead of dereferencing null params.
        return sPushParams != null ? sPushParams.getPush_default_qiyi_channel() : false;
    }



    public static void startPush() {
        PushTaskManager.getInstance().startPush();
    }

    public static void stopPush() {
        PushTaskManager.getInstance().stopPush();
    }

    public static void changePushSwitch(Context context, int status, PushSwitchCallback pushSwitchCallback) {
        PushMsgRegisterDeviceToken.changePushSwitch(context, status, pushSwitchCallback);
    }






    public static boolean isDebug() {
        return isDebug;
    }

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }




    /**
     * Uploads a click pingback with sdk type "1" only when a message id can be parsed from
     * message; otherwise nothing is sent.
     */
    public static void uploadQiyiChannelClickPingback(Context context, String message) {
        String psm = PhoneMessagePingBack.parasPushMsgId(message);
        if (!TextUtils.isEmpty(psm)) {
            PingBackEntity pingBackEntity = new PingBackEntity(psm, "1", message);
            PhoneMessagePingBack.getInstance().upLoadPushMessagePingBackClick(context, pingBackEntity);
        }
    }

    public static int isDualChannel() {
        return isDualChannel;
    }

    public static void setDualChannel(int checkDualChannel) {
        QOnePushClient.isDualChannel = checkDualChannel;
    }


    private static final String version = "v1.7.4";

    public static String getVersion() {
        return version;
    }
}
