package org.velreren.context.utils;

import android.content.Context;
import android.os.Build;

import org.velreren.basecore.algorithm.MD5Algorithm;
import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.context.QyContext;

/**
 * The app's id of the device (qyidv2): MD5 of the open UDID and the device model, made once and
 * kept, so that it stays the same for the life of the installation.
 */
public class DeviceUtils {

    private static final String SP_QYIDV2 = "qy_context_qyidv2";
    private static volatile String sQyIdV2;

    public static String getQyIdV2(Context context) {
        if (sQyIdV2 != null) {
            return sQyIdV2;
        }
        synchronized (DeviceUtils.class) {
            if (sQyIdV2 == null) {
                String id = SharedPreferencesFactory.get(context, SP_QYIDV2, "");
                if (id.length() == 0) {
                    id = MD5Algorithm.md5(QyContext.getOpenUDID(context) + "|" + Build.MANUFACTURER + "|" + Build.MODEL);
                    SharedPreferencesFactory.set(context, SP_QYIDV2, id);
                }
                sQyIdV2 = id;
            }
        }
        return sQyIdV2;
    }
}
