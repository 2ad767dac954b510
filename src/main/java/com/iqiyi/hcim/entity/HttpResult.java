package com.iqiyi.hcim.entity;

import com.iqiyi.hcim.http.ResponseParser;

import org.json.JSONObject;

/**
 * The answer of an IM REST call, {"code": ..., "msg": ..., "data": ...}: "A00000" is success,
 * getData() is the raw "data" text and getBody() what the parser made of it.
 */
public class HttpResult<T> {

    private static final String CODE_SUCCESS = "A00000";

    private String code;
    private String msg;
    private String data;
    private T body;

    public static <T> HttpResult<T> fill(JSONObject json, ResponseParser<T> parser) {
        HttpResult<T> result = new HttpResult<>();
        result.code = json.optString("code");
        result.msg = json.optString("msg");
        result.data = json.optString("data");
        if (parser != null && result.isSuccess()) {
            result.body = parser.parse(result.data);
        }
        return result;
    }

    public boolean isSuccess() {
        return CODE_SUCCESS.equals(code);
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }

    public T getBody() {
        return body;
    }
}
