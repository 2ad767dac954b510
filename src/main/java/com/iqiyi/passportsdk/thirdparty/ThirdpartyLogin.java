/*
 * Logs a user in with a third-party account, and also logs in with a token issued after mobile
 * carrier authentication. login posts the third-party token through IfaceSaveAuthTokenTask, which
 * builds the request and parses the reply into a LoginResponse. handleResponse then maps the reply
 * code to one method of ThirdpartyLoginCallback. On success, qiyiLogin reads the cookie from the
 * third-party response held by LoginFlow and signs in with it. getAuthcookieByMobileToken trades a
 * carrier token for an auth cookie, logs in with that cookie, and reports only pass or fail
 * through a plain ICallback.
 */
package com.iqiyi.passportsdk.thirdparty;

import android.text.TextUtils;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.passportsdk.thirdparty.iface.IfaceSaveAuthTokenTask;
import com.iqiyi.passportsdk.utils.PassportLog;

import org.json.JSONObject;

/**
 * 第三方登录入口
 */
public class ThirdpartyLogin {

    /** 登录
     * @param loginType 登录类型
     * @param ouname 昵称
     * @param icon 头像
     * @param thirdpartyLoginCallback 回调
     */
    public static void login(int loginType, String ouid, String ouname, String atoken
            , String expire, String icon, ThirdpartyLoginCallback thirdpartyLoginCallback) {

        // beforeLogin fires before the request is built, and it fires again on each P01119 retry,
        // because the retry calls login from the top.
        thirdpartyLoginCallback.beforeLogin();

        final IfaceSaveAuthTokenTask task = new IfaceSaveAuthTokenTask();
        // Final copies of the arguments are captured so that the anonymous callback can repeat the
        // same login on a P01119 reply.
        final int finalLoginType = loginType;
        final String finalOuid = ouid;
        final String finalOuname = ouname;
        final String finalAtoken = atoken;
        final String finalExpire = expire;
        final String finalIcon = icon;
        // The task plays two roles here: it supplies the URL and form fields, and it is the parser
        // that turns the reply into a LoginResponse.
        HttpRequest<UserInfo.LoginResponse> httpRequest = HttpRequest.create(UserInfo.LoginResponse.class)
                .url(task.getUrl())
                .method(HttpRequest.POST)
                .params(task.getNameValue(loginType, ouid, ouname, atoken, expire, icon))
                .parser(task)
                .maxRetry(1)
                .disableAddOtherParams()
                .callback(new ICallback<UserInfo.LoginResponse>() {
                    @Override
                    public void onSuccess(UserInfo.LoginResponse data) {

                        // Each P01119 reply starts one more identical request, and the result is
                        // again handled by this same callback.
                        if ("P01119".equals(data.code)) { // 再次登录
                            login(finalLoginType, finalOuid, finalOuname, finalAtoken, finalExpire, finalIcon, thirdpartyLoginCallback);
                        } else {
                            // Every other code, including success A00000, is routed by
                            // handleResponse.
                            handleResponse(data.code, data.msg, thirdpartyLoginCallback);
                        }
                    }

                    @Override
                    public void onFailed(Object data) {
                        // The failure object is dropped, so the caller receives onFailed() without
                        // a code or message.
                        thirdpartyLoginCallback.onFailed();
                    }
                });
        // The request is only handed to the HTTP proxy at this point; the callbacks above are
        // attached before it is sent.
        Passport.getHttpProxy().request(httpRequest);
    }

    /**
     * 处理响应码
     */
    public static void handleResponse(String code, String msg, ThirdpartyLoginCallback thirdpartyLoginCallback) {

        // Each code triggers exactly one callback method, and any code not listed falls to
        // onFailed(). Example: P00180 and P00182 both reach onRemoteSwitchOff, which receives the
        // code so the caller can tell them apart.
        switch (code) {
            case "A00000": // 第三方登录成功，使用服务器返回cookie_qencry登录奇艺
                // A00000 only means the third-party token was accepted; the user's session is
                // created afterwards by qiyiLogin.
                qiyiLogin(thirdpartyLoginCallback);
                break;
            case "P00807": // 需要验证手机
                thirdpartyLoginCallback.onMustVerifyPhone();
                break;
            case "P00908": // 触发双重验证
                // The server message is passed through so the caller can show it in the
                // verification prompt.
                thirdpartyLoginCallback.onProtect(msg);
                break;
            case "P00180":
            case "P00182":
                thirdpartyLoginCallback.onRemoteSwitchOff(code, msg);
                break;
            case "P01118": // 唤起注册流程
                thirdpartyLoginCallback.onShowRegisterDialog(code, msg);
                break;
            case "P00803": // 新设备登录，跳H5
                thirdpartyLoginCallback.onNewDeviceH5();
                break;
            case "P00801": // 新设备登录
                thirdpartyLoginCallback.onNewDevice();
                break;
            default:
                thirdpartyLoginCallback.onFailed();
                break;
        }
    }

    /**
     * 奇艺认证流程
     */
    private static void qiyiLogin(final ThirdpartyLoginCallback thirdpartyLoginCallback) {

        // The cookie comes from the third-party response kept by LoginFlow, so that response must
        // already be stored when A00000 is handled.
        String authCookie = LoginFlow.get().getThirdLoginResponse().cookie_qencry;

        Passport.loginByAuth(authCookie, new RequestCallback() {
            @Override
            public void onNetworkError() {
                thirdpartyLoginCallback.onFailed();
            }

            @Override
            public void onSuccess() {
                // After the auth login succeeds, four fields are copied from the third-party
                // response onto the current user's response. A field is copied only when it is
                // non-empty, so an empty value never overwrites what the auth login set.
                final UserInfo.LoginResponse loginResponse = Passport.getCurrentUser().getLoginResponse();
                if (!TextUtils.isEmpty(LoginFlow.get().getThirdLoginResponse().choose_content)) {
                    loginResponse.choose_content = LoginFlow.get().getThirdLoginResponse().choose_content;
                }
                if (!TextUtils.isEmpty(LoginFlow.get().getThirdLoginResponse().privilege_content)) {
                    loginResponse.privilege_content = LoginFlow.get().getThirdLoginResponse().privilege_content;
                }
                if (!TextUtils.isEmpty(LoginFlow.get().getThirdLoginResponse().accept_notice)) {
                    loginResponse.accept_notice = LoginFlow.get().getThirdLoginResponse().accept_notice;
                }
                if (!TextUtils.isEmpty(LoginFlow.get().getThirdLoginResponse().bind_type)) {
                    loginResponse.bind_type = LoginFlow.get().getThirdLoginResponse().bind_type;
                }

                // onSuccess is signalled only after the copies, so the caller already sees the
                // merged fields.
                thirdpartyLoginCallback.onSuccess();
            }

            @Override
            public void onFailed(String code, String msg) {
                thirdpartyLoginCallback.onFailed();
            }
        });
    }

    /**
     * 移动认证获取authcookie并登录
     * @param mobileToken token
     * @param callback 回调
     */
    public static void getAuthcookieByMobileToken(String mobileToken, ICallback callback) {

        HttpRequest<JSONObject> request;

        // Sim operator value 2 uses the newer API and passes the carrier tag "CUCC"; every other
        // value uses the older call. Both calls pass QC005, envinfo and "1".
        if (LoginFlow.get().getSimOperator() == 2) { //联通
            request = Passport.getPassportApi().getAuthcookieByMobileTokenNew(mobileToken
                    , "CUCC", LoginManager.getInstance().getQC005()
                    , Passport.getter().getEnvinfo(), "1");
        } else {
            request = Passport.getPassportApi().getAuthcookieByMobileToken(mobileToken
                    , LoginManager.getInstance().getQC005(), Passport.getter().getEnvinfo(), "1");
        }

        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {

                if (object != null) {
                    // 响应中包含authcookie，只记录响应码
                    PassportLog.d("ThirdpartyLogin", object.optString("code"));
                }

                // code stays null when the body is null or has no "code" key, and that null is
                // what the failure path below passes on.
                String code = null;
                if (object != null && object.has("code")) {
                    code = object.optString("code");
                    if ("A00000".equals(code)) {
                        if (object.has("data")) {
                            JSONObject data = object.optJSONObject("data");
                            String authcookie = data.optString("authcookie");
                            // The cookie from the data object logs the user in. The outer callback
                            // receives null on success and null on either kind of failure, so
                            // callers learn only whether it passed.
                            LoginManager.getInstance().loginByAuth(true, "", "",
                                    authcookie, new RequestCallback() {
                                @Override
                                public void onSuccess() {
                                    callback.onSuccess(null);
                                }

                                @Override
                                public void onFailed(String code, String msg) {
                                    callback.onFailed(null);
                                }

                                @Override
                                public void onNetworkError() {
                                    callback.onFailed(null);
                                }
                            });
                            // Returning here skips the shared failure call below while the auth
                            // login is still pending.
                            return;
                        }
                    } else if ("P01118".equals(code)) { // 需要显示注册弹窗
                        // 新用户协议流程，需要保存confirmToken
                        JSONObject data = object.optJSONObject("data");
                        // When there is no data object, an empty token is stored rather than null.
                        String confirmToken = data != null ? data.optString("token") : "";
                        // The token is kept in LoginFlow for the registration confirmation that
                        // follows. The caller still receives onFailed("P01118") and must read the
                        // token from LoginFlow.
                        LoginFlow.get().setRegisterConfirmToken(confirmToken);
                    }
                }
                // This calls the anonymous callback's own onFailed, which forwards the code to the
                // caller. It is reached for non-A00000 codes, for A00000 without a data object,
                // and for an empty body. Example: a P01118 reply arrives at the caller as
                // onFailed("P01118").
                onFailed(code);
            }

            @Override
            public void onFailed(Object data) {
                callback.onFailed(data);
            }
        });

        Passport.getHttpProxy().request(request);
    }
}
