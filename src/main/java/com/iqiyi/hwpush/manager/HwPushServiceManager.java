/*
 * Eagerly created singleton whose static methods start and stop Huawei push work. Starting work
 * logs and, when a context is given, asks the Huawei PushManager for a token, which the push agent
 * later delivers to a receiver.
 */
package com.iqiyi.hwpush.manager;

import android.content.Context;

import com.huawei.android.pushagent.api.PushManager;
import com.iqiyi.commom.log.LogUtils;

/**
 * 华为推送
 */
public class HwPushServiceManager {
    private static final String TAG = "HwPushServiceManager";
    private static HwPushServiceManager mInstance = new HwPushServiceManager();

    private HwPushServiceManager() {
    }

    public static void init() {
        mInstance.hwInit();
    }

    /**
     * 推送初始化
     */
    private void hwInit() {

    }


    public static void startWork(Context context) {
        LogUtils.logd(TAG, "startWork");
        mInstance.hwStartWork(context);
    }

    public static void stopWork(Context context) {
        LogUtils.logd(TAG, "stopWork");
        mInstance.hwStopWork(context);
    }


    /**
     * Returns false and requests nothing when context is null; startWork ignores this result.
     */
    private boolean hwStartWork(Context context) {
        if (context != null){
            LogUtils.logd(TAG, "requestToken");
            PushManager.requestToken(context);
            return true;
        }

        return false;
    }

    private void hwStopWork(final Context context) {
    }
}
