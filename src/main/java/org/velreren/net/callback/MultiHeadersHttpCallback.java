/*
 * Adds response headers to the result callback; the one-argument onResponse forwards with null
 * headers, so implementations must accept null.
 */
package org.velreren.net.callback;

import java.util.List;
import java.util.Map;

/**
 * 需要响应头的回调，响应头的名字不区分大小写
 */
public abstract class MultiHeadersHttpCallback<T> implements IHttpCallback<T> {

    public abstract void onResponse(T result, Map<String, List<String>> headers);

    @Override
    public void onResponse(T result) {
        onResponse(result, null);
    }
}
