/*
 * Callback for an SMS sent during a security check, with separate paths for server refusal and
 * network failure.
 */
package com.iqiyi.passportsdk.inspection;

/**
 * 安全验证中发短信的结果
 */
public interface InspectSendSmsCallback {

    void onSuccess();

    void onFailed(String code, String failMsg);

    void onNetworkError();

    /**
     * 下行短信超限，需要上行短信
     */
    void onVerifyUpSMS();
}
