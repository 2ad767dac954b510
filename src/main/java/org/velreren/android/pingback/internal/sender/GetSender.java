/*
 * Sends one pingback as a GET request to its full URL, adding its params as request parameters,
 * and reports the result through AbstractSender.handleResponse with a one-element list.
 */
package org.velreren.android.pingback.internal.sender;

import com.velreren.net.adapter.HttpRequest;
import com.velreren.net.adapter.HttpResponse;

import java.util.Collections;
import java.util.Map;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.internal.logger.PingbackLog;
import org.velreren.android.pingback.internal.utils.StringUtils;

class GetSender extends AbstractSender {

    private Pingback pingback;

    GetSender(Pingback pingback) {
        this.pingback = pingback;
    }

    @Override
    void send(SenderCallback callback) {
        String url = pingback.getUrl();
        // With an empty URL nothing is sent and the callback is never called, so the caller hears
        // nothing about this pingback.
        if (StringUtils.isEmpty(url)) {
            return;
        }

        HttpRequest.Builder<Object> requestBuilder = new HttpRequest.Builder<>()
                .method(HttpRequest.Method.GET)
                .url(url)
                .autoAddCommonParams(false)// 这里固定不添加通用参数
                .autoAddSecNetParams(pingback.isAddNetSecurityParams())
                .genericType(Object.class);

        // processBeforeSend runs before the params are read, so any params it sets are included.
        // If it or the param loop throws, the error is logged and the request is dropped without
        // calling the callback.
        try {
            pingback.processBeforeSend();// 发送前执行
            // 直接原有基础上添加参数
            for (Map.Entry<String, String> entry : pingback.getParams().entrySet()) {
                requestBuilder.addParam(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            PingbackLog.e(TAG, e);
            return;
        }
        HttpRequest<Object> request = requestBuilder.build();
        // The response is taken straight from execute and handled on the same thread that called
        // send.
        HttpResponse<Object> response = request.execute();
        // 通知回调
        handleResponse(Collections.singletonList(pingback), response, callback);
    }
}
