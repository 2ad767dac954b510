/*
 * The same three outcomes as RequestCallback, but success carries a typed result.
 */
package com.iqiyi.passportsdk.register;

/**
 * 授权请求的结果
 */
public interface IAuthCallback<T> {

    void onSuccess(T result);

    void onFailed(String code, String failMsg);

    void onNetworkError();
}
