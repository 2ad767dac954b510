/*
 * Turns an annotated interface into a proxy whose calls do no I/O but return an HttpRequest set up
 * for a JSONObject response. createDefaultHttpRequest reads the method annotations for the HTTP
 * method, the URL and the common-parameter kind. It then collects arguments tagged with Param,
 * either into a query string for GET or into a sorted map for POST. Device and session parameters
 * are added through CommonParams, and the Passport getter supplies security parameters for kind 1.
 */
package com.iqiyi.passportsdk.http;

import android.text.TextUtils;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.http.annotation.BaseParam;
import com.iqiyi.passportsdk.http.annotation.Param;
import com.iqiyi.passportsdk.http.annotation.Url;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class ApiProxyFactory {

    /**
     * clazz must be an interface, since Proxy.newProxyInstance accepts only interfaces; the
     * returned object has to be cast to that interface.
     */
    public static Object create(Class clazz) {
        return Proxy.newProxyInstance(clazz.getClassLoader(), new Class[]{clazz}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                return createDefaultHttpRequest(method, args);
            }
        });
    }

    private static Object createDefaultHttpRequest(Method method, Object[] args) {
        // HttpRequest.GET means GET; any other value is sent as POST
        int httpMethod = HttpRequest.POST;
        String url = null;
        StringBuilder sb = new StringBuilder();
        // 1: login (security params), 2: mobile, other: default
        int key = 0;
        TreeMap<String, String> params = null;
        Annotation[] annotations = method.getAnnotations();
        // Unknown annotations are ignored; with no Url annotation, url stays null and is passed
        // along as is.
        for (Annotation annotation : annotations) {
            if (annotation instanceof com.iqiyi.passportsdk.http.annotation.Method) {
                httpMethod = ((com.iqiyi.passportsdk.http.annotation.Method) annotation).value();
                continue;
            }
            if (annotation instanceof Url) {
                url = ((Url) annotation).value();
                continue;
            }
            if (annotation instanceof BaseParam) {
                key = ((BaseParam) annotation).value();
                continue;
            }
        }
        Annotation[][] paramAnnotations = method.getParameterAnnotations();
        int length = paramAnnotations.length;
        boolean addParams = false;
        // Parameter index i lines up with args[i]. A null argument becomes an empty value, so
        // Param("a") with null gives "a=" for GET or a mapped to "" for POST.
        for (int i = 0; i < length; i++) {
            Annotation[] annotation = paramAnnotations[i];
            for (Annotation an : annotation) {
                if (an instanceof Param) {
                    Param param = (Param) an;
                    String value = "";
                    if (args[i] != null) {
                        value = args[i].toString();
                    }
                    // GET values are joined in declaration order, without URL encoding here. POST
                    // values go into a TreeMap, which orders keys alphabetically and keeps only
                    // the last value for a repeated name.
                    if (httpMethod == HttpRequest.GET) {
                        sb.append(param.value()).append("=").append(value).append("&");
                    } else {
                        if (params == null) {
                            params = new TreeMap<>();
                        }
                        params.put(param.value(), value);
                    }
                    addParams = true;
                }
            }
        }
        HttpRequest request = HttpRequest.create(JSONObject.class)
                .method(httpMethod)
                .disableAddOtherParams();
        // Without any Param argument the BaseParam kind is not consulted: POST always gets the
        // default common parameters.
        if (addParams == false) {
            if (httpMethod == HttpRequest.GET) {
                url = CommonParams.appendForGet(url);
                return request.url(url);
            } else {
                params = new TreeMap<>();
                CommonParams.appendForPost(params);
                return request.url(url).params(params);
            }
        } else {
            if (httpMethod == HttpRequest.GET) {
                String query = sb.toString();
                if (!TextUtils.isEmpty(query)) {
                    // Drops the trailing '&' left by the loop, e.g. "a=1&b=2&" becomes "a=1&b=2"
                    // before it is appended to the url.
                    query = query.substring(0, query.length() - 1);
                    url = PsdkUtils.appendUrlParam(url, query);
                }
                url = CommonParams.appendForGet(url);
                return request.url(url);
            } else {
                // Security parameters go in before appendForPost, so a common parameter with the
                // same name overwrites the security value. A Param value sharing a common name is
                // overwritten too, except app_version, which appendForPost keeps.
                if (key == 1) {
                    Map<String, String> securityParams = Passport.getter().getNetworkSecurityParams();
                    CommonParams.appendPostParams(params, securityParams);
                    CommonParams.appendForPost(params);
                } else if (key == 2) {
                    CommonParams.appendForMobilePost(params);
                } else {
                    CommonParams.appendForPost(params);
                }
                return request.url(url).params(params);
            }
        }
    }
}
