/*
 * Stores and reads the push SDK's settings as key/value preferences through PPPrefHelper, with a
 * getter and a setter per setting under a fixed key. Each accessor first checks the Context; if it
 * is null, it logs and returns a per-setting fallback without touching storage. Most accessors are
 * synchronized static methods, so they all take the class lock and calls from different threads
 * run one at a time. Some settings are kept as one encoded string: push types as a JSON array, and
 * the three Kepler hosts as one colon-separated string. Those are decoded again on read.
 */
package com.iqiyi.commom.sharepreference;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.commom.log.LogUtils;
import com.iqiyi.commom.utils.DataUtil;
import com.iqiyi.pushservice.PushType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : Only store the push sdk preferences
 */
public class QiyiPrefUtils {
    private static final String TAG = "QiyiPrefUtils";

    /**
     * Key under which getImToken and setImToken keep the IM token.
     */
    private static final String DEVICE_ID_PREF_KEY = "IM_Push_DeviceId";
    private static final String APPID_KEY = "appId";
    private static final String MSGID = "msgid";
    private static final String APPVER_KEY = "appVer";
    private static final String QYVID_KEY = "qyvid";
    private static final String ALLOW_QIYI_PUSH_KEY = "allow_qiyi_push";
    private static final String SYNC_STANDARD_UPDATE_TIME = "sync_standard_update_time";
    private static final String SYNC_STANDARD_TIME_DEVIATION = "sync_standard_time_deviation";
    private static final String PLATFORM_TYPE = "platform";
    private static final String PINGBACK = "push_pingback";
    private static final String PACKAGE_NAME_KEY = "package_name";
    private static final String KEPLER_IM_BUSINESS = "kepler_im_business";
    private static final String KEPLER_HOSTS = "kepler_hosts";
    private static final String KEPLER_APPID_KEY = "kepler_appId";
    private static final String PUSH_TYPE_KEY = "push_type";
    private static final String PUSH_IM_NOTIFICATION_ENABLE = "notification_enable";


    private static final String SAVE_MESSAGE_ID_KEY = "save_message_id";

    private static final String CURRENT_PINGBACK_COUNT = "current_pingback_count";

    /**
     * IM Token
     */
    public synchronized static String getImToken(Context context) {
        // With no context this returns "", which is also the stored default, so callers cannot
        // tell a missing context from an unset token.
        if (context == null) {
            LogUtils.logd(TAG, "getImToken error context = null");
            return "";
        }
        return PPPrefHelper.getString(context, DEVICE_ID_PREF_KEY, "");
    }

    public synchronized static void setImToken(Context context, String token) {
        if (context == null) {
            LogUtils.logd(TAG, "setImToken error context = null");
            return;
        }
        // An empty or null token is ignored, so the earlier stored token stays in place rather
        // than being cleared.
        if (TextUtils.isEmpty(token)) {
            LogUtils.logd(TAG, "setImToken error deviceId = null");
            return;
        }
        PPPrefHelper.putString(context, DEVICE_ID_PREF_KEY, token);
    }

    /**
     * AppId
     */
    public synchronized static int getAppId(Context context) {
        if (context == null) {
            LogUtils.logd(TAG, "getAppId error context = null");
            return -1;
        }

        // -1 means no app id has been stored; setAppId refuses negative values, so a stored id is
        // never below 0.
        return PPPrefHelper.getInt(context, APPID_KEY, -1);
    }

    public synchronized static void setAppId(Context context, int appId) {
        if (context == null || appId < 0) {
            LogUtils.logd(TAG, "setAppId error context = null appId = " + appId);
            return;
        }

        PPPrefHelper.putInt(context, APPID_KEY, appId);
    }

    /**
     * 消息Id
     */
    public synchronized static long getMsgId(Context context) {
        if (context == null) {
            LogUtils.logd(TAG, "getMsgId error context = null");
            return 0;
        }
        // 0 means no message id has been stored. setMsgId accepts any long, including 0 and
        // negatives.
        return PPPrefHelper.getLong(context, MSGID, 0);
    }

    public synchronized static void setMsgId(Context context, long msgId) {
        if (context == null) {
            LogUtils.logd(TAG, "setMsgId error context = null");
            return;
        }
        PPPrefHelper.putLong(context, MSGID, msgId);
    }

    /**
     * 客户端上报版本
     */
    public synchronized static String getAppVer(Context context) {
        if (context == null) {
            LogUtils.logd(TAG, "getAppVer error context = null");
            return "";
        }
        return PPPrefHelper.getString(context, APPVER_KEY, "");
    }

    public synchronized static void setAppVer(Context context, String appVer) {
        if (context == null) {
            LogUtils.logd(TAG, "setAppVer error context = null");
            return;
        }

        // An empty version is dropped rather than written, leaving the previous version stored.
        if (TextUtils.isEmpty(appVer)) {
            LogUtils.logd(TAG, "setAppVer error appVer = null");
            return;
        }

        PPPrefHelper.putString(context, APPVER_KEY, appVer);
    }

    public synchronized static String getQiyiDeviceId(Context context) {
        if (context == null) {
            LogUtils.logd(TAG, "getQiyiDeviceId error context = null");
            return "";
        }
        return PPPrefHelper.getString(context, QYVID_KEY, "");
    }

    public synchronized static void setQiyiDeviceId(Context context, String deviceId) {
        if (context == null) {
            LogUtils.logd(TAG, "setQiyiDeviceId error context = null");
            return;
        }
        if (TextUtils.isEmpty(deviceId)) {
            LogUtils.logd(TAG, "setQiyiDeviceId error deviceId = null");
            return;
        }

        PPPrefHelper.putString(context, QYVID_KEY, deviceId);
    }

    public synchronized static String getPackageName(Context context) {
        if (context == null) {
            LogUtils.logd(TAG, "getPackageName error context = null");
            return "";
        }
        return PPPrefHelper.getString(context, PACKAGE_NAME_KEY, "");
    }

    public synchronized static void setPackageName(Context context, String deviceId) {
        if (context == null) {
            LogUtils.logd(TAG, "setPackageName error context = null");
            return;
        }
        // Unlike setQiyiDeviceId, this does not reject an empty value. It writes whatever
        // DataUtil.getNotNullString returns for the argument, so a stored package name can be
        // replaced.
        PPPrefHelper.putString(context, PACKAGE_NAME_KEY, DataUtil.getNotNullString(deviceId));
    }

    public synchronized static String getSaveMessageId(Context context) {
        if (context == null) {
            LogUtils.logd(TAG, "getSaveMessageId error context = null");
            return "";
        }
        return PPPrefHelper.getString(context, SAVE_MESSAGE_ID_KEY, "");
    }

    public synchronized static void setSaveMessageId(Context context, String deviceId) {
        if (context == null) {
            LogUtils.logd(TAG, "setSaveMessageId error context = null");
            return;
        }
        // Same pattern as setPackageName: the value goes through DataUtil.getNotNullString and is
        // always written when a context is present.
        PPPrefHelper.putString(context, SAVE_MESSAGE_ID_KEY, DataUtil.getNotNullString(deviceId));
    }

    /**
     * 是否允许使用爱奇艺推送服务
     */
    public synchronized static boolean getAllowQiyiPushService(Context context) {
        if (context == null) {
            LogUtils.logd(TAG, "getAllowQiyiPushService error context = null");
            // A null context gives true, but a context with nothing stored gives false. The
            // fallback therefore depends on which case occurs.
            return true;
        }
        return PPPrefHelper.getBoolean(context, ALLOW_QIYI_PUSH_KEY, false);
    }

    public synchronized static void setAllowQiyiPushService(Context context, boolean allow) {
        if (context == null) {
            LogUtils.logd(TAG, "setAllowQiyiPushService error context = null");
            return;
        }
        PPPrefHelper.putBoolean(context, ALLOW_QIYI_PUSH_KEY, allow);
    }

    /**
     * 最近一次同步标准时间的时间
     */
    public synchronized static long getSyncStandardUpdateTime(Context context) {
        if (context == null) {
            LogUtils.logd(TAG, "getSyncStandardUpdateTime error context = null");
            return 0;
        }
        return PPPrefHelper.getLong(context, SYNC_STANDARD_UPDATE_TIME, 0);
    }

    /**
     * Private, and only called from setSyncStandardTimeDeviation. The update time is therefore
     * always written right after a new deviation.
     */
    private synchronized static void setSyncStandardUpdateTime(Context context, long timeDeviation) {
        if (context == null) {
            LogUtils.logd(TAG, "setSyncStandardUpdateTime error context = null");
            return;
        }
        PPPrefHelper.putLong(context, SYNC_STANDARD_UPDATE_TIME, timeDeviation);
    }

    /**
     * 本地与服务器的时间差
     */
    public synchronized static long getSyncStandardTimeDeviation(Context context) {
        if (context == null) {
            LogUtils.logd(TAG, "getSyncStandardTimeDeviation error context = null");
            return 0;
        }
        return PPPrefHelper.getLong(context, SYNC_STANDARD_TIME_DEVIATION, 0);
    }

    public synchronized static void setSyncStandardTimeDeviation(Context context, long timeDeviation) {
        if (context == null) {
            LogUtils.logd(TAG, "setSyncStandardTimeDeviation error context = null");
            return;
        }
        // The deviation is saved first and then stamped with the current wall-clock time.
        // getSyncStandardUpdateTime then tells how old the stored deviation is.
        PPPrefHelper.putLong(context, SYNC_STANDARD_TIME_DEVIATION, timeDeviation);
        //设置最近的标准化时间
        setSyncStandardUpdateTime(context, System.currentTimeMillis());
    }

    /**
     * IM平台
     */
    public synchronized static int getPlatform(Context context) {
        if (context == null) {
            LogUtils.logd(TAG, "getPlatform error context = null");
            return 0;
        }

        // 0 doubles as "not set", because setPlatform only accepts values of 1 or more.
        return PPPrefHelper.getInt(context, PLATFORM_TYPE, 0);
    }

    public synchronized static void setPlatform(Context context, int platform) {
        // Zero and negative platforms are rejected, so 0 stays reserved as the unset value read by
        // getPlatform.
        if (context == null || platform <= 0) {
            LogUtils.logd(TAG, "setPlatform error context = null platform = " + platform);
            return;
        }

        PPPrefHelper.putInt(context, PLATFORM_TYPE, platform);
    }

    /**
     * 消息打点
     */
    public synchronized static String getPingback(Context context) {
        if (context == null) {
            LogUtils.logd(TAG, "getPingBack error context == null");
            // This returns null for a missing context but "" when nothing is stored, so callers
            // must handle both.
            return null;
        }

        return PPPrefHelper.getString(context, PINGBACK, "");
    }

    public synchronized static void setPingback(Context context, String json) {
        if (context == null) {
            LogUtils.logd(TAG, "setPingBack error context == null");
            return;
        }

        // Null or empty JSON is skipped, so an earlier pingback cannot be cleared through this
        // method.
        if (json == null || TextUtils.isEmpty(json)) {
            LogUtils.logd(TAG, "setPingback error pingback == null");
            return;
        }

        PPPrefHelper.putString(context, PINGBACK, json);
    }


    /**
     * 推送类型
     */
    public static void setPushType(Context context, List<PushType> list) {
        // Not synchronized, unlike most accessors, so it does not take the class lock that the
        // other setters share.
        if (context == null) {
            LogUtils.logd(TAG, "setPushType error context = null");
            return;
        }

        // An empty or null list returns without writing, so the previously stored push types
        // remain.
        if (list == null || list.size() == 0) {
            return;
        }

        // Each PushType's toString() output becomes one string element of the array. getPushType
        // later parses every element as JSON object text.
        JSONArray jsonArray = new JSONArray();
        for (PushType pushType : list) {
            jsonArray.put(pushType.toString());
        }

        PPPrefHelper.putString(context, PUSH_TYPE_KEY, jsonArray.toString());
    }

    public static List<PushType> getPushType(Context context) {
        if (context == null) {
            LogUtils.logd(TAG, "getPushType error context = null");
            return null;
        }

        // Nothing stored yields null, not an empty list.
        String jsonArrayStr = PPPrefHelper.getString(context, PUSH_TYPE_KEY, "");
        if (TextUtils.isEmpty(jsonArrayStr)) {
            return null;
        }
        List<PushType> list = new ArrayList<PushType>();
        try {
            JSONArray jsonArray = new JSONArray(jsonArrayStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is read back as a string and then parsed again as a JSON object for
                // PushType.valueOfJson.
                String string = jsonArray.getString(i);

                PushType pushType = PushType.valueOfJson(new JSONObject(string));
                list.add(pushType);
            }
        } catch (JSONException e) {
            // On a parse error the loop stops. The list returned still holds the entries parsed
            // before the failing element, and may be empty.
            e.printStackTrace();
        }

        return list;
    }


    public static void setNotificationEnable(Context context, boolean enable) {
        if (context == null) {
            LogUtils.logd(TAG, "setNotificationEnable error context = null");
            return;
        }

        PPPrefHelper.putBoolean(context, PUSH_IM_NOTIFICATION_ENABLE, enable);
    }

    public static boolean getNotificationEnable(Context context) {
        if (context == null) {
            LogUtils.logd(TAG, "getPlatform error context = null");
            return true;
        }

        // Defaults to true both when the context is null and when nothing has been stored.
        return PPPrefHelper.getBoolean(context, PUSH_IM_NOTIFICATION_ENABLE, true);
    }

    public synchronized static String getBusiness(Context context) {
        if (context == null) {
            LogUtils.logd(TAG, "getBusiness error context = null");
            return "sns";
        }

        // "sns" is used both as the fallback for a null context and as the stored default.
        // setBusiness never overwrites it with an empty value.
        return PPPrefHelper.getString(context, KEPLER_IM_BUSINESS, "sns");
    }

    public synchronized static void setBusiness(Context context, String business) {
        if (context == null || TextUtils.isEmpty(business)) {
            LogUtils.logd(TAG, "setBusiness error context = null business = " + business);
            return;
        }

        PPPrefHelper.putString(context, KEPLER_IM_BUSINESS, business);
    }

    public synchronized static HashMap getHost(Context context) {
        if (context == null) {
            LogUtils.logd(TAG, "getHost error context = null");
            return null;
        }

        // The stored form is three segments joined by ":", each starting with "_", as built by
        // setHost.
        String host = PPPrefHelper.getString(context, KEPLER_HOSTS, "");
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        // This relies on host values containing no ":". A colon inside a value would shift the
        // segments, so they would be assigned to the wrong keys.
        String[] s = host.split(":");
        // Fewer than three segments is treated as no stored hosts, and null is returned.
        if (s.length == 0 || s.length < 3) {
            return null;
        }

        HashMap<String, String> map = new HashMap<String, String>();
        // replace strips every "_", not only the leading marker. An underscore inside a host name
        // is removed as well. Example: "_a.com:_:_" gives api "a.com", connector "" and history
        // "".
        map.put("api", s[0].replace("_", ""));
        map.put("connector", s[1].replace("_", ""));
        map.put("history", s[2].replace("_", ""));

        return map;
    }

    public synchronized static void setHost(Context context, Map<String, String> hosts) {
        if (context == null || hosts == null || hosts.isEmpty()) {
            LogUtils.logd(TAG, "setBusiness error context = null or hostMap is null");
            return;
        }

        // Segments are always written in the fixed order api, connector, history, because getHost
        // reads them by position.
        StringBuilder stringBuilder = new StringBuilder();
        // The leading "_" keeps each segment non-empty. Without it, {"api":"a.com"} would become
        // "a.com::", and String.split would drop the trailing empty parts and return only one
        // segment. With the prefix, the stored text is "_a.com:_:_", which splits into three.
        String api = "_";
        if (hosts.containsKey("api")) {
            api = "_" + hosts.get("api");
        }
        stringBuilder.append(api);

        String connector = "_";
        if (hosts.containsKey("connector")) {
            connector = "_" + hosts.get("connector");
        }
        stringBuilder.append(":")
                .append(connector);

        String history = "_";
        if (hosts.containsKey("history")) {
            history = "_" + hosts.get("history");
        }
        stringBuilder.append(":")
                .append(history);

        // Hosts missing from the map are stored as an empty "_" segment, so they are read back as
        // "", not left unchanged.
        PPPrefHelper.putString(context, KEPLER_HOSTS, stringBuilder.toString());
    }

}
