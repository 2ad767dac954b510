/*
 * Sends requests to remote services for paying users. After a payment it re-queries VIP status and
 * writes level, status, type and deadline into the current user; it also fetches VIP info for a
 * given login response, sends error pingbacks and uploads an avatar picture. Every request is
 * built with HttpRequest and handed to Passport.getHttpProxy(), so results arrive only through
 * callbacks. The platform code sent with VIP requests comes from getBossPlatformCode, which
 * depends on getAppId and the client's Taiwan mode. A static retry counter, kept across calls of
 * updateUserInfoAfterPay, bounds how often it re-requests.
 */
package com.iqiyi.passportsdk.utils;

import android.content.Context;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.iface.parser.VipResponseParser;
import com.iqiyi.passportsdk.model.UserInfo;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class PayUserHelper {

    /**
     * The '|' separators are replaced with dots, producing a package name that getAppId compares
     * with Context.getPackageName().
     */
    public static final String QIYIYS = "com|qiyi|video".replace('|', '.');
    public static final String PPSYS = "tv.pps.mobile";

    /**
     * Static, so it persists between calls; it is reset to 0 on every outcome other than code
     * Q00302.
     */
    private static int retry = 0;

    public static void updateUserInfoAfterPay() {
        // Trace: the first call runs with retry 0. A Q00302 reply sets it to 1 and calls again,
        // and a second Q00302 sets it to 2. The third entry then hits this branch, resets the
        // counter and sends nothing, so this method builds at most three requests per chain.
        if (retry > 1) {
            retry = 0;
            return;
        }
        // Taiwan mode skips the refresh before any request is built.
        if (Passport.client().isTaiwanMode()) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("app_version", PsdkUtils.getVersionName(Passport.getApplicationContext()));
        params.put("platform", getBossPlatformCode(Passport.getApplicationContext()));
        params.put("device_id", Passport.getter().getDeviceId());
        Map<String, String> headers = new HashMap<String, String>();
        // Authenticates with the current auth cookie, so the query reflects whoever is logged in
        // at call time.
        headers.put("Cookie", "P00001=" + PassportUtil.getAuthcookie());
        HttpRequest<JSONObject> request = HttpRequest.create(JSONObject.class).method(1).
                url("https://vipinfo.example/api/query-vip-info/query.action").
                params(params).
                headers(headers).
                maxRetry(1).
                callback(new ICallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        String code = object.optString("code");
                        JSONObject data = object.optJSONObject("data");
                        // Q00302 triggers another full request through the recursive call; the
                        // check at the top of the method bounds the recursion.
                        if ("Q00302".equals(code)) {
                            retry++;
                            updateUserInfoAfterPay();
                        } else if ("A00000".equals(code) && data != null) {
                            retry = 0;
                            String levelId = data.optString("level_id");
                            String deadline = data.optString("deadline");
                            String status = data.optString("status");
                            UserInfo userInfo = Passport.cloneUserInfo();
                            // Fields are written only when the login response already has a vip
                            // object; otherwise nothing is saved and the current user stays as it
                            // was.
                            if (userInfo.getLoginResponse().vip != null) {
                                // An empty level or status keeps the existing value, whereas type
                                // is overwritten with "1" in every case.
                                if (!PsdkUtils.isEmpty(levelId)) {
                                    userInfo.getLoginResponse().vip.level = levelId;
                                }
                                if (!PsdkUtils.isEmpty(status)) {
                                    userInfo.getLoginResponse().vip.status = status;
                                }
                                userInfo.getLoginResponse().vip.type = "1";
                                // Reformats the deadline from "yyyy-MM-dd HH:mm:ss" to a
                                // year-month-day pattern with Chinese unit characters, dropping
                                // the time. An empty or differently formatted deadline throws
                                // ParseException, which is only logged: the old deadline stays,
                                // and the other updates are still saved.
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                SimpleDateFormat newFormat = new SimpleDateFormat("yyyy年MM月dd日");
                                String newDeadline;
                                try {
                                    newDeadline = newFormat.format(format.parse(deadline));
                                    userInfo.getLoginResponse().vip.deadline = newDeadline;
                                } catch (ParseException e) {
                                    PassportLog.d("PayUserHelper", "updateUserInfoAfterPay:%s", e.getMessage());
                                }
                                // Commits the edited object as the current user; until this call
                                // the changes exist only on the object returned by cloneUserInfo.
                                Passport.setCurrentUser(userInfo);
                            }
                        } else {
                            // Any other code, or A00000 without data, ends the chain and resets
                            // the counter for the next call.
                            retry = 0;
                        }
                    }

                    @Override
                    public void onFailed(Object o) {
                        retry = 0;
                    }
                });
        Passport.getHttpProxy().request(request);
    }

    public static String getBossPlatformCode(Context context) {
        if (Passport.client().isTaiwanMode()) {
            // Four possible results: the platform code depends on Taiwan mode and on whether
            // getAppId returns PPSYS.
            return getAppId(context).equals(PPSYS) ? "<pps-tw-platform-code>" : "<video-tw-platform-code>";
        }
        return getAppId(context).equals(PPSYS) ? "<pps-platform-code>" : "<video-platform-code>";
    }

    /**
     * 获取appid
     */
    public static String getAppId(Context context) {
        // Only an exact PPSYS package name returns PPSYS; every other package name, including
        // unknown ones, falls back to QIYIYS.
        String packageName = context.getPackageName();
        if (packageName.equals(PPSYS)) {
            return PPSYS;
        } else if (packageName.equals(QIYIYS)) {
            return QIYIYS;
        } else {
            return QIYIYS;
        }
    }

    /**
     * 获取会员信息
     */
    public static void getVipInfoFromBoss(UserInfo.LoginResponse response, final ICallback callback) {
        String bizsource = "GphoneBaseline";
        // Each call builds a new message id from bizsource, an underscore and a UUID with its
        // hyphens removed (32 hex characters).
        String sign = bizsource + "_"  + UUID.randomUUID().toString().replaceAll("-", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("platform", getBossPlatformCode(Passport.getApplicationContext()));
        params.put("appVersion", PsdkUtils.getVersionName(Passport.getApplicationContext()));
        params.put("deviceId", Passport.getter().getDeviceId());
        params.put("bizSource", bizsource);
        params.put("messageId", sign);
        params.put("version", "1.0");
        params.put("vipTypes", "1,3,4,7,13,14");
        Map<String, String> headers = new HashMap<>();
        // Uses the cookie carried by the given response rather than PassportUtil.getAuthcookie().
        headers.put("Cookie", "P00001=" + response.cookie_qencry);
        HttpRequest<UserInfo.LoginResponse> request = HttpRequest.create(UserInfo.LoginResponse.class).method(1)
                .url("https://vipusers.example/external/vip_users")
                .params(params)
                .parser(new VipResponseParser())
                .headers(headers)
                .callback(new ICallback<UserInfo.LoginResponse>() {
                    @Override
                    public void onSuccess(UserInfo.LoginResponse userResponse) {
                        // A null parsed response is routed to onFailed. The caller's onFailed
                        // therefore receives null both in that case and on transport failure, and
                        // no failure details are passed on.
                        if (userResponse != null) {
                            callback.onSuccess(userResponse);
                        } else {
                            onFailed(null);
                        }
                    }

                    @Override
                    public void onFailed(Object o) {
                        callback.onFailed(null);
                    }
                });
        Passport.getHttpProxy().request(request);
    }

    public static void abnormalPingback(String url, String fc, String sc, String ec, String emsg) {
        PassportLog.d("abnormalPingback", "called");
        // Builds a GET query in which every value except sys goes through PsdkUtils.encoding. pu
        // is empty when no user is logged in, and md is "false" only when the IP is mainland and
        // Taiwan mode is off, otherwise "true".
        StringBuffer baseUrl = new StringBuffer("http://pingback.example/v5/yhy/stderr?").
                append("p1").append("=").
                append(PsdkUtils.encoding(Passport.getter().getPingbackPlatform()))
                .append("&")
                .append("u").append("=").
                append(PsdkUtils.encoding(Passport.getter().getQyidv2()))
                .append("&")
                .append("pu").append("=").
                append(PsdkUtils.encoding(Passport.isLogin() ? PassportUtil.getUserId() : ""))
                .append("&")
                .append("os").append("=").
                append(PsdkUtils.encoding(PsdkUtils.getRomName()))
                .append("&")
                .append("v").append("=").
                append(PsdkUtils.encoding(PsdkUtils.getVersionName(Passport.getApplicationContext())))
                .append("&")
                .append("net_work").append("=").
                append(PsdkUtils.encoding(PsdkUtils.getNetWorkStatus(Passport.getApplicationContext()) + ""))
                .append("&")
                .append("ua_model").append("=").
                append(PsdkUtils.encoding(PsdkUtils.getDeviceType()))
                .append("&")
                .append("ptid").append("=").
                append(PsdkUtils.encoding(Passport.getter().getPtid()))
                .append("&")
                .append("agenttype").append("=").
                append(PsdkUtils.encoding(Passport.getter().getAgentType()))
                .append("&")
                .append("md").append("=").
                append(PsdkUtils.encoding(Passport.client().isMainlandIP() && !Passport.client().isTaiwanMode() ? String.valueOf(false) : String.valueOf(true)))
                .append("&")
                .append("uri").append("=").
                append(PsdkUtils.encoding(url))
                .append("&")
                .append("fc").append("=").
                append(PsdkUtils.encoding(fc))
                .append("&")
                .append("sc").append("=").
                append(PsdkUtils.encoding(sc))
                .append("&")
                .append("ec").append("=").
                append(PsdkUtils.encoding(ec))
                .append("&")
                .append("emsg").append("=").
                append(PsdkUtils.encoding(emsg))
                .append("&")
                .append("sys").append("=").
                append("1");

        // Both callbacks are empty, so the pingback's outcome is ignored.
        HttpRequest<JSONObject> request = HttpRequest.create(JSONObject.class).method(HttpRequest.GET).url(baseUrl.toString())
                .callback(new ICallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject object) {

                    }

                    @Override
                    public void onFailed(Object o) {

                    }
                });
        Passport.getHttpProxy().request(request);
    }
    
    public static void uploadPic(String picPath, String authcookie, ICallback<JSONObject> callback) {
        // Sent as file params so the File under icon is uploaded alongside the text fields.
        // authcookie goes as given, while agenttype and ptid pass through PsdkUtils.encoding
        // first.
        HashMap<String, Object> params = new HashMap<>();
        params.put("icon", new File(picPath));
        params.put("authcookie", authcookie);
        params.put("agenttype", PsdkUtils.encoding(Passport.getter().getAgentType()));
        params.put("ptid", PsdkUtils.encoding(Passport.getter().getPtid()));
        params.put("resultType", "json");
        HttpRequest<JSONObject> request = HttpRequest.create(JSONObject.class).
                method(HttpRequest.POST).
                url("https://avatarupload.example/passport_headpic_upload").
                setFileParams(params).
                callback(callback);
        // The caller's callback receives the response directly, with no handling here.
        Passport.getHttpProxy().request(request);
    }
}
