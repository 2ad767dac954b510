/*
 * Reports push receive and click events by putting them into the query of one pingback URL. Both
 * public upload methods go through send. send builds the URL from the entity's message id and
 * channel code, the device id and app id from the push preferences and the SDK version. It then
 * hands the URL to a lazily created HttpBaseClient that is kept and reused. Results are only
 * written to the debug log, and nothing is returned or retried.
 */
package com.iqiyi.pushsdk.pingback;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.iqiyi.pushsdk.HttpBaseClient;
import com.iqiyi.pushsdk.PushPrefHelper;
import com.iqiyi.pushsdk.QOnePushClient;
import com.iqiyi.pushsdk.log.DebugLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Reports that a push message was received or that its notification was clicked.
 */
public class PhoneMessagePingBack {

    private static final String TAG = "PhoneMessagePingBack";
    private static final String PINGBACK_URL = "http://pingback.example/v5/ypt/push";
    private static final String TYPE_RECEIVE = "receive";
    private static final String TYPE_CLICK = "click";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile PhoneMessagePingBack sInstance;
    /**
     * Created on the first send under the instance lock and reused after that.
     */
    private HttpBaseClient mClient;

    private PhoneMessagePingBack() {
    }

    public static PhoneMessagePingBack getInstance() {
        if (sInstance == null) {
            synchronized (PhoneMessagePingBack.class) {
                if (sInstance == null) {
                    sInstance = new PhoneMessagePingBack();
                }
            }
        }
        return sInstance;
    }

    /**
     * The message id of a push message: the "id" of its JSON. A message that is no JSON object, or
     * has no id, gives "".
     */
    public static String parasPushMsgId(String message) {
        if (TextUtils.isEmpty(message)) {
            return "";
        }
        try {
            // optString gives "" for a missing id; a numeric id comes back as its decimal text.
            return new JSONObject(message).optString("id");
        } catch (Exception e) {
            return "";
        }
    }

    public void upLoadPushMessagePingBackReceive(Context context, PingBackEntity entity) {
        send(context, TYPE_RECEIVE, entity);
    }

    public void upLoadPushMessagePingBackClick(Context context, PingBackEntity entity) {
        send(context, TYPE_CLICK, entity);
    }

    private synchronized HttpBaseClient getClient() {
        if (mClient == null) {
            mClient = new HttpBaseClient();
        }
        return mClient;
    }

    private void send(Context context, String type, PingBackEntity entity) {
        // A null context or entity drops the report without any log.
        if (context == null || entity == null) {
            return;
        }
        // appendQueryParameter percent-encodes each value. A missing device id goes out as an
        // empty u and a missing app id as 0. For example, a click for entity ("123", "2", ...)
        // gives ...?t=click&msgid=123&sdk=2&u=&appid=0&pushv=....
        String url = Uri.parse(PINGBACK_URL).buildUpon()
                .appendQueryParameter("t", type)
                .appendQueryParameter("msgid", entity.getMsgId())
                .appendQueryParameter("sdk", entity.getSdkType())
                .appendQueryParameter("u", PushPrefHelper.getString(context, "key_device_id", ""))
                .appendQueryParameter("appid", String.valueOf(PushPrefHelper.getSharedPreferences(context).getInt("key_app_id", 0)))
                .appendQueryParameter("pushv", QOnePushClient.getVersion())
                .build().toString();
        getClient().sendRequest(context, url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DebugLog.d(TAG, "pingback failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                DebugLog.d(TAG, "pingback sent, code: " + response.code());
                // The body is never read; closing the response releases its connection.
                response.close();
            }
        });
    }
}
