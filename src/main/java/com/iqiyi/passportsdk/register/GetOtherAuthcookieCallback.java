/*
 * The caller picks the success type, and failure carries only a message.
 */
package com.iqiyi.passportsdk.register;

/**
 * 获取其他域名的authcookie的结果
 */
public interface GetOtherAuthcookieCallback<T> {

    void onSuccess(T result);

    void onFailed(String errorMsg);
}
