/*
 * Builds push-service statistics records and hands them to PushPingBackStore. The public async
 * entry points turn a PushType or a list of them into an int code through PushTypeUtils. Each then
 * starts a new thread that fills a PingBack with the action code, platform, allowed and used
 * channel codes, a device id and a response string. addPushPingBackInfo keeps the latest record as
 * JSON in QiyiPrefUtils, then sendSinglePingBack adds app and device fields and writes the JSON
 * string to the store. A push type of -1 means the type saved in preferences, and failures inside
 * the worker threads are logged and dropped.
 */
package com.iqiyi.impushservice.pingback;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.iqiyi.commom.KPush;
import com.iqiyi.commom.log.LogUtils;
import com.iqiyi.commom.manager.StandardTimeManager;
import com.iqiyi.commom.sharepreference.QiyiPrefUtils;
import com.iqiyi.commom.utils.DataUtil;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.pushservice.PushType;
import com.iqiyi.pushservice.PushTypeUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送接收相关的pingback统计
 */

public class PushRecvPingBackAgent {

    public static final String TAG = "PushRecvPingBackAgent";
    /**
     * Action codes written as field "a" of a record; fillStore treats an action of 0 as no record,
     * so every code used here must be non-zero.
     */
    public static final int LIST_SUCCESS = 100;
    public static final int LIST_FAIL = 101;
    public static final int CONNECTION_SUCCESS = 102;
    public static final int CONNECTION_FAIL = 103;
    public static final int CLICK_EVENT = 104;
    public static final int MSG_SUCCESS = 105;
    public static final int MSG_FAIL = 106;
    /**
     * 当前连接所允许连接的类型
     */
    private static int mAllowedPushType = -1;


    /**
     * 获得长连接服务器IP列表 を取得する
     */
    private static void sendHostListStatistics(final Context context, int action
            , String deviceId, String code) {

        try {
            // Any exception from here to the store call is caught below and only logged, so a
            // failure drops this one record.
            int platrom = QiyiPrefUtils.getPlatform(context);

            PingBack pingBack = new PingBack();
            pingBack.action = action;
            pingBack.deviceId = deviceId;
            pingBack.platform = platrom;
            // The upload channel is the set of allowed types, while the designated channel is the
            // type saved in preferences.
            pingBack.uploadChannel = getAllowedPushType();
            pingBack.desinateChannel = getPushType(context);
            pingBack.response = code;

            addPushPingBackInfo(context, pingBack);

        } catch (Exception e) {
            LogUtils.loge(TAG, e.getMessage());
        }
    }

    /**
     * 接続結果の統計を取得
     *
     * @param context
     * @param action
     * @param deviceId
     * @param pushType
     * @param code
     */
    private static void sendConnectionStatistics(Context context, int action,
                                                 String deviceId, int pushType, String code) {
        try {
            int platrom = QiyiPrefUtils.getPlatform(context);
            // -1 表示使用已保存的推送类型
            if (pushType == -1) {
                pushType = getPushType(context);
            }

            PingBack pingBack = new PingBack();
            pingBack.action = action;
            pingBack.deviceId = deviceId;
            pingBack.platform = platrom;
            pingBack.uploadChannel = getAllowedPushType();
            pingBack.desinateChannel = pushType;
            pingBack.response = code;
            addPushPingBackInfo(context, pingBack);

        } catch (Exception e) {
            LogUtils.loge(TAG, e.getMessage());
        }
    }

    /**
     * メッセージのクリックイベントを取得
     *
     * @param context
     * @param action
     * @param pushType
     * @param msg
     */
    private static void sendClickStatistics(Context context, int action, int pushType, String msg) {
        try {
            int platrom = QiyiPrefUtils.getPlatform(context);
            if (pushType == -1) {
                pushType = getPushType(context);
            }
            PingBack pingBack = new PingBack();
            pingBack.action = action;
            // Click and message records take the device id from the stored IM token, not from a
            // caller argument as host-list and connection records do.
            pingBack.deviceId = QiyiPrefUtils.getImToken(context);
            pingBack.platform = platrom;
            pingBack.uploadChannel = getAllowedPushType();
            pingBack.desinateChannel = pushType;
            pingBack.response = msg;
            addPushPingBackInfo(context, pingBack);

        } catch (Exception e) {
            LogUtils.loge(TAG, e.getMessage());
        }
    }

    /**
     * メッセージの統計を取得
     *
     * @param context
     * @param action
     * @param messageType 为-1时使用已保存的推送类型
     * @param msg
     */
    private static void sendMessageStatisitics(final Context context, int action,
                                               int messageType, String msg) {
        try {
            int platrom = QiyiPrefUtils.getPlatform(context);
            //当前接收通道
            if (messageType == -1) {
                messageType = getPushType(context);
            }
            String deviceId = QiyiPrefUtils.getImToken(context);
            PingBack pingBack = new PingBack();
            pingBack.action = action;
            pingBack.deviceId = deviceId;
            pingBack.platform = platrom;
            pingBack.uploadChannel = getAllowedPushType();
            pingBack.desinateChannel = messageType;
            pingBack.response = msg;
            addPushPingBackInfo(context, pingBack);
        } catch (Exception e) {
            LogUtils.loge(TAG, e.getMessage());
        }
    }


    private static void addPushPingBackInfo(Context context, PingBack pushPingBack) {
        PingBack storedPingBack = getPingBack(context);
        // The previously stored record is rebuilt from preferences and compared by equals; when
        // they differ, this record's JSON replaces it, and the record is sent either way.
        if (!pushPingBack.equals(storedPingBack)) {
            QiyiPrefUtils.setPingback(context, pushPingBack.toJson().toString());
        }
        sendSinglePingBack(context, pushPingBack);
    }

    private static PingBack getPingBack(Context context) {
        try {
            String pingbackInfoStr = QiyiPrefUtils.getPingback(context);

            // Only JSONException is handled here; any other exception goes up to the calling send
            // method's catch, which then skips both the store and the write.
            return PingBack.fillStore(new JSONObject(pingbackInfoStr));
        } catch (JSONException e) {
            LogUtils.loge(TAG, e.getMessage());
            return null;
        }
    }


    private static void sendSinglePingBack(Context context, PingBack pushPingBack) {

        // The record's own fields come first, then fixed app and device fields are added to the
        // same JSON object before it is written.
        JSONObject jsonObject = pushPingBack.toJson();
        try {
            jsonObject.put("v", DataUtil.getNotNullString(QiyiPrefUtils.getAppVer(context)));
            jsonObject.put("kv", "v3.1.4");
            jsonObject.put("appid", String.valueOf(QiyiPrefUtils.getAppId(context)));
            jsonObject.put("dev", Build.MODEL);
            jsonObject.put("b", HCSDK.INSTANCE.getConfig().getBusiness());
            // The standard time is in milliseconds and is truncated to whole seconds, e.g. 1500 ms
            // becomes 1.
            jsonObject.put("d", TimeUnit.MILLISECONDS.toSeconds(StandardTimeManager.getStandardTime(context)));
            jsonObject.put("ov", String.valueOf(Build.VERSION.SDK_INT));
            jsonObject.put("db", Build.MANUFACTURER);
            LogUtils.logd(TAG, "sendSinglePingBack start save --> " + pushPingBack.stp());

            // The store receives the finished JSON as one string.
            PushPingBackStore.INSTANCE.write(jsonObject.toString());

        } catch (JSONException e) {
            LogUtils.loge(TAG, "sendPingBack error msg -->" + e.getMessage());
        }
    }


    /**
     * 处理ホスト一覧取得statisticsを送信
     */
    public static void sendHostListStatisticsAsync(final Context context, final int action,
                                 final String deviceId, final String msg) {
        // Each call starts its own thread, so records from back-to-back calls can reach the store
        // in either order.
        new Thread() {
            public void run() {
                sendHostListStatistics(new WeakReference<>(context).get(), action, deviceId, msg);
            }
        }.start();
    }

    /**
     * 接続statisticsを非同期に送信
     */
    public static void sendConnectionStatisticsAsync(Context context, int action, final String deviceId,
                                                     final PushType pushType, final String msg) {
        // The single PushType is reduced to its int code here on the caller's thread, before any
        // thread is started.
        sendConnectionStatisticsAsync(context, action, deviceId,
                PushTypeUtils.getTypeBinary(pushType), msg);
    }

    public static void sendConnectionStatisticsAsync(Context context, int action, final String deviceId,
                                                     final List<PushType> pushType, final String msg) {
        // The list of types is combined into one int code by PushTypeUtils and sent as the used
        // channel.
        sendConnectionStatisticsAsync(context, action, deviceId, PushTypeUtils.getAllTypesBinary(pushType), msg);
    }

    public static void sendConnectionStatisticsAsync(final Context context, final int action, final String deviceId,
                                                     final int pushType, final String msg) {

        LogUtils.logd("PushRecvPingBackAgent", "sendConnectionStatistics start");
        new Thread() {
            public void run() {
                sendConnectionStatistics(new WeakReference<>(context).get(), action, deviceId, pushType, msg);
            }
        }.start();
    }

    /**
     * 非同期にメッセージのクリックを送信
     *
     * @param context
     * @param action
     * @param pushType
     * @param msg
     */
    public static void sendClickStatisticsAsync(Context context, int action, final PushType pushType,
            final String msg) {
        sendClickStatisticsAsync(context,action, PushTypeUtils.getTypeBinary(pushType), msg);
    }

    public static void sendClickStatisticsAsync(Context context, int action, final String msg) {
        // -1 makes the worker fill the used channel from the push type saved in preferences.
        sendClickStatisticsAsync(context,action, -1, msg);
    }

    private static void sendClickStatisticsAsync(final Context context,final int action, final int pushType,
                                            final String msg) {

        LogUtils.logd(TAG, "sendClickStatisitics start");
        // batchUpload runs on the caller's thread before the click record is built, so it cannot
        // include the record this call adds.
        PushPingBackStore.INSTANCE.batchUpload();
        new Thread() {
            public void run() {
                sendClickStatistics(new WeakReference<>(context).get(),action, pushType, msg);
            }
        }.start();
    }

    /**
     * 非同期取得メッセージの統計
     *
     * @param context
     * @param action
     * @param messageType
     * @param msg
     */
    public static void sendMessagePingBackAsync(final Context context, final int action,
            final PushType messageType, final String msg) {

        LogUtils.logd(TAG, "sendMessageStatisitics start");
        new Thread() {
            public void run() {
                // The message type code is computed inside the worker thread, unlike the click and
                // connection overloads.
                sendMessageStatisitics(new WeakReference<>(context).get(),action, PushTypeUtils.getTypeBinary(messageType), msg);
            }
        }.start();
    }


    private static int getAllowedPushType() {
        // Any value other than -1 is returned as is; with -1 the allowed set comes from KPush's
        // configured push types.
        if (mAllowedPushType != -1) {
            return mAllowedPushType;
        } else {
            return PushTypeUtils.getAllTypesBinary(KPush.INSTANCE.getPushType());
        }
    }

    private static int getPushType(Context context) {
        // Reads the saved push types and turns them into a single int code, used wherever a caller
        // passes -1.
        return PushTypeUtils.getAllTypesBinary(QiyiPrefUtils.getPushType(context));
    }


    /**
     * One statistics record; its short JSON keys are shared by toJson and fillStore, so a key
     * renamed in one must be renamed in the other.
     */
    private static class PingBack {

        /**
         * 统计项
         */
        int action;

        /**
         * 允许连接的通道
         */
        int uploadChannel;

        /**
         * 使用的通道
         */
        int desinateChannel;

        /**
         * Client's Push Server IP || Error Info
         */
        String response;

        /**
         * 唯一标识设备的id
         */
        String deviceId;

        /**
         * platform
         */
        int platform;


        private JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            try {

                // Zero ints and empty strings are left out, and numbers are stored as strings,
                // e.g. action 104 becomes "a":"104".
                if (action != 0) {
                    jsonObject.put("a", String.valueOf(action));
                }

                if (uploadChannel != 0) {
                    jsonObject.put("up", String.valueOf(uploadChannel));
                }

                if (desinateChannel != 0) {
                    jsonObject.put("dn", String.valueOf(desinateChannel));
                }

                if (!TextUtils.isEmpty(response)) {
                    jsonObject.put("resp", response);
                }
                if (!TextUtils.isEmpty(deviceId)) {
                    jsonObject.put("du", deviceId);
                }

                if (platform != 0) {
                    jsonObject.put("pf", String.valueOf(platform));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject;
        }

        /**
         * Returns null when "a" is missing or 0, so an empty stored string gives no record to
         * compare.
         */
        private static PingBack fillStore(JSONObject jsonObject) {
            if (jsonObject.optInt("a") != 0) {
                PingBack pingBack = new PingBack();
                pingBack.action = jsonObject.optInt("a");
                // optInt also reads the string form written by toJson, so {"a":"104","dn":"2"}
                // gives action 104 and designated channel 2; absent keys leave the field at 0 or
                // null.
                if (jsonObject.has("up")) {
                    pingBack.uploadChannel = jsonObject.optInt("up");
                }
                if (jsonObject.has("dn")) {
                    pingBack.desinateChannel = jsonObject.optInt("dn");
                }
                if (jsonObject.has("resp")) {
                    pingBack.response = jsonObject.optString("resp");
                }
                if (jsonObject.has("du")) {
                    pingBack.deviceId = jsonObject.optString("du");
                }
                if (jsonObject.has("pf")) {
                    pingBack.platform = jsonObject.optInt("pf");
                }

                return pingBack;
            } else {
                return null;
            }
        }

        private String stp() {
            // Log text such as "[104]  PushType 2 --- ok".
            return String.format("[%s]  PushType %d --- %s", action, desinateChannel, response);
        }
    }
}
