/*
 * Static request helpers for the account pages. Each method builds an HttpRequest, either from
 * Passport.getPassportApi() or from a fixed URL, attaches a parser and a callback, and sends it
 * through Passport.getHttpProxy(). Most callbacks treat code A00000 as success and turn any other
 * code into a failure. The shared adapters requestCallback, voidCallback and lotteryCallback do
 * this for several methods. Some answers are also stored in key-value storage under SP_NAME.
 */
package com.iqiyi.passportsdk;

import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.bean.VerifyCenterInitResult;
import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.http.AbsParser;
import com.iqiyi.passportsdk.http.CommonParams;
import com.iqiyi.passportsdk.iface.parser.VerifyCenterInitParser;
import com.iqiyi.passportsdk.inspection.InspectSendSmsCallback;
import com.iqiyi.passportsdk.internal.PsdkEncrypt;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.login.ScannerParser;
import com.iqiyi.passportsdk.model.UserBindInfo;
import com.iqiyi.passportsdk.register.IAuthCallback;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号页面用到的接口：发请求、解析结果并回调，地址见 IPassportApi
 */
public class PassportApi {

    private static final String TAG = "PassportApi";

    /**
     * Store name for every value this class saves: the IP list here, and the H5 tokens in
     * lotteryCallback.
     */
    private static final String SP_NAME = "com.iqiyi.passportsdk.SharedPreferences";
    private static final String KEY_IP_LIST = "passport_ip_list";

    private static final String URL_IP_LIST = "https://passport.example/apis/dns/ip_list.action";
    private static final String URL_STRATEGY = "https://passport.example/apis/reglogin/login_strategy.action";

    /**
     * Static helpers only, so no instances are made.
     */
    private PassportApi() {
    }

    /**
     * 获取passport服务的IP列表并缓存
     */
    public static void requestAndCacheIP() {
        HttpRequest<JSONObject> request = HttpRequest.create(JSONObject.class)
                .url(CommonParams.appendForGet(URL_IP_LIST))
                .disableAddOtherParams()
                .callback(new ICallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // The cache is overwritten only by a successful answer with a data array,
                        // stored as its JSON text. Any other answer, or a network failure, leaves
                        // the previous list in place.
                        JSONArray ips = result.optJSONArray("data");
                        if ("A00000".equals(result.optString("code")) && ips != null) {
                            Passport.basecore().saveKeyValue(KEY_IP_LIST, ips.toString(), SP_NAME);
                        }
                    }

                    @Override
                    public void onFailed(Object error) {
                        PassportLog.d(TAG, "requestAndCacheIP failed");
                    }
                });
        Passport.getHttpProxy().request(request);
    }

    /**
     * 获取第三方登录策略，结果存入 LoginFlow
     */
    public static void requestStrategy() {
        HttpRequest<JSONObject> request = HttpRequest.create(JSONObject.class)
                .url(CommonParams.appendForGet(URL_STRATEGY))
                .disableAddOtherParams()
                .callback(new ICallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        JSONObject data = result.optJSONObject("data");
                        if ("A00000".equals(result.optString("code")) && data != null) {
                            // A missing qq_sdk_login counts as 1, so QQ SDK login stays on unless
                            // the server sends another value. A failed answer leaves the strategy
                            // as it was.
                            LoginFlow.get().getThirdLoginStrategy().setQQSdkLogin(data.optInt("qq_sdk_login", 1) == 1);
                        }
                    }

                    @Override
                    public void onFailed(Object error) {
                        PassportLog.d(TAG, "requestStrategy failed");
                    }
                });
        Passport.getHttpProxy().request(request);
    }

    /**
     * 账号是否已注册
     */
    public static void checkAccount(String areaCode, String account, final ICallback<Boolean> callback) {
        HttpRequest<JSONObject> request = Passport.getPassportApi().checkAccount(areaCode, account);
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // A non-success code fails with the server's msg. A network error passes its error
                // object on unchanged, so onFailed may receive either kind of value.
                if ("A00000".equals(result.optString("code"))) {
                    callback.onSuccess(result.optBoolean("data"));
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
     * 环境检测，主域名失败时用备用域名重试一次
     */
    public static void checkEnvironment(final String phone, final String areaCode, final int requestType,
                                        final ICallback<CheckEnvResult> callback) {
        // A null auth cookie is sent as an empty string. The phone number is encrypted, and the
        // current time goes along.
        HttpRequest<CheckEnvResult> request = Passport.getPassportApi().checkEnvironment(PsdkUtils.toStr(PassportUtil.getAuthcookie(), ""),
                "1.1", PsdkEncrypt.encrypt(phone), 1, areaCode, System.currentTimeMillis(), requestType,
                Passport.getter().getAgentType(), Passport.getter().getDeviceId());
        request.parser(new CheckEnvParser()).callback(new ICallback<CheckEnvResult>() {
            @Override
            public void onSuccess(CheckEnvResult result) {
                // Every parsed answer is passed on whatever its code, so callers read the code
                // from CheckEnvResult.
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(Object error) {
                // Built anew with a fresh timestamp and cookie. The caller's callback is attached
                // directly, so a second failure reaches it and no third try is made.
                HttpRequest<CheckEnvResult> retry = Passport.getPassportApi().checkEnvironmentRetry(
                        PsdkUtils.toStr(PassportUtil.getAuthcookie(), ""), "1.1", PsdkEncrypt.encrypt(phone), 1, areaCode,
                        System.currentTimeMillis(), requestType, Passport.getter().getAgentType(), Passport.getter().getDeviceId());
                retry.parser(new CheckEnvParser()).callback(callback);
                Passport.getHttpProxy().request(retry);
            }
        });
        Passport.getHttpProxy().request(request);
    }

    /**
     * Fetches the account's bind info. A00000 passes the whole parsed object on; any other code
     * fails with its msg.
     */
    public static void getBindInfo(final ICallback<UserBindInfo> callback) {
        HttpRequest<UserBindInfo> request = Passport.getPassportApi().getBindInfo(PassportUtil.getAuthcookie());
        request.parser(new AbsParser<UserBindInfo>() {
            @Override
            public UserBindInfo parse(JSONObject jsonObject) {
                UserBindInfo info = new UserBindInfo();
                info.code = readString(jsonObject, CODE);
                info.msg = readString(jsonObject, MSG);
                info.data = readObj(jsonObject, DATA);
                return info;
            }
        }).callback(new ICallback<UserBindInfo>() {
            @Override
            public void onSuccess(UserBindInfo result) {
                if ("A00000".equals(result.code)) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailed(result.msg);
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
     * 上行短信的内容和接收号码
     */
    public static void getUpSmsInfo(int requestType, String phone, String areaCode, final ICallback<JSONObject> callback) {
        // Sends requestType as text, together with the encrypted phone and the first inspect
        // token.
        HttpRequest<JSONObject> request = Passport.getPassportApi().getUpSmsInfo(String.valueOf(requestType),
                PsdkEncrypt.encrypt(phone), areaCode, "1", RegisterManager.getInstance().getInspectToken1());
        // The raw JSON goes straight to the caller, which must check the code itself.
        request.callback(callback);
        Passport.getHttpProxy().request(request);
    }

    /**
     * 查询上行短信是否已收到，成功时回调服务端的token
     */
    public static void checkUpSmsStatus(String requestType, Object phone, String areaCode, String serviceId,
                                        String token, final ICallback<String> callback) {
        // phone is sent as its String.valueOf text.
        HttpRequest<JSONObject> request = Passport.getPassportApi().checkUpSmsStatus(requestType, String.valueOf(phone),
                areaCode, serviceId, token);
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if ("A00000".equals(result.optString("code"))) {
                    JSONObject data = result.optJSONObject("data");
                    // A success without a data object yields an empty token.
                    callback.onSuccess(data != null ? data.optString("token") : "");
                } else {
                    // Unlike most methods here, a failure carries the code rather than msg.
                    callback.onFailed(result.optString("code"));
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
     * Binds the token using the logged-in user's auth cookie. Success reaches callback as null.
     */
    public static void ott_token_bind(String token, final ICallback<Void> callback) {
        HttpRequest<JSONObject> request = Passport.getPassportApi().ott_token_bind(token, PassportUtil.getAuthcookie(),
                "1.0", Passport.getter().getEnvinfo());
        request.callback(voidCallback(callback));
        Passport.getHttpProxy().request(request);
    }

    public static void qrTokenLogin(String token, final ICallback<ScannerParser.ScannedTerminal> callback) {
        HttpRequest<ScannerParser.ScannedTerminal> request = Passport.getPassportApi().qrTokenLogin(token,
                PassportUtil.getAuthcookie(), "1.0", Passport.getter().getEnvinfo());
        // ScannerParser turns the answer into a ScannedTerminal before it reaches callback.
        request.parser(new ScannerParser()).callback(callback);
        Passport.getHttpProxy().request(request);
    }

    public static void qrTokenLoginConfirm(String token, String deviceId, final ICallback<Void> callback) {
        HttpRequest<JSONObject> request = Passport.getPassportApi().qrTokenLoginConfirm(token, PassportUtil.getAuthcookie(), deviceId);
        request.callback(voidCallback(callback));
        Passport.getHttpProxy().request(request);
    }

    public static void cancelAuthFromScan(String token) {
        HttpRequest<JSONObject> request = Passport.getPassportApi().cancelAuthFromScan(Passport.getter().getAgentType(), token);
        // A null callback makes voidCallback drop the answer, so the result of cancelling is never
        // reported.
        request.callback(voidCallback(null));
        Passport.getHttpProxy().request(request);
    }

    /**
     * contacts is sent as its String.valueOf text. Success yields the server's msg.
     */
    public static void importContacts(Object contacts, final ICallback<String> callback) {
        HttpRequest<JSONObject> request = Passport.getPassportApi().importContacts(PassportUtil.getAuthcookie(), String.valueOf(contacts));
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if ("A00000".equals(result.optString("code"))) {
                    callback.onSuccess(result.optString("msg"));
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
     * 修改资料，回调 "success"、错误码（P00600 昵称已被使用）、"P00181#提示" 或服务端的提示
     */
    public static void updatePersonalInfo(String nickname, String realName, String gender, String birthday,
                                          String province, String city, String work, String edu, String industry,
                                          String selfIntro, String email, final ICallback<String> callback) {
        HttpRequest<String> request = Passport.getPassportApi().updateInfo(PassportUtil.getAuthcookie(), nickname, realName,
                gender, birthday, province, city, work, edu, industry, selfIntro, email);
        // Every answer becomes a string, so callers tell outcomes apart by its value. For example,
        // code P00181 with msg m gives P00181#m, and an unlisted code gives just the msg.
        request.parser(new AbsParser<String>() {
            @Override
            public String parse(JSONObject jsonObject) {
                String code = readString(jsonObject, CODE);
                if (A00000.equals(code)) {
                    return "success";
                } else if ("P00600".equals(code)) {
                    return code;
                } else if ("P00181".equals(code)) {
                    return code + "#" + readString(jsonObject, MSG);
                }
                return readString(jsonObject, MSG);
            }
        }).callback(callback);
        Passport.getHttpProxy().request(request);
    }

    /**
     * Same request, parser and callback as updatePersonalInfo.
     */
    public static void updatePersonalInfoNew(String nickname, String realName, String gender, String birthday,
                                             String province, String city, String work, String edu, String industry,
                                             String selfIntro, String email, ICallback<String> callback) {
        updatePersonalInfo(nickname, realName, gender, birthday, province, city, work, edu, industry, selfIntro, email, callback);
    }

    /**
     * 陌生设备登录后的确认
     */
    public static void verifyStrangeLogin(final RequestCallback callback) {
        // Sends the device's IMEI and MAC address together with the auth cookie.
        HttpRequest<JSONObject> request = Passport.getPassportApi().verifyStrangeLogin("userinfo", PassportUtil.getAuthcookie(),
                "1", Passport.getter().getIMEI(), Passport.getter().getMacAddress());
        request.callback(requestCallback(callback));
        Passport.getHttpProxy().request(request);
    }

    /**
     * 验证中心初始化，extend 带加密的手机号和区号
     */
    public static void verifyCenterInit(String phone, String areaCode, ICallback<VerifyCenterInitResult> callback) {
        // Both fields go into one JSON string. A JSON error is only logged, and the request goes
        // out with whatever extend holds.
        JSONObject extend = new JSONObject();
        try {
            extend.put("cellphoneNumber", PsdkEncrypt.encrypt(phone));
            extend.put("areaCode", PsdkUtils.toStr(areaCode, ""));
        } catch (JSONException e) {
            PassportLog.d(TAG, e.getMessage());
        }
        // Carries the first inspect token and the client version. VerifyCenterInitParser builds
        // the result.
        HttpRequest<VerifyCenterInitResult> request = Passport.getPassportApi().verifyCenterInit(System.currentTimeMillis(),
                extend.toString(), Passport.getter().getDeviceId(), Passport.getter().getAgentType(), platform(),
                RegisterManager.getInstance().getInspectToken1(), clientVersion());
        request.parser(new VerifyCenterInitParser()).callback(callback);
        Passport.getHttpProxy().request(request);
    }

    public static void verifyCenterVerify(String staticVerifyValue, RequestCallback callback) {
        // A null user id is sent as an empty string, and both inspect tokens go along.
        HttpRequest<JSONObject> request = Passport.getPassportApi().verifyCenterVerify(System.currentTimeMillis(),
                Passport.getter().getDeviceId(), PsdkUtils.toStr(PassportUtil.getUserId(), ""), staticVerifyValue,
                Passport.getter().getAgentType(), platform(), RegisterManager.getInstance().getInspectToken1(),
                RegisterManager.getInstance().getInspectToken2(), clientVersion());
        request.callback(requestCallback(callback));
        Passport.getHttpProxy().request(request);
    }

    public static void verifyCenterSendEmailCode(String token, String secondToken, RequestCallback callback) {
        HttpRequest<JSONObject> request = Passport.getPassportApi().verifyCenterSendEmailCode(System.currentTimeMillis(),
                Passport.getter().getDeviceId(), Passport.getter().getAgentType(), token, secondToken, clientVersion(), platform());
        // The outcome comes through requestCallback: success, a coded failure or a network error.
        request.callback(requestCallback(callback));
        Passport.getHttpProxy().request(request);
    }

    /**
     * 验证中心发短信，P00174 表示需要上行短信
     */
    public static void verifyCenterSendSmsV2(String phone, String token, String secondToken, String areaCode,
                                             final InspectSendSmsCallback callback) {
        // Built the same way as in verifyCenterInit.
        JSONObject extend = new JSONObject();
        try {
            extend.put("cellphoneNumber", PsdkEncrypt.encrypt(phone));
            extend.put("areaCode", PsdkUtils.toStr(areaCode, ""));
        } catch (JSONException e) {
            PassportLog.d(TAG, e.getMessage());
        }
        HttpRequest<JSONObject> request = Passport.getPassportApi().verifyCenterSendSmsV2(System.currentTimeMillis(),
                Passport.getter().getDeviceId(), Passport.getter().getAgentType(), token, secondToken, clientVersion(),
                platform(), extend.toString());
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // Three server outcomes: success, P00174 for an up SMS, or any other code failing
                // with code and msg. A network failure calls onNetworkError.
                String code = result.optString("code");
                if ("A00000".equals(code)) {
                    callback.onSuccess();
                } else if ("P00174".equals(code)) {
                    callback.onVerifyUpSMS();
                } else {
                    callback.onFailed(code, result.optString("msg"));
                }
            }

            @Override
            public void onFailed(Object error) {
                callback.onNetworkError();
            }
        });
        Passport.getHttpProxy().request(request);
    }

    /**
     * 为H5活动页获取授权token并保存
     */
    public static void authForLotteryH5Page(IAuthCallback<String> callback) {
        // The second argument is sent empty. lotteryCallback stores the answer.
        HttpRequest<JSONObject> request = Passport.getPassportApi().authForLotteryH5Page(Passport.getter().getAgentType(),
                "", PassportUtil.getUserId(), PassportUtil.getAuthcookie());
        request.callback(lotteryCallback(callback));
        Passport.getHttpProxy().request(request);
    }

    /**
     * Exchanges the refresh token for a new token pair, with the grant type refresh_token.
     */
    public static void refreshAuthForLotteryH5Page(String refreshToken, IAuthCallback<String> callback) {
        HttpRequest<JSONObject> request = Passport.getPassportApi().refreshTokenForLotteryH5Page(Passport.getter().getAgentType(),
                "", "refresh_token", refreshToken);
        request.callback(lotteryCallback(callback));
        Passport.getHttpProxy().request(request);
    }

    private static ICallback<JSONObject> lotteryCallback(final IAuthCallback<String> callback) {
        return new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONObject data = result.optJSONObject("data");
                // Tokens are saved only on success with data. Fields missing from data are stored
                // as an empty string or 0.
                if ("A00000".equals(result.optString("code")) && data != null) {
                    String accessToken = data.optString("access_token");
                    Passport.basecore().saveKeyValue("passport_access_token", accessToken, SP_NAME);
                    Passport.basecore().saveKeyValue("passport_refresh_token", data.optString("refresh_token"), SP_NAME);
                    Passport.basecore().saveKeyValue("passport_expires_in", data.optLong("expires_in"), SP_NAME);
                    // Storing the save time next to expires_in lets a later reader work out how
                    // old the token is.
                    Passport.basecore().saveKeyValue("passport_save_time", System.currentTimeMillis(), SP_NAME);
                    callback.onSuccess(accessToken);
                } else {
                    callback.onFailed(result.optString("code"), result.optString("msg"));
                }
            }

            @Override
            public void onFailed(Object error) {
                callback.onNetworkError();
            }
        };
    }

    /**
     * A00000 为成功，其他为失败，网络错误单独回调
     */
    static ICallback<JSONObject> requestCallback(final RequestCallback callback) {
        // Shared by verifyStrangeLogin and the verify-center calls. A null callback is allowed and
        // silences both paths.
        return new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if (callback == null) {
                    return;
                }
                // A missing code reads as empty, so it counts as failure.
                String code = result.optString("code");
                if ("A00000".equals(code)) {
                    callback.onSuccess();
                } else {
                    callback.onFailed(code, result.optString("msg"));
                }
            }

            @Override
            public void onFailed(Object error) {
                if (callback != null) {
                    callback.onNetworkError();
                }
            }
        };
    }

    /**
     * For requests without a result: success calls onSuccess(null), other codes fail with msg, and
     * network errors pass through. A null callback ignores everything.
     */
    private static ICallback<JSONObject> voidCallback(final ICallback<Void> callback) {
        return new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if (callback == null) {
                    return;
                }
                if ("A00000".equals(result.optString("code"))) {
                    callback.onSuccess(null);
                } else {
                    callback.onFailed(result.optString("msg"));
                }
            }

            @Override
            public void onFailed(Object error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        };
    }

    /**
     * Platform value reported by the host's getter, sent with each verify-center request.
     */
    private static String platform() {
        return Passport.getter().getPingbackPlatform();
    }

    /**
     * Version name of the host app, read from the application context.
     */
    private static String clientVersion() {
        return PsdkUtils.getVersionName(Passport.getApplicationContext());
    }

    /**
     * {code, msg, data:{level, auth_type, token}}
     */
    private static class CheckEnvParser extends AbsParser<CheckEnvResult> {
        @Override
        public CheckEnvResult parse(JSONObject jsonObject) {
            CheckEnvResult result = new CheckEnvResult();
            result.setCode(readString(jsonObject, CODE));
            result.setMsg(readString(jsonObject, MSG));
            JSONObject data = readObj(jsonObject, DATA);
            // Without a data object, only code and msg are set, and the other fields keep the
            // defaults of CheckEnvResult.
            if (data != null) {
                result.setLevel(readInt(data, "level"));
                result.setAuth_type(readInt(data, "auth_type"));
                result.setToken(readString(data, "token"));
            }
            return result;
        }
    }
}
