/*
 * Prepares each request to the lemon server by adding a token header and a signature, then sends
 * it with up to three attempts. The signature covers a timestamp, the app key, the path, the
 * method and, for GET, the query parameters. intercept runs the steps in order: updateToken and
 * updateSign add headers to a builder copied from the incoming request, and checkRetry sends the
 * built request. The signature is computed once per intercept call, so every retry carries the
 * same timestamp and sign headers. The token and sign settings are read from LemonApi and Config
 * on each call.
 */
package com.iqiyi.lemon.service.data.interceptor;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.data.Config;
import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.service.systeminfo.SystemInfoService;
import com.iqiyi.lemon.utils.MD5Util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LemonInterceptor implements Interceptor {
    private static final String TAG = "LemonInterceptor";

    /**
     * Three attempts in total, not three retries after the first; waits grow linearly, 1000 ms
     * before the second attempt and 2000 ms before the third.
     */
    private static final int MaxRetryCount = 3;
    private static final int RetryDurationMS = 1000;

    private static final String MethodGet = "GET";
    private static final String MethodDELETE = "DELETE";
    private static final String MethodPUT = "PUT";
    private static final String MethodPOST = "POST";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request.Builder requestBuilder = originalRequest.newBuilder();

        updateToken(requestBuilder);
        updateSign(originalRequest, requestBuilder);

        Request request = requestBuilder.build();
        return checkRetry(chain, request);
    }

    /**
     * A missing token still sends the header, with an empty value; addHeader appends, so a token
     * header already on the request stays alongside it.
     */
    protected void updateToken(Request.Builder requestBuilder){
        String token = LemonApi.getToken();
        requestBuilder.addHeader("token", (token != null ? token : ""));
    }

    protected void updateSign(Request originalRequest, Request.Builder requestBuilder){
        // The timestamp is divided by 1000 before it goes both into the signed string and into the
        // X-Lemon-TS header.
        final String ts = String.valueOf(SystemInfoService.getInstance().getTimestamp()/1000);
        final String appSecret = Config.lemonServerConfig.signSecret;
        final String appKey = Config.lemonServerConfig.signKey;
        final String method = originalRequest.method().toUpperCase();

        // Sorted map so the signed parameters are in key order
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("ts", ts);
        treeMap.put("app_key", appKey);
        treeMap.put("uri", originalRequest.url().encodedPath());
        treeMap.put("method", method);

        // Only GET query parameters are signed; other methods sign just the four fixed keys. A
        // query parameter named ts, app_key, uri or method replaces that entry, and a repeated
        // name keeps only its last value.
        if(method.equalsIgnoreCase(MethodGet)){
            HttpUrl url = originalRequest.url();
            int querySize = url.querySize();
            for(int i= 0; i<querySize; i++){
                treeMap.put(originalRequest.url().queryParameterName(i), originalRequest.url().queryParameterValue(i));
            }
        }

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : treeMap.entrySet()) {
            if(sb.length()>0){
                sb.append('|');
            }
            sb.append(entry.getKey());
            sb.append('=');
            // A query parameter with no value maps to null and is signed as an empty string.
            String value = entry.getValue() != null ? entry.getValue() : "";
            sb.append(value);
        }
        // Example: GET /p?a=1 with key K, ts 100 and secret S signs
        // a=1|app_key=K|method=GET|ts=100|uri=/p|S, which is hashed with MD5 and lowercased.
        sb.append('|');
        sb.append(appSecret);
        String sign = MD5Util.string2MD5(sb.toString()).toLowerCase();

        requestBuilder.addHeader("X-Lemon-TS", ts);
        requestBuilder.addHeader("X-Lemon-AppKey", appKey);
        requestBuilder.addHeader("X-Lemon-Sign", sign);
    }

    /**
     * Loops until a response with a 2xx code arrives or MaxRetryCount attempts are used. Example:
     * 500, then an IOException, then 503 returns the 503 response; 500, 500, then an IOException
     * throws that exception.
     */
    protected Response checkRetry(Chain chain, Request request) throws IOException {
        Response response = null;
        IOException exp = null;

        int retryCount = 0;
        while (retryCount < MaxRetryCount && (response == null || !response.isSuccessful())){
            if(retryCount > 0){
                try{
                    Thread.sleep(retryCount* RetryDurationMS);
                }
                catch (InterruptedException e){
                    // Restores the interrupt flag and closes the held response before giving up.
                    Thread.currentThread().interrupt();
                    if (response != null) {
                        response.close();
                    }
                    throw new InterruptedIOException("checkRetry interrupted");
                }
                QiyiLog.w(TAG, "checkRetry : retry : " + retryCount);
                // OkHttp sends nothing more on this chain while the refused response is open.
                if (response != null) {
                    response.close();
                    response = null;
                }
            }

            // Counted before the call, so the logged number is the 1-based attempt that failed.
            retryCount++;
            try{
                response = chain.proceed(request);
            }
            catch (IOException e){
                exp = e;
                QiyiLog.w(TAG, "checkRetry : exp : " + retryCount + ", " + exp);
            }
        }

        // If the last attempt produced a response, it is returned, even when it is unsuccessful.
        // An exception is thrown when the last attempt got no response.
        if(response == null){
            if(exp == null){
                // Reached only when the loop ran no attempt, for example with MaxRetryCount below
                // 1.
                exp = new IOException("");
            }
            throw exp;
        }

        return response;
    }
}
