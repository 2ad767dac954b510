/*
 * Success reports whether the login created a new account, and account protection arrives through
 * its own method instead of onFailed.
 */
package com.iqiyi.passportsdk.register;

/**
 * 短信登录（账号不存在时注册）的结果
 */
public interface LoginOrRegisterCallback {

    void onSuccess(String authcookie, boolean isNewUser);

    void onFailed(String msg);

    /**
     * 账号处于临时保护中
     */
    void onLoginProtect(String msg);

    void onNetworkError();
}
