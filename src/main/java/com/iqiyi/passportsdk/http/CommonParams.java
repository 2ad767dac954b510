/*
 * Supplies the device, locale, session and location parameters attached to passport requests. It
 * can append them to a GET url, merge them into a POST map, append them to a raw POST body string,
 * or wrap an H5 page url in an auth-cookie redirect. Values are read from the Passport getter,
 * LoginFlow and PsdkUtils on every call, so each result reflects current state. The GET and string
 * forms share getCommonParamString and end with PsdkEncrypt.appendEncrypParams. The map forms end
 * with the PsdkEncrypt step for normal or mobile login.
 */
package com.iqiyi.passportsdk.http;

import android.net.Uri;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.internal.PsdkEncrypt;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import java.util.Map;
import java.util.TreeMap;

public class CommonParams {

    /**
     * Endpoint that appendForH5 builds its redirect on; the requested page travels in cb_url.
     */
    private final static String GET_TAUTHCOOKIE_URL = "https://passport.video-a.example:443/apis/reglogin/generate_tauthcookie.action";

    /**
     * 公共参数 + app_version，加密
     */
    public static String appendForGet(String str) {
        // Order matters: common params first, then app_version if still missing, and the
        // encryption step last so it receives the complete url.
        str = PsdkUtils.appendUrlParam(str, getCommonParamString());
        str = appendAppVersion(str);
        return PsdkEncrypt.appendEncrypParams(str);
    }

    private static String getCommonParamString() {
        // Location is read once and split into lat (first) and lon (second).
        Pair<String, String> lonlat = Passport.getter().getGPSInfo();
        StringBuilder commonParams = new StringBuilder();
        // Each value passes through PsdkUtils.encoding before joining. app_version is not part of
        // this string and is added by appendAppVersion where needed.
        commonParams.append("agenttype=").append(PsdkUtils.encoding(Passport.getter().getAgentType()))
                .append("&lang=").append(PsdkUtils.encoding(Passport.getter().getLang()))
                .append("&app_lm=").append(PsdkUtils.encoding(Passport.getter().getApp_lm()))
                .append("&device_id=").append(PsdkUtils.encoding(Passport.getter().getDeviceId()))
                .append("&hfvc=").append(PsdkUtils.encoding("95"))
                .append("&device_name=").append(PsdkUtils.encoding(PsdkUtils.getDeviceName()))
                .append("&device_type=").append(PsdkUtils.encoding(PsdkUtils.getDeviceType()))
                .append("&qyidv2=").append(PsdkUtils.encoding(Passport.getter().getQyidv2()))
                .append("&ptid=").append(PsdkUtils.encoding(Passport.getter().getPtid()))
                .append("&s2=").append(PsdkUtils.encoding(LoginFlow.get().getS2()))
                .append("&s3=").append(PsdkUtils.encoding(LoginFlow.get().getS3()))
                .append("&s4=").append(PsdkUtils.encoding(LoginFlow.get().getS4()))
                .append("&dfp=").append(PsdkUtils.encoding(Passport.getter().getDfp()))
                .append("&lat=").append(PsdkUtils.encoding(lonlat.first))
                .append("&lon=").append(PsdkUtils.encoding(lonlat.second))
                .append("&fromSDK=").append(PsdkUtils.encoding(PsdkUtils.getFromSDK()));
        return commonParams.toString();
    }

    /**
     * 普通的post参数，加密
     */
    public static void appendForPost(TreeMap<String, String> params) {
        // put replaces any caller value for these keys, so the common values win; only app_version
        // keeps a value the caller already set. Unlike the string form, values are stored as
        // returned, without PsdkUtils.encoding.
        params.put("agenttype", Passport.getter().getAgentType());
        params.put("device_id", Passport.getter().getDeviceId());
        params.put("hfvc", "95");
        params.put("device_name", PsdkUtils.getDeviceName());
        params.put("device_type", PsdkUtils.getDeviceType());
        params.put("lang", Passport.getter().getLang());
        params.put("app_lm", Passport.getter().getApp_lm());
        params.put("qyidv2", Passport.getter().getQyidv2());
        params.put("ptid", Passport.getter().getPtid());
        params.put("s2", LoginFlow.get().getS2());
        params.put("s3", LoginFlow.get().getS3());
        params.put("s4", LoginFlow.get().getS4());
        params.put("dfp", Passport.getter().getDfp());
        Pair<String, String> lonlat = Passport.getter().getGPSInfo();
        params.put("lat", lonlat.first);
        params.put("lon", lonlat.second);
        if (!params.containsKey("app_version")) {
            params.put("app_version", PsdkUtils.getVersionName(Passport.getApplicationContext()));
        }
        params.put("fromSDK", PsdkUtils.getFromSDK());
        // Runs after every other key is set, so the encryption step is handed the full map.
        PsdkEncrypt.appendEncrypParams(params);
    }

    /**
     * Fills the same keys in the same way as appendForPost; only the last step differs, calling
     * PsdkEncrypt.appendParamsForMobileLogin.
     */
    public static void appendForMobilePost(TreeMap<String, String> params) {
        params.put("agenttype", Passport.getter().getAgentType());
        params.put("device_id", Passport.getter().getDeviceId());
        params.put("hfvc", "95");
        params.put("device_name", PsdkUtils.getDeviceName());
        params.put("device_type", PsdkUtils.getDeviceType());
        params.put("lang", Passport.getter().getLang());
        params.put("app_lm", Passport.getter().getApp_lm());
        params.put("qyidv2", Passport.getter().getQyidv2());
        params.put("ptid", Passport.getter().getPtid());
        params.put("s2", LoginFlow.get().getS2());
        params.put("s3", LoginFlow.get().getS3());
        params.put("s4", LoginFlow.get().getS4());
        params.put("dfp", Passport.getter().getDfp());
        Pair<String, String> lonlat = Passport.getter().getGPSInfo();
        params.put("lat", lonlat.first);
        params.put("lon", lonlat.second);
        if (!params.containsKey("app_version")) {
            params.put("app_version", PsdkUtils.getVersionName(Passport.getApplicationContext()));
        }
        params.put("fromSDK", PsdkUtils.getFromSDK());
        PsdkEncrypt.appendParamsForMobileLogin(params);
    }

    /**
     * 普通的post参数，字符串拼接处理成post参数，加密
     */
    public static String appendForPostData(String params) {
        String commonParams = getCommonParamString();
        // Puts exactly one '&' between the caller data and the common params: "a=1" and "a=1&"
        // both become "a=1&agenttype=...". No app_version is added on this path.
        if (!params.endsWith("&")) {
            params = params + "&" + commonParams;
        } else {
            params = params + commonParams;
        }
        return PsdkEncrypt.appendEncrypParams(params);
    }

    /**
     * 自动给支持的域名拼接用户的Authcookie
     * 非支持域名返回原始链接
     * cb_url 参数一律为urlencode的
     */
    public static String appendForH5(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return url;
        }
        // The leading dot means only subdomains match: m.video-a.example passes, while a bare
        // video-a.example or notvideo-a.example does not.
        if (!host.endsWith(".video-a.example")
                && !host.endsWith(".video-b.example")
                && !host.endsWith(".video-c.example")) {
            return url;
        }
        // A missing authcookie or dfp also leaves the url unwrapped.
        String authcookie = PassportUtil.getAuthcookie();
        if (TextUtils.isEmpty(authcookie)) {
            return url;
        }
        String dfp = Passport.getter().getDfp();
        if (TextUtils.isEmpty(dfp)) {
            return url;
        }
        String authUrl = GET_TAUTHCOOKIE_URL + "?"
                + "authcookie=" + authcookie
                + "&agenttype=" + Passport.getter().getAgentType()
                + "&device_id=" + Passport.getter().getDeviceId()
                + "&hfvc=95"
                + "&ptid=" + Passport.getter().getPtid()
                + "&dfp=" + dfp
                + "&app_version=" + PsdkUtils.getVersionName(Passport.getApplicationContext())
                + "&cb_url=" + PsdkUtils.encoding(url);
        return authUrl;
    }

    public static String appendAppVersion(String str) {
        // Empty input is returned untouched. The contains check is a plain substring test, so a
        // url already holding "app_version=" anywhere, even at the end of another parameter name,
        // is left alone.
        if (!TextUtils.isEmpty(str) && !str.contains("app_version=")) {
            str = PsdkUtils.appendUrlParam(str, "app_version=" + PsdkUtils.getVersionName(Passport.getApplicationContext()));
        }
        return str;
    }

    public static void appendPostParams(TreeMap<String, String> params, Map<String, String> securityParams) {
        // Entries with a null key are skipped because TreeMap's natural ordering cannot compare
        // null. Null values are copied, and matching keys overwrite what params already holds.
        for (Map.Entry<String, String> entry : securityParams.entrySet()) {
            if (entry.getKey() != null) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
    }
}
