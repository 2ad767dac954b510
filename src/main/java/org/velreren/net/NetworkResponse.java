/*
 * A holder filled once by the constructor with status code, headers and raw body bytes; the fields
 * are final references to what was passed.
 */
package org.velreren.net;

import java.util.List;
import java.util.Map;

/**
 * 服务端的响应：状态码、响应头和响应体
 */
public class NetworkResponse {

    public final int statusCode;
    public final Map<String, List<String>> headers;
    public final byte[] data;

    public NetworkResponse(int statusCode, Map<String, List<String>> headers, byte[] data) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.data = data;
    }
}
