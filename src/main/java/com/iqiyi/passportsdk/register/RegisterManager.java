/*
 * Runs the account-security flows over the network: SMS codes, phone binding and replacement,
 * password set and change, new-device and phone verification, primary-device setup and fingerprint
 * login. Each public method builds a request from Passport.getPassportApi(), attaches an ICallback
 * that reads the server "code" (A00000 is the only success value checked), and sends it through
 * Passport.getHttpProxy(); results arrive asynchronously on the caller's callback. The singleton
 * keeps tokens that one response writes and a later request reads, so the calls must happen in
 * order. For example, verifySmsCode stores the token that replacePhone or savePwd sends, and their
 * slide-verification codes store the token for the matching ByCaptcha call. Cross-flow tokens such
 * as the must-verify and new-device tokens live in LoginFlow.
 */
package com.iqiyi.passportsdk.register;

import android.text.TextUtils;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.bean.VerifyCenterInitResult;
import com.iqiyi.passportsdk.bean.VerifyPhoneResult;
import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.iface.parser.GetAreaCodeParser;
import com.iqiyi.passportsdk.iface.parser.LoginResponseParser;
import com.iqiyi.passportsdk.internal.PsdkEncrypt;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.mdevice.MdeviceCache;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.thirdparty.finger.FingerPassportUtils;
import com.iqiyi.passportsdk.thirdparty.finger.FingerSDKLoginHelper;
import com.iqiyi.passportsdk.thirdparty.iface.IfaceThirdpartyNewDeviceTask;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportSpUtils;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.video.module.icommunication.Callback;

/**
 * 注册/重置密码/修改手机等管理者
 */
public final class RegisterManager {

    /**
     * Prefix passed to PassportLog.d by the fingerprint methods and their error handlers.
     */
    public final static String TAG = "RegisterManager--->";

// <editor-fold defaultstate="collapsed" desc="request type">
    /* 绑定手机 */
    public static final int REQUESTTYPE_BINDPHONE = 3;
    /* 换绑手机 */
    public static final int REQUESTTYPE_CHANGEPHONE = 4;
    /* 修改密码 */
    public static final int REQUESTTYPE_MODIFYPWD = 2;
    /* 根据短信验证码修改密码 */
    public static final int REQUESTTYPE_CHANGEPWD = 6;
    /* 验证旧手机短信验证码 */
    public static final int REQUESTTYPE_VERIFY_OLD_PHONE_NUM = 5;
    /* 二次认证 */
    public static final int REQUESTTYPE_VERIFYDEVICE = 18;
    /* 短信登录 */
    public static final int REQUESTTYPE_SMSLOGIN = 22;
    /* 历史登录用户设置或切换为主设备 */
    public static final int REQUESTTYPE_SET_PRIMARYDEVICE = 24;
    /**
     * Sent by setOrChangeMainDevice instead of REQUESTTYPE_SET_PRIMARYDEVICE when MdeviceCache
     * reports a set type of "1".
     */
    public static final int REQUESTTYPE_CHANGE_PRIMARYDEVICE = 25;
    /* 认证身份验证手机 */
    public static final int REQUESTTYPE_VERIFICATIONPHONE = 26;
    // 下线设备
    public static final int REQUESTTYPE_OFFLINE_DEVICE = 28;
    // 删除设备
    public static final int REQUESTTYPE_DELETE_DEVICE = 29;
    // 选择帐号
    public static final int REQUESTTYPE_SELECT_ACCOUNT = 30;

    /* 设置登录指纹 */
    public static final int REQUEST_TYPE_SET_LOGIN_FINGER = 32;
    /* 指纹登录 */
    public static final int REQUEST_TYPE_AUTH_FINGER = 33;
    /* 注销帐号 */
    public static final int REQUEST_TYPE_LOGOUT = 34;
    /* 注销冻结接口 */
    public static final int REQUEST_TYPE_LOGOUT_UNFREEZE = 35;
    /* 查询请求处理进度 */
    public static final int REQUEST_TYPE_LOGOUT_PROCESS_QUERY = 36;
    /* 注册检验 */
    public static final int REQUEST_TYPE_INSPECT_REGISTER = 37;

// </editor-fold>

    private static volatile RegisterManager instance;

    /**
     * Read by setPassword only when fromVerify is false; it is not assigned anywhere in this class
     * except through its setter.
     */
    private String setPwdToken;
    /**
     * Written by verifySmsCode for REQUESTTYPE_CHANGEPHONE and REQUESTTYPE_VERIFY_OLD_PHONE_NUM,
     * then read by replacePhone, which drops it and sets needBetter when it is empty.
     */
    private String replacePhoneToken;
    /**
     * Written by verifySmsCode for REQUESTTYPE_MODIFYPWD and sent by savePwd.
     */
    private String modifyPwdToken;
    /**
     * Filled from data.token when replacePhone gets P00913, then sent by replacePhoneByCaptcha
     * after slide verification.
     */
    private String replacePhoneByCaptchaToken;
    /**
     * Filled from data.token when savePwd gets P00915, then sent by modifyPwdByCaptcha.
     */
    private String modifyPwdByCaptchaToken;
    /**
     * Set by VerifyCallback from the nested check-environment token on P00223, then sent by
     * setOrChangeMainDevice.
     */
    private String inspectToken1;
    /**
     * Cleared and then refilled by handleResultCode on P00223, so it holds null whenever the
     * latest such response has no nested token.
     */
    private String inspectToken2;
    private String inspectHelpToken;
    /**
     * Holds data.session_id from the most recent P00223 seen by VerifyCallback.
     */
    private String sessionId;
    private VerifyCenterInitResult verifyCenterInitResult;
    /**
     * Passed to FingerPassportUtils.logoutFinger; within this class it changes only through its
     * setter.
     */
    private boolean fidoEnable;
    /**
     * Receives the uafRequest string from the fido JSON returned by preSetFinger and
     * requestFingerLogin; each call overwrites the value left by the one before.
     */
    private String uafResquest;
    /**
     * True only when requestFingerLogin's data.needVerify is exactly 1; any other value, or a
     * missing value, stores false.
     */
    private boolean needVerify;
    private String loginFingerResult;

    /**
     * Double-checked lazy creation: the unlocked check skips locking once the instance exists, and
     * the second check inside the lock stops two racing threads from both constructing one. The
     * field is volatile so a thread never reads a reference to a half-built object.
     */
    public static RegisterManager getInstance() {
        if (instance == null) {
            synchronized (RegisterManager.class) {
                if (instance == null) {
                    instance = new RegisterManager();
                }
            }
        }
        return instance;
    }

    /**
     * Private so getInstance is the only way to obtain the shared token holder.
     */
    private RegisterManager() {
    }

    public String getSetPwdToken() {
        return setPwdToken;
    }

    public void setSetPwdToken(String setPwdToken) {
        this.setPwdToken = setPwdToken;
    }

    public String getReplacePhoneToken() {
        return replacePhoneToken;
    }

    public void setReplacePhoneToken(String token) {
        this.replacePhoneToken = token;
    }

    public String getModifyPwdToken() {
        return modifyPwdToken;
    }

    public void setModifyPwdToken(String token) {
        this.modifyPwdToken = token;
    }

    public void setReplacePhoneByCaptchaToken(String token) {
        this.replacePhoneByCaptchaToken = token;
    }

    public String getReplacePhoneByCaptchaToken() {
        return replacePhoneByCaptchaToken;
    }

    public void setModifyPwdByCaptchaToken(String modifyPwdByCaptchaToken) {
        this.modifyPwdByCaptchaToken = modifyPwdByCaptchaToken;
    }

    public String getModifyPwdByCaptchaToken() {
        return modifyPwdByCaptchaToken;
    }

    /**
     * 获取短信验证码
     *
     * @param type        见RegisterManager REQUESTTYPE_*
     */
    public void getSmsCode(int type, String phoneNumber, String areaCode, final GetSmsCodeCallback callback) {
        // Sends an empty vcode and a null slide token, so needBetter and verifyToken both stay
        // empty.
        getSmsCodeWithVcode(type, phoneNumber, areaCode, "", null, callback);
    }

    public void getSmsCodeWithSlideToken(int type, String phoneNumber, String areaCode, String slideToken, final GetSmsCodeCallback callback) {
        // Any non-null slideToken, including an empty one, makes getSmsCodeWithVcode send
        // needBetter "1".
        getSmsCodeWithVcode(type, phoneNumber, areaCode, "", slideToken, callback);
    }

    /**
     * Requests an SMS code and sorts the reply into one of five callback outcomes: success, slide
     * check, image code, upstream SMS, or failure with the server code and msg. Transport errors
     * go to onNetworkError. Every outcome is skipped silently when requestCallback is null.
     */
    public void getSmsCodeWithVcode(int type, String phoneNumber, String areaCode, String vcode, String slideToken, final GetSmsCodeCallback requestCallback) {

        // The auth cookie is sent only when logged in, and the new-device token only while
        // LoginFlow says device verification is pending; otherwise each is sent as an empty
        // string.
        String authcookie = Passport.isLogin() ? PassportUtil.getAuthcookie() : "";
        String newDeviceToken = LoginFlow.get().isNeedVerifyDevice() ? LoginFlow.get().getNewdevice_token() : "";
        String needBetter = "";
        String verifyToken = "";
        // Tests for null, not emptiness, so the plain getSmsCode path (null) sends no slide fields
        // while an empty token still switches them on.
        if (null != slideToken) {
            needBetter = "1";
            verifyToken = slideToken;
        }
        // The phone number is encrypted with PsdkEncrypt here, unlike verifySmsCode, which only
        // URL-encodes it, and the numeric type is sent as a string, for example 22 becomes "22".
        HttpRequest<JSONObject> request = Passport.getPassportApi().getSmsCodeWithVcode("" + type, PsdkEncrypt.encrypt(phoneNumber), areaCode,vcode,
                LoginManager.getInstance().getQC005(), Passport.getter().getLang(), "1", authcookie, needBetter, verifyToken, newDeviceToken);
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                String code = jsonObject.optString("code");
                if ("A00000".equals(code)) {
                    if (null != requestCallback) {
                        requestCallback.onSuccess();
                    }
                } else if ("P00107".equals(code)) {
                    JSONObject dataJson = jsonObject.optJSONObject("data");
                    // 滑动验证码
                    if (dataJson != null) {
                        int imgtype = dataJson.optInt("imgtype");
                        // The callback null check sits in this condition, so with a null callback
                        // and imgtype 4 the API path is not recorded and control falls through to
                        // the image-code branch, which also does nothing.
                        if (4 == imgtype && null != requestCallback) {
                            // Records in LoginFlow which endpoint asked for the slide check before
                            // handing off; the return below keeps onNeedVcode from also firing.
                            LoginFlow.get().setApi("/apis/phone/secure_send_cellphone_authcode.action");
                            requestCallback.onSlideVerification();
                            return;
                        }
                    }
                    // 图形验证码
                    if (null != requestCallback) {
                        requestCallback.onNeedVcode(jsonObject.optString("msg"));
                    }
                } else if ("P00174".equals(code)) {
                    // 提示用户上行短信
                    if (null != requestCallback) {
                        // P00174 gets its own callback instead of the generic onFailed, so callers
                        // can prompt for an upstream SMS.
                        requestCallback.onVerifyUpSMS();
                    }
                } else {
                    if (null != requestCallback) {
                        requestCallback.onFailed(code, jsonObject.optString("msg"));
                    }
                }
            }

            @Override
            public void onFailed(Object o) {
                if (null != requestCallback) {
                    // Transport-level failure, kept apart from server error codes, which arrive
                    // through onFailed(code, msg).
                    requestCallback.onNetworkError();
                }
            }
        });
        // The callback must be attached before the request is handed to the proxy; the method
        // returns right away and results arrive later.
        Passport.getHttpProxy().request(request);
    }

    public void getAreaCode(final AreaCodeCallback requestCallback) {
        HttpRequest<List<Region>> request = Passport.getPassportApi().getAreaCode(1);
        // GetAreaCodeParser turns the response into a List of Region before onSuccess runs.
        request.parser(new GetAreaCodeParser());
        request.callback(new ICallback<List<Region>>() {
            @Override
            public void onSuccess(List<Region> regions) {
                // Only a null list counts as failure; an empty list is still passed to onSuccess.
                if (null != regions) {
                    if (null != requestCallback) {
                        requestCallback.onSuccess(regions);
                    }
                } else {
                    if (null != requestCallback) {
                        requestCallback.onFailed();
                    }
                }
            }

            @Override
            public void onFailed(Object o) {
                if (null != requestCallback) {
                    requestCallback.onFailed();
                }
            }
        });
        Passport.getHttpProxy().request(request);
    }

    /**
     * Verifies a new device with an SMS code and logs in. When LoginFlow marks the token as
     * third-party it takes a separate request whose parsed string result goes to
     * handleThirdpartyNewdeviceResult; otherwise it calls verifyNewDevice and applies the parsed
     * login response.
     */
    public void verifyDeviceAndLogin(final String area_code, final String phoneNumber, String verify_code, final RequestCallback requestCallback) {
        if (LoginFlow.get().isThirdportNewDeviceToken()) {
            IfaceThirdpartyNewDeviceTask thirdpartyNewDevicestate = new IfaceThirdpartyNewDeviceTask();
            // IfaceThirdpartyNewDeviceTask supplies both the URL and the parser, and
            // disableAddOtherParams is applied to this request only.
            HttpRequest request = HttpRequest.create(String.class).url(thirdpartyNewDevicestate.getUrl(area_code, phoneNumber, verify_code) )
                    .parser(thirdpartyNewDevicestate).disableAddOtherParams().callback(new ICallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            handleThirdpartyNewdeviceResult(result, requestCallback);
                        }
                        @Override
                        public void onFailed(Object o) {
                            if (requestCallback != null) {
                                requestCallback.onNetworkError();
                            }
                        }
                    });
            Passport.getHttpProxy().request(request);
            // Returning here keeps the regular verifyNewDevice request from also being sent for
            // third-party tokens.
            return;
        }

        String newDeviceToken = "";
        if (LoginFlow.get().isNeedVerifyDevice()) {
            // The new-device token is URL-encoded only when verification is pending; otherwise an
            // empty string is sent.
            newDeviceToken = PsdkUtils.encoding(LoginFlow.get().getNewdevice_token());
        }
        String agentType = "1";
        String app_v = PsdkUtils.getVersionName(Passport.getApplicationContext());
        // getVersionName may return null, and this turns it into an empty string so the request
        // never carries null.
        app_v = null == app_v ? "" : app_v;
        String fields = "userinfo,qiyi_vip,qiyi_tennis_vip,fun_vip,sport_vip";
        // "18" is the same value as REQUESTTYPE_VERIFYDEVICE, passed as a literal string.
        HttpRequest<JSONObject> request = Passport.getPassportApi().verifyNewDevice("18", area_code, phoneNumber,
                verify_code, "1", agentType,
                newDeviceToken, fields, app_v, "1");
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                UserInfo.LoginResponse response = new LoginResponseParser(LoginResponseParser.ACTION_VERIFY_NEWDEVICE).parse(jsonObject);
                if (response != null) {
                    if (response.code.equals("A00000")) {
                        // On A00000 the msg field chooses the path: A00301 routes through
                        // getVipInfoFromBoss, which receives requestCallback to report the result
                        // itself, and any other msg applies the user info here and calls
                        // onSuccess.
                        if (!"A00301".equals(response.msg)) {
                            LoginManager.getInstance().onGetUserInfo(response, area_code, phoneNumber, false);
                            if (null != requestCallback) {
                                requestCallback.onSuccess();
                            }
                        } else {
                            LoginManager.getInstance().getVipInfoFromBoss(response, area_code, phoneNumber,
                                    false, null, requestCallback);
                        }
                    } else {
                        if (null != requestCallback) {
                            requestCallback.onFailed(response.code, response.msg);
                        }
                    }
                } else {
                    // A null parse result reports onFailed with both arguments null, so callbacks
                    // must accept null code and message.
                    if (null != requestCallback) {
                        requestCallback.onFailed(null, null);
                    }
                }
            }

            @Override
            public void onFailed(Object o) {
                if (null != requestCallback) {
                    requestCallback.onNetworkError();
                }
            }
        });
        Passport.getHttpProxy().request(request);
    }

    /**
     * The code parameter is the string produced by the third-party parser. A00000 re-logs in with
     * the auth cookie from LoginFlow's stored third-party response; any other value reports
     * onFailed with that code and a null message.
     */
    private void handleThirdpartyNewdeviceResult(String code, final RequestCallback requestCallback) {
        if ("A00000".equals(code)) {
                // Both failure callbacks of this re-login are reported upward as onNetworkError,
                // and the server code and message are dropped.
                Passport.loginByAuth(LoginFlow.get().getThirdLoginResponse().cookie_qencry, new RequestCallback() {
                    @Override
                    public void onNetworkError() {
                        if (requestCallback != null) {
                            requestCallback.onNetworkError();
                        }
                    }

                    @Override
                    public void onSuccess() {
                        // After the re-login succeeds, the current user has a fresh login
                        // response, and four flags are copied onto it from the earlier third-party
                        // response so they are carried into the new session.
                        UserInfo.LoginResponse response = Passport.getCurrentUser().getLoginResponse();
                        response.choose_content = LoginFlow.get().getThirdLoginResponse().choose_content;
                        response.privilege_content = LoginFlow.get().getThirdLoginResponse().privilege_content;
                        response.accept_notice = LoginFlow.get().getThirdLoginResponse().accept_notice;
                        response.bind_type = LoginFlow.get().getThirdLoginResponse().bind_type;
                        if (requestCallback != null) {
                            requestCallback.onSuccess();
                        }
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        if (requestCallback != null) {
                            requestCallback.onNetworkError();
                        }
                    }
                });
        } else {
            if (requestCallback != null) {
                requestCallback.onFailed(code, null);
            }
        }
    }

    /**
     * The auth cookie is sent only when logged in and the type is REQUESTTYPE_VERIFICATIONPHONE
     * (26) or REQUESTTYPE_VERIFY_OLD_PHONE_NUM (5); for example REQUESTTYPE_MODIFYPWD (2) sends an
     * empty cookie even when logged in.
     */
    public void verifySmsCode(String area_code, String phoneNumber, String sms_code, final int requestType, final RequestCallback requestCallback) {
        String cookieqiyi = Passport.isLogin() && (requestType == REQUESTTYPE_VERIFICATIONPHONE || requestType == REQUESTTYPE_VERIFY_OLD_PHONE_NUM) ?
                PassportUtil.getAuthcookie() : "";
        String verifyToken = "";
        // Only one verify token is sent: the must-verify token wins when present, the new-device
        // token is used only when it is absent, and otherwise an empty string is sent.
        if (!TextUtils.isEmpty(LoginFlow.get().getMustverify_token())) {
            verifyToken = PsdkUtils.encoding(LoginFlow.get().getMustverify_token());
        } else if (LoginFlow.get().isNeedVerifyDevice()) {
            verifyToken = PsdkUtils.encoding(LoginFlow.get().getNewdevice_token());
        }
        HttpRequest<JSONObject> request = Passport.getPassportApi().verifySmsCode(area_code, PsdkUtils.encoding(phoneNumber), sms_code,
                String.valueOf(requestType), cookieqiyi, "1", verifyToken);
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                String code = jsonObject.optString("code");
                if ("A00000".equals(code)) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    String token = "";
                    if (null != dataObject) {
                        token = dataObject.optString("token");
                        // The returned token is stored by request type: 4 or 5 goes to
                        // replacePhoneToken and 2 to modifyPwdToken, while other types such as 22
                        // discard it. A data object with no token stores "" because optString
                        // defaults to empty.
                        switch (requestType) {
                            case REQUESTTYPE_CHANGEPHONE:
                            case REQUESTTYPE_VERIFY_OLD_PHONE_NUM:
                                RegisterManager.getInstance().setReplacePhoneToken(token);
                                break;
                            case REQUESTTYPE_MODIFYPWD:
                                RegisterManager.getInstance().setModifyPwdToken(token);
                                break;
                        }
                        // Copies the optional verifyPhoneResult into LoginFlow; missing integer
                        // fields become 0 and missing strings become "".
                        if (dataObject.has("verifyPhoneResult")) {
                            JSONObject result = dataObject.optJSONObject("verifyPhoneResult");
                            if (result != null) {
                                VerifyPhoneResult phoneResult = new VerifyPhoneResult();
                                phoneResult.newUser = result.optInt("newUser");
                                phoneResult.toBind = result.optInt("toBind");
                                phoneResult.bind_type = result.optInt("bind_type");
                                phoneResult.accountType = result.optString("accountType");
                                phoneResult.name = result.optString("name");
                                LoginFlow.get().setVerifyPhoneResult(phoneResult);
                            }
                        }
                    }
                    // onSuccess fires on A00000 even when the data object is absent, in which case
                    // no token is stored.
                    if (null != requestCallback) {
                        requestCallback.onSuccess();
                    }
                } else {
                    if (null != requestCallback) {
                        requestCallback.onFailed(code, jsonObject.optString("msg"));
                    }
                }
            }

            @Override
            public void onFailed(Object o) {
                if (null != requestCallback) {
                    requestCallback.onNetworkError();
                }
            }
        });
        Passport.getHttpProxy().request(request);
    }

    /**
     * Binds a phone to the account. fromVerify picks bind type 26 (REQUESTTYPE_VERIFICATIONPHONE)
     * instead of 3 (REQUESTTYPE_BINDPHONE), and the logged-in state decides both the credentials
     * sent and how success is applied.
     */
    public void bindPhone(boolean fromVerify, final String area_code, final String phoneNumber, String verify_code, String rpwd, final RequestCallback requestCallback) {
        String cookie_qencry = "";
        String accept_notice = "";
        String mustverify_token = "";
        // A logged-in user sends the auth cookie and the current accept_notice; otherwise the
        // must-verify token is taken from LoginFlow, so a logged-in call can only fall back to the
        // new-device token below.
        if (Passport.isLogin()) {
            cookie_qencry = PassportUtil.getAuthcookie();
            accept_notice = Passport.getCurrentUser().getLoginResponse().accept_notice;
        } else {
            mustverify_token = LoginFlow.get().getMustverify_token();
        }
        // The password is encrypted here and URL-encoded again when passed to the request, as is
        // the envinfo string.
        String rpwdEnc = PsdkEncrypt.encrypt(rpwd);
        String envinfo = Passport.getter().getEnvinfo();
        int bind_type = fromVerify ? REQUESTTYPE_VERIFICATIONPHONE : REQUESTTYPE_BINDPHONE;
        String verifyToken = "";
        if (!TextUtils.isEmpty(mustverify_token)) {
            verifyToken = PsdkUtils.encoding(mustverify_token);
        } else if (LoginFlow.get().isNeedVerifyDevice()) {
            verifyToken = PsdkUtils.encoding(LoginFlow.get().getNewdevice_token());
        }
        HttpRequest<JSONObject> request = Passport.getPassportApi().bindPhoneNumber(area_code, phoneNumber, cookie_qencry,
                PsdkUtils.encoding(verify_code), "1", PsdkUtils.encoding(rpwdEnc), PsdkUtils.encoding(envinfo), accept_notice, String.valueOf(bind_type), verifyToken);
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if ("A00000".equals(jsonObject.optString("code"))) {
                    String authcookie = null;
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (null != dataObject) {
                        authcookie = dataObject.optString("authcookie");
                    }
                    // On success, a logged-in user gets a cloned UserInfo with the new phone,
                    // bind_type "3" and the returned auth cookie when it is non-empty, installed
                    // through setCurrentUser; otherwise loginByAuth logs in with the returned
                    // cookie and reports to requestCallback itself.
                    if (Passport.isLogin()) {
                        UserInfo clone = Passport.cloneUserInfo();
                        clone.getLoginResponse().phone = phoneNumber;
                        clone.getLoginResponse().bind_type = "3";
                        if (!PsdkUtils.isEmpty(authcookie)) {
                            clone.getLoginResponse().cookie_qencry = authcookie;
                        }
                        Passport.setCurrentUser(clone);
                        if (null != requestCallback) {
                            requestCallback.onSuccess();
                        }
                    } else {
                        Passport.loginByAuth(area_code, phoneNumber, authcookie, requestCallback);
                    }
                } else {
                    if (null != requestCallback) {
                        requestCallback.onFailed(jsonObject.optString("code"), jsonObject.optString("msg"));
                    }
                }
            }

            @Override
            public void onFailed(Object o) {
                if (null != requestCallback) {
                    requestCallback.onNetworkError();
                }
            }
        });
        Passport.getHttpProxy().request(request);
    }

    public void setPassword(final String rpwd, boolean fromVerify, final RequestCallback callback) {
        // A call coming from verification uses LoginFlow's must-verify token; otherwise it uses
        // setPwdToken. The auth cookie is sent in both cases.
        String token = fromVerify ? LoginFlow.get().getMustverify_token() : RegisterManager.getInstance().getSetPwdToken();
        String rpwdEnc = PsdkEncrypt.encrypt(rpwd);
        String imei = PsdkUtils.encoding(Passport.getter().getIMEI());
        String macAddr = Passport.getter().getMacAddress();
        String envinfo = Passport.getter().getEnvinfo();
        String authcookie = PassportUtil.getAuthcookie();
        HttpRequest<JSONObject> request = Passport.getPassportApi().setPassword(authcookie, rpwdEnc, token, imei, macAddr, envinfo);
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Success needs both A00000 and a data object; an A00000 reply without data falls
                // through to onFailed with code A00000. The returned auth cookie is stored even
                // when it is empty.
                if ("A00000".equals(jsonObject.optString("code"))) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (null != dataObject) {
                        String authcookie = dataObject.optString("authcookie");
                        LoginManager.getInstance().setAuthcookie(authcookie);
                        if (null != callback) {
                            callback.onSuccess();
                        }
                        return;
                    }
                }
                if (null != callback) {
                    callback.onFailed(jsonObject.optString("code"), jsonObject.optString("msg"));
                }
            }

            @Override
            public void onFailed(Object o) {
                if (null != callback) {
                    callback.onNetworkError();
                }
            }
        });
        Passport.getHttpProxy().request(request);
    }

    /**
     * Runs without a callback: only an A00000 reply whose data is a non-empty string replaces the
     * auth cookie, and every other outcome, including network failure, is ignored.
     */
    public void upgradeAuthcookie(String md5code) {
        String authcookie = PassportUtil.getAuthcookie();
        HttpRequest<JSONObject> request = Passport.getPassportApi().upgradeAuthcookie(authcookie, md5code);
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if ("A00000".equals(jsonObject.optString("code"))) {
                    // Here data is read as a plain string holding the new cookie, not as an
                    // object.
                    String authcookie = jsonObject.optString("data");
                    if (!PsdkUtils.isEmpty(authcookie)) {
                        LoginManager.getInstance().setAuthcookie(authcookie);
                    }
                }
            }

            @Override
            public void onFailed(Object o) {
            }
        });
        Passport.getHttpProxy().request(request);
    }

    /**
     * 更换手机(已登录)
     */
    public String replacePhone(boolean needPerformance, final String areaCode, String smsCode,
                               final String cellphoneNumber, final SlideRequestCallback callback) {
        // Returns the request URL. A0000 updates the phone on a cloned user, P00913 stores a
        // captcha token and asks for slide verification, and any other code reports onFailed.
        String cookie_qencry = PassportUtil.getAuthcookie();
        String token = getInstance().getReplacePhoneToken();
        String needBetter = "";
        // When a stored token exists it is sent only if needPerformance is false; otherwise the
        // token is blanked and needBetter becomes "1". Example: replacePhoneToken null → token ""
        // and needBetter "1".
        if (needPerformance || TextUtils.isEmpty(token)) {
            token = "";
            needBetter = "1";
        }
        HttpRequest<JSONObject> request = Passport.getPassportApi().replacePhone(cookie_qencry, areaCode, smsCode, cellphoneNumber, "1", token, needBetter, Passport.getter().getEnvinfo());
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if ("A00000".equals(jsonObject.optString("code"))) {
                    UserInfo clone = Passport.cloneUserInfo();
                    clone.getLoginResponse().phone = cellphoneNumber;
                    Passport.setCurrentUser(clone);
                    if (null != callback) {
                        callback.onSuccess();
                    }
                } else if ("P00913".equals(jsonObject.opt("code"))) {
                    // 提示滑动验证码
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (null != dataObject) {
                        String token = dataObject.optString("token");
                        RegisterManager.getInstance().setReplacePhoneByCaptchaToken(token);
                    }

                    if (null != callback) {
                        LoginFlow.get().setApi("/apis/phone/replace_phone.action");
                        callback.onSlideVerification();
                    }
                } else {
                    if (null != callback) {
                        callback.onFailed(jsonObject.optString("code"), jsonObject.optString("msg"));
                    }
                }
            }

            @Override
            public void onFailed(Object o) {
                if (null != callback) {
                    callback.onNetworkError();
                }
            }
        });
        Passport.getHttpProxy().request(request);
        // The URL is read after dispatch and is available at once, since the request was fully
        // built before sending.
        return request.getUrl();
    }

    /**
     * Completes a phone replacement after slide verification, using the token saved when
     * replacePhone received P00913; the auth cookie is sent only when logged in.
     */
    public void replacePhoneByCaptcha(String areaCode, final String cellphoneNumber, String captcha, final RequestCallback callback) {
        String cookie_qencry =  Passport.isLogin() ? PassportUtil.getAuthcookie() : "";
        String token = getInstance().getReplacePhoneByCaptchaToken();
        HttpRequest<JSONObject> request = Passport.getPassportApi().replacePhoneByCaptcha(cookie_qencry, areaCode, cellphoneNumber, captcha, token);
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if ("A00000".equals(jsonObject.opt("code"))) {
                    // Cloning and then calling setCurrentUser installs the new phone as a
                    // replacement user object rather than by editing the current one.
                    UserInfo userInfo = Passport.cloneUserInfo();
                    userInfo.getLoginResponse().phone = cellphoneNumber;
                    Passport.setCurrentUser(userInfo);
                    if (null != callback) {
                        callback.onSuccess();
                    }
                } else {
                    if (null != callback) {
                        callback.onFailed(jsonObject.optString("code"), jsonObject.optString("msg"));
                    }
                }
            }

            @Override
            public void onFailed(Object o) {
                if (null != callback) {
                    callback.onNetworkError();
                }
            }
        });
        Passport.getHttpProxy().request(request);
    }

    /**
     * Completes a password change after slide verification with the token saved when savePwd
     * received P00915. Unlike setPassword, onSuccess fires on A00000 even without a data object,
     * and the cookie is updated only when data exists.
     */
    public void modifyPwdByCaptcha(String rpwd, String captcha, final RequestCallback callback) {
        String cookie_qencry =  Passport.isLogin() ? PassportUtil.getAuthcookie() : "";
        String token = getInstance().getModifyPwdByCaptchaToken();
        String rpwdEnc = PsdkEncrypt.encrypt(rpwd);
        HttpRequest<JSONObject> request = Passport.getPassportApi().modifyPasswordByCaptcha(cookie_qencry, captcha, token, rpwdEnc);
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if ("A00000".equals(jsonObject.optString("code"))) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (null != dataObject) {
                        String authcookie = dataObject.optString("authcookie");
                        LoginManager.getInstance().setAuthcookie(authcookie);
                    }
                    if (null != callback) {
                        callback.onSuccess();
                    }
                } else {
                    if (null != callback) {
                        callback.onFailed(jsonObject.optString("code"), jsonObject.optString("msg"));
                    }
                }
            }

            @Override
            public void onFailed(Object o) {
                if (null != callback) {
                    callback.onNetworkError();
                }
            }
        });
        Passport.getHttpProxy().request(request);
    }

    /**
     * 设置密码
     */
    public String savePwd(final String rpwd, final SlideRequestCallback callback) {
        // Uses modifyPwdToken from verifySmsCode with REQUESTTYPE_MODIFYPWD; the auth cookie is
        // sent only when logged in, and the URL of the built request is returned.
        String cookie_qencry =  Passport.isLogin() ? PassportUtil.getAuthcookie() : "";
        String token = getInstance().getModifyPwdToken();
        String rpwdEnc = PsdkEncrypt.encrypt(rpwd);
        String envinfo = Passport.getter().getEnvinfo();
        HttpRequest<JSONObject> request = Passport.getPassportApi().savePwd(cookie_qencry, token, rpwdEnc, envinfo);
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if ("A00000".equals(jsonObject.optString("code"))) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (null != dataObject) {
                        String authcookie = dataObject.optString("authcookie");
                        LoginManager.getInstance().setAuthcookie(authcookie);
                    }
                    if (null != callback) {
                        callback.onSuccess();
                    }
                } else if ("P00915".equals(jsonObject.opt("code"))) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (null != dataObject) {
                        String token = dataObject.optString("token");
                        RegisterManager.getInstance().setModifyPwdByCaptchaToken(token);
                    }

                    if (null != callback) {
                        LoginFlow.get().setApi("/pages/secure/password/new_save_pwd.action");
                        callback.onSlideVerification();
                    }
                } else {
                    if (null != callback) {
                        callback.onFailed(jsonObject.optString("code"), jsonObject.optString("msg"));
                    }
                }
            }

            @Override
            public void onFailed(Object o) {
                if (null != callback) {
                    callback.onNetworkError();
                }
            }
        });
        Passport.getHttpProxy().request(request);
        return request.getUrl();
    }

    /**
     * Both the url argument and the new password are encrypted before sending, while account is
     * sent as given. The reply goes through VerifyCallback, which stores a returned cookie or the
     * P00223 check state.
     */
    public String findPasswd(String url, String account, String rpwd, int loginType, final RequestCallback callback) {
        url = PsdkEncrypt.encrypt(url);
        rpwd = PsdkEncrypt.encrypt(rpwd);

        HttpRequest<JSONObject> request = Passport.getPassportApi().findPasswd(url, account, rpwd,
                loginType, 1, LoginManager.getInstance().getQC005(), "1.1");
        request.callback(new VerifyCallback(callback));
        Passport.getHttpProxy().request(request);
        return request.getUrl();
    }

    /**
     * The old password is sent as passed in and the new one is encrypted, along with the stored
     * user phone and its area code. The outcome is handled by VerifyCallback, and the request URL
     * is returned.
     */
    public String chpasswd(String oldPwd, String newPwd, int loginType, final RequestCallback callback) {
        HttpRequest<JSONObject> request = Passport.getPassportApi().chpasswd(PassportUtil.getAuthcookie(),
                "1.1", oldPwd, PsdkEncrypt.encrypt(newPwd), PassportUtil.getUserPhoneAreaCode(),
                PsdkEncrypt.encrypt(PassportUtil.getUserPhone()), loginType, 1, LoginManager.getInstance().getQC005(),
                Passport.getter().getEnvinfo());
        request.callback(new VerifyCallback(callback));
        Passport.getHttpProxy().request(request);
        return request.getUrl();
    }

    public String setOrChangeMainDevice(RequestCallback callback) {
        // Sends inspectToken1, which VerifyCallback captured from an earlier P00223 reply, and
        // picks type 25 when MdeviceCache's set type is "1" and type 24 otherwise.
        HttpRequest<JSONObject> request = Passport.getPassportApi().setOrChangeMainDevice(RegisterManager.getInstance().getInspectToken1(),
                LoginManager.getInstance().getQC005(), PassportUtil.getAuthcookie(),
                "1".equals(MdeviceCache.get().getSetMdeviceType()) ? REQUESTTYPE_CHANGE_PRIMARYDEVICE : REQUESTTYPE_SET_PRIMARYDEVICE,
                "1", "1.1");
        // A 5-second timeout with no retries, so a slow reply fails once through onNetworkError
        // instead of being resent.
        request.timeout(5 * 1000);
        request.maxRetry(0);
        request.callback(new VerifyCallback(callback));
        Passport.getHttpProxy().request(request);
        return request.getUrl();
    }

    /**
     * verifyAccount, switchLogin, bindLogin and thirdpartyReg differ only in the API method used:
     * each sends the must-verify token, type 26 and the auth cookie when logged in, and all share
     * verificationPhone for the reply.
     */
    public void verifyAccount(String areaCode, String uname, String vcode, RequestCallback callback) {
        String authcookie = Passport.isLogin() ? PassportUtil.getAuthcookie() : "";
        HttpRequest<UserInfo.LoginResponse> request = Passport.getPassportApi().verifyAccount(LoginFlow.get().getMustverify_token(), 1,
                areaCode, uname, vcode, LoginManager.getInstance().getQC005(),
                RegisterManager.REQUESTTYPE_VERIFICATIONPHONE, authcookie);
        verificationPhone(request, callback);
    }

    public void switchLogin(String areaCode, String uname, String vcode, RequestCallback callback) {
        String authcookie = Passport.isLogin() ? PassportUtil.getAuthcookie() : "";
        HttpRequest<UserInfo.LoginResponse> request = Passport.getPassportApi().switchLogin(LoginFlow.get().getMustverify_token(), 1,
                areaCode, uname, vcode, LoginManager.getInstance().getQC005(),
                RegisterManager.REQUESTTYPE_VERIFICATIONPHONE, authcookie);
        verificationPhone(request, callback);
    }

    public void bindLogin(String areaCode, String uname, String vcode, RequestCallback callback) {
        String authcookie = Passport.isLogin() ? PassportUtil.getAuthcookie() : "";
        HttpRequest<UserInfo.LoginResponse> request = Passport.getPassportApi().bindLogin(LoginFlow.get().getMustverify_token(), 1,
                areaCode, uname, vcode, LoginManager.getInstance().getQC005(),
                RegisterManager.REQUESTTYPE_VERIFICATIONPHONE, authcookie);
        verificationPhone(request, callback);
    }

    public void thirdpartyReg(String areaCode, String uname, String vcode, RequestCallback callback) {
        String authcookie = Passport.isLogin() ? PassportUtil.getAuthcookie() : "";
        HttpRequest<UserInfo.LoginResponse> request = Passport.getPassportApi().thirdpartyReg(LoginFlow.get().getMustverify_token(), 1,
                areaCode, uname, vcode, LoginManager.getInstance().getQC005(),
                RegisterManager.REQUESTTYPE_VERIFICATIONPHONE, authcookie);
        verificationPhone(request, callback);
    }

    /**
     * Shared by verifyAccount, switchLogin, bindLogin and thirdpartyReg. On A00000 the
     * verification state is set to VERIFIED before the user info is applied.
     */
    private void verificationPhone(HttpRequest<UserInfo.LoginResponse> request, final RequestCallback callback) {
        // Parses the reply with ACTION_VERIFICATION_PHONE; a null parse result reports
        // onFailed(null, null), and a non-A00000 code reports the parsed code and msg.
        request.parser(new LoginResponseParser(LoginResponseParser.ACTION_VERIFICATION_PHONE));
        request.callback(new ICallback<UserInfo.LoginResponse>() {
            @Override
            public void onSuccess(UserInfo.LoginResponse response) {
                if (response != null) {
                    if (response.code.equals("A00000")) {
                        LoginManager.getInstance().setVerificationState(LoginManager.VERIFICATION_VERIFIED);
                        // Empty area code and phone are passed, so onGetUserInfo receives no phone
                        // details from this flow.
                        LoginManager.getInstance().onGetUserInfo(response, "", "", false);
                        if (null != callback) {
                            callback.onSuccess();
                        }
                    } else {
                        if (null != callback) {
                            callback.onFailed(response.code, response.msg);
                        }
                    }
                } else {
                    if (null != callback) {
                        callback.onFailed(null, null);
                    }
                }
            }

            @Override
            public void onFailed(Object o) {
                if (null != callback) {
                    callback.onNetworkError();
                }
            }
        });
        Passport.getHttpProxy().request(request);
    }

    /**
     * The mobile number is encrypted; mobileSecurity, the SMS code and the caller-chosen type are
     * passed through unchanged, and VerifyCallback handles the reply.
     */
    public void setOrChangePhoneNum(String mobileSecurity, String mobileNumber, String areaCode, String smsCode, int type, RequestCallback callback) {
        HttpRequest<JSONObject> request = Passport.getPassportApi().setOrChangePhoneNum(mobileSecurity,
                PassportUtil.getAuthcookie(), PsdkEncrypt.encrypt(mobileNumber), areaCode, smsCode,
                LoginManager.getInstance().getQC005(), type, 1, "1.1");
        request.callback(new VerifyCallback(callback));
        Passport.getHttpProxy().request(request);
    }

    /**
     * Asks the server which fingerprint scheme to use, passes the uafRequest from its fido JSON to
     * FingerPassportUtils.checkSupportFido, and saves the result through handleSupportResult.
     * Nothing is saved when the code is not A00000, data or fido is missing, or fido does not
     * parse; failures are only logged.
     */
    public void queryServerAndLocalFingerVerifyType() {
         String timestamp = String.valueOf(System.currentTimeMillis());
         HttpRequest<JSONObject> request = Passport.getPassportApi().queryServerFingerVerifyType(timestamp);
         request.callback(new ICallback<JSONObject>() {
             @Override
             public void onSuccess(JSONObject jsonObject) {
                String code =  jsonObject.optString("code");
                if ("A00000".equals(code)) {
                    JSONObject dataJson  = jsonObject.optJSONObject("data");
                    if (dataJson != null) {
                        String fido = dataJson.optString("fido");
                        if (!TextUtils.isEmpty(fido)) {
                            try {
                                // fido arrives as a JSON string inside data and is parsed
                                // separately; a malformed string is logged and no support check
                                // runs.
                                JSONObject fidoJson = new JSONObject(fido);
                                String uafRequest = fidoJson.optString("uafRequest");
                               FingerPassportUtils.checkSupportFido(uafRequest, new Callback<String>() {
                                   @Override
                                   public void onSuccess(String supportType) {
                                       handleSupportResult(supportType);
                                   }
                               });
                            } catch (JSONException e) {
                                PassportLog.d(TAG, e.getMessage());
                            }
                        }
                    }
                }
             }

             @Override
             public void onFailed(Object o) {
                 PassportLog.d(TAG, "query server support fingerType failed");
             }
         });
         Passport.getHttpProxy().request(request);
    }

    /**
     *
     * @param supportType 0，不支持；1,Fido支持指纹；2，KeyStore支持指纹。
     */
    private void handleSupportResult(String  supportType) {
        // toInt falls back to 0 for a non-numeric type, and timestamp stays 0 unless a scheme is
        // supported. Example: "2" enables keystore login and stores the current time; "abc" turns
        // both flags off and stores 0. Cases 1 and 2 leave the other scheme's flag as it was.
        long timestamp = 0;
        switch (PsdkUtils.toInt(supportType, 0)) {
            case 1:
                timestamp = System.currentTimeMillis();
                PassportSpUtils.setOpenFidoLogin(true);
                PassportLog.d(TAG, "support finger fido type finally");
                break;
            case 2:
                timestamp = System.currentTimeMillis();
                PassportSpUtils.setOpenkeysotreLogin(true);
                PassportLog.d(TAG, "support finger keystore type finally");
                break;
            default:
                PassportSpUtils.setOpenFidoLogin(false);
                PassportSpUtils.setOpenkeysotreLogin(false);
                PassportLog.d(TAG, "support none type finally");
        }
       // The check time is written in every case, so an unsupported result overwrites any earlier
       // time with 0.
       PassportSpUtils.setCheckFingerTime(timestamp);
    }

    /**
     * Reports onSuccess for any A00000 reply, whether or not a uafRequest was stored; a fido
     * string that fails to parse is only logged and leaves uafResquest as it was.
     */
    public void preSetFinger(String processId, int authType, RequestCallback callback) {
       String authCookie = PassportUtil.getAuthcookie();
       HttpRequest<JSONObject> request = Passport.getPassportApi().preSetFinger(authCookie, processId, authType);
       request.callback(new ICallback<JSONObject>() {
           @Override
           public void onSuccess(JSONObject jsonObject) {
                String code = jsonObject.optString("code");
                String message = jsonObject.optString("msg");
                if ("A00000".equals(code)) {
                    JSONObject dataJson  = jsonObject.optJSONObject("data");
                    if (dataJson != null) {
                        String fido = dataJson.optString("fido");
                        if (!TextUtils.isEmpty(fido)) {
                            try {
                                JSONObject fidoJson = new JSONObject(fido);
                                String uafRequest = fidoJson.optString("uafRequest");
                                RegisterManager.this.setUafResquest(uafRequest);
                            } catch (Exception e) {
                                PassportLog.d(TAG, e.getMessage());
                            }
                        }
                    }
                    if (null != callback) {
                        callback.onSuccess();
                    }
                } else {
                    if (null != callback) {
                        callback.onFailed(code, message);
                    }
                }
           }

           @Override
           public void onFailed(Object o) {
                if (null != callback) {
                    callback.onNetworkError();
                }
           }
       });
       Passport.getHttpProxy().request(request);
    }

    /**
     * Sends the auth cookie with the auth type and process id and maps the reply directly: A00000
     * to onSuccess, other codes to onFailed with code and msg.
     */
    public void setLoginFinger(int authType, String processId, RequestCallback callback) {
        String authCookie = PassportUtil.getAuthcookie();
        HttpRequest<JSONObject> request = Passport.getPassportApi().setLoginFinger(authCookie, authType, processId);
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                String code = jsonObject.optString("code");
                String message = jsonObject.optString("msg");
                if ("A00000".equals(code)) {
                    if (null != callback) {
                        callback.onSuccess();
                    }
                } else {
                    if (null != callback) {
                        callback.onFailed(code, message);
                    }
                }
            }

            @Override
            public void onFailed(Object o) {
                if (null != callback) {
                    callback.onNetworkError();
                }
            }
        });
        Passport.getHttpProxy().request(request);
    }

    /**
     * Success needs A00000, a data object and a fido string that parses. needVerify is stored
     * before parsing, so it is updated even when parsing fails. An empty or missing fido makes the
     * JSONObject constructor throw, which reports onFailed carrying code A00000.
     */
    public void requestFingerLogin(String uid, String authcode, int authType, RequestCallback callback) {
        HttpRequest<JSONObject> request = Passport.getPassportApi().requestFingerLogin(uid, authcode, authType);
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
               String code = jsonObject.optString("code");
               String message = jsonObject.optString("msg");
               if ("A00000".equals(code)) {
                   JSONObject dataJson  = jsonObject.optJSONObject("data");
                   if (dataJson != null) {
                       String fido = dataJson.optString("fido");
                       int needVerify = dataJson.optInt("needVerify");
                       RegisterManager.this.setNeedVerify(needVerify == 1);
                       try {
                           JSONObject fidoJson = new JSONObject(fido);
                           String uafRequest = fidoJson.optString("uafRequest");
                           RegisterManager.this.setUafResquest(uafRequest);
                           if (null != callback) {
                               callback.onSuccess();
                           }
                           return;
                       } catch (JSONException e) {
                           PassportLog.d(TAG, e.getMessage());
                       }
                   }
               }

                if (null != callback) {
                    callback.onFailed(code, message);
                }
            }

            @Override
            public void onFailed(Object o) {
                if (null != callback) {
                    callback.onNetworkError();
                }
            }
        });
        Passport.getHttpProxy().request(request);
    }

    /**
     * On A00000 with data, the returned auth cookie is handed to loginByAuth, which reports to the
     * callback itself; only a missing data object or another code reports onFailed here.
     */
    public void confirmFingerLogin(String fingerLoginTicket, String userName, int authType, String signedData, RequestCallback callback) {
       HttpRequest<JSONObject> request = Passport.getPassportApi().confirmFingerLogin(fingerLoginTicket, userName, authType, signedData);
       request.callback(new ICallback<JSONObject>() {
           @Override
           public void onSuccess(JSONObject jsonObject) {
              String code = jsonObject.optString("code");
              String message = jsonObject.optString("msg");
              if ("A00000".equals(code)) {
                  JSONObject dataJson  = jsonObject.optJSONObject("data");
                  if (dataJson != null) {
                      String authCookie = dataJson.optString("authcookie");
                      Passport.loginByAuth(true, "", "", authCookie, callback);
                      return;
                  }
              }

              if (null != callback) {
                  callback.onFailed(code, message);
              }
           }

           @Override
           public void onFailed(Object o) {
               if (null != callback) {
                   callback.onNetworkError();
               }
           }
       });
       Passport.getHttpProxy().request(request);
    }


    /**
     * Only a missing data object stops this early, with onFailed; otherwise the fido string and
     * fidoEnable go to FingerPassportUtils.logoutFinger without checking the server code. A result
     * of exactly "success" gives onSuccess, and anything else reports the server's code and msg.
     */
    public void logoutFinger(int authType, RequestCallback callback) {
        String authCookie = PassportUtil.getAuthcookie();
        HttpRequest<JSONObject> request = Passport.getPassportApi().logoutFinger(authCookie, authType);
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                String code = jsonObject.optString("code");
                String message = jsonObject.optString("msg");
                JSONObject dataJson  = jsonObject.optJSONObject("data");
                if (dataJson == null) {
                    if (null != callback) {
                        callback.onFailed(code, message);
                    }
                    return;
                }
                String fido = dataJson.optString("fido");
                FingerPassportUtils.logoutFinger(fido, RegisterManager.getInstance().isFidoEnable(), new Callback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if ("success".equals(result)) {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            if (null != callback) {
                                callback.onFailed(code, message);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailed(Object o) {
               if (null != callback) {
                    callback.onNetworkError();
                }
            }
        });
        Passport.getHttpProxy().request(request);
    }

    /**
     *  查询用户是否有已开启指纹
     */
    public void checkIfSetFinger(int authType, RequestCallback callback) {
        // A00000 saves the finger-login-available sign as true; any other code and any network
        // failure save false before the callback runs.
        String authCookie = PassportUtil.getAuthcookie();
        HttpRequest<JSONObject> request = Passport.getPassportApi().checkIfSetFingerAlready(authCookie, authType);
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                String code = jsonObject.optString("code");
                String message = jsonObject.optString("msg");
                if ("A00000".equals(code)) {
                    FingerSDKLoginHelper.saveFingerLoginAvailableSign(true);
                    if (null != callback) {
                        callback.onSuccess();
                    }
                } else {
                    FingerSDKLoginHelper.saveFingerLoginAvailableSign(false);
                    if (callback != null) {
                        callback.onFailed(code, message);
                    }
                }
            }

            @Override
            public void onFailed(Object o) {
                FingerSDKLoginHelper.saveFingerLoginAvailableSign(false);
                if (null != callback) {
                    callback.onNetworkError();
                }
            }
        });
        Passport.getHttpProxy().request(request);
    }

    /**
     * On A00000 the auth cookie, or "" when data or the field is missing, is kept in LoginFlow for
     * the rest of registration. Other codes first go to handleResultCode so LoginFlow holds any
     * follow-up tokens before onFailed runs.
     */
    public void userRegisterConfirm(String mobilePhone, String smsCode, RequestCallback callback) {
        HttpRequest<JSONObject> request = Passport.getPassportApi().userRegisterConfirm(1, "1.0", mobilePhone, smsCode);
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                String code = jsonObject.optString("code");
                String msg = jsonObject.optString("msg");
                if ("A00000".equals(code)) {
                    JSONObject dataJson = jsonObject.optJSONObject("data");
                    String authcookie= readString(dataJson, "authcookie", "");
                    LoginFlow.get().setRegisterAuthcookie(authcookie);
                    if (null != callback) {
                        callback.onSuccess();
                    }
                } else {
                    RegisterManager.getInstance().handleResultCode(code, jsonObject);
                    if (null != callback) {
                        callback.onFailed(code, msg);
                    }
                }
            }

            @Override
            public void onFailed(Object o) {
                if (null != callback) {
                    callback.onNetworkError();
                }
            }
        });
        Passport.getHttpProxy().request(request);
    }

    /**
     * Returns fallback when json is null or the field is missing or empty. Example: {"token":""}
     * with fallback "" gives "", and {"token":"x"} gives "x".
     */
    private String readString(final JSONObject json, final String name,
                                     final String fallback) {
        if (json == null) {
            return fallback;
        }
        String result = json.optString(name);
        return TextUtils.isEmpty(result) ? fallback : result;
    }

    /**
     * Saves follow-up state for three failure codes and ignores all others. code comes from
     * optString, so it is never null for the string switch. P00801 and P00807 read top-level
     * fields, while P00223 reads data.data.
     */
    private void handleResultCode(String code, JSONObject jsonObject) {
        switch (code) {
            case "P00801":
                if (null != jsonObject) {
                    String token = readString(jsonObject, "token", "");
                    // Token, phone and area code are each stored, as "" when absent, so LoginFlow
                    // holds values for a later new-device check.
                    LoginFlow.get().setNewdevice_token(token, true);
                    String phone = readString(jsonObject, "phone", "");
                    LoginFlow.get().setNewdevice_phone(phone);
                    String area_code = readString(jsonObject, "area_code", "");
                    LoginFlow.get().setNewdevice_areaCode(area_code);
                }
                break;

            case "P00807":
                if (null != jsonObject) {
                    // For P00807 the must-verify token is the top-level data value read as a
                    // string, not a field inside an object.
                    String token = readString(jsonObject, "data", "");
                    LoginFlow.get().setMustverify_token(token);
                }
            break;

            case "P00223":
                JSONObject dataObject = jsonObject.optJSONObject("data");
                // Both values are cleared before parsing, so a P00223 reply without nested data
                // leaves no result from an earlier attempt.
                LoginFlow.get().setSecondaryCheckEnvResult(null);
                getInstance().setInspectToken2(null);
                if (dataObject != null && dataObject.optJSONObject("data") != null) {
                    JSONObject secondResult = dataObject.optJSONObject("data");
                    CheckEnvResult checkEnvResult = new CheckEnvResult();
                    checkEnvResult.token = secondResult.optString("token");
                    checkEnvResult.setLevel(secondResult.optInt("level"));
                    checkEnvResult.setAuth_type(secondResult.optInt("auth_type"));
                    LoginFlow.get().setSecondaryCheckEnvResult(checkEnvResult);
                    getInstance().setInspectToken2(checkEnvResult.token);
                }
            break;
        }
    }

    public String getInspectToken1() {
        return inspectToken1;
    }

    public void setInspectToken1(String inspectToken) {
        this.inspectToken1 = inspectToken;
    }

    public String getInspectToken2() {
        return inspectToken2;
    }

    public void setInspectToken2(String inspectToken2) {
        this.inspectToken2 = inspectToken2;
    }

    public void setVerifyInitResult(VerifyCenterInitResult result) {
        this.verifyCenterInitResult = result;
    }

    public String getInspectHelpToken() {
        return inspectHelpToken;
    }

    public void setInspectHelpToken(String inspectHelpToken) {
        this.inspectHelpToken = inspectHelpToken;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public VerifyCenterInitResult getVerifyCenterInitResult() {
        return verifyCenterInitResult;
    }

    public boolean isFidoEnable() {
        return fidoEnable;
    }

    public void setFidoEnable(boolean fidoEnable) {
        this.fidoEnable = fidoEnable;
    }

    public String getUafResquest() {
        return uafResquest;
    }

    public void setUafResquest(String uafResquest) {
        this.uafResquest = uafResquest;
    }

    public boolean isNeedVerify() {
        return needVerify;
    }

    public void setNeedVerify(boolean needVerify) {
        this.needVerify = needVerify;
    }

    public String getLoginFingerResult() {
        return loginFingerResult;
    }

    public void setLoginFingerResult(String loginFingerResult) {
        this.loginFingerResult = loginFingerResult;
    }

    /**
     * Shared reply handler for findPasswd, chpasswd, setOrChangeMainDevice and
     * setOrChangePhoneNum. Unlike handleResultCode, its P00223 branch stores the session id and
     * inspectToken1 and does not clear earlier values when nested data is missing.
     */
    class VerifyCallback implements ICallback<JSONObject> {
        private RequestCallback callback;

        public VerifyCallback(RequestCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            String code = jsonObject.optString("code");
            if ("A00000".equals(code)) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                if (null != dataObject) {
                    String authcookie = dataObject.optString("authcookie");
                    // A successful reply without a cookie keeps the current one rather than
                    // overwriting it with an empty string.
                    if (!TextUtils.isEmpty(authcookie)) {
                        LoginManager.getInstance().setAuthcookie(authcookie);
                    }
                }

                if (null != callback) {
                    callback.onSuccess();
                }
            } else {
                // P00223 saves the session id and the nested check-environment result, putting its
                // token in inspectToken1 for setOrChangeMainDevice, then still reports onFailed so
                // the caller can start the secondary check from the saved state.
                if ("P00223".equals(code)) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (dataObject != null) {
                        String sessionId = dataObject.optString("session_id");
                        RegisterManager.getInstance().setSessionId(sessionId);
                        JSONObject checkEnvData = dataObject.optJSONObject("data");
                        if (checkEnvData != null) {
                            CheckEnvResult checkEnvResult = new CheckEnvResult();
                            checkEnvResult.setLevel(checkEnvData.optInt("level"));
                            checkEnvResult.setToken(checkEnvData.optString("token"));
                            checkEnvResult.setAuth_type(checkEnvData.optInt("auth_type"));
                            RegisterManager.getInstance().setInspectToken1(checkEnvResult.getToken());
                            LoginFlow.get().setSecondaryCheckEnvResult(checkEnvResult);
                        }
                    }
                }

                if (null != callback) {
                    callback.onFailed(code, jsonObject.optString("msg"));
                }
            }
        }

        @Override
        public void onFailed(Object o) {
            // A transport failure changes no saved state and is reported only as onNetworkError.
            if (null != callback) {
                callback.onNetworkError();
            }
        }
    }
}
