/*
 * Requests an open-platform token. The constructor builds the endpoint base once from BASE_URL and
 * the configured service name, and token sends the uid, duration, app id and signature over GET,
 * returning the raw reply body as the result.
 */
package com.iqiyi.hcim.http;

import android.os.Bundle;

import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.entity.HttpResult;
import com.iqiyi.hcim.utils.http.HttpUtils;

public class OpenAuthService implements OpenAuthApi {
    /**
     * Fixed at construction, so a later change to the configured service name does not reach an
     * existing instance.
     */
    private final String domainUrl;

    private static class SingletonHolder {
        private static final OpenAuthService INSTANCE = new OpenAuthService();
    }

    public static OpenAuthService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Any exception while reading the service name is rethrown as IllegalArgumentException.
     * Through the holder, that happens on the first getInstance call.
     */
    public OpenAuthService() {
        String domain;
        try {
            domain = HCSDK.INSTANCE.getConfig().getServiceName().toLowerCase();
        } catch (Exception e) {
            throw new IllegalArgumentException("Error initializing: " + e.getMessage());
        }
        // Only the domain placeholder is replaced here; the endpoint name is appended per call.
        domainUrl = BASE_URL.replace("@path(domain)", domain);
    }

    @Override
    public HttpResult<String> token(String uid, long duration, String appId, String signature) {
        Bundle data = new Bundle();
        data.putString("uid", uid);
        data.putString("duration", String.valueOf(duration));
        data.putString("appid", appId);
        // The signature travels in the appkey field.
        data.putString("appkey", signature);
        return HttpResult.fill(HttpUtils.performGetRequest(domainUrl + "token", data),
                new ResponseParser<String>() {
                    @Override
                    public String parse(String body) {
                        return body;
                    }
                });
    }
}
