/*
 * Sends the cross-app login requests and turns each JSON reply into calls on a callback. Every
 * method builds its request through the IInterflowApi implementation, attaches an ICallback, then
 * hands the request to the HTTP proxy. A reply counts as success only when its code is A00000.
 * opt_login and generate_opt also require a data object, while verifyGameSign looks at the code
 * alone. requestAuthlist reports to no caller and fills SignChecker's authorized list instead.
 */
package com.iqiyi.passportsdk.interflow.api;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.interflow.callback.GetInterflowTokenCallback;
import com.iqiyi.passportsdk.interflow.core.CallerInfo;
import com.iqiyi.passportsdk.interflow.safe.SignChecker;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.register.RequestCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 跨应用登录的请求，地址见 IInterflowApi
 */
public class InterflowApi {

    /**
     * Only static methods are offered, so no instance is ever made.
     */
    private InterflowApi() {
    }

    /**
     * Fetches the implementation from Passport on every call rather than caching it.
     */
    private static IInterflowApi api() {
        return Passport.getHttpApi(IInterflowApi.class);
    }

    /**
     * 用token登录：换取authcookie后按authcookie登录
     */
    public static void opt_login(String token, final RequestCallback callback) {
        // The environment info from Passport.getter() is sent along with the token.
        HttpRequest<JSONObject> request = api().opt_login(token, Passport.getter().getEnvinfo());
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONObject data = result.optJSONObject("data");
                // Success needs both the A00000 code and a data object. The authcookie inside data
                // then drives a normal loginByAuth, which reports to this same callback.
                if ("A00000".equals(result.optString("code")) && data != null) {
                    LoginManager.getInstance().loginByAuth(false, "", "", data.optString("authcookie"), callback);
                } else if (callback != null) {
                    callback.onFailed(result.optString("code"), result.optString("msg"));
                }
            }

            @Override
            public void onFailed(Object error) {
                if (callback != null) {
                    // Every transport error becomes onNetworkError, whatever the error object
                    // holds.
                    callback.onNetworkError();
                }
            }
        });
        Passport.getHttpProxy().request(request);
    }

    /**
     * Asks for a token that another app can exchange for a login, using the current authcookie.
     * Unlike opt_login, the callback must not be null.
     */
    public static void generate_opt(final GetInterflowTokenCallback callback) {
        HttpRequest<JSONObject> request = api().generate_opt(PassportUtil.getAuthcookie());
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONObject data = result.optJSONObject("data");
                if ("A00000".equals(result.optString("code")) && data != null) {
                    // A data object without opt_token yields an empty string, since optString
                    // never returns null for a missing key.
                    callback.onGetInterflowToken(data.optString("opt_token"));
                } else {
                    callback.onFail();
                }
            }

            @Override
            public void onFailed(Object error) {
                // Transport errors and server refusals both end in onFail, so the caller cannot
                // tell them apart.
                callback.onFail();
            }
        });
        Passport.getHttpProxy().request(request);
    }

    /**
     * 取授权应用列表，加入 SignChecker
     */
    public static void requestAuthlist() {
        // Nothing is reported back. A failed or refused request leaves the authorized list as it
        // was.
        HttpRequest<JSONObject> request = api().requestAuthlist();
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONArray list = result.optJSONArray("data");
                // A wrong code, or a data field that is not an array, stops processing before
                // SignChecker is touched.
                if (!"A00000".equals(result.optString("code")) || list == null) {
                    return;
                }
                for (int i = 0; i < list.length(); i++) {
                    // Items that are not JSON objects are skipped, and missing fields become empty
                    // strings.
                    JSONObject item = list.optJSONObject(i);
                    if (item != null) {
                        CallerInfo info = new CallerInfo();
                        info.packageName = item.optString("package");
                        info.sign = item.optString("sign");
                        info.name = item.optString("name");
                        info.icon = item.optString("icon");
                        // Entries are keyed by package name, so a later item with the same package
                        // replaces an earlier one. Existing entries are never removed here.
                        SignChecker.addAuthorizedCaller(info);
                    }
                }
            }

            // Network failures are ignored, and the previous list stays in place.
            @Override
            public void onFailed(Object error) {
            }
        });
        Passport.getHttpProxy().request(request);
    }

    /**
     * Checks a package name and signature with the server. The callback must be non-null, and
     * success depends on the code alone, without a data object.
     */
    public static void verifyGameSign(String packageName, String sign, final RequestCallback callback) {
        HttpRequest<JSONObject> request = api().verifyGameSign(packageName, sign);
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                String code = result.optString("code");
                if ("A00000".equals(code)) {
                    callback.onSuccess();
                } else {
                    callback.onFailed(code, result.optString("msg"));
                }
            }

            @Override
            public void onFailed(Object error) {
                // Any transport error maps to onNetworkError.
                callback.onNetworkError();
            }
        });
        Passport.getHttpProxy().request(request);
    }
}
