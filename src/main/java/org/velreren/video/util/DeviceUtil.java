/*
 * Reads device identifiers: IMEI, Wi-Fi MAC address, Android ID, build serial, and a CUID from the
 * CommonParam library. Reads that need a permission check the runtime grant first, and every
 * exception is printed, not thrown. The first four methods turn null into an empty string. The MAC
 * lookup falls back from WifiManager to scanning network interfaces, first wlan0 and then eth0,
 * when WifiManager gives nothing or a placeholder. A static volatile flag stops CUID calls once
 * one has failed.
 */
package org.velreren.video.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.android.common.util.CommonParam;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class DeviceUtil {
    // Placeholder MAC values reported when the real address is unavailable
    private static final List<String> FAIL_MAC = new ArrayList();
    // Cleared once the Baidu SDK turns out to be unavailable
    private static volatile boolean sGalaxyExist = true;

    static {
        // Matched by exact string equality, so a placeholder written in another case or format is
        // not caught.
        FAIL_MAC.add("02:00:00:00:00:00");
        FAIL_MAC.add("00:00:00:00:00:00");
        FAIL_MAC.add("0");
    }

    @SuppressLint({"MissingPermission"})
    public static String getIMEIFromSystem(Context context) {
        String imei = "";
        boolean hasPerm = ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;
        if (hasPerm) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
                if (tm != null) {
                    imei = tm.getDeviceId();
                    // On API 26 and up, an empty getDeviceId result gets a second try through
                    // getImei.
                    if (TextUtils.isEmpty(imei) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        imei = tm.getImei();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // getDeviceId may return null, so null is turned into "" here.
        if (TextUtils.isEmpty(imei)) {
            imei = "";
        }
        return imei;
    }

    @SuppressLint({"MissingPermission"})
    public static String getMacAddrFromSystem(Context context) {
        String result = "";
        boolean hasPerm = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_WIFI_STATE") == PackageManager.PERMISSION_GRANTED;
        if (hasPerm) {
            try {
                WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
                if (wifiManager != null) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        result = wifiInfo.getMacAddress();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs even when ACCESS_WIFI_STATE is denied. For example, "02:00:00:00:00:00" from
        // WifiInfo triggers the interface scan.
        if (TextUtils.isEmpty(result) || FAIL_MAC.contains(result)) {
            result = getMacAddrByNetConfig();
        }
        if (TextUtils.isEmpty(result)) {
            result = "";
        }
        return result;
    }

    /**
     * eth0 is tried only when wlan0 gives an empty result. If enumeration throws a
     * SocketException, the search stops and returns "".
     */
    private static String getMacAddrByNetConfig() {
        String result = "";
        try {
            result = getMacAddrByInterfaceName("wlan0");
            if (TextUtils.isEmpty(result)) {
                result = getMacAddrByInterfaceName("eth0");
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the first interface whose name equals the argument exactly and whose hardware
     * address is non-empty. An interface with that name but no address is skipped and the scan
     * goes on.
     */
    private static String getMacAddrByInterfaceName(String interfaceName) throws SocketException {
        String result = "";
        if (TextUtils.isEmpty(interfaceName)) {
            return result;
        }
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while (interfaces.hasMoreElements()) {
            NetworkInterface netInterface = interfaces.nextElement();
            String name = netInterface.getName();
            if (!(TextUtils.isEmpty(name) || !name.equals(interfaceName))) {
                byte[] addr = netInterface.getHardwareAddress();
                if (!(addr == null || addr.length == 0)) {
                    StringBuilder buf = new StringBuilder();
                    int length = addr.length;
                    for (int i = 0; i < length; i++) {
                        // The Formatter prints a Byte with %02X as unsigned, so byte -1 becomes
                        // "FF". The bytes {0x0A, -1} become "0A:FF:" before the trailing colon is
                        // removed.
                        buf.append(String.format("%02X:", Byte.valueOf(addr[i])));
                    }
                    // drop the trailing separator
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    return buf.toString();
                }
            }
        }
        return result;
    }

    /**
     * No permission check is made, and a null result becomes "".
     */
    public static String getAndroidIdFromSystem(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(androidId)) {
            return "";
        }
        return androidId;
    }

    /**
     * On API 26 and up with READ_PHONE_STATE, getSerial is tried first and Build.SERIAL only if it
     * is empty. Otherwise Build.SERIAL is read directly.
     */
    @SuppressLint({"MissingPermission"})
    public static String getBuildSerial(Context context) {
        String serial = "";
        try {
            boolean hasPhoneStatePermission;
            if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                hasPhoneStatePermission = true;
            } else {
                hasPhoneStatePermission = false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && hasPhoneStatePermission) {
                serial = Build.getSerial();
                if (TextUtils.isEmpty(serial)) {
                    serial = Build.SERIAL;
                }
            } else {
                serial = Build.SERIAL;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(serial)) {
            return "";
        }
        return serial;
    }

    public static String getBaiduCuid(Context context) {
        String baiduCuid = "";
        try {
            if (sGalaxyExist) {
                baiduCuid = CommonParam.getCUID(context);
            }
        } catch (Throwable th) {
            th.printStackTrace();
            sGalaxyExist = false;
        }
        // Returns the library's value unchanged, so unlike the other getters, null is not turned
        // into "".
        return baiduCuid;
    }
}
