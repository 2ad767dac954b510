/*
 * Turns a response JSON object into the request's result type.
 */
package com.iqiyi.passportsdk.external.http;

import org.json.JSONObject;

/**
 * 把接口返回的json解析成请求需要的结果
 */
public interface IParser<T> {

    T parse(JSONObject jsonObject);
}
