/*
 * Outcomes of a password login request, one method per server result. PwdLoginPresenter implements
 * it to route each outcome to the matching view method.
 */
package com.iqiyi.passportsdk.login;

import com.iqiyi.passportsdk.model.UserInfo;

public interface PwdLoginCallback {
    void onNetworkError();

    void onSuccess(UserInfo.LoginResponse response);

    void onFailed(UserInfo.LoginResponse response);

    void onNewDevice();

    void onProtect(String authToken);

    void onNewDeviceH5();

    void onNeedVcode(UserInfo.LoginResponse response);

    void onMustVerifyPhone();

    void onSlideVerification(String slideToken);

    void onDisAllowALter(String errCode);
}
