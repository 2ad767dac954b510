package com.iqiyi.passportsdk.external.http;

/**
 * 接入方的网络库，执行 HttpRequest 并回调其 callback
 */
public interface IHttpProxy {

    <T> void request(HttpRequest httpRequest);
}
