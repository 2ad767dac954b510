/*
 * Chooses a push channel for the device and asks a server to confirm it. The device checks
 * shouldUseHuaweiPush, isMIUI, shouldUseOppoPush and shouldUseVivoPush are folded into a path code
 * by getCurrentDevicePushType and into a flag code by getNegotiatePushType. negotiatePushChannel
 * reads the parameters held by QOnePushClient and sends a signed GET from a background thread. It
 * then parses push_app and dual_channel from the reply and passes them to
 * PushTaskManager.startPush. The isMIUI and shouldUseHuaweiPush checks cache their result in
 * PushPrefHelper preferences; the remaining helpers read device, version, permission and manifest
 * metadata values.
 */
package com.iqiyi.pushsdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.coloros.mcssdk.PushManager;
import com.iqiyi.pushsdk.callback.ResponseCallback;
import com.iqiyi.pushsdk.token.PushMsgRegisterDeviceToken;
import com.vivo.push.PushClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 此Utils类基于iqiyi Push SDK (com.iqiyi.pushsdk.XXX)
 * */
public class PushSdkSelectUtils {
    private static final String TAG = "PushSdkUtils";
    //  TODO 测试地址 10.49.23.50
    private static final String negotiateUrl = "https://push-channel.example/channel-neg-mobile/api/v1/channel/pushApp";
    private static final String negotiateTestUrl = "http://10.49.23.50/channel-neg-mobile/api/v1/channel/pushApp";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";

    /**
     * Process-wide caches: mClient_version is returned by getClientVersion when non-empty,
     * mOSVersionInfo is filled lazily, and mIMEI starts empty so the first getIMEI call queries
     * the device.
     */
    private static String mClient_version;
    private static String mIMEI = "";
    private static String mOSVersionInfo;

    /**
     * Each flag is a distinct bit; getNegotiatePushType returns one of them as a decimal string,
     * e.g. PUSH_SDK_XIAOMI gives "4".
     */
    public static final int PUSH_SDK_BAIDU = 0b00000001;
    public static final int PUSH_SDK_IQIYI = 0b00000010;
    public static final int PUSH_SDK_XIAOMI = 0b00000100;
    public static final int PUSH_SDK_HUAWEI = 0b00001000;
    public static final int PUSH_SDK_OPPO = 0b00010000;
    /**
     * Path codes are numeric strings because parsePushApp turns a fallback code into an int with
     * Integer.parseInt.
     */
    public static final String ONLY_BAIDU_PUSH_PATH = "0";
    public static final String ONLY_IQIYI_PUSH_PATH = "1";
    public static final String ONLY_XIAOMI_PUSH_PATH = "4";
    public static final String ONLY_HUAWEI_PUSH_PATH = "5";
    public static final String ONLY_OPPO_PUSH_PATH = "6";
    public static final String ONLY_VIVO_PUSH_PATH = "8";

    /**
     * Checks run in the order Huawei, Oppo, MIUI, Vivo, and the first match wins; "1" is returned
     * when none match. Each call may read preferences, files or a subprocess.
     */
    public static String getCurrentDevicePushType(Context context) {
        String type = ONLY_IQIYI_PUSH_PATH; // default

        if (shouldUseHuaweiPush(context)) {
            type = ONLY_HUAWEI_PUSH_PATH;
        } else if (shouldUseOppoPush(context)) {
            type = ONLY_OPPO_PUSH_PATH;
        } else if (isMIUI(context)) {
            type = ONLY_XIAOMI_PUSH_PATH;
        } else if (shouldUseVivoPush(context)) {
            type = ONLY_VIVO_PUSH_PATH;
        }

        return type;
    }

    public static String getPreferPushType(Context context) {
        return getCurrentDevicePushType(context);
    }

    /**
     * Same checks, but isMIUI is tried before shouldUseOppoPush, and the result is a flag value
     * rather than a path code; the last branch yields the literal 64.
     */
    public static String getNegotiatePushType(Context context) {
        int usePushSDKType = PUSH_SDK_IQIYI;
        if (shouldUseHuaweiPush(context)) {
            usePushSDKType = PUSH_SDK_HUAWEI;
        } else if (isMIUI(context)) {
            usePushSDKType = PUSH_SDK_XIAOMI;
        } else if (shouldUseOppoPush(context)) {
            usePushSDKType = PUSH_SDK_OPPO;
        } else if (shouldUseVivoPush(context)) {
            usePushSDKType = 64; // vivo
        }
        return String.valueOf(usePushSDKType);
    }

    /**
     * Returns silently until push parameters are set. The locally chosen path code is passed along
     * as the fallback used when the server reply cannot be parsed.
     */
    public static void negotiatePushChannel(Context context) {
        if (QOnePushClient.getPushParams() == null) {
            return;
        }
        int appid = QOnePushClient.getPushParams().getApp_id();
        String tokenSignKey = QOnePushClient.getPushParams().getToken_sign_key();
        String deviceId = QOnePushClient.getPushParams().getDevice_id();
        String appVersion = QOnePushClient.getPushParams().getApp_ver();

        negotiatePushApp(context, String.valueOf(appid), tokenSignKey, deviceId, getPreferPushType(QOnePushClient.getContext()), appVersion, new ResponseCallback() {
            @Override
            public void callback(Context context, String s, boolean dualChannel) {
                Log.d("PushTaskManager", " negotiatePushApp successfully , s: " + s + " , dualChannel: " + dualChannel);
                QOnePushClient.setDualChannel(dualChannel ? 1 : 0);
                PushTaskManager.getInstance().startPush(context, s, dualChannel);
            }

            @Override
            public void callbackError(Context context, String reason) {
                Log.d("PushTaskManager", "some error has occured reason: " + reason);
            }
        });
    }

    /**
     * The device checks and query building run on a new thread instead of the caller's, because
     * isMIUI may read a file or start a process; the HTTP call is then queued asynchronously.
     */
    public static void negotiatePushApp(final Context context, final String appId, final String appSerectKey, final String deviceId, final String originPushApp, final String appVersion, final ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String brand = Build.BRAND;
                String pushType = getNegotiatePushType(context);
                String os = "1";
                String ua = Build.MODEL;
                Map<String, String> paramPairs = new HashMap<>();
                paramPairs.put("appId", appId);
                paramPairs.put("pushType", pushType);
                paramPairs.put("brand", brand);
                paramPairs.put("deviceId", deviceId);
                paramPairs.put("extraPushApp", os);
                paramPairs.put("ua", StringUtils.decoding(ua));
                paramPairs.put("appVersion", appVersion);

                // The signature covers the same seven pairs that are appended to the URL below, so
                // keep both lists in step when adding or renaming a parameter.
                String sign = PushMsgRegisterDeviceToken.sign(paramPairs, appSerectKey);
                boolean isDebug = QOnePushClient.isDebug();
                // QOnePushClient.isDebug() selects the test endpoint instead of the production
                // one.
                String url = isDebug ? negotiateTestUrl : negotiateUrl;
                url = new StringBuilder(url)
                        .append("?")

                        .append("appId").append("=").append(appId).append("&")
                        .append("pushType").append("=").append(pushType).append("&")
                        .append("brand").append("=").append(brand).append("&")
                        .append("deviceId").append("=").append(deviceId).append("&")
                        .append("extraPushApp").append("=").append(os).append("&")
                        .append("ua").append("=").append(StringUtils.decoding(ua)).append("&")
                        .append("appVersion").append("=").append(appVersion).append("&")
                        .append("sign").append("=").append(sign)
                        .toString();

                // A fresh client with default settings, separate from any HttpBaseClient pool.
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            // String.valueOf turns a null exception message into the text "null"
                            // instead of passing null on.
                            callback.callbackError(context, String.valueOf(e.getMessage()));
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        ResponseBody body = response.body();

                        String dataStr = body.string();
                        // Both parsers read the same body string, and the HTTP status is not
                        // checked, so a reply without parseable data gives push_app from
                        // originPushApp and dual_channel false.
                        int pushApp = parsePushApp(dataStr, originPushApp);
                        boolean dualChannel = parseDualChannel(dataStr);
                        Log.d(TAG, "negotiatePushApp, response push app is: " + String.valueOf(pushApp) + ", response dual channel is: " + dualChannel);
                        if (callback != null) {
                            callback.callback(context, String.valueOf(pushApp), dualChannel);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Expects {"data": ...}; optString turns a nested object into its JSON text, so both
     * {"data":{"push_app":5}} and a string-encoded data field return 5. On any parse failure the
     * caller's path code is used, with null meaning "1"; a non-numeric origin makes
     * Integer.parseInt throw out of this method.
     */
    public static int parsePushApp(String responseStr, String originPushApp) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(responseStr);
            String dataStr = jsonObject.optString("data");

            JSONObject dataJsonObject = new JSONObject(dataStr);
            return dataJsonObject.getInt("push_app");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (originPushApp == null) originPushApp = ONLY_IQIYI_PUSH_PATH; // default is iqiyi own
        return Integer.parseInt(originPushApp);  // origin path, parse path error
    }

    /**
     * Same envelope as parsePushApp; a missing key, non-boolean value or bad JSON yields false.
     */
    public static boolean parseDualChannel(String responseStr) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(responseStr);
            String dataStr = jsonObject.optString("data");

            JSONObject dataJsonObject = new JSONObject(dataStr);
            return dataJsonObject.getBoolean("dual_channel");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false; // parse dual channel error
    }

    /**
     * Delegates to the library's own support check.
     */
    public static boolean shouldUseOppoPush(Context context) {
        return PushManager.isSupportPush(context);
    }

    public static boolean shouldUseVivoPush(Context context) {
        return PushClient.getInstance(context).isSupport();
    }

    /**
     * Returns the flag held by QOnePushClient.
     */
    public static boolean shouldUseQiyiPush(Context context) {
        return QOnePushClient.getPushDefaultQiyiChannel();
    }

    /**
     * 判断MIUI
     */
    public static boolean isMIUI(Context context) {
        // Only a cached true short-circuits; a cached false falls through, so the probe runs again
        // on every call for a device that was not detected.
        if (PushPrefHelper.getSharedPreferences(context).contains("KEY_SHOW_USE_MIUI_PUSH") &&
                PushPrefHelper.getBoolean(context, "KEY_SHOW_USE_MIUI_PUSH", false)) {
            return true;
        }

        boolean miui = false;
        FileInputStream fis = null;

        try {
            try {
                Properties prop = new Properties();
                // Any of the three MIUI keys in the system root's build.prop marks the device, and
                // the answer is cached.
                fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
                prop.load(fis);
                miui = prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                        || prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                        || prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;
                PushPrefHelper.putBoolean(context, "KEY_SHOW_USE_MIUI_PUSH", miui);
            } catch (IOException e) {
                // build.prop not readable, fall back to getprop
                try {
                    // Fallback when build.prop cannot be read: only the version-code property is
                    // queried, and any non-empty output line counts as MIUI.
                    Process process = Runtime.getRuntime().exec("getprop " + KEY_MIUI_VERSION_CODE);
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    try {
                        line = bufferedReader.readLine();
                    } finally {
                        // The finally block destroys the process and closes the reader even if
                        // readLine throws.
                        process.destroy();
                        bufferedReader.close();
                    }
                    if (line != null && line.length() > 0) {
                        Log.i(TAG, "miui.ui.version.code:" + line);
                        miui = true;
                    } else {
                        Log.e(TAG, "miui.ui.version.code is null");
                    }
                    PushPrefHelper.putBoolean(context, "KEY_SHOW_USE_MIUI_PUSH", miui);
                } catch (Exception e1) {
                    Log.e(TAG, "error occurs!");
                    e1.printStackTrace();
                }
            }
        } catch (Throwable t) {
            // any other failure keeps the result found so far
        } finally {
            // Closes the stream opened for build.prop whichever branch ran.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return miui;
    }

    public static boolean shouldUseHuaweiPush(Context context) {
        // Same caching as isMIUI: a stored true skips the probe, anything else re-reads the
        // version and overwrites the cache.
        if (PushPrefHelper.getSharedPreferences(context).contains("KEY_SHOW_USE_HUAWEI_PUSH") &&
                PushPrefHelper.getBoolean(context, "KEY_SHOW_USE_HUAWEI_PUSH", false)) {
            return true;
        }

        boolean shouldUse;
        float emuiVersion = getEmuiVersion();
        // Examples: "EmotionUI_4.1" gives 4.1 and true, "EmotionUI_3.1" gives 3.1 and false, a
        // missing property gives -1 and false.
        if (emuiVersion >= 4.1f) {
            shouldUse = true;
        } else {
            shouldUse = false;
        }
        PushPrefHelper.putBoolean(context, "KEY_SHOW_USE_HUAWEI_PUSH", shouldUse);
        return shouldUse;
    }

    /**
     * Return the EMUI version,or -1 if not EMUI.
     *
     * @return the emui version.
     */
    public static float getEmuiVersion() {
        // Calls the hidden static android.os.SystemProperties.get(String) by reflection; the
        // receiver passed to invoke is ignored for a static method.
        Class<?>[] clsArray = new Class<?>[1];
        clsArray[0] = String.class;
        Object[] objArray = new Object[1];
        objArray[0] = "ro.build.version.emui";
        float ver = -1.0f;
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            String emuiVersion = (String) cls.getDeclaredMethod("get", clsArray).invoke(cls, objArray);
            Log.d(TAG, "get EMUI version is:" + emuiVersion);
            if (TextUtils.isEmpty(emuiVersion)) {
                return -1.0f;
            }
            // An "EmotionUI" value with no digits left after stripping ends as 0 instead of -1.
            if (emuiVersion.contains("EmotionUI")) {
                ver = 0.0f;
            }
            // Keeps only digits and dots and uses the first two parts, e.g. "EmotionUI_5.0.1"
            // becomes "5.0.1", then 5.0.
            String realVersion = emuiVersion.replaceAll("[^.\\d]","");
            if (realVersion != null && realVersion.length() > 0) {
                String[] nums = realVersion.split("\\.");
                if (nums != null && nums.length > 0) {
                    if (nums.length == 1) {
                        ver = Float.parseFloat(nums[0]);
                    } else {
                        ver = Float.parseFloat(nums[0] + "." + nums[1]);
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            Log.d(TAG, " getEmuiVersion wrong, ClassNotFoundException");
        } catch (LinkageError e2) {
            Log.d(TAG, " getEmuiVersion wrong, LinkageError");
        } catch (NoSuchMethodException e3) {
            Log.d(TAG, " getEmuiVersion wrong, NoSuchMethodException");
        } catch (NullPointerException e4) {
            Log.d(TAG, " getEmuiVersion wrong, NullPointerException");
        } catch (NumberFormatException e5) {
            Log.d(TAG, " getEmuiVersion wrong, NumberFormatException");
        } catch (Exception e) {
            Log.d(TAG, " getEmuiVersion wrong");
        }
        return ver;
    }

    /**
     * Get client id for push id register app's identity.
     */
    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    /**
     * Get client app version for client version parameter.
     */
    public static String getVersionName(Context context) {
        // A null context gives ""; a found package may still return a null versionName.
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return "";
    }


    /**
     * Get Client Version
     *
     * @param context Context
     * @return client version
     */
    public static String getClientVersion(Context context) {
        // With no cached value the package version is looked up again on every call.
        if (mClient_version == null || mClient_version.isEmpty()) {
            return getVersionName(context);
        } else {
            return mClient_version;
        }
    }

    /**
     * Get Device Name
     *
     * @return device name => Build.MANUFACTURER-Build.MODEL
     */
    public static String getDeviceName() {
        return Build.MANUFACTURER + "-" + Build.MODEL;
    }

    /**
     * Get os version info
     *
     * @return os version
     */
    public static String getOSVersionInfo() {
        if (mOSVersionInfo == null || mOSVersionInfo.isEmpty()) {
            mOSVersionInfo = Build.VERSION.RELEASE;
            return mOSVersionInfo;
        }

        return mOSVersionInfo;
    }

    /*
     * Check whether the permission is granted.
     * @param  context Context, name of permission
     * @return True if the permission is granted, false otherwise
     */
    public static boolean hasSelfPermission(Context context, String name) {
        // Any exception from the permission check counts as not granted.
        boolean result = false;
        try {
            if (context.checkPermission(name, android.os.Process.myPid(), android.os.Process.myUid()) ==
                    PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "hasSelfPermission " + name + ", hasPermission =" + result);
        return result;
    }

    /**
     * Get device id as default.
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;

        // Null when the context is null or the phone-state permission is missing.
        if (context != null
                && hasSelfPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE)
                ) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
        }
        return deviceId;
    }


    /**
     * Get Phone IMEI.
     *
     * @param context Context
     * @return device id
     */
    public static String getIMEI(Context context) {

        // A null or empty cache is re-queried, so a device without the permission is asked again
        // on each call.
        if (mIMEI == null || mIMEI.isEmpty()) {
            mIMEI = getDeviceId(context);
        }
        return mIMEI;
    }

    /**
     * Returns "" when the app has no metadata, but Bundle.getString gives null for an absent or
     * non-string key.
     */
    public static String getMetaDataValue(Context context, String key) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        String value = "";
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                if (applicationInfo.metaData != null) {
                    value = applicationInfo.metaData.getString(key);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "vivoPush NameNotFoundException:" + e.getMessage());
        }
        return value;
    }
}
