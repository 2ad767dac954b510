/*
 * Sends the account-cancellation requests and stores parts of successful replies in the LoginFlow
 * singleton, where the cancellation pages read them. Every public method builds a request from
 * api() and passes it to send, with an optional DataHandler. send runs the handler before
 * callback.onSuccess, so the stored data is already in place when the caller reacts. A G00000
 * reply also stores a secondary security-check result before onFailed is called. Phone numbers are
 * encrypted with PsdkEncrypt, and only the first three requests carry the authcookie.
 */
package com.iqiyi.passportsdk.mdevice;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.internal.PsdkEncrypt;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.register.RequestCallback;

import org.json.JSONObject;

/**
 * 注销账号的请求，结果中的数据存入 LoginFlow 供注销页显示，地址见 IPassportLogoutApi
 */
public class PassportLogoutApi {

    private PassportLogoutApi() {
    }

    private static IPassportLogoutApi api() {
        return Passport.getHttpApi(IPassportLogoutApi.class);
    }

    /**
     * 申请注销，token 为安全验证得到的token
     */
    public static void requestAccoutLogout(int requestType, String token, RequestCallback callback) {
        // No handler is given, so a successful reply stores nothing.
        send(api().requestAccoutLogout(PassportUtil.getAuthcookie(), requestType, token), callback, null);
    }

    /**
     * 查询注销条件：data 为注销后会失去的权益，存入 LoginFlow.setDataJson
     */
    public static void queryLogoutConditionResult(RequestCallback callback) {
        send(api().queryLogoutConditionResult(PassportUtil.getAuthcookie()), callback, new DataHandler() {
            @Override
            public void onData(JSONObject result) {
                // optJSONObject returns null when data is missing or is not an object, so any
                // earlier value is overwritten with null.
                LoginFlow.get().setDataJson(result.optJSONObject("data"));
            }
        });
    }

    /**
     * 确认注销：data 为申请号和冻结期，存入 LoginFlow.setDataLogoutJson
     */
    public static void continueLogoutAccout(RequestCallback callback) {
        send(api().continueLogoutAccout(PassportUtil.getAuthcookie()), callback, new DataHandler() {
            @Override
            public void onData(JSONObject result) {
                LoginFlow.get().setDataLogoutJson(result.optJSONObject("data"));
            }
        });
    }

    /**
     * 查询注销进度：data.events 存入 LoginFlow.setDataEventJson
     */
    public static void queryLogoutAccoutProcess(String applyId, String phone, int requestType, String token,
                                                RequestCallback callback) {
        send(api().queryLogoutAccoutProcess(applyId, PsdkEncrypt.encrypt(phone), requestType, token), callback,
                new DataHandler() {
                    @Override
                    public void onData(JSONObject result) {
                        JSONObject data = result.optJSONObject("data");
                        // When data is absent, null is stored instead of throwing, so old events
                        // never survive a reply that has no data.
                        LoginFlow.get().setDataEventJson(data == null ? null : data.optJSONArray("events"));
                    }
                });
    }

    /**
     * 撤销注销（解冻账号）
     */
    public static void cancelCloseAccout(String applyId, String phone, int requestType, String token,
                                         RequestCallback callback) {
        // No handler is given, so nothing from the reply is kept on success.
        send(api().cancelCloseAccout(applyId, PsdkEncrypt.encrypt(phone), requestType, token), callback, null);
    }

    /**
     * G00000：需要再次安全验证，data.data 为验证的等级、方式和token，存入 LoginFlow 供注销页使用
     */
    private static void storeSecondaryCheck(JSONObject data) {
        // The argument is the reply's data, and the check fields sit one level deeper in
        // data.data.
        JSONObject check = data == null ? null : data.optJSONObject("data");
        if (check == null) {
            // Clears any earlier result, so a stale level or token is not reused after a reply
            // that lacks one.
            LoginFlow.get().setSecondaryCheckEnvResult(null);
            return;
        }
        CheckEnvResult result = new CheckEnvResult();
        // optInt yields 0 for a missing level or auth_type, and optString yields an empty token
        // for a missing token.
        result.setLevel(check.optInt("level"));
        result.setAuth_type(check.optInt("auth_type"));
        result.setToken(check.optString("token"));
        LoginFlow.get().setSecondaryCheckEnvResult(result);
    }

    /**
     * A hook that send runs only for A00000 replies, to copy reply data into LoginFlow.
     */
    private interface DataHandler {
        void onData(JSONObject result);
    }

    private static void send(HttpRequest<JSONObject> request, final RequestCallback callback, final DataHandler handler) {
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                String code = result.optString("code");
                if ("A00000".equals(code)) {
                    // Runs before onSuccess, so the caller can read the stored data as soon as it
                    // is told of success.
                    if (handler != null) {
                        handler.onData(result);
                    }
                    callback.onSuccess();
                } else {
                    if ("G00000".equals(code)) {
                        // Stored before onFailed, so a caller that reacts to G00000 finds the
                        // check result already set.
                        storeSecondaryCheck(result.optJSONObject("data"));
                    }
                    callback.onFailed(code, result.optString("msg"));
                }
            }

            @Override
            public void onFailed(Object error) {
                // The error object is dropped, and the caller only learns that the network failed.
                callback.onNetworkError();
            }
        });
        Passport.getHttpProxy().request(request);
    }
}
