/*
 * Besides success, server error and network error, a reply can ask for an image code, a slide
 * check or an upstream SMS before any code is sent.
 */
package com.iqiyi.passportsdk.register;

/**
 * 发送短信验证码的结果
 */
public interface GetSmsCodeCallback {

    void onSuccess();

    void onFailed(String code, String failMsg);

    void onNetworkError();

    /**
     * 需要图形验证码
     */
    void onNeedVcode(String msg);

    /**
     * 需要滑动验证
     */
    void onSlideVerification();

    /**
     * 需要用户发送上行短信
     */
    void onVerifyUpSMS();
}
