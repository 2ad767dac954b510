/*
 * One HTTP call described by a Builder and run asynchronously. sendRequest turns the Builder into
 * an OkHttp request, derives a client from HttpManager's with this request's timeouts and DNS
 * policy, and enqueues it; network failures are retried up to maxRetry times. A response is read
 * fully, checked for HTTP success, converted by the parser and checked again by isSuccessData, and
 * the result or an HttpException goes through deliver, which runs the callback on the main thread
 * unless callBackOnWorkThread was set.
 */
package org.velreren.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dns;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.velreren.net.callback.IHttpCallback;
import org.velreren.net.callback.MultiHeadersHttpCallback;
import org.velreren.net.convert.IResponseConvert;
import org.velreren.net.exception.HttpException;
import org.velreren.net.httpengine.IDnsPolicy;
import org.velreren.net.postfile.MultipartBody;

/**
 * 一次HTTP请求：用 HttpManager 的 OkHttpClient 异步发送，响应体由 parser 转换，
 * 结果默认回调到主线程（callBackOnWorkThread 时在网络线程回调）
 */
public class Request<T> {

    public enum Method {
        GET, POST
    }

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private final Builder<T> builder;
    /**
     * Kept only to be returned by getGenericType; nothing here uses it for parsing.
     */
    private final Class<?> genericType;

    private Request(Builder<T> builder, Class<?> genericType) {
        this.builder = builder;
        this.genericType = genericType;
    }

    public String getUrl() {
        return builder.url;
    }

    public Class<?> getGenericType() {
        return genericType;
    }

    /**
     * A malformed URL makes HttpUrl.get throw IllegalArgumentException; it is turned into an error
     * callback instead of being thrown, and through deliver it still arrives on the main thread by
     * default.
     */
    public void sendRequest(final IHttpCallback<T> callback) {
        final okhttp3.Request request;
        try {
            request = buildOkRequest();
        } catch (IllegalArgumentException e) {
            deliverError(callback, new HttpException("bad request: " + builder.url, e));
            return;
        }
        HttpLog.d("%s %s", builder.method, request.url());
        // Each send gets its own client from client(), made by newBuilder, which still shares the
        // connection pool and cache of HttpManager's client.
        enqueue(client().newCall(request), callback, builder.maxRetry);
    }

    private void enqueue(Call call, final IHttpCallback<T> callback, final int retriesLeft) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Any IOException is retried while retries remain, except an SSLException, which
                // is retried only when retryOnSslError is set. E.g. maxRetry 2 allows three
                // attempts, with 2, 1 and then 0 left; a failure at 0 is delivered as an error.
                boolean retry = retriesLeft > 0 && (builder.retryOnSslError || !(e instanceof SSLException));
                if (retry) {
                    // A Call that has run cannot be enqueued again, so the retry uses a clone with
                    // the same request and client.
                    enqueue(call.clone(), callback, retriesLeft - 1);
                } else {
                    deliverError(callback, new HttpException(e.toString(), e));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                handleResponse(response, callback);
            }
        });
    }

    private void handleResponse(Response response, IHttpCallback<T> callback) {
        NetworkResponse networkResponse;
        String charset = "UTF-8";
        // try-with-resources closes the body on every path, which frees the connection. The whole
        // body is read into memory, and the charset comes from Content-Type when it names one,
        // else UTF-8.
        try (ResponseBody body = response.body()) {
            byte[] data = body == null ? new byte[0] : body.bytes();
            MediaType type = body == null ? null : body.contentType();
            if (type != null && type.charset() != null) {
                charset = type.charset().name();
            }
            networkResponse = new NetworkResponse(response.code(), headers(response), data);
        } catch (IOException e) {
            deliverError(callback, new HttpException(e.toString(), e));
            return;
        }
        // For a status outside 200 to 299 the body is already read, so the HttpException carries
        // status, headers and data, and the parser is never called.
        if (!response.isSuccessful()) {
            deliverError(callback, new HttpException(networkResponse));
            return;
        }
        T result;
        try {
            // Caught broadly so any exception the parser throws becomes an error callback instead
            // of leaving onResponse.
            result = builder.parser.convert(networkResponse.data, charset);
        } catch (Exception e) {
            deliverError(callback, new HttpException("convert failed: " + e, e));
            return;
        }
        // A result can parse and still be refused here; the parser alone decides what counts as
        // success data.
        if (!builder.parser.isSuccessData(result)) {
            deliverError(callback, new HttpException("response is not success data", networkResponse));
            return;
        }
        deliverResponse(callback, result, networkResponse.headers);
    }

    /**
     * 响应头，名字不区分大小写
     */
    private static Map<String, List<String>> headers(Response response) {
        // CASE_INSENSITIVE_ORDER lets get("content-type") find "Content-Type", and
        // response.headers(name) keeps every value of a repeated header. The map is read-only.
        Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String name : response.headers().names()) {
            headers.put(name, response.headers(name));
        }
        return Collections.unmodifiableMap(headers);
    }

    private void deliverResponse(final IHttpCallback<T> callback, final T result, final Map<String, List<String>> headers) {
        deliver(new Runnable() {
            @Override
            public void run() {
                // Only a MultiHeadersHttpCallback receives the headers; any other callback gets
                // the result alone.
                if (callback instanceof MultiHeadersHttpCallback) {
                    ((MultiHeadersHttpCallback<T>) callback).onResponse(result, headers);
                } else {
                    callback.onResponse(result);
                }
            }
        });
    }

    private void deliverError(final IHttpCallback<T> callback, final HttpException exception) {
        HttpLog.d("%s failed: %s", builder.url, exception.getMessage());
        deliver(new Runnable() {
            @Override
            public void run() {
                callback.onErrorResponse(exception);
            }
        });
    }

    private void deliver(Runnable runnable) {
        // Here the callback runs inline: on OkHttp's dispatcher thread for responses, or on the
        // caller's thread for a bad URL caught in sendRequest, so a slow callback holds that
        // thread.
        if (builder.callBackOnWorkThread) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    private OkHttpClient client() {
        // newBuilder leaves the shared client untouched; a timeout of 0 or less keeps the shared
        // client's value for that phase.
        OkHttpClient.Builder clientBuilder = HttpManager.getInstance().client().newBuilder();
        if (builder.connectTimeout > 0) {
            clientBuilder.connectTimeout(builder.connectTimeout, TimeUnit.MILLISECONDS);
        }
        if (builder.readTimeout > 0) {
            clientBuilder.readTimeout(builder.readTimeout, TimeUnit.MILLISECONDS);
        }
        if (builder.writeTimeout > 0) {
            clientBuilder.writeTimeout(builder.writeTimeout, TimeUnit.MILLISECONDS);
        }
        if (builder.dnsPolicy != null) {
            final IDnsPolicy policy = builder.dnsPolicy;
            clientBuilder.dns(new Dns() {
                @Override
                public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                    // A non-empty answer from the policy becomes the only address tried; null or
                    // "" falls back to the system lookup. If getByName cannot resolve the string
                    // it throws UnknownHostException.
                    String ip = policy.getIpAddressByHostName(hostname);
                    if (TextUtils.isEmpty(ip)) {
                        return Dns.SYSTEM.lookup(hostname);
                    }
                    return Collections.singletonList(InetAddress.getByName(ip));
                }
            });
        }
        return clientBuilder.build();
    }

    private okhttp3.Request buildOkRequest() {
        okhttp3.Request.Builder request = new okhttp3.Request.Builder();
        // The header map has one value per exact name, so adding the same name twice on the
        // Builder replaces the first value rather than sending both.
        for (Map.Entry<String, String> header : builder.headers.entrySet()) {
            request.addHeader(header.getKey(), header.getValue());
        }
        if (builder.method == Method.GET) {
            // Parameters are added as encoded query parameters after any query already in the url.
            HttpUrl.Builder url = HttpUrl.get(builder.url).newBuilder();
            for (Map.Entry<String, String> param : builder.params.entrySet()) {
                url.addQueryParameter(param.getKey(), param.getValue());
            }
            return request.url(url.build()).get().build();
        }
        // Every method other than GET goes out as POST, with the body built below.
        return request.url(builder.url).post(body()).build();
    }

    private RequestBody body() {
        // Without a MultipartBody the params become a url-encoded form with null values sent as
        // "". With one, a multipart form carries the params first, then each part: a file part as
        // an octet-stream with its fileName, any other part as text.
        if (builder.body == null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : builder.params.entrySet()) {
                form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
            }
            return form.build();
        }
        okhttp3.MultipartBody.Builder multipart = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM);
        for (Map.Entry<String, String> param : builder.params.entrySet()) {
            multipart.addFormDataPart(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        for (MultipartBody.Part part : builder.body.getParts()) {
            if (part.file != null) {
                multipart.addFormDataPart(part.name, part.fileName, RequestBody.create(OCTET_STREAM, part.file));
            } else {
                multipart.addFormDataPart(part.name, part.value == null ? "" : part.value);
            }
        }
        return multipart.build();
    }

    public static class Builder<T> {
        private String url;
        /**
         * Defaults: GET, no retries, SSL errors not retried, timeouts of 0 that keep the client's
         * own, and callbacks on the main thread.
         */
        private Method method = Method.GET;
        /**
         * LinkedHashMap keeps insertion order for the query or form; adding the same name again
         * replaces its value in its first place.
         */
        private final Map<String, String> params = new LinkedHashMap<>();
        private final Map<String, String> headers = new LinkedHashMap<>();
        private MultipartBody body;
        private IResponseConvert<T> parser;
        private IDnsPolicy dnsPolicy;
        private int maxRetry;
        private boolean retryOnSslError;
        private int connectTimeout;
        private int readTimeout;
        private int writeTimeout;
        private boolean callBackOnWorkThread;

        public Builder<T> url(String url) {
            this.url = url;
            return this;
        }

        public Builder<T> method(Method method) {
            this.method = method;
            return this;
        }

        /**
         * GET时加到地址的查询串，POST时作为表单字段
         */
        public Builder<T> addParam(String name, String value) {
            params.put(name, value);
            return this;
        }

        public Builder<T> addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder<T> setBody(MultipartBody body) {
            this.body = body;
            return this;
        }

        public Builder<T> parser(IResponseConvert<T> parser) {
            this.parser = parser;
            return this;
        }

        public Builder<T> setDnsPolicy(IDnsPolicy dnsPolicy) {
            this.dnsPolicy = dnsPolicy;
            return this;
        }

        /**
         * 网络错误后的重试次数
         */
        public Builder<T> maxRetry(int maxRetry) {
            this.maxRetry = maxRetry;
            return this;
        }

        /**
         * SSL错误是否也重试（默认不重试）
         */
        public Builder<T> retryOnSslError(boolean retryOnSslError) {
            this.retryOnSslError = retryOnSslError;
            return this;
        }

        public Builder<T> connectTimeOut(int millis) {
            this.connectTimeout = millis;
            return this;
        }

        public Builder<T> readTimeOut(int millis) {
            this.readTimeout = millis;
            return this;
        }

        public Builder<T> timeOut(int connectMillis, int readMillis, int writeMillis) {
            this.connectTimeout = connectMillis;
            this.readTimeout = readMillis;
            this.writeTimeout = writeMillis;
            return this;
        }

        public Builder<T> callBackOnWorkThread() {
            this.callBackOnWorkThread = true;
            return this;
        }

        /**
         * 本库不自动追加公共参数，所以没有可关闭的
         */
        public Builder<T> disableAutoAddParams() {
            // Returns the builder unchanged; calling it has no effect.
            return this;
        }

        /**
         * The parser is the only field checked here; a bad URL only shows up at sendRequest.
         */
        public Request<T> build(Class<?> genericType) {
            if (parser == null) {
                throw new IllegalStateException("parser is required");
            }
            return new Request<>(this, genericType);
        }
    }
}
