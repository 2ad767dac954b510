/*
 * Sends third-party account requests and adapts their replies to callbacks. getAtokenAndPhone
 * builds its POST by hand from a sorted parameter map, and getWxInfoBySdkCode goes through
 * Passport's API interface. weixinLogin lets IfaceWeixinLoginTask supply the URL, parameters and
 * parser, then passes the parsed code and msg to ThirdpartyLogin.handleResponse. In each method
 * the callback is attached while the request is built, and the request is then handed to the HTTP
 * proxy.
 */
package com.iqiyi.passportsdk.thirdparty;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.http.CommonParams;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.thirdparty.iface.IfaceWeixinLoginTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 第三方账号相关的请求
 */
public class ThirdpartyApi {

    private static final String URL_ATOKEN_AND_PHONE = "https://passport.example/apis/thirdparty/gen_atoken.action";

    private ThirdpartyApi() {
    }

    /**
     * 为当前用户生成给第三方绑定用的access_token，成功时回调 {access_token, phone}
     */
    public static void getAtokenAndPhone(final ICallback<JSONObject> callback) {
        // TreeMap keeps parameters ordered by key, and appendForPost adds the common fields into
        // this same map before it is attached.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("authcookie", PassportUtil.getAuthcookie());
        CommonParams.appendForPost(params);
        // Since the common fields are already in params, disableAddOtherParams is set on this
        // builder.
        HttpRequest<JSONObject> request = HttpRequest.create(JSONObject.class)
                .method(HttpRequest.POST)
                .url(URL_ATOKEN_AND_PHONE)
                .params(params)
                .disableAddOtherParams()
                .callback(new ICallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        JSONObject data = result.optJSONObject("data");
                        // Success needs both A00000 and data, and the caller receives the data
                        // object itself.
                        if ("A00000".equals(result.optString("code")) && data != null) {
                            callback.onSuccess(data);
                        } else {
                            callback.onFailed(result.optString("msg"));
                        }
                    }

                    @Override
                    public void onFailed(Object error) {
                        callback.onFailed(error);
                    }
                });
        Passport.getHttpProxy().request(request);
    }

    /**
     * 用微信SDK授权得到的code换取微信的昵称、头像等，成功时回调其字段
     */
    public static void getWxInfoBySdkCode(String code, final ICallback<HashMap<String, String>> callback) {
        HttpRequest<JSONObject> request = Passport.getPassportApi().getWxInfoBySdkCode(PassportUtil.getAuthcookie(),
                "1", Passport.getter().getUnionApp(), code);
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONObject data = result.optJSONObject("data");
                if (!"A00000".equals(result.optString("code")) || data == null) {
                    callback.onFailed(result.optString("msg"));
                    return;
                }
                HashMap<String, String> info = new HashMap<>();
                // Each top-level key is flattened with optString, so numbers and nested objects
                // become strings: {"sex":1} becomes {"sex":"1"}.
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    info.put(key, data.optString(key));
                }
                callback.onSuccess(info);
            }

            @Override
            public void onFailed(Object error) {
                callback.onFailed(error);
            }
        });
        Passport.getHttpProxy().request(request);
    }

    /**
     * 用微信SDK授权得到的code登录，结果按 ThirdpartyLogin.handleResponse 处理
     */
    public static void weixinLogin(String code, final ThirdpartyLoginCallback callback) {
        // Runs synchronously before the request is built, so the caller can show progress before
        // any reply arrives.
        callback.beforeLogin();
        IfaceWeixinLoginTask task = new IfaceWeixinLoginTask();
        HttpRequest<UserInfo.LoginResponse> request = HttpRequest.create(UserInfo.LoginResponse.class)
                .method(HttpRequest.POST)
                .url(task.getUrl())
                .params(task.getNameValue(code))
                .parser(task)
                .disableAddOtherParams()
                .callback(new ICallback<UserInfo.LoginResponse>() {
                    @Override
                    public void onSuccess(UserInfo.LoginResponse response) {
                        // Every parsed reply, whether its code signals success or an error, goes
                        // to handleResponse, which decides the outcome.
                        ThirdpartyLogin.handleResponse(response.code, response.msg, callback);
                    }

                    @Override
                    public void onFailed(Object error) {
                        // Only transport failures land here, and the error object is dropped.
                        callback.onFailed();
                    }
                });
        Passport.getHttpProxy().request(request);
    }
}
