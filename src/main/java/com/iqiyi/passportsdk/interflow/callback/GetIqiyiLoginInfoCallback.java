/*
 * Receives a login flag and login name together, or a failure with no detail.
 */
package com.iqiyi.passportsdk.interflow.callback;

/**
 * 主客户端的登录状态和登录名
 */
public interface GetIqiyiLoginInfoCallback {

    void onGetIqiyiLoginInfo(boolean isLogin, String loginName);

    void onFail();
}
