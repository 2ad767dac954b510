/*
 * Receives either a parsed result or a failure object from the proxy.
 */
package com.iqiyi.passportsdk.external.http;

/**
 * 请求结果回调：成功时给出解析后的结果，失败时给出错误（可能为null）
 */
public interface ICallback<T> {

    void onSuccess(T result);

    void onFailed(Object error);
}
