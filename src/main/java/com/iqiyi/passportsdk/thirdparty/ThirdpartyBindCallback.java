/*
 * Its hooks take no arguments, so a failure carries no reason or code.
 */
package com.iqiyi.passportsdk.thirdparty;

/**
 * 绑定第三方账号的结果
 */
public interface ThirdpartyBindCallback {

    void onBefore();

    void onSuccess();

    void onFailed();
}
