/*
 * Result of registering a game signature. InterflowCallback reports failure with the reason fail.
 */
package com.iqiyi.passportsdk.interflow.callback;

/**
 * 游戏在主客户端注册签名的结果
 */
public interface GameRegisterSignCallback {

    void onSuccess();

    void onFail(String reason);
}
