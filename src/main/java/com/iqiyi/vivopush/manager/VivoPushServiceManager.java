/*
 * Static helpers that switch the vivo push client on and off through PushClient and log the result
 * code the listener reports. init is empty.
 */
package com.iqiyi.vivopush.manager;

import android.content.Context;

import com.iqiyi.commom.log.LogUtils;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

public class VivoPushServiceManager {

    private static final String TAG = "VivoPushServiceManager";

    public static void init() {
    }

    public static void startWork(Context context) {
        LogUtils.logd(TAG, "startWork");
        // A null context skips both initialize and turnOnPush; initialize runs before turnOnPush.
        if (null != context) {
            PushClient.getInstance(context).initialize();
            LogUtils.logd(TAG, " 现在执行到Vivo PushManager.register()");
            PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    // The listener treats state 0 as success and logs any other value with its
                    // number; nothing is reported back to the caller.
                    if(state != 0) {
                        LogUtils.logd(TAG, "打开vivo push异常["+state+"]");
                    } else {
                        LogUtils.logd(TAG, "打开vivo push成功");
                    }
                }
            });
        }

    }

    public static void stopWork(Context context) {
        LogUtils.logd(TAG, "stopWork");
        LogUtils.logd(TAG, " 现在执行到Vivo PushManager.unRegister()。。。");
        if(PushClient.getInstance(context) != null) {
            // The outcome of turnOffPush is only logged, the same way as in startWork.
            PushClient.getInstance(context).turnOffPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    if(state != 0) {
                        LogUtils.logd(TAG, "关闭vivo push异常["+state+"]");
                    } else {
                        LogUtils.logd(TAG, "关闭vivo push成功");
                    }
                }
            });
        }
    }
}
