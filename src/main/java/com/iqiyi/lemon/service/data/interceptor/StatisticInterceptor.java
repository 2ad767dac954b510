/*
 * Logs the method and URL of each request, plus the whole body decoded as UTF-8 for POST, then
 * forwards an unchanged copy of the request.
 */
package com.iqiyi.lemon.service.data.interceptor;

import com.iqiyi.lemon.common.QiyiLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

/**
 * 打印请求的方法和地址，POST请求同时打印请求体
 */
public class StatisticInterceptor implements Interceptor {
    private static final String TAG = "StatisticInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request.Builder requestBuilder = originalRequest.newBuilder();

        QiyiLog.d(TAG, "intercept : " + originalRequest.method() + ", " + originalRequest.url());

        if(originalRequest.method().equalsIgnoreCase("POST")){
            Buffer requestBuffer = new Buffer();
            // The body is copied into a memory buffer only for logging, so a large upload is read
            // fully into memory here.
            originalRequest.body().writeTo(requestBuffer);
            QiyiLog.d(TAG, "intercept POST : " + requestBuffer.readUtf8());
        }

        Request request = requestBuilder.build();
        return chain.proceed(request);
    }
}
