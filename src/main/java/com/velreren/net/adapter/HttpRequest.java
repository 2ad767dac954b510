/*
 * A request configured by a builder and run over one OkHttpClient that every request uses.
 * execute() copies the builder's parameters and adds qyid and, if enabled, the security parameters
 * without overriding values the caller set. A GET, or a POST with an explicit body, puts them in
 * the query; a POST without a body puts them in a form. The response text becomes T through
 * convert. Every failure, whether a bad URL, a non-2xx status, an I/O error or a failed
 * conversion, comes back as an unsuccessful HttpResponse instead of an exception.
 */
package com.velreren.net.adapter;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.velreren.basecore.constant.ApplicationContext;
import org.velreren.context.QyContext;
import org.velreren.context.utils.UrlAppendCommonParamTool;

/**
 * A request of the libraries, run on okhttp. The parameters go into the query of a GET and into
 * the form of a POST without a body; the common and the network security parameters of the app
 * are added when asked for. execute() blocks until the answer.
 */
public class HttpRequest<T> {

    public enum Method {
        GET, POST
    }

    /**
     * Every request shares this client, so connections are pooled; the 15-second connect and read
     * limits apply to each call.
     */
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * Keeps the builder itself, not a snapshot, so changes made to the builder after build() still
     * affect execute().
     */
    private final Builder<T> mBuilder;

    private HttpRequest(Builder<T> builder) {
        mBuilder = builder;
    }

    public HttpResponse<T> execute() {
        try {
            // A copy, so the added parameters never go into the builder's map, and each execute()
            // starts from the caller's own set.
            Map<String, String> params = new LinkedHashMap<>(mBuilder.params);
            // ApplicationContext.app is preferred. With neither context set, no common or security
            // parameters are added.
            Context context = ApplicationContext.app != null ? ApplicationContext.app : QyContext.sAppContext;
            if (context != null && mBuilder.autoAddCommonParams) {
                // autoAddCommonParams is true by default, so qyid is sent unless it is turned off
                // or the caller set qyid.
                putIfAbsent(params, "qyid", QyContext.getQiyiId());
            }
            if (context != null && mBuilder.autoAddSecNetParams) {
                for (Map.Entry<String, String> e : UrlAppendCommonParamTool.getNetworkSecurityParams(context).entrySet()) {
                    putIfAbsent(params, e.getKey(), e.getValue());
                }
            }
            // HttpUrl.get throws on a malformed url, and the outer catch turns that into a failed
            // response.
            HttpUrl.Builder url = HttpUrl.get(mBuilder.url).newBuilder();
            Request.Builder request = new Request.Builder();
            if (mBuilder.method == Method.POST) {
                RequestBody body;
                if (mBuilder.body != null) {
                    body = RequestBody.create(MediaType.parse(mBuilder.body.contentType), String.valueOf(mBuilder.body.body));
                    // With an explicit body the parameters go to the query, since the body already
                    // holds the payload.
                    addQuery(url, params);
                } else {
                    FormBody.Builder form = new FormBody.Builder();
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        form.add(e.getKey(), e.getValue());
                    }
                    body = form.build();
                }
                request.post(body);
            } else {
                addQuery(url, params);
            }
            // A synchronous OkHttp call, so on Android the main thread would get
            // NetworkOnMainThreadException.
            Response response = sClient.newCall(request.url(url.build()).build()).execute();
            try {
                // The body is read before the status check, and the finally block closes the
                // response on every path.
                String text = response.body() == null ? null : response.body().string();
                if (!response.isSuccessful()) {
                    // A non-2xx status, such as 404, gives success false with an Exception whose
                    // message is "HTTP 404"; the body text is dropped.
                    return new HttpResponse<>(false, null, new Exception("HTTP " + response.code()));
                }
                return new HttpResponse<>(true, convert(text), null);
            } finally {
                response.close();
            }
        } catch (Exception e) {
            return new HttpResponse<>(false, null, e);
        }
    }

    @SuppressWarnings("unchecked")
    private T convert(String text) throws Exception {
        Class<T> type = mBuilder.genericType;
        if (type == null || type == Object.class || type == String.class) {
            return (T) text;
        }
        if (type == org.json.JSONObject.class) {
            return (T) new org.json.JSONObject(text);
        }
        throw new IllegalArgumentException("unsupported result type " + type);
    }

    /**
     * addQueryParameter percent-encodes names and values, appending them in the map's insertion
     * order.
     */
    private static void addQuery(HttpUrl.Builder url, Map<String, String> params) {
        for (Map.Entry<String, String> e : params.entrySet()) {
            url.addQueryParameter(e.getKey(), e.getValue());
        }
    }

    /**
     * Unlike Map.putIfAbsent, this counts a key mapped to null as present, so a null the caller
     * set explicitly is kept.
     */
    private static void putIfAbsent(Map<String, String> params, String key, String value) {
        if (!params.containsKey(key)) {
            params.put(key, value);
        }
    }

    /**
     * By default the request is a GET, adds the common parameters, adds no security parameters,
     * returns the raw text and has no body.
     */
    public static class Builder<T> {
        private Method method = Method.GET;
        private String url;
        private boolean autoAddCommonParams = true;
        private boolean autoAddSecNetParams;
        private Class<T> genericType;
        private final Map<String, String> params = new LinkedHashMap<>();
        private PostBody<?> body;

        public Builder<T> method(Method method) {
            this.method = method;
            return this;
        }

        public Builder<T> url(String url) {
            this.url = url;
            return this;
        }

        public Builder<T> autoAddCommonParams(boolean add) {
            this.autoAddCommonParams = add;
            return this;
        }

        public Builder<T> autoAddSecNetParams(boolean add) {
            this.autoAddSecNetParams = add;
            return this;
        }

        /**
         * Decides how convert turns the text into T; only String, Object and JSONObject are
         * accepted.
         */
        public Builder<T> genericType(Class<T> type) {
            this.genericType = type;
            return this;
        }

        /**
         * A repeated key replaces the earlier value but keeps that key's first position in the
         * LinkedHashMap.
         */
        public Builder<T> addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        /**
         * Only a POST uses the body; a GET ignores it.
         */
        public Builder<T> setBody(PostBody<?> body) {
            this.body = body;
            return this;
        }

        /**
         * Nothing is checked here; a missing or bad url shows up as a failed HttpResponse from
         * execute().
         */
        public HttpRequest<T> build() {
            return new HttpRequest<>(this);
        }
    }
}
