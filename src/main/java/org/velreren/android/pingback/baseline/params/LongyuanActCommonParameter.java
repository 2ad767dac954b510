package org.velreren.android.pingback.baseline.params;

import android.content.Context;
import android.os.Build;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.context.PingbackContextHolder;
import org.velreren.android.pingback.params.PingbackParameterAppender;
import org.velreren.basecore.utils.ApkUtil;
import org.velreren.context.utils.DeviceUtils;

/**
 * The common parameters of the act pingbacks: device id, app version, system and model. A value
 * the pingback already carries stays.
 */
public class LongyuanActCommonParameter implements PingbackParameterAppender {

    @Override
    public void appendParameter(Pingback pingback) {
        Context context = PingbackContextHolder.getContext();
        if (context != null) {
            pingback.addParamIfNotContains("u", DeviceUtils.getQyIdV2(context));
            pingback.addParamIfNotContains("v", ApkUtil.getVersionName(context));
        }
        pingback.addParamIfNotContains("os", Build.VERSION.RELEASE);
        pingback.addParamIfNotContains("ua_model", Build.MODEL);
    }
}
