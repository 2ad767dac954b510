/*
 * Host-implemented hooks for login, logout and user info changes.
 */
package com.iqiyi.passportsdk.external;

/**
 * 登录状态变化的通知
 */
public interface PassportCallback {

    void onLogin();

    void onLogout();

    void onLoginUserInfoChanged();
}
