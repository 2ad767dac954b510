/*
 * Uploads push pingbacks to the pingback server with HTTP POST. One shared OkHttp client is used,
 * with connect and read timeouts of 15 seconds each, and every outcome comes back as a boolean
 * instead of an exception.
 */
package com.iqiyi.commom.net;

import com.iqiyi.commom.log.LogUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetUtils {

    private static final String TAG = "NetUtils";
    private static final String PINGBACK_URL = "http://pingback.example/v5/ypt/push";
    /**
     * Built once and shared by every upload, so OkHttp can reuse its connection pool and threads
     * across calls.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * Posts a batch of push pingbacks (a JSON array) as the form field "msg"; true when the server
     * took it.
     */
    public static boolean uploadPingback(String jsonArray) {
        Request request = new Request.Builder()
                .url(PINGBACK_URL)
                .post(new FormBody.Builder().add("msg", jsonArray).build())
                .build();
        // execute() is synchronous and blocks the calling thread for up to the timeouts. The
        // try-with-resources closes the response body.
        try (Response response = CLIENT.newCall(request).execute()) {
            LogUtils.logd(TAG, "uploadPingback, code: " + response.code());
            return response.isSuccessful();
        } catch (Exception e) {
            // Network errors, timeouts and request-building failures all end here as false.
            LogUtils.loge(TAG, "uploadPingback error: " + e.getMessage());
            return false;
        }
    }
}
