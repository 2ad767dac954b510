/*
 * Single-method listener whose result arrives as a plain Object, so callers must cast it.
 */
package com.iqiyi.passportsdk.login;

/**
 * 引导完善资料的结果
 */
public interface IOnSelfInfoGuideListener {

    void onSuccess(Object userInfo);
}
