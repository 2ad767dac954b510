/*
 * Keeps the MiPush app id and key in one eagerly created instance and exposes static init, start
 * and stop calls over it. init must run before startWork: registration reads the stored
 * credentials when startWork is called and, if either is null or empty, only logs. Stopping calls
 * MiPushClient.unregisterPush with no credential check.
 */
package com.iqiyi.mipush.manager;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.commom.log.LogUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 小米push
 */
public class MiPushServiceManager {

    private static final String TAG = "MiPushServiceManager";
    /**
     * Written only by init and read when startMiPush runs, so calling init again changes the
     * credentials used by the next startWork.
     */
    private String mMiAppId;
    private String mMiAppKey;

    private static MiPushServiceManager mInstance = new MiPushServiceManager();

    private MiPushServiceManager() {

    }

    private void miInit(String miId, String miKey) {
        mMiAppId = miId;
        mMiAppKey = miKey;
    }

    private void startMiPush(Context context) {
        if(context == null){
            LogUtils.logd(TAG, "miStartWork context empty error");
            return;
        }
        String miId = mMiAppId;
        String miKey = mMiAppKey;
        // TextUtils.isEmpty treats null and "" alike, so calling startWork before init only logs
        // and does not register.
        if(TextUtils.isEmpty(miId) || TextUtils.isEmpty(miKey)){
            LogUtils.logd(TAG, "miStartWork param error");
            return;
        }
        MiPushClient.registerPush(context, miId, miKey);
    }

    private void stopMiPush(Context context) {
        if(context == null){
            LogUtils.logd(TAG, "miStopWork context empty error");
            return;
        }
        MiPushClient.unregisterPush(context);
    }

    // public API

    public static void init(String miId, String miKey){
        mInstance.miInit(miId, miKey);
    }

    public static void startWork(Context context) {
        LogUtils.logd(TAG, "startWork");
        mInstance.startMiPush(context);
    }

    public static void stopWork(Context context) {
        LogUtils.logd(TAG, "stopWork");
        mInstance.stopMiPush(context);
    }

}
