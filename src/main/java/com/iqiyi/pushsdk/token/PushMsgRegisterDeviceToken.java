package com.iqiyi.pushsdk.token;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.iqiyi.pushsdk.HttpBaseClient;
import com.iqiyi.pushsdk.PushPrefHelper;
import com.iqiyi.pushsdk.PushTaskManager;
import com.iqiyi.pushsdk.QOnePushClient;
import com.iqiyi.pushsdk.callback.PushSwitchCallback;
import com.iqiyi.pushsdk.log.DebugLog;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Registers a channel's device token with the push server, so that the server can reach this
 * device through that channel, and signs the requests of the push SDK.
 */
public class PushMsgRegisterDeviceToken {

    private static final String TAG = "PushMsgRegisterDeviceToken";
    private static final String REGISTER_URL = "https://push-channel.example/api/v1/device/token";

    private static boolean sDebug;
    private static HttpBaseClient sClient;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    /**
     * The signature of a request: the lower-case MD5 of its parameters as "k=v" sorted by name
     * and joined by "&", followed by the secret key. Null values count as "".
     */
    public static String sign(Map<String, String> params, String secretKey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        sb.append(secretKey == null ? "" : secretKey);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Sends the token of one channel to the push server. spKey names the preference that keeps the
     * token the server last accepted for that channel; unless force is set, a token the server
     * already has is not sent again. sdkType is the channel code the server knows (1 iqiyi,
     * 4 xiaomi, 5 huawei, 6 oppo, 8 vivo).
     */
    public static void registerDeviceToken(final Context context, final String spKey, final String token,
                                           boolean force, String sdkType) {
        PushParams params = QOnePushClient.getPushParams();
        if (context == null || params == null || TextUtils.isEmpty(token)) {
            DebugLog.d(TAG, "registerDeviceToken skipped, token: " + token);
            return;
        }
        if (!force && token.equals(PushPrefHelper.getString(context, spKey, ""))) {
            DebugLog.d(TAG, "registerDeviceToken, token already registered: " + spKey);
            return;
        }
        Map<String, String> paramPairs = new TreeMap<>();
        paramPairs.put("appId", String.valueOf(params.getApp_id()));
        paramPairs.put("deviceId", params.getDevice_id());
        paramPairs.put("token", token);
        paramPairs.put("pushType", sdkType);
        paramPairs.put("appVersion", params.getApp_ver());
        paramPairs.put("uid", params.getUid());
        paramPairs.put("platform", String.valueOf(params.getPlatform()));
        Uri.Builder builder = Uri.parse(REGISTER_URL).buildUpon();
        for (Map.Entry<String, String> entry : paramPairs.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        builder.appendQueryParameter("sign", sign(paramPairs, params.getToken_sign_key()));
        if (sDebug) {
            DebugLog.d(TAG, "registerDeviceToken " + spKey + ": " + token);
        }
        getClient().sendRequest(context, builder.build().toString(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DebugLog.d(TAG, "registerDeviceToken failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() != null ? response.body().string() : "";
                response.close();
                String code = "";
                try {
                    code = new JSONObject(body).optString("code");
                } catch (Exception e) {
                    DebugLog.d(TAG, "registerDeviceToken, bad response: " + body);
                }
                if (response.isSuccessful() && "A00000".equals(code)) {
                    PushPrefHelper.putString(context, spKey, token);
                }
                DebugLog.d(TAG, "registerDeviceToken " + spKey + " response: " + body);
            }
        });
    }

    /**
     * Stores the push switch the user set and tells the callback whether it was stored.
     */
    public static void changePushSwitch(Context context, int status, PushSwitchCallback callback) {
        boolean stored = context != null;
        if (stored) {
            PushPrefHelper.putInt(context, PushTaskManager.KEY_SETTING_PUSH_SWITCH, status);
        }
        if (callback != null) {
            callback.onResult(stored);
        }
    }

    private static synchronized HttpBaseClient getClient() {
        if (sClient == null) {
            sClient = new HttpBaseClient();
        }
        return sClient;
    }
}
