/*
 * MdeviceApi and PassportLogoutApi map every reply onto these three outcomes.
 */
package com.iqiyi.passportsdk.register;

/**
 * 请求结果：成功、服务端返回的错误（code, msg）或网络错误
 */
public interface RequestCallback {

    void onSuccess();

    void onFailed(String code, String failMsg);

    void onNetworkError();
}
