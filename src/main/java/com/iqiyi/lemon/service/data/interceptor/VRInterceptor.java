/*
 * Adds a fixed apiKey header and an Api-version header of v13 to each request passing through,
 * logs its method and URL, and forwards it.
 */
package com.iqiyi.lemon.service.data.interceptor;

import com.iqiyi.lemon.common.QiyiLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class VRInterceptor implements Interceptor {
    private static final String TAG = "VRInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request.Builder requestBuilder = originalRequest.newBuilder();

        QiyiLog.d(TAG, "intercept : " + originalRequest.method() + ", " + originalRequest.url());

        // addHeader appends, so a request that already carries these names sends both values.
        requestBuilder.addHeader("apiKey", "YOUR_API_KEY");
        requestBuilder.addHeader("Api-version", "v13");

        Request request = requestBuilder.build();
        return chain.proceed(request);
    }
}
