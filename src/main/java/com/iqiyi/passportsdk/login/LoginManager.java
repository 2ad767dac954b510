/*
 * Runs the SDK's account session as a lazily created singleton: password, SMS and authcookie
 * logins, periodic re-checks and renewal of the authcookie, logout, and copying login cookies into
 * the WebView CookieManager. Most methods build a request from Passport.getPassportApi(), attach a
 * parser and callback, and pass it to Passport.getHttpProxy(), so results arrive asynchronously.
 * Successful logins end in onGetUserInfo, sometimes after getVipInfoFromBoss merges VIP data, and
 * that method installs a new UserInfo through Passport.setCurrentUser. Logout does the reverse: it
 * clears tokens, cookies and local state, then notifies the registered PassportCallback and the
 * module event bus. Login type and verification state are cached in fields, mirrored to shared
 * preferences and loaded once by the constructor. A failed server logout leaves its authcookie
 * stored so handleLogoutInfo can send it again later.
 */
package com.iqiyi.passportsdk.login;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.external.IContext;
import com.iqiyi.passportsdk.external.PassportCallback;
import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.external.http.IWithHeaderCallback;
import com.iqiyi.passportsdk.iface.parser.LoginResponseParser;
import com.iqiyi.passportsdk.internal.PsdkEncrypt;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.model.UserInfo.LoginResponse;
import com.iqiyi.passportsdk.multiaccount.IMultiAccountContract;
import com.iqiyi.passportsdk.multiaccount.MultiAccountParser;
import com.iqiyi.passportsdk.multiaccount.MultiAccountResult;
import com.iqiyi.passportsdk.register.GetOtherAuthcookieCallback;
import com.iqiyi.passportsdk.register.LoginOrRegisterCallback;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.passportsdk.thirdparty.finger.FingerSDKLoginHelper;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportPingback;
import com.iqiyi.passportsdk.utils.PassportSpUtils;
import com.iqiyi.passportsdk.utils.PayUserHelper;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.JsonUtil;
import org.velreren.video.module.event.passport.PassportEvent;
import org.velreren.video.module.icommunication.ModuleManager;

/**
 * Final, with a private constructor, so the only instance comes from getInstance.
 */
public final class LoginManager {

    public static final String TAG = "LoginManager---> ";

    /**
     * Preference key holding whether the logged-in account is activated; saveActivated writes it
     * from the response's activated field and logout resets it to false.
     */
    public static final String LOGIN_MAIL_ACTIVATED = "LOGIN_MAIL_ACTIVATED";
    /**
     * Preference key for a counter that logout(boolean, USER_STATUS) raises by one on every call,
     * local-only logouts included.
     */
    public static final String ACTIVE_LOGOUT_COUNT = "ACTIVE_LOGOUT_COUNT";
    public static final String IS_IQIYI_LOGIN = "IS_IQIYI_LOGIN";
    public static final String IS_PREFETCH_MOBILE_PHONE_OVER = "IS_PREFETCH_MOBILE_PHONE_OVER";
    public static final String LOGIN_FROM_PLUG = "LOGIN_FROM_PLUG";
    /**
     * Preference key for the login type; setLoginType writes it to the passport preference file,
     * and getLoginTypeFromSP moves older values over from "default_sharePreference".
     */
    public static final String SNS_LOGIN_TYPE = "SNS_LOGIN_TYPE";
    /**
     * Preference key for verificationState, stored in the per-user file named by
     * PassportUtil.getSpNameUserId rather than in the shared passport file.
     */
    public static final String VERIFICATION_STATE = "VERIFICATION_STATE";
    /**
     * The three values allowed by the VerificationState annotation; -1 means no answer yet, and
     * queryVerificationState sets it when the server code is neither of the two known ones.
     */
    public static final int VERIFICATION_UNKNOW = -1;
    public static final int VERIFICATION_VERIFIED = 1;
    public static final int VERIFICATION_UNVERIFIED = 0;


    /**
     * Preference key holding the authcookie of a server logout that failed; httpLogout removes it
     * on success, and handleLogoutInfo resends it while it is present.
     */
    private static final String LOGIN_OUT_INFO = "LOGIN_OUT_INFO";


    /**
     * 登录方式
     */
    private int loginType = -1;

    /**
     * In-memory copy of the per-user VERIFICATION_STATE value; setVerificationState keeps the two
     * in step.
     */
    private int verificationState = VERIFICATION_UNKNOW;

    /**
     * Every cookie this class writes is set on both domains, QIYI_DOMAIN and GAME_CENTER_DOMAIN.
     */
    private static final String QIYI_DOMAIN = ".iqiyi.com";
    private static final String GAME_CENTER_DOMAIN = ".pps.tv";

    public static final int SHOW_PROGRRESS = 0;
    public static final int HIDE_PROGRRESS = 1;
    public static final int SHOW_VERIFICATION_PHONE = 2;
    public static final int SHOW_FREQUENT_OPERATION = 3;
    public static final int SHOW_TOAST_MSG = 4;
    public static final int FINISH_ACTIVITY = 5;
    public static final int SHOW_LITE_VERIFY = 6;


    // refresh authcookie Intervals 24 hours
    private static final long PERIOD_RENEW_AUTH = 24 * 60 * 60 * 1000;

    /**
     * Single listener for login, logout and user-info-changed notifications; registerCallback
     * replaces it, and each use is null-checked, so null just means nobody is notified.
     */
    private PassportCallback passportCallback;
    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a partly built object.
     */
    private static volatile LoginManager instance;

    /**
     * Runs inside getInstance, so the first access already reads both values from preferences
     * through Passport.basecore().
     */
    private LoginManager() {
        loginType = getLoginTypeFromSP();
        verificationState = getVerificationStateFromSP();
    }


    /**
     * The outer null check skips locking once the instance exists; the inner check, made while
     * holding the class lock, stops two threads that both saw null from each building an instance.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null)
                    instance = new LoginManager();
            }
        }
        return instance;
    }


    /**
     * Holds only one listener; a later call replaces the earlier one.
     */
    public void registerCallback(PassportCallback passportCallback) {
        this.passportCallback = passportCallback;
    }


    /**
     * 密码+验证码/滑动token登录
     *
     * @param area_code  国家区号
     * @param name       账号
     * @param password   密码
     * @param pcCaptcha  验证码
     * @param slideToken 滑动token
     * @param callback   登录成功失败的回调
     */
    public void loginByPasswordAndVcodeOrSlideToken(final String area_code, final String name, String password,
            String pcCaptcha, String slideToken, final PwdLoginCallback callback) {


        // A null version name is sent as "" further down.
        String appVersion = PsdkUtils.getVersionName(Passport.getApplicationContext());
        String token = slideToken;
        String slideTokenType;
        // A non-empty slide token is sent with token type "1"; otherwise both the type and the
        // token are sent as empty strings, so a null slideToken never reaches the request.
        if (!TextUtils.isEmpty(token)) {
            slideTokenType = "1";
        } else {
            slideTokenType = "";
            token = "";
        }
        // The password goes through PsdkEncrypt before it is sent, the IMEI is passed through
        // PsdkUtils.encoding, and QC005 comes from getQC005, which gives the same value for the
        // life of this instance.
        final HttpRequest<LoginResponse> loginRequest = Passport.getPassportApi().pwdLogin(
                area_code,
                name,
                PsdkEncrypt.encrypt(password),
                pcCaptcha,
                getQC005(),
                Passport.getter().getMacAddress(),
                PsdkUtils.encoding(Passport.getter().getIMEI()),
                Passport.getter().getEnvinfo(),
                1,
                1,
                "userinfo,qiyi_vip,qiyi_tennis_vip,fun_vip,sport_vip",
                appVersion == null ? "" : appVersion, slideTokenType, token,
                "1");

        // Parsed as a login response with a 6000 ms timeout; nothing goes out until
        // Passport.getHttpProxy().request at the end of the method, after the callback is
        // attached.
        loginRequest.parser(new LoginResponseParser(LoginResponseParser.ACTION_LOGIN))
                .timeout(6000)
                .callback(new ICallback<LoginResponse>() {
                    @Override
                    public void onFailed(Object obj) {
                        if (callback != null) {
                            callback.onNetworkError();
                        }
                    }

                    @Override
                    public void onSuccess(LoginResponse response) {


                        // Codes are tested in order and at most one callback method runs per
                        // response; the LoginFlow fields in each branch are set even when callback
                        // is null, and before it is called, so the next screen can read them from
                        // LoginFlow.get().
                        if (response != null) {
                            // Recorded for every non-null response whatever its code;
                            // String.valueOf lets a numeric or text field compare the same way, so
                            // 1 gives "1" and then true.
                            LoginFlow.get().setInsecure_account("1".equals(String.valueOf(response.insecure_account)));
                            // Keeps the token and the typed account name in LoginFlow before the
                            // H5 branch is signalled.
                            if ("P00803".equals(response.code)) {
                                //跳转到h5
                                LoginFlow.get().setNewdevice_token(response.token, false);
                                LoginFlow.get().setNewdevice_email(name);
                                if (callback != null) {
                                    callback.onNewDeviceH5();
                                }

                            } else if ("P00801".equals(response.code)) {
                                //设备认证
                                LoginFlow.get().setNewdevice_token(response.token, false);
                                // Stores everything the device check needs (phone, area code,
                                // upload-message flag, QR recommendation, master device) alongside
                                // the token, so the verification screen starts without another
                                // request.
                                LoginFlow.get().setNewdevice_phone(response.newdevice_phone);
                                LoginFlow.get().setNewdevice_areaCode(response.newdevice_area_code);
                                LoginFlow.get().setNeed_up_msg(response.need_up_msg);
                                LoginFlow.get().setRecommend_qrcode(response.recommend_qrcode);
                                LoginFlow.get().setMaster_device(response.master_device);
                                if (callback != null) {
                                    callback.onNewDevice();
                                }

                            } else if ("P00807".equals(response.code)) {
                                //需要绑定手机号
                                LoginFlow.get().setMustverify_token(response.token);
                                if (callback != null) {
                                    callback.onMustVerifyPhone();
                                }

                            } else if ("P00908".equals(response.code)) {
                                //需要临时保护
                                if (callback != null) {
                                    callback.onProtect(response.msg);
                                }

                            } else if ("P00107".equals(response.code)) {
                                // imgtype 4 picks slide verification and sets the LoginFlow API
                                // path first; any other imgtype asks for a picture code and passes
                                // the whole response along.
                                if (4 == response.imgtype && callback != null) {
                                    LoginFlow.get().setApi("/apis/reglogin/mobile_login.action");
                                    callback.onSlideVerification(response.code);
                                } else if (callback != null) {
                                    //需要验证码
                                    callback.onNeedVcode(response);
                                }


                            } else if ("P00182".equals(response.code)) {
                                //不允许登录
                                if (callback != null) {
                                    callback.onDisAllowALter(response.code);
                                }
                            } else if ("A00000".equals(response.code)) {
                                //登录成功
                                if (!"A00301".equals(response.msg)) {
                                    onGetUserInfo(response, area_code, name, false);
                                    if (callback != null) {
                                        callback.onSuccess(response);
                                    }
                                } else {
                                    getVipInfoFromBoss(response, area_code, name, false, callback, null);
                                }

                            } else if (callback != null) {
                                callback.onFailed(response);
                            }
                        } else {
                            // A null parse result counts as a failure and has no response to pass
                            // along.
                            if (callback != null) {
                                callback.onFailed(null);
                            }
                        }

                    }
                });
        Passport.getHttpProxy().request(loginRequest);
    }


    /**
     * 获取其他域名的authcookie
     *
     * @param authcookie
     * @param callback
     */
    public void requestAuthcookie2ForOther(String authcookie, final GetOtherAuthcookieCallback<List<String>> callback) {

        // Device environment, H5 agent type and QC005 go with the authcookie so the server can
        // issue cookies for the other domains.
        IContext contextProvider = Passport.getter();
        String envinfo = contextProvider.getEnvinfo();
        String agentTypeForH5 = contextProvider.getAgentTypeForH5();
        String qc005 = getQC005();
        HttpRequest<JSONObject> request = Passport.getPassportApi().requestAuthcookie2ForOther(authcookie,
                envinfo, agentTypeForH5,
                qc005, true);
        // Uses the header-aware callback because the result is carried in the Set-Cookie response
        // headers, not in the JSON body.
        request.callback(new IWithHeaderCallback<JSONObject, Map<String, List<String>>>() {
            @Override
            public void onFailed(Object obj) {
                // callback is used here and below without a null check, so callers have to supply
                // one.
                callback.onFailed("");
            }

            @Override
            public void onSuccess(JSONObject jsonObject, Map<String, List<String>> headers) {
                String code = JsonUtil.readString(jsonObject, "code");
                if ("A00000".equals(code)) {
                    // Passes the raw Set-Cookie header list, looked up by that exact key; it can
                    // be null when the header is missing, and synCookies treats null and empty
                    // lists as failures.
                    List<String> strings = headers.get("Set-Cookie");
                    callback.onSuccess(strings);
                } else {
                    // A code other than "A00000" forwards the server's msg text.
                    String msg = JsonUtil.readString(jsonObject, "msg");
                    callback.onFailed(msg);
                }

            }


        });
        Passport.getHttpProxy().request(request);
    }


    /**
     * 根据authcookie获取userinfo信息
     *
     * @param isMobileLogin
     * @param areaCode
     * @param acountName
     * @param authcookie    为空时使用当前用户的authcookie
     * @param callback
     */
    public void loginByAuth(final boolean isMobileLogin, final String areaCode, final String acountName, String authcookie, final RequestCallback callback) {


        // Captured before the request: if a user was already logged in, onGetUserInfo keeps that
        // user's area code and account and skips the login_success pingback.
        final boolean isUpdate = Passport.isLogin();
        // An empty argument falls back to the current user's authcookie.
        if (PsdkUtils.isEmpty(authcookie)) {
            authcookie = PassportUtil.getAuthcookie();
        }
        // Final copy for the callback; it is written into cookie_qencry so that onGetUserInfo
        // stores it as the new user's auth.
        final String newAuthcookie = authcookie;
        String appVersion = PsdkUtils.getVersionName(Passport.getApplicationContext());
        // Same field list as the password login plus update_items; the second argument is 0 here,
        // where pwdLogin's matching slot gets 1.
        final HttpRequest<LoginResponse> infoRequest = Passport.getPassportApi().info(authcookie, 0,
                Passport.getter().getMacAddress(),
                PsdkUtils.encoding(Passport.getter().getIMEI()),
                1, "userinfo,qiyi_vip,qiyi_tennis_vip,fun_vip,sport_vip,update_items",
                appVersion == null ? "" : appVersion, "1");
        infoRequest.parser(new LoginResponseParser(LoginResponseParser.ACTION_LOGIN))
                .callback(new ICallback<LoginResponse>() {


                    @Override
                    public void onSuccess(LoginResponse loginResponse) {

                        if (loginResponse != null) {
                            loginResponse.cookie_qencry = newAuthcookie;
                            String areaCodeToUse;
                            String acountNameToUse;
                            // For a mobile login whose response carries a phone, the account
                            // becomes that phone with area code "86"; otherwise the caller's area
                            // code and account name are used.
                            if (isMobileLogin && !PsdkUtils.isEmpty(loginResponse.phone)) {
                                areaCodeToUse = "86";
                                acountNameToUse = loginResponse.phone;
                            } else {
                                areaCodeToUse = areaCode;
                                acountNameToUse = acountName;
                            }
                            if (!"A00301".equals(loginResponse.msg)) {
                                onGetUserInfo(loginResponse, areaCodeToUse, acountNameToUse, isUpdate);
                                if (callback != null) {
                                    callback.onSuccess();
                                }

                            } else {
                                // Only the RequestCallback is passed, so getVipInfoFromBoss
                                // reports through requestCallback.onSuccess.
                                getVipInfoFromBoss(loginResponse, areaCodeToUse, acountNameToUse, isUpdate, null, callback);
                            }

                        } else {
                            // A null parse result is reported as a failure with no code and no
                            // message.
                            if (callback != null) {
                                callback.onFailed(null, null);
                            }
                        }
                    }

                    @Override
                    public void onFailed(Object obj) {
                        if (callback != null) {
                            callback.onNetworkError();
                        }

                    }
                });
        Passport.getHttpProxy().request(infoRequest);

    }

    /**
     * 短信验证码登录或者注册
     *
     * @param flag
     * @param areaCode
     * @param cellphoneNumber
     * @param pcVcode
     * @param callback
     */
    public void loginOrRegisterBySms(int flag, String areaCode, String cellphoneNumber, String pcVcode, final LoginOrRegisterCallback callback) {
        // Sends the flag, area code, phone and SMS code with device identifiers; the IMEI is
        // passed as returned by the getter here, without PsdkUtils.encoding.
        final HttpRequest<JSONObject> request = Passport.getPassportApi().smsLoginOrRegister(areaCode, cellphoneNumber, pcVcode,
                flag, 1, Passport.getter().getIMEI(), Passport.getter().getMacAddress(), Passport.getter().getEnvinfo());
        request.callback(new ICallback<JSONObject>() {


            @Override
            public void onSuccess(JSONObject jsonObject) {
                // optString returns "" for a missing key, so a body without a code falls through
                // to onFailed.
                String code = jsonObject.optString("code");
                String msg = jsonObject.optString("msg");
                // On "A00000" with a data object, the set-password token is stored in
                // RegisterManager before callback.onSuccess; a missing isNewUser is read as true,
                // and the return keeps the failure path from running too.
                if ("A00000".equals(code)) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        String authcookie = data.optString("authcookie");
                        boolean isNewUser = data.optBoolean("isNewUser", true);
                        String setPwdToken = data.optString("token");
                        RegisterManager.getInstance().setSetPwdToken(setPwdToken);
                        if (callback != null) {
                            callback.onSuccess(authcookie, isNewUser);
                        }
                        return;
                    }
                } else if ("P00908".equals(code)) {
                    //需要临时保护
                    if (callback != null) {
                        callback.onLoginProtect(msg);
                        return;
                    }
                }

                if (callback != null) {
                    // These two codes are put in front of the message with '#', for example code
                    // "P00182" and msg "x" become "P00182#x", so the receiver can split on '#' to
                    // recover the code.
                    if ("P00182".equals(code) || "P00180".equals(code)) {
                        msg = code + "#" + msg;
                    }

                    callback.onFailed(msg);
                }
            }


            @Override
            public void onFailed(Object obj) {
                if (callback != null) {
                    callback.onNetworkError();
                }
            }
        });
        Passport.getHttpProxy().request(request);
    }

    /**
     * 更新用户信息并校验authcookie，校验失败时退出登录
     *
     * @param callback
     */
    public void updateUserInfoAndAuthentication(@NonNull final RequestCallback callback) {


        // Retries any pending server logout first, even when nobody is logged in now.
        handleLogoutInfo();


        // Returns without calling the callback when nobody is logged in, so callers get no answer
        // in that case.
        if (!Passport.isLogin()) {
            return;
        }

        final String authcookie = PassportUtil.getAuthcookie();
        String appVersion = PsdkUtils.getVersionName(Passport.getApplicationContext());
        // maxRetry(1) lets the proxy send this check one more time before onFailed is reported.
        final HttpRequest<LoginResponse> infoRequest = Passport.getPassportApi().info(authcookie, 0,
                Passport.getter().getMacAddress(),
                PsdkUtils.encoding(Passport.getter().getIMEI()),
                1, "userinfo,qiyi_vip,qiyi_tennis_vip,fun_vip,sport_vip, update_items",
                appVersion == null ? "" : appVersion, "1");
        infoRequest.parser(new LoginResponseParser(LoginResponseParser.ACTION_LOGIN))
                .maxRetry(1)
                .callback(new ICallback<LoginResponse>() {


                    @Override
                    public void onSuccess(LoginResponse loginResponse) {

                        if (loginResponse != null) {
                            // Only "A00000" keeps the session; the authcookie is read again when
                            // the response arrives and set as cookie_qencry.
                            if ("A00000".equals(loginResponse.code)) {
                                loginResponse.cookie_qencry = PassportUtil.getAuthcookie();
                                UserInfo userInfo = Passport.getCurrentUser();
                                if (!"A00301".equals(loginResponse.msg)) {
                                    // isUpdate true makes onGetUserInfo take area code and account
                                    // from the current user and skip the login pingback.
                                    onGetUserInfo(loginResponse, userInfo.getAreaCode(), userInfo.getUserAccount(), true);
                                    callback.onSuccess();
                                } else {
                                    getVipInfoFromBoss(loginResponse, userInfo.getAreaCode(), userInfo.getUserAccount(), true, null, callback);
                                }
                            } else {
                                //其他错误，直接退出
                                Passport.logout(true);
                                callback.onFailed(loginResponse.code, loginResponse.msg);
                            }


                        } else {
                            Passport.logout(true);
                            callback.onFailed(null, null);
                        }
                    }

                    @Override
                    public void onFailed(Object obj) {
                        callback.onNetworkError();
                    }
                });
        Passport.getHttpProxy().request(infoRequest);
    }


    // 登录成功获取用户信息
    public void onGetUserInfo(LoginResponse mLoginResponse, String areaCode, String userAccount, boolean isUpdate) {
        String area_code;
        String account;
        // A refresh keeps the current user's area code and account; a fresh login uses the
        // caller's values and sends the login_success pingback.
        if (isUpdate) {
            area_code = Passport.getCurrentUser().getAreaCode();
            account = Passport.getCurrentUser().getUserAccount();
        } else {
            PassportPingback.show("login_success");
            area_code = areaCode;
            account = userAccount;
        }

        // A new UserInfo is built and installed each time instead of the current one being changed
        // in place.
        UserInfo userInfo = new UserInfo();
        userInfo.setAuth(mLoginResponse.cookie_qencry);
        // Account choice: an empty resolved account takes uname; otherwise phone wins, then email,
        // then the given account. For example, a given account with an empty phone and a non-empty
        // email stores the email.
        if (PsdkUtils.isEmpty(account)){
            userInfo.setUserAccount(mLoginResponse.uname);
        } else if (!PsdkUtils.isEmpty(mLoginResponse.phone)){
            userInfo.setUserAccount(mLoginResponse.phone);
        } else if (!PsdkUtils.isEmpty(mLoginResponse.email)){
            userInfo.setUserAccount(mLoginResponse.email);
        } else {
            userInfo.setUserAccount(account);
        }


        userInfo.setAreaCode(area_code);
        userInfo.setLastIcon(mLoginResponse.icon);


        // The whole response is kept; logout and saveFingerRelateInfo later read user id and phone
        // from it.
        userInfo.setLoginResponse(mLoginResponse);
        userInfo.setUserStatus(UserInfo.USER_STATUS.LOGIN);

        // !isUpdate is passed, so Passport.setCurrentUser is told whether this is a fresh login or
        // a refresh.
        Passport.setCurrentUser(userInfo,!isUpdate);
        // Reads back through Passport.getCurrentUser, so it depends on the line above having
        // installed userInfo; activated "1" saves true, and any other value saves false.
        saveActivated("1".equals(Passport.getCurrentUser().getLoginResponse().activated));

        // -1 is the unset login type written by logout; it becomes 0 here, and any type already
        // set is kept.
        if (PassportUtil.getLoginType() == -1) {
            PassportUtil.setLoginType(0);
        }


    }

    private void saveActivated(boolean activated) {
        Passport.basecore().saveKeyValue(LOGIN_MAIL_ACTIVATED, activated, "com.iqiyi.passportsdk.SharedPreferences");
    }

    /**
     * Each Set-Cookie header is split on ';' and only the first part is kept, for example "A=1;
     * Path=/; HttpOnly" becomes "A=1", dropping the attributes; that pair is set on both domains
     * and then synced. createInstance has to come before CookieSyncManager.getInstance.
     */
    private void synCookies2Real(List<String> cookies) {
        CookieSyncManager.createInstance(Passport.getApplicationContext());
        CookieManager mCookieManager = CookieManager.getInstance();
        for (String cookie : cookies) {
            String[] keyValue = cookie.split(";");
            mCookieManager.setCookie(QIYI_DOMAIN, keyValue[0]);
            mCookieManager.setCookie(GAME_CENTER_DOMAIN, keyValue[0]);
        }
        CookieSyncManager.getInstance().sync();
    }

    private void synCookiesReal(UserInfo.LoginResponse mLoginResponse, String authcookie) {
        JSONObject cookie = new JSONObject();
        try {
            cookie.put("uid", mLoginResponse.getUserId());
            cookie.put("user_name", mLoginResponse.uname);
            cookie.put("email", mLoginResponse.email);
            cookie.put("nickname", mLoginResponse.uname);
            cookie.put("pru", mLoginResponse.getUserId());
            cookie.put("type", mLoginResponse.accountType);
            cookie.put("pnickname", mLoginResponse.uname);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        String uname = null;
        try {
            uname = URLEncoder.encode(cookie.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            CookieSyncManager.createInstance(Passport.getApplicationContext());
            CookieManager mCookieManager = CookieManager.getInstance();
            mCookieManager.setCookie(QIYI_DOMAIN, "P00001=" + authcookie);
            mCookieManager.setCookie(QIYI_DOMAIN, "P00002=" + uname);
            mCookieManager.setCookie(QIYI_DOMAIN, "P00003=" + mLoginResponse.getUserId());
            mCookieManager.setCookie(GAME_CENTER_DOMAIN, "P00001=" + authcookie);
            mCookieManager.setCookie(GAME_CENTER_DOMAIN, "P00002=" + uname);
            mCookieManager.setCookie(GAME_CENTER_DOMAIN, "P00003=" + mLoginResponse.getUserId());
            CookieSyncManager.getInstance().sync();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void synCookies(String authcookie, final GetOtherAuthcookieCallback<String> callback) {

        // An empty authcookie clears all WebView cookies, records a failed sync and reports
        // onFailed(null) without any request.
        if (TextUtils.isEmpty(authcookie)) {
            recordSyncCookieResult(false);
            removeCookie();
            if (callback != null) {
                callback.onFailed(null);
            }
            return;
        }

        // Asks the server for cookies for the other domains; they are written only once the
        // response headers arrive.
        requestAuthcookie2ForOther(authcookie, new GetOtherAuthcookieCallback<List<String>>() {
            @Override
            public void onFailed(String errorMsg) {

                // removeCookie also records the sync as failed, so this branch needs no separate
                // recordSyncCookieResult call.
                removeCookie();
                PassportLog.d(TAG, "acquire authcookie2 failed");

                if (callback != null) {
                    callback.onFailed(errorMsg);
                }
            }

            @Override
            public void onSuccess(List<String> strings) {

                // A missing or empty header list goes through this same onFailed (cookies removed,
                // message forwarded) and is then recorded as a failure.
                if (strings == null || strings.size() == 0) {
                    onFailed("response header without Set-cookie");
                    recordSyncCookieResult(false);
                    return;
                }
                // Cookies are written before success is recorded; tryToSyncCookie reads that flag
                // to decide whether to sync again.
                synCookies2Real(strings);
                recordSyncCookieResult(true);
                PassportLog.d(TAG, "acquire authcookie2 successful");

                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

        });
    }

    /**
     * Persists the result of the last cookie sync in PassportSpUtils.
     */
    private void recordSyncCookieResult(boolean result) {
        PassportSpUtils.setSyncCookieResult(result);
    }


    /**
     * Records the sync as failed, then removes every cookie in the WebView store, not just those
     * written here; an AndroidRuntimeException from a missing WebView is swallowed.
     */
    public void removeCookie() {
        recordSyncCookieResult(false);
        CookieSyncManager.createInstance(Passport.getApplicationContext());
        try {
            CookieManager mCookieManager = CookieManager.getInstance();
            mCookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } catch (AndroidRuntimeException e) {
            // WebView 不可用时忽略
        }


    }


    /**
     * Logout that uses the plain LOGOUT status; the server is notified only when onlyLocalState is
     * false.
     */
    private void logout(boolean onlyLocalState) {
        logout(onlyLocalState, UserInfo.USER_STATUS.LOGOUT);
    }

    /**
     * 退出登录：通知服务器、清除本地登录态和cookie、退出第三方登录并通知监听者
     */
    public void logout(boolean onlyLocalState, UserInfo.USER_STATUS userStatus) {

        // The server is told only when onlyLocalState is false and a user is logged in; httpLogout
        // is asynchronous, so the local clearing below goes ahead without waiting for it.
        if (!onlyLocalState && Passport.isLogin()) {

            httpLogout(PassportUtil.getAuthcookie());

        }


        // Counts every call, local-only ones included.
        int count = Passport.basecore().getValue(ACTIVE_LOGOUT_COUNT, 0, "com.iqiyi.passportsdk.SharedPreferences");
        count = count + 1;
        Passport.basecore().saveKeyValue(ACTIVE_LOGOUT_COUNT, count, "com.iqiyi.passportsdk.SharedPreferences");


        doOtherLogoutStuff();


        // The replacement user keeps only account, area code, last icon and the requested status,
        // so those survive logout while the auth and the login response are dropped.
        UserInfo userInfo = new UserInfo();
        UserInfo currentUserInfo = Passport.getCurrentUser();
        userInfo.setUserAccount(currentUserInfo.getUserAccount());
        userInfo.setAreaCode(currentUserInfo.getAreaCode());
        userInfo.setLastIcon(currentUserInfo.getLastIcon());
        userInfo.setUserStatus(userStatus);


        // Has to run before setCurrentUser, because it reads the outgoing user's login response.
        saveFingerRelateInfo(currentUserInfo);


        Passport.setCurrentUser(userInfo);
        removeCookie();

        // Resets the activated flag and sets login type to -1, which onGetUserInfo treats as unset
        // on the next login.
        this.saveActivated(false);
        PassportUtil.setLoginType(-1);

        // Logs out of the four third-party login SDKs held by Passport.client().sdkLogin().
        Passport.client().sdkLogin().logout_baidu();
        Passport.client().sdkLogin().logout_facebook();
        Passport.client().sdkLogin().logout_huawei();
        Passport.client().sdkLogin().logout_xiaomi();


        // Logout sends the event built with 2; login success sends 1 and user-info changes send 3.
        // The registered PassportCallback is told after the event.
        if (ModuleManager.getInstance().isUseEventMetroForBiz()) {
            ModuleManager.getInstance().sendEvent(new PassportEvent(2));
        }

        if (passportCallback != null) {
            passportCallback.onLogout();
        }

    }


    /**
     * 内部使用判断是否保存finger相关信息数据
     */
    private void saveFingerRelateInfo(UserInfo currentUserInfo) {
        // Keeps user id and phone only when the device supports the check, the available sign is
        // set and the outgoing user has a login response; in every other case both keys are
        // cleared to "".
        boolean isSupport = FingerSDKLoginHelper.checkSupportFidoOrKeystore();
        boolean isAvailable = FingerSDKLoginHelper.getFingerLoginAvailableSign();
        if (isSupport && isAvailable && currentUserInfo.getLoginResponse() != null) {
            String userId = currentUserInfo.getLoginResponse().getUserId();
            String phone = currentUserInfo.getLoginResponse().phone;

            Passport.basecore().saveKeyValue("KEY_FINGER_USER_ID", userId, "com.iqiyi.passportsdk.SharedPreferences");
            Passport.basecore().saveKeyValue("KEY_FINGER_PHONE_NUM", phone, "com.iqiyi.passportsdk.SharedPreferences");
            FingerSDKLoginHelper.saveFingerLoginAvailableSign(true);
            return;
        }
        Passport.basecore().saveKeyValue("KEY_FINGER_USER_ID", "", "com.iqiyi.passportsdk.SharedPreferences");
        Passport.basecore().saveKeyValue("KEY_FINGER_PHONE_NUM", "", "com.iqiyi.passportsdk.SharedPreferences");
    }


    /**
     * 退出后，清除相关信息
     */
    private void doOtherLogoutStuff() {
        // Logout's extra cleanup; at present it only clears the H5 token keys.
        clearTokenForLotteryH5();


    }

    /**
     * 退出登录的时候，清除H5相关token
     */
    private void clearTokenForLotteryH5() {
        // Resets the four H5 token keys: expiry and save time to 0L, refresh and access tokens to
        // "".
        DebugLog.log(TAG, "logout so refresh all token data");
        Passport.basecore().saveKeyValue("passport_expires_in", 0L, "com.iqiyi.passportsdk.SharedPreferences");
        Passport.basecore().saveKeyValue("passport_refresh_token", "", "com.iqiyi.passportsdk.SharedPreferences");
        Passport.basecore().saveKeyValue("passport_access_token", "", "com.iqiyi.passportsdk.SharedPreferences");
        Passport.basecore().saveKeyValue("passport_save_time", 0L, "com.iqiyi.passportsdk.SharedPreferences");
    }


    /**
     * A failed request stores this authcookie under LOGIN_OUT_INFO for a retry, and a successful
     * one removes it; only one pending cookie is kept, so a newer failure overwrites an older one.
     */
    private void httpLogout(final String authcookie) {
        final HttpRequest<JSONObject> logoutRequest = Passport.getPassportApi().logout(authcookie);

        logoutRequest.callback(new ICallback<JSONObject>() {
            @Override
            public void onFailed(Object obj) {
                saveLogoutInfo(authcookie);

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                clearLogoutInfo();
            }

            /**
             * 保存退出信息
             *
             * @param cookie
             */
            private void saveLogoutInfo(String cookie) {
                Passport.basecore().saveKeyValue(LOGIN_OUT_INFO, cookie, "com.iqiyi.passportsdk.SharedPreferences");
            }

            /**
             * 清除退出信息
             */
            private void clearLogoutInfo() {
                Passport.basecore().removeKeyValue(LOGIN_OUT_INFO, "com.iqiyi.passportsdk.SharedPreferences");
            }
        });
        Passport.getHttpProxy().request(logoutRequest);
    }


    /**
     * 退出登录时失败，之后补充退出
     */
    public void handleLogoutInfo() {
        // A stored authcookie is sent again; httpLogout clears it on success or stores it again on
        // failure.
        String authcookie = Passport.basecore().getValue(LOGIN_OUT_INFO, null, "com.iqiyi.passportsdk.SharedPreferences");
        if (!PsdkUtils.isEmpty(authcookie)) {
            httpLogout(authcookie);
        }
    }

    /**
     * authcookie校验
     *
     * @param needLogout 若校验失败是否需要logout
     * @param callback
     */
    public void authentication(final boolean needLogout, @NonNull final RequestCallback callback) {
        // Returns without calling the callback when nobody is logged in.
        if (!Passport.isLogin()) {
            return;
        }
        // maxRetry(2) lets the proxy retry before onNetworkError is reported.
        final HttpRequest<JSONObject> request = Passport.getPassportApi().authTask(PassportUtil.getAuthcookie(), "insecure_account");
        request.maxRetry(2).callback(new ICallback<JSONObject>() {
            @Override
            public void onFailed(Object obj) {
                callback.onNetworkError();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                String code = jsonObject.optString("code");
                // Only the codes in isLogoutCode count as an invalid session; any other code,
                // empty or unknown included, is reported as success. needLogout decides whether a
                // local logout happens first.
                if (isLogoutCode(code)) {
                    if (needLogout) {
                        Passport.logout(true);
                    }
                    callback.onFailed(code, jsonObject.optString("msg"));
                } else {
                    callback.onSuccess();
                }
            }
        });
        Passport.getHttpProxy().request(request);
    }

    /**
     * Null-safe wrapper used by renewAuthcookie for its early-return failures.
     */
    private void callbackForFailed(RequestCallback callback, String code, String msg) {
        if (callback != null) {
            callback.onFailed(code, msg);
        }
    }


    /**
     * Passes false for callbackForFailed, so a call refused by the login, dfp or 24-hour check
     * returns with no callback at all.
     */
    public void renewAuthcookie(String authcookie, RequestCallback callback) {
        renewAuthcookie(authcookie, callback, false);
    }

    /**
     * 刷新authcookie
     *
     * @param authcookie
     * @param callback
     * @param callbackForFailed
     */
    public void renewAuthcookie(String authcookie, final RequestCallback callback, boolean callbackForFailed) {


        // Refuses when nobody is logged in or the dfp value is empty, reporting "P998" only if
        // callbackForFailed is true.
        if (!Passport.isLogin() || PsdkUtils.isEmpty(Passport.getter().getDfp())) {
            if (callbackForFailed) {
                callbackForFailed(callback, "P998", "current is logout or dfp is empty");
            }
            return;
        }
        // The timestamp key is per user, so each account has its own 24-hour window.
        final String key = "Last_RenewAuthcookie_Time_" + PassportUtil.getUserId();
        // -101 marks a key missing from the passport file; the older "default_sharePreference"
        // file is then read with default 0, which lets the elapsed-time check pass.
        long preTime = Passport.basecore().getValue(key, -101l, "com.iqiyi.passportsdk.SharedPreferences");
        if (-101l == preTime) {
            preTime = Passport.basecore().getValue(key, 0l, "default_sharePreference");
        }
        // For example, a renewal stored at time T and a call at T + 3,600,000 ms gives 3,600,000 <
        // 86,400,000, so it returns with "P999"; with preTime 0 the difference is huge and the
        // request is sent.
        if (System.currentTimeMillis() - preTime < PERIOD_RENEW_AUTH) {
            if (callbackForFailed) {
                callbackForFailed(callback, "P999", "renew authcookie count > 1 in 24 hours, so return");
            }
            return;
        }

        final HttpRequest<JSONObject> request = Passport.getPassportApi().renewAuthcookie(authcookie, Passport.getter().getEnvinfo());
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onFailed(Object obj) {
                if (callback != null) {
                    callback.onNetworkError();
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                String code = jsonObject.optString("code");
                // An empty code is reported as a network error and no timestamp is saved, so the
                // next call can try again.
                if (PsdkUtils.isEmpty(code)) {
                    if (callback != null) {
                        callback.onNetworkError();
                    }
                } else if (isLogoutCode(code)) {
                    // The private logout overload clears local state with LOGOUT status; the
                    // timestamp is written only when a callback is present, and only then does the
                    // 24-hour window begin.
                    logout(true);
                    if (callback != null) {
                        // 24小时仅允许刷新1次
                        Passport.basecore().saveKeyValue(key, System.currentTimeMillis(), "com.iqiyi.passportsdk.SharedPreferences");
                        callback.onFailed(code, jsonObject.optString("msg"));
                    }
                } else {
                    // The new authcookie arrives in data; an empty value keeps the old one, and
                    // setAuthcookie also skips a value equal to the current one.
                    String newAuthcookie = jsonObject.optString("data");
                    if (!PsdkUtils.isEmpty(newAuthcookie)) {
                        setAuthcookie(newAuthcookie);
                    }
                    if (callback != null) {
                        // 24小时仅允许刷新1次
                        Passport.basecore().saveKeyValue(key, System.currentTimeMillis(), "com.iqiyi.passportsdk.SharedPreferences");
                        callback.onSuccess();
                    }
                }
            }
        });
        Passport.getHttpProxy().request(request);
    }


    /**
     * 查询是否已经绑定手机号
     *
     * @param callback
     */
    public void queryVerificationState(final RequestCallback callback) {
        // Maps the server code to a state: "P00807" gives unverified, "A00000" gives verified, and
        // anything else gives unknown plus onFailed; the state is persisted in every case.
        final HttpRequest<JSONObject> request = Passport.getPassportApi().queryVerificationState(PassportUtil.getAuthcookie());
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onFailed(Object obj) {
                if (callback != null) {
                    callback.onNetworkError();
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {

                String code = jsonObject.optString("code");
                if ("P00807".equals(code)) {
                    setVerificationState(VERIFICATION_UNVERIFIED);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else if ("A00000".equals(code)) {
                    setVerificationState(VERIFICATION_VERIFIED);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    setVerificationState(VERIFICATION_UNKNOW);
                    if (callback != null) {
                        callback.onFailed(code, jsonObject.optString("msg"));
                    }
                }

            }


        });
        Passport.getHttpProxy().request(request);
    }

    /**
     * 是否为需要退出登录的错误码
     *
     * @param code
     * @return
     */
    private boolean isLogoutCode(String code) {
        // Only these two codes trigger logout in authentication and renewAuthcookie.
        return "A00001".equals(code) ||
                "A00005".equals(code);
    }


    /**
     * Built once: the encoded device id followed by the current time in milliseconds. It is cached
     * in mQC005 and rebuilt only while empty, so every request from this singleton sends the same
     * value.
     */
    public String getQC005() {
        if (TextUtils.isEmpty(mQC005)) {
            mQC005 = PsdkUtils.encoding(Passport.getter().getQyidv2()) + System.currentTimeMillis();
        }
        return mQC005;
    }

    private String mQC005;


    /**
     * 更新authcookie，其他信息不变
     *
     * @param authcookie
     */
    public void setAuthcookie(String authcookie) {

        // Does nothing when logged out, when the new value is empty or when it equals the current
        // authcookie; otherwise it changes cookie_qencry on Passport.cloneUserInfo() and installs
        // the result with setCurrentUser.
        if (!Passport.isLogin() || PsdkUtils.isEmpty(authcookie) || authcookie.equals(PassportUtil.getAuthcookie())) {
            return;
        }
        UserInfo userInfo = Passport.cloneUserInfo();
        userInfo.getLoginResponse().cookie_qencry = authcookie;
        Passport.setCurrentUser(userInfo);
    }

    /**
     * Sends the event built with 3, then tells the registered callback, if there is one.
     */
    public void onLoginUserInfoChanged() {
        if (ModuleManager.getInstance().isUseEventMetroForBiz()) {
            ModuleManager.getInstance().sendEvent(new PassportEvent(3));
        }

        if (passportCallback != null) {
            passportCallback.onLoginUserInfoChanged();
        }
    }


    /**
     * -101 means the passport file has no value. The old file is read with default -1, and a
     * ClassCastException from a value stored under another type also gives -1. Only a value other
     * than -1 is copied over, so an unset type makes every construction check the old file again.
     */
    private int getLoginTypeFromSP() {
        // 迁移到"com.iqiyi.passportsdk.SharedPreferences"
        int userLoginType = Passport.basecore().getValue(
                SNS_LOGIN_TYPE, -101, "com.iqiyi.passportsdk.SharedPreferences");
        if (userLoginType == -101) {
            // 此时说明是升级的用户，从"default_sharePreference"兼容读取
            try {
                userLoginType = Passport.basecore().getValue(
                        SNS_LOGIN_TYPE, -1, "default_sharePreference");
            } catch (ClassCastException c) {
                userLoginType = -1;
            }
            if (userLoginType != -1) {
                Passport.basecore().saveKeyValue(
                        SNS_LOGIN_TYPE, userLoginType, "com.iqiyi.passportsdk.SharedPreferences");
            }
        }
        return userLoginType;
    }

    /**
     * 改变登录类型
     */
    public void setLoginType(int loginType) {
        // Field and preference are updated together so getLoginType and the next construction
        // agree.
        this.loginType = loginType;
        Passport.basecore().saveKeyValue(
                SNS_LOGIN_TYPE, loginType, "com.iqiyi.passportsdk.SharedPreferences");
    }


    public int getLoginType() {
        return loginType;
    }

    /**
     * Can only move the state up: a logged-in user for whom PassportUtil.isNeedBindPhone is false
     * is marked verified and that is persisted; nothing here lowers it.
     */
    public int getVerificationState() {
        if (verificationState != VERIFICATION_VERIFIED) {
            if (Passport.isLogin() && !PassportUtil.isNeedBindPhone())
                setVerificationState(VERIFICATION_VERIFIED);
        }
        return verificationState;
    }

    /**
     * The per-user file name is fetched at call time, so the value goes to whichever user is
     * current at that moment.
     */
    public void setVerificationState(@VerificationState int verificationState) {
        this.verificationState = verificationState;
        Passport.basecore().saveKeyValue(VERIFICATION_STATE, verificationState, PassportUtil.getSpNameUserId());
    }

    private int getVerificationStateFromSP() {
        // Called from the constructor, so it reads the file of the user current when the singleton
        // was first created.
        return Passport.basecore().getValue(VERIFICATION_STATE, VERIFICATION_UNKNOW, PassportUtil.getSpNameUserId());
    }

    /**
     * Lint-time check restricting setVerificationState to the three constants; SOURCE retention
     * means nothing is kept at runtime.
     */
    @IntDef({VERIFICATION_UNKNOW, VERIFICATION_UNVERIFIED, VERIFICATION_VERIFIED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface VerificationState {
    }


    public void getVipInfoFromBoss(final UserInfo.LoginResponse mLoginResponse, final String area_code, final String name,
                                   final boolean isUpdate, final PwdLoginCallback pwdCallback, final RequestCallback requestCallback) {
        // Success copies tennisVip and vip from the returned response onto mLoginResponse.
        // Failure, or a result that is not a LoginResponse, sets both codes to "A00301" instead,
        // which requires both objects to be non-null. Either way the user is installed and login
        // completes.
        PayUserHelper.getVipInfoFromBoss(mLoginResponse, new ICallback() {
            @Override
            public void onFailed(Object obj) {
                mLoginResponse.tennisVip.code = "A00301";
                mLoginResponse.vip.code = "A00301";
                callBack();
            }

            // pwdCallback takes precedence; requestCallback runs only when no password callback
            // was given.
            private void callBack() {
                onGetUserInfo(mLoginResponse, area_code, name, isUpdate);
                if (pwdCallback != null) {
                    pwdCallback.onSuccess(mLoginResponse);
                } else if (requestCallback != null) {
                    requestCallback.onSuccess();
                }
            }

            @Override
            public void onSuccess(Object obj) {
                if (obj instanceof LoginResponse) {
                    LoginResponse response = (LoginResponse) obj;
                    mLoginResponse.tennisVip = response.tennisVip;
                    mLoginResponse.vip = response.vip;
                    callBack();
                } else {
                    onFailed(null);
                }
            }
        });
    }


    /**
     * A network failure is reported as a null result; callback is used without a null check.
     */
    public void isSatisfyMultiAccount(final IMultiAccountContract.MultiAccountCallback callback){

        final HttpRequest<MultiAccountResult> multiAccountRequest = Passport.getPassportApi().isSatisfyMultiAccount(PassportUtil.getAuthcookie(), Passport.getter().getEnvinfo());
        multiAccountRequest.parser(new MultiAccountParser()).callback(new ICallback<MultiAccountResult>() {
            @Override
            public void onFailed(Object obj) {
                callback.onSatisfyMultiAccount(null);
            }

            @Override
            public void onSuccess(MultiAccountResult multiAccountResult) {
                callback.onSatisfyMultiAccount(multiAccountResult);
            }
        });
        Passport.getHttpProxy().request(multiAccountRequest);
    }

    /**
     * The result is ignored on both paths.
     */
    public void disableTip() {
        final HttpRequest<JSONObject> request = Passport.getPassportApi().disableTip(PassportUtil.getAuthcookie(), Passport.getter().getEnvinfo());
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onFailed(Object obj) {
            }

            @Override
            public void onSuccess(JSONObject obj) {
            }
        });
        Passport.getHttpProxy().request(request);
    }

    /**
     * Results come through onSwitchLogin(code, msg, authcookie): a network failure passes all
     * nulls, success with data passes just the authcookie, "P00606" passes just the code, and any
     * other code passes the code and the server message.
     */
    public void switchAccount(String uid, final IMultiAccountContract.MultiAccountCallback callback){


        final HttpRequest<JSONObject> switchRequest = Passport.getPassportApi().switchAccount(PassportUtil.getAuthcookie(), uid, Passport.getter().getEnvinfo());
        switchRequest.callback(new ICallback<JSONObject>() {
            @Override
            public void onFailed(Object obj) {
                callback.onSwitchLogin(null, null, null);
            }

            @Override
            public void onSuccess(JSONObject result) {
                String code = result.optString("code");
                if ("A00000".equals(code)) {
                    JSONObject data = result.optJSONObject("data");
                    if (data != null) {
                        String authcookie = data.optString("authcookie");
                        callback.onSwitchLogin(null, null, authcookie);
                    }
                } else if ("P00606".equals(code)){
                    callback.onSwitchLogin(code, null, null);
                } else {
                    callback.onSwitchLogin(code, result.optString("msg"), null);
                }

            }
        });
        Passport.getHttpProxy().request(switchRequest);
    }

    public void verifyLogin(String uid, String tokenType, String token, String verifyType, final ICallback callback) {
        // verifyType is encrypted with PsdkEncrypt before sending; the fixed "1" and "30" go with
        // the current authcookie and environment info.
        final HttpRequest<JSONObject> verifyRequest = Passport.getPassportApi().verifyLogin(PassportUtil.getAuthcookie(), uid, tokenType, token,
                PsdkEncrypt.encrypt(verifyType),
                "1",
                String.valueOf(30),
                Passport.getter().getEnvinfo());
        verifyRequest.callback(new ICallback<JSONObject>() {
            @Override
            public void onFailed(Object obj) {

                // A network failure reports onFailed(null); a server error reports the server's
                // msg, and success with data reports the new authcookie.
                callback.onFailed(null);

            }

            @Override
            public void onSuccess(JSONObject result) {
                String code = result.optString("code");
                if ("A00000".equals(code)) {
                    JSONObject data = result.optJSONObject("data");
                    if (data != null) {
                        String authcookie = data.optString("authcookie");
                        callback.onSuccess(authcookie);
                    }
                } else {
                    callback.onFailed(result.optString("msg"));
                }
            }
        });
        Passport.getHttpProxy().request(verifyRequest);
    }

    /**
     * 用户信息存在，但是authcookie变化的情况， 需要重新创建一下cookie
     * @param newAuthcookie 新的authcookie
     * @param currentUser 当前的用户
     * @param triggerLoginSuccess 是否是调用onlogin接口
     */
    public void tryToSyncCookie(String newAuthcookie, UserInfo currentUser, final boolean triggerLoginSuccess){
        // When nobody is logged in, cookies are cleared but the login notification still goes out
        // if it was requested.
        if (currentUser == null || currentUser.getUserStatus() != UserInfo.USER_STATUS.LOGIN) {
            removeCookie();
            sendLoginSuccessCallback(triggerLoginSuccess);
            return;
        }

        String authcookie = null;
        if(currentUser.getLoginResponse() != null){
            authcookie = currentUser.getLoginResponse().cookie_qencry;
        }
        if(!TextUtils.isEmpty(authcookie)){
            // The sync runs again when the last attempt failed or the stored authcookie differs
            // from newAuthcookie; when the last sync succeeded and they match, there is no
            // request. The sync uses the stored authcookie, not the argument.
            boolean lastTime = PassportSpUtils.getSyncCookieResult();
            if (!lastTime || !authcookie.equals(newAuthcookie)){
                // Success and failure both send the notification, so a cookie failure never holds
                // back the login callbacks.
                LoginManager.getInstance().synCookies(authcookie, new GetOtherAuthcookieCallback<String>() {
                    @Override
                    public void onSuccess(String s){
                        PassportLog.d(LoginManager.TAG, "create cookie for h5 successful");
                        sendLoginSuccessCallback(triggerLoginSuccess);
                    }

                    @Override
                    public void onFailed(String errorMsg){
                        PassportLog.d(LoginManager.TAG, "create cookie for h5 failed");
                        sendLoginSuccessCallback(triggerLoginSuccess);
                    }
                });
            } else {
                sendLoginSuccessCallback(triggerLoginSuccess);
            }
        } else {
            // An empty stored authcookie clears the WebView cookies instead of syncing them.
            removeCookie();
            sendLoginSuccessCallback(triggerLoginSuccess);
        }
    }


    /**
     * Does nothing unless asked; otherwise it sends the event built with 1, tells the
     * PassportCallback, then runs the LoginFlow success listener once and clears it so it cannot
     * fire again.
     */
    private void sendLoginSuccessCallback(boolean needSend) {
        if (!needSend) {
            return;
        }


        if (ModuleManager.getInstance().isUseEventMetroForBiz()) {
            ModuleManager.getInstance().sendEvent(new PassportEvent(1));
        }

        if (passportCallback != null) {
            passportCallback.onLogin();
        }

        LoginFlow loginFlow = LoginFlow.get();
        if (loginFlow != null && loginFlow.getOnLoginSuccessListener() != null) {
            loginFlow.getOnLoginSuccessListener().loginSuccess();
            loginFlow.setOnLoginSuccessListener(null);
        }

    }
}
