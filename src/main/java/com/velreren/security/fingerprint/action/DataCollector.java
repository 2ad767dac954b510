/*
 * Gathers device and app attributes into a string map under short keys and serializes it to JSON
 * for the fingerprint request's dim field. collectDeviceInfo must run before getJsonString, or the
 * JSON is an empty object. Values come from the package manager, Build, ProtectWrapper, QyContext,
 * the passport module, and a persistent random message id stored through
 * LocalFingerPrintCacheHelper. Several getters turn failures into an empty string, -1 or the
 * exception message, so one missing attribute does not stop the others.
 */
package com.velreren.security.fingerprint.action;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.iqiyi.passportsdk.model.PassportExBean;
import com.velreren.security.fingerprint.cache.LocalFingerPrintCacheHelper;
import com.velreren.security.fingerprint.utils.FingerPrintUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.ApkUtil;
import org.velreren.context.ProtectWrapper;
import org.velreren.context.QyContext;
import org.velreren.video.module.icommunication.ModuleManager;

/**
 * Data Collector
 * Package Name : com.velreren.security.fingerprint.action
 */
public class DataCollector {

    private static final String TAG = "DataCollector---->";
    private Context mContext = null;
    /**
     * Filled by collectDeviceInfo and kept across calls, so a second collection overwrites the
     * same keys; as a HashMap it gives the JSON no defined key order.
     */
    private Map<String, String> dataMap = new HashMap<>();

    public DataCollector(Context context) {
        this.mContext = context;
    }

    /**
     * @return Map<String, String> device and running environment info
     */
    public Map collectDeviceInfo() {
        dataMap.put("qf", getSDKVersion());
        dataMap.put("fu", getPackageName());
        dataMap.put("go", getApplicationVersion());
        // Stored as "-1" when the context is null or the package lookup fails.
        dataMap.put("aa", String.valueOf(getAppVersionCode(mContext)));
        dataMap.put("ab", getKeyProps());
        dataMap.put("bb", getFingerPrint());
        dataMap.put("kl", getMessageID());
        dataMap.put("bg", getQyId());
        dataMap.put("ol", getUid());
        dataMap.put("ak", getAuthCookie());

        return truncateCollectedData();
    }

    private String getAuthCookie() {
        // A null or empty result from the passport module becomes "".
        String authCookie = (String) ModuleManager.getInstance().getPassportModule().
                getDataFromModule(PassportExBean.obtain(102));
        if (TextUtils.isEmpty(authCookie)) {
            return "";
        }
        return authCookie;
    }

    private String getUid() {
        String uid = (String) ModuleManager.getInstance().getPassportModule().
                getDataFromModule(PassportExBean.obtain(103));
        if (TextUtils.isEmpty(uid)) {
            return "";
        }
        return uid;
    }

    private int getAppVersionCode(Context contex) {
        if (contex == null) {
            return -1;
        }

        int versionCode = -1;
        try {
            // versionCode is read only when versionName is non-null; otherwise the -1 default
            // stays.
            PackageInfo pi = contex.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (null != pi.versionName) {
                versionCode = pi.versionCode;
            }
        } catch (Exception e) {
            DebugLog.log(TAG, e);
        }

        return versionCode;
    }

    private String getKeyProps() {
        String coreProps = "";
        try {
            coreProps = ProtectWrapper.getCoreProps(mContext);
            DebugLog.log(TAG, "coreProps is : ", coreProps);
        } catch (Throwable t) {
            // The message may be null, and JSONObject.put with a null value removes the key, so
            // "ab" can be absent from the JSON.
            coreProps = t.getMessage(); // throw exception information
            DebugLog.log(TAG, "get coreProps exception : ", t);
        }
        return coreProps;
    }

    private String getFingerPrint() {
        String fingerprint;
        try {
            fingerprint = Build.FINGERPRINT;
        } catch (Exception e) {
            DebugLog.log(TAG, e);
            // Same as above: a null message leaves "bb" out of the JSON.
            fingerprint = e.getMessage();
        }
        return fingerprint;
    }

    private String getPackageName() {
        if (mContext == null) {
            return "";
        }
        return mContext.getPackageName();
    }

    private String getApplicationVersion() {
        return ApkUtil.getVersionName(mContext);
    }

    public String getJsonString() {
        if (dataMap == null) {
            return "";
        }

        JSONObject object = new JSONObject();
        Iterator<Map.Entry<String, String>> iterator = dataMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            try {
                object.put(next.getKey(), next.getValue());
            } catch (JSONException e) {
                // One failing entry abandons the whole JSON: the error is recorded with type 5 and
                // "" is returned.
                FingerPrintUtils.saveErrDateToFile(mContext, null, 5,
                        "collect devInfo exception: " + e.getMessage());
                return "";
            }
        }

        return object.toString();
    }

    private String getMessageID() {
        LocalFingerPrintCacheHelper helper = new LocalFingerPrintCacheHelper(mContext);
        // Read first so the id stays the same across collections; a UUID is generated and stored
        // only when none exists yet.
        String msgId = helper.readSharedPreference("DFP_DEV__MSG_ID");
        if (msgId != null) {
            return msgId;
        }

        String uuid = UUID.randomUUID().toString();
        helper.writeSharedPreference("DFP_DEV__MSG_ID", uuid);
        return uuid;
    }

    private Map truncateCollectedData() {
        // Returns the live map rather than a copy, so changes made through it show up in later
        // getJsonString calls.
        return dataMap;
    }

    private String getSDKVersion() {
        // Matches the "6.0" that RequestDFP sends as ver and signs.
        return "6.0";
    }

    private String getQyId() {
        String qyId = "";
        try {
            // Any exception leaves the value "".
            qyId = QyContext.getQiyiId();
        } catch (Exception e) {
            DebugLog.log(TAG, e);
        }
        return qyId;
    }
}
