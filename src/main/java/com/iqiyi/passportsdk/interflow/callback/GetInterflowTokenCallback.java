/*
 * Receives a cross-app token, or onFail when none could be obtained or decrypted.
 */
package com.iqiyi.passportsdk.interflow.callback;

/**
 * 跨应用登录token的结果
 */
public interface GetInterflowTokenCallback {

    void onGetInterflowToken(String token);

    void onFail();
}
