/*
 * Builds a device id string from the Wi-Fi MAC address and the current time. getDeviceId delegates
 * to generateDeviceId, which hashes the lowercased MAC from getMacAddress with MD5Util and appends
 * a 13-character millisecond timestamp. Nothing is cached, so each call yields a new id.
 */
package com.iqiyi.lemon.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;

import java.net.NetworkInterface;
import java.util.Enumeration;

public class SystemInfoUtil {
    private static final String TAG = "SystemInfoUtil";

    public static String getDeviceId() {
        // Logs the freshly generated id; ids from two calls differ unless both calls land in the
        // same millisecond.
        String deviceId = generateDeviceId();
        QiyiLog.d(TAG, "deviceId = " + deviceId);
        return deviceId;
    }

    public static String generateDeviceId() {
        String macAddress = getMacAddress();
        String timestampStr = String.valueOf(System.currentTimeMillis());


        if(null != timestampStr){
            // The timestamp is forced to exactly 13 characters: longer values are truncated and
            // shorter ones are right-padded with zeros.
            if (timestampStr.length() > 13) {
                timestampStr = timestampStr.substring(0, 13);
            } else if (timestampStr.length() < 13) {
                StringBuffer stringBuffer = new StringBuffer(timestampStr);
                while (stringBuffer.length() < 13) {
                    stringBuffer.append("0");
                }
                timestampStr = stringBuffer.toString();
            }
        }else{
            timestampStr = "0000000000000";
        }

        // An empty, null or "null" MAC falls back to a fixed placeholder, so all devices without
        // one share the same hash part. Lowercasing makes the uppercase form from the 6.0 path
        // hash the same as a lowercase one.
        String md5_string =  MD5Util.string2MD5(
                (StringUtil.isEmpty(macAddress) ? "UU-00-00-00-00-00" : macAddress).toLowerCase());
        return "vr_" + md5_string + "_" + timestampStr;
    }

    public static String getMacAddress() {


        String macSerial = "";
        // From 6.0 the address is read from the network interfaces and only wlan0 counts; if wlan0
        // is absent or an exception occurs, the result stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //android 6.0
            try {
                Enumeration<NetworkInterface> nif = NetworkInterface.getNetworkInterfaces();
                while (nif.hasMoreElements()) {
                    NetworkInterface interface1 = nif.nextElement();
                    byte[] mac = interface1.getHardwareAddress();
                    if (mac == null || mac.length == 0)
                        continue;

                    StringBuilder buf = new StringBuilder();

                    for (byte b : mac) {
                        // Each byte becomes two uppercase hex digits plus a colon, and the final
                        // colon is then removed, giving forms like "0A:1B".
                        buf.append(String.format("%02X:", b));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);

                    }
                    if ("wlan0".equals(interface1.getName())) {
                        macSerial = buf.toString();
                        QiyiLog.d(TAG, "SystemInfoService.getMacAddress : >= M : " + macSerial);
                        return macSerial;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Before 6.0 the address comes from the current Wi-Fi connection info through the
            // application context; null info leaves the empty string.
            WifiManager mWifiManager =  (WifiManager)LemonApplication.getInstance().getApplicationContext().
                    getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();


            if (wifiInfo != null) {
                macSerial = wifiInfo.getMacAddress();
            }
            QiyiLog.d(TAG, "SystemInfoService.getMacAddress : < M : " + macSerial);
        }
        return macSerial;
    }
}
