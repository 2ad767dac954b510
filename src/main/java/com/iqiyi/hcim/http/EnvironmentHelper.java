package com.iqiyi.hcim.http;

import android.content.Context;

import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.hcim.core.im.HCSDK;

/**
 * The SDK's own hosts, used when the app configured none: those of the "sns" business and those
 * of apps that log in with the open-app type.
 */
public class EnvironmentHelper {

    public static String getImHost() {
        return "im-conn.example";
    }

    public static String getApiHost() {
        return "im-api.example";
    }

    public static String getHistoryHost() {
        return "im-history.example";
    }

    public static String getOpenAuthHost() {
        return "open-im-conn.example";
    }

    public static String getOpenApiHost() {
        return "open-im-api.example";
    }

    public static String getOpenHistoryHost() {
        return "open-im-history.example";
    }

    /**
     * Whether the app logs in to the demo environment (the demo login type).
     */
    public static boolean isDemo(Context context) {
        return context != null && Connector.SaslType.DEMO.equals(HCSDK.INSTANCE.getConfig().getAuthType());
    }
}
