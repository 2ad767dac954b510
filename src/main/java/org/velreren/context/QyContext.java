package org.velreren.context;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.velreren.basecore.algorithm.MD5Algorithm;
import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.context.utils.DeviceUtils;

/**
 * The app's context for the libraries, and the device ids they send. An id the device does not
 * give is "".
 */
public class QyContext {

    private static final String SP_OPEN_UDID = "qy_context_open_udid";

    /**
     * Set by the app at start.
     */
    public static Context sAppContext;

    /**
     * The app's id of this device, the same as DeviceUtils.getQyIdV2.
     */
    public static String getQiyiId() {
        return DeviceUtils.getQyIdV2(sAppContext);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * MD5 of the Wi-Fi MAC address, or "" without one.
     */
    @SuppressLint("HardwareIds")
    public static String getEncodedMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null || mac.length() == 0 ? "" : MD5Algorithm.md5(mac);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The Android id of the device; when it has none, a random id made once and kept.
     */
    @SuppressLint("HardwareIds")
    public static String getOpenUDID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && id.length() > 0) {
            return id;
        }
        id = SharedPreferencesFactory.get(context, SP_OPEN_UDID, "");
        if (id.length() == 0) {
            id = java.util.UUID.randomUUID().toString().replace("-", "");
            SharedPreferencesFactory.set(context, SP_OPEN_UDID, id);
        }
        return id;
    }
}
