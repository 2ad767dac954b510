package org.velreren.context.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.velreren.basecore.utils.ApkUtil;

/**
 * Parameters added to the requests of the libraries.
 */
public class UrlAppendCommonParamTool {

    /**
     * The device id and app version that the servers check each request against.
     */
    public static Map<String, String> getNetworkSecurityParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("qyidv2", DeviceUtils.getQyIdV2(context));
        params.put("app_v", ApkUtil.getVersionName(context));
        return params;
    }
}
