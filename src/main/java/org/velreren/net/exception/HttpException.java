/*
 * Describes a failed request; the NetworkResponse is kept for status-based failures and left null
 * when only a message and cause exist.
 */
package org.velreren.net.exception;

import org.velreren.net.NetworkResponse;

/**
 * 请求失败：网络错误（无响应）或非2xx的响应
 */
public class HttpException extends Exception {

    private final NetworkResponse networkResponse;

    public HttpException(String message, Throwable cause) {
        super(message, cause);
        this.networkResponse = null;
    }

    public HttpException(NetworkResponse response) {
        // A response with status 404 gives the message "http status 404"; response must not be
        // null.
        this("http status " + response.statusCode, response);
    }

    public HttpException(String message, NetworkResponse response) {
        super(message);
        this.networkResponse = response;
    }

    /**
     * 网络错误时为null
     */
    public NetworkResponse getNetworkResponse() {
        return networkResponse;
    }
}
