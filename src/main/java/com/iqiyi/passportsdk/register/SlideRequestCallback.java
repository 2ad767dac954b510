/*
 * Adds a slide-verification outcome to RequestCallback's three.
 */
package com.iqiyi.passportsdk.register;

/**
 * 可能要求滑动验证的请求
 */
public interface SlideRequestCallback extends RequestCallback {

    void onSlideVerification();
}
