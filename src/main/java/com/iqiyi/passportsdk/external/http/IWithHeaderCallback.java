/*
 * The one-argument onSuccess forwards with null headers, so subclasses must accept a null H.
 */
package com.iqiyi.passportsdk.external.http;

/**
 * 需要响应头的回调，IHttpProxy 在成功时调用 onSuccess(result, headers)
 */
public abstract class IWithHeaderCallback<T, H> implements ICallback<T> {

    public abstract void onSuccess(T result, H headers);

    @Override
    public void onSuccess(T result) {
        onSuccess(result, null);
    }
}
