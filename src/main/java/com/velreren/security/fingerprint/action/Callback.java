/*
 * Asynchronous result: a value on success, while onFailed carries no reason.
 */
package com.velreren.security.fingerprint.action;

/**
 * 异步取数据的结果
 */
public interface Callback<T> {

    void onSuccess(T result);

    void onFailed();
}
