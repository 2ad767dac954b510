/*
 * Delivers a request's outcome, either a parsed result or an HttpException.
 */
package org.velreren.net.callback;

import org.velreren.net.exception.HttpException;

/**
 * 请求结果：解析成功的结果，或失败（解析结果不可用时 exception 为null）
 */
public interface IHttpCallback<T> {

    void onResponse(T result);

    void onErrorResponse(HttpException exception);
}
