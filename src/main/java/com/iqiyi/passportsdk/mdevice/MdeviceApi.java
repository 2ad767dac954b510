/*
 * Sends the primary-device and device-management requests through the HTTP interface that Passport
 * supplies, and turns each JSON reply into a callback result. Every public method builds its
 * request from api() and the current authcookie, then attaches an ICallback that treats only the
 * A00000 code as success, and only then hands the request to the HTTP proxy. offlineDevice and
 * deleteDevice share deviceId and requestCallback, which map replies onto RequestCallback's
 * success, server-error and network-error paths. Phone numbers go through PsdkEncrypt before they
 * are sent.
 */
package com.iqiyi.passportsdk.mdevice;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.internal.PsdkEncrypt;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;
import com.iqiyi.passportsdk.register.RequestCallback;

import org.json.JSONObject;

/**
 * 主设备与设备管理的请求，地址见 IMdeviceApi
 */
public class MdeviceApi {

    /**
     * Not instantiable, because every entry point is static.
     */
    private MdeviceApi() {
    }

    /**
     * Looks up the IMdeviceApi implementation on every call instead of caching it, so each request
     * uses whatever Passport returns at that moment.
     */
    private static IMdeviceApi api() {
        return Passport.getHttpApi(IMdeviceApi.class);
    }

    public static void getMdeviceInfo(final ICallback<MdeviceInfo> callback) {
        // The authcookie is read when the request is built, so a later login change does not
        // affect a request that has already been built.
        HttpRequest<JSONObject> request = api().getMdeviceInfo(PassportUtil.getAuthcookie());
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONObject data = result.optJSONObject("data");
                // Success needs both the A00000 code and a data object, so an A00000 reply without
                // data is reported through onFailed with the reply's msg.
                if ("A00000".equals(result.optString("code")) && data != null) {
                    MdeviceInfo info = new MdeviceInfo();
                    info.account_state = data.optString("account_state");
                    // optInt yields 0 when device_state is missing or not a number, so such a
                    // reply reads the same as a reply with 0.
                    info.device_state = data.optInt("device_state");
                    callback.onSuccess(info);
                } else {
                    callback.onFailed(result.optString("msg"));
                }
            }

            @Override
            public void onFailed(Object error) {
                // Transport failures pass the raw error object through unchanged, unlike
                // requestCallback below, which drops it.
                callback.onFailed(error);
            }
        });
        // Must come after request.callback, because the reply is routed to whatever callback is
        // attached when the proxy runs the request.
        Passport.getHttpProxy().request(request);
    }

    /**
     * 回调账号保护的状态值
     */
    public static void getDeviceProtectStatus(final ICallback<String> callback) {
        HttpRequest<JSONObject> request = api().getDeviceProtectStatus(PassportUtil.getAuthcookie());
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if ("A00000".equals(result.optString("code"))) {
                    // optString turns a non-string data value into its string form, so the caller
                    // always receives a String.
                    callback.onSuccess(result.optString("data"));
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

    public static void setMdevice(String authCode, String areaCode, String phone, final ICallback<Void> callback) {
        // The phone number is encrypted here, while the area code and the SMS auth code are sent
        // as given.
        HttpRequest<JSONObject> request = api().setMdevice(PassportUtil.getAuthcookie(), authCode, areaCode,
                PsdkEncrypt.encrypt(phone));
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if ("A00000".equals(result.optString("code"))) {
                    // The callback is typed Void, so success carries null.
                    callback.onSuccess(null);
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

    public static void offlineDevice(RequestCallback callback, Object device, String phone, String authCode,
                                     String serviceId, String requestType) {
        // The device is typed Object, and deviceId reduces it to an id string, so callers may pass
        // anything.
        HttpRequest<JSONObject> request = api().offlineDevice(PassportUtil.getAuthcookie(), deviceId(device),
                PsdkEncrypt.encrypt(phone), authCode, serviceId, requestType);
        request.callback(requestCallback(callback));
        Passport.getHttpProxy().request(request);
    }

    public static void deleteDevice(RequestCallback callback, Object device, String phone, String authCode,
                                    String serviceId, String requestType) {
        HttpRequest<JSONObject> request = api().deleteDevice(PassportUtil.getAuthcookie(), deviceId(device),
                PsdkEncrypt.encrypt(phone), authCode, serviceId, requestType);
        request.callback(requestCallback(callback));
        Passport.getHttpProxy().request(request);
    }

    private static String deviceId(Object device) {
        // instanceof is false for null, so a null device or a non-Device object both send an empty
        // id.
        return device instanceof OnlineDeviceInfo.Device ? ((OnlineDeviceInfo.Device) device).deviceId : "";
    }

    /**
     * Adapts a JSON reply to RequestCallback: A00000 goes to onSuccess, any other code goes to
     * onFailed with that code and msg, and transport errors go to onNetworkError without the error
     * object.
     */
    private static ICallback<JSONObject> requestCallback(final RequestCallback callback) {
        return new ICallback<JSONObject>() {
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
                callback.onNetworkError();
            }
        };
    }
}
