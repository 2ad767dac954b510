/*
 * Reports push-channel statistics to a fixed pingback endpoint as HTTP GET requests. Each public
 * method starts a new thread for every call, and that thread runs the matching private sender, so
 * the caller never waits on the network. The senders build a query from the given error code,
 * device id and id string plus fixed client fields. They log the URL and the response and swallow
 * any exception.
 */
package com.iqiyi.impushservice.pingback;

import android.os.Build;

import com.iqiyi.commom.log.LogUtils;
import com.iqiyi.commom.net.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ImPingBackAgent {

    private static final String TAG = "ImPingBackAgent";

    /**
     * Reports the result of a host-list step, tagged with type "relist"; each call gets its own
     * thread, with no pooling or limit.
     */
    public static void sendHostListStatisticsAsync(final String errorCode, final String deviceId, final String qiyiId) {
        new Thread() {
            @Override
            public void run() {
                sendHostListStatistics(errorCode, deviceId, qiyiId);
            }
        }.start();
    }


    /**
     * Reports the result of a connection attempt, tagged with type "pushcnt"; channelIsNew decides
     * whether a channel field is sent.
     */
    public static void sendConnectionStatisticsAsync(final String errorCode, final String deviceId, final String qiyiId, final boolean channelIsNew) {
        new Thread() {
            @Override
            public void run() {
                sendConnectionStatistics(errorCode, deviceId, qiyiId, channelIsNew);
            }
        }.start();
    }


    private static void sendHostListStatistics(String errorCode, String deviceId, String qiyiId) {
        String baseUrl = "http://pingback.example/v5/ypt/push";
        try {
            // The list and the base URL go to HttpUtils.appendParams, and the URL it returns is
            // the one requested.
            List<NameValuePair> listParams = new ArrayList<>();
            listParams.add(new BasicNameValuePair("t", "relist"));
            listParams.add(new BasicNameValuePair("p1", "2_22_222"));
            listParams.add(new BasicNameValuePair("u", deviceId));
            listParams.add(new BasicNameValuePair("pushv", "v3.1.4"));
            listParams.add(new BasicNameValuePair("result", errorCode));
            listParams.add(new BasicNameValuePair("pu", ""));
            // Build.MODEL is the device model name that Android reports.
            listParams.add(new BasicNameValuePair("clientmd", Build.MODEL));
            listParams.add(new BasicNameValuePair("qyidv2", qiyiId));

            baseUrl = HttpUtils.appendParams(baseUrl, listParams);
            LogUtils.logd(TAG, "sendHostListStatistics url = " + baseUrl);
            // The response is only logged; nothing here checks whether the server accepted the
            // report.
            String res = HttpUtils.doGetRequestForString(baseUrl);
            LogUtils.logd(TAG, "sendHostListStatistics res = " + res);
        } catch (Exception e) {
            // Any failure, such as a network error, is printed and dropped, so the report is lost
            // and not retried.
            e.printStackTrace();
        }
    }


    private static void sendConnectionStatistics(String errorCode, String deviceId, String qiyiId, boolean channel) {
        String baseUrl = "http://pingback.example/v5/ypt/push";
        try {
            List<NameValuePair> listParams = new ArrayList<>();
            listParams.add(new BasicNameValuePair("t", "pushcnt"));
            listParams.add(new BasicNameValuePair("p1", "2_22_222"));
            listParams.add(new BasicNameValuePair("u", deviceId));
            listParams.add(new BasicNameValuePair("pu", ""));
            listParams.add(new BasicNameValuePair("pushv", "v3.1.4"));
            listParams.add(new BasicNameValuePair("result", errorCode));
            listParams.add(new BasicNameValuePair("clientmd", Build.MODEL));
            listParams.add(new BasicNameValuePair("qyidv2", qiyiId));
            // The channel field, with value "2", is added only for a new channel; otherwise it is
            // left out entirely.
            if (channel) {
                listParams.add(new BasicNameValuePair("channel", ("" + 2)));
            }
            baseUrl = HttpUtils.appendParams(baseUrl, listParams);
            LogUtils.logd(TAG, "sendConnectionStatistics url = " + baseUrl);
            String res = HttpUtils.doGetRequestForString(baseUrl);
            LogUtils.logd(TAG, "sendConnectionStatistics res = " + res);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
