/*
 * Performs blocking GET requests through one shared OkHttp client, with 10-second connect and read
 * timeouts.
 */
package com.iqiyi.hcim.utils.http;

import com.iqiyi.hcim.utils.L;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * The body of a GET, or null when the request fails.
     */
    public static String doGetRequestForString(String url) {
        Request request = new Request.Builder().url(url).build();
        // The try-with-resources closes the response once its body is read; the body is returned
        // whatever the status code.
        try (Response response = CLIENT.newCall(request).execute()) {
            return response.body() != null ? response.body().string() : null;
        } catch (Exception e) {
            // Network errors and timeouts are logged here and turned into null.
            L.e("HttpUtils doGetRequestForString", e);
            return null;
        }
    }
}
