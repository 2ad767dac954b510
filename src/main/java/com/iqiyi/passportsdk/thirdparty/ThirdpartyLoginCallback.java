/*
 * Besides success and failure, a login can end in phone verification, new-device checks,
 * protection, a remote switch-off or a register prompt; only the last three carry text.
 */
package com.iqiyi.passportsdk.thirdparty;

/**
 * 第三方登录的结果
 */
public interface ThirdpartyLoginCallback {

    void beforeLogin();

    void onSuccess();

    void onFailed();

    void onMustVerifyPhone();

    void onNewDevice();

    void onNewDeviceH5();

    void onProtect(String msg);

    void onRemoteSwitchOff(String title, String msg);

    void onShowRegisterDialog(String title, String msg);
}
