/*
 * Describes one network call as a fluent builder that the host's IHttpProxy reads back through
 * getters. create binds the result type, and each setter stores a value and returns this for
 * chaining. The map setters copy their input into insertion-ordered maps, so later changes to the
 * caller's map do not reach the request. Defaults are GET, maxRetry and timeout of 0, and the
 * pass-through JSON parser.
 */
package com.iqiyi.passportsdk.external.http;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * passport的一次网络请求：地址、方法、参数和结果的解析与回调，由 IHttpProxy 执行
 */
public class HttpRequest<T> {

    public static final int GET = 0;
    public static final int POST = 1;

    /**
     * 未设置 parser 时直接返回接口的json
     */
    private static final IParser<JSONObject> JSON_PARSER = new IParser<JSONObject>() {
        @Override
        public JSONObject parse(JSONObject jsonObject) {
            return jsonObject;
        }
    };

    /**
     * Class token for T, captured in create because generic types are erased at run time.
     */
    private final Class<T> genericType;
    private String url;
    /**
     * toString only compares against POST, so any method value other than POST prints as GET.
     */
    private int method = GET;
    private StringMap params;
    private StringMap headers;
    private ObjectMap fileParams;
    private IParser<T> parser;
    private ICallback<T> callback;
    private int maxRetry;
    private int timeout;
    /**
     * Starts false; once disableAddOtherParams sets it there is no call that resets it.
     */
    private boolean disableAddOtherParams;

    private HttpRequest(Class<T> genericType) {
        this.genericType = genericType;
    }

    public static <T> HttpRequest<T> create(Class<T> genericType) {
        return new HttpRequest<>(genericType);
    }

    public HttpRequest<T> url(String url) {
        this.url = url;
        return this;
    }

    public HttpRequest<T> method(int method) {
        this.method = method;
        return this;
    }

    /**
     * 参数按给出的顺序保存（TreeMap 即按名称排序）
     */
    public HttpRequest<T> params(Map<String, String> params) {
        // Null stores null rather than an empty map, so getParams can return null and toString
        // then leaves the params out.
        this.params = params == null ? null : new StringMap(params);
        return this;
    }

    public HttpRequest<T> headers(Map<String, String> headers) {
        this.headers = headers == null ? null : new StringMap(headers);
        return this;
    }

    /**
     * 以 multipart 发送的字段，值为 File 时作为文件
     */
    public HttpRequest<T> setFileParams(Map<String, Object> fileParams) {
        this.fileParams = fileParams == null ? null : new ObjectMap(fileParams);
        return this;
    }

    public HttpRequest<T> parser(IParser<T> parser) {
        this.parser = parser;
        return this;
    }

    public HttpRequest<T> callback(ICallback<T> callback) {
        this.callback = callback;
        return this;
    }

    public HttpRequest<T> maxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
        return this;
    }

    public HttpRequest<T> timeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    /**
     * 不再由网络库追加它自己的公共参数（passport 已自行加好）
     */
    public HttpRequest<T> disableAddOtherParams() {
        this.disableAddOtherParams = true;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public int getMethod() {
        return method;
    }

    public StringMap getParams() {
        return params;
    }

    public StringMap getHeaders() {
        return headers;
    }

    public ObjectMap getFileParams() {
        return fileParams;
    }

    @SuppressWarnings("unchecked")
    public IParser<T> getParser() {
        // Without a parser the result is the raw JSONObject, so requests that rely on this default
        // should be created with JSONObject.class.
        return parser != null ? parser : (IParser<T>) JSON_PARSER;
    }

    public ICallback<T> getCallback() {
        return callback;
    }

    public Class<T> getGenericType() {
        return genericType;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isDisableAddOtherParams() {
        return disableAddOtherParams;
    }

    @Override
    public String toString() {
        // Example: POST with url u and params {a=1} prints "POST u {a=1}"; GET with null params
        // prints "GET u".
        return (method == POST ? "POST " : "GET ") + url + (params != null ? " " + params : "");
    }

    /**
     * 参数和请求头的类型：不是泛型类，所以用原始类型的 HttpRequest 取出时仍保留键值类型
     */
    public static class StringMap extends LinkedHashMap<String, String> {
        /**
         * Package-private, so code outside this package gets these maps only through the setters
         * above.
         */
        StringMap(Map<String, String> map) {
            super(map);
        }
    }

    public static class ObjectMap extends LinkedHashMap<String, Object> {
        ObjectMap(Map<String, Object> map) {
            super(map);
        }
    }
}
