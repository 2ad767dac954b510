/*
 * Receives an integer protocol version, or a bare failure with no reason.
 */
package com.iqiyi.passportsdk.interflow.callback;

/**
 * 主客户端支持的跨应用协议版本
 */
public interface GetIqiyiInterflowVersionCallback {

    void onGetVersion(int version);

    void onFail();
}
