/*
 * Static helpers for process identity, main-thread checks and posting, device and network
 * descriptors, random numbers, MD5 hex digests, URL encoding and device identifiers. The process
 * name, the Random instance and the OpenUDID value are computed on first use, kept in static
 * fields and reused after that. Helpers that take no Context reach system services through
 * LemonApplication.getInstance(), so the application object must already exist. Several lookups
 * catch their exceptions and return a fallback such as null, "" or "-1" instead of throwing.
 */
package com.iqiyi.lemon.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public final class Util {

    /**
     * Bound to the main looper when the class loads, so posts from any thread run on the UI
     * thread.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * TextUtils.equals also matches two nulls, but the main name falls back to the package name,
     * so a null current process name gives false.
     */
    public static boolean isMainProcess(@NonNull Context context) {
        String mainProcessName = getMainProcessName(context);
        String processName = getProcessName(context);
        return TextUtils.equals(mainProcessName, processName);
    }

    /**
     * Uses the manifest process name from ApplicationInfo and falls back to the package name when
     * that is empty.
     */
    public static String getMainProcessName(@NonNull Context context) {
        String mainProcessName = context.getApplicationInfo().processName;
        if (TextUtils.isEmpty(mainProcessName)) {
            mainProcessName = context.getPackageName();
        }
        return mainProcessName;
    }

    /**
     * Cache of the current process name; it stays null until a lookup succeeds, so a failed lookup
     * is tried again on the next call.
     */
    private static String processName;

    public static String getProcessName(@NonNull Context context) {
        if (processName == null) {
            processName = getProcessNameInternal(context);
        }
        return processName;
    }

    /**
     * Tries ActivityManager's running-process list first, matching by pid, then reads
     * /proc/<pid>/cmdline, and returns null when both fail.
     */
    private static String getProcessNameInternal(@NonNull Context context) {
        if (processName != null) {
            return processName;
        }
        int currentPid = android.os.Process.myPid();

        // 先直接通过ActivityManager获取系统中正在运行的进程列表
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null list makes the loop throw, which is caught here; that case, a thrown exception
        // and no pid match all fall through to the /proc read.
        try {
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == currentPid) {
                    return info.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fall back to the process command line
        FileReader fReader = null;
        BufferedReader bReader = null;
        try {
            fReader = new FileReader(String.format(Locale.ENGLISH, "/proc/%d/cmdline", currentPid));
            bReader = new BufferedReader(fReader);
            // cmdline ends the name with NUL characters, and trim() strips them because it removes
            // every char up to U+0020; an empty file makes readLine() return null, which throws
            // and ends in the catch.
            return bReader.readLine().trim();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both readers are closed on every path, the BufferedReader first and then the
            // FileReader underneath it.
            IOUtil.closeQuietly(bReader);
            IOUtil.closeQuietly(fReader);
        }
        return null;
    }

    /**
     * Compares the main looper with this thread's looper; a background thread with no looper gets
     * null and also throws.
     */
    public static void assertMainThread() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new RuntimeException("must run on UI thread...");
        }
    }

    /**
     * Always queues at the end of the main queue, even when called on the UI thread, so the
     * runnable never runs inline.
     */
    public static void runOnUIThread(Runnable runnable) {
        uiHandler.post(runnable);
    }

    public static void runOnUIThread(Runnable runnable, long delayMillis) {
        uiHandler.postDelayed(runnable, delayMillis);
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Returns null when there is no active network, when it reports not available, or when the
     * lookup throws.
     */
    public static NetworkInfo getAvailableNetWorkInfo(@NonNull Context context) {
        try {
            ConnectivityManager manager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isAvailable()) {
                return null;
            }
            return networkInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Maps the connection to a string code: "-1" for no network or any other connection type, "1"
     * for Wi-Fi, and for mobile one code per radio type, e.g. NETWORK_TYPE_LTE gives "14" and
     * HSPA+ gives "12".
     */
    public static String getNetworkType(@NonNull Context context) {
        String networkType = "-1";
        NetworkInfo info = getAvailableNetWorkInfo(context);
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = "1";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager telephonyManager =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Mobile without a TelephonyManager keeps "-1".
                if (telephonyManager != null) {
                    int type = telephonyManager.getNetworkType();

                    switch (type) {
                        /** Current network is GPRS */
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            networkType = "2";
                            break;
                        /** Current network is EDGE */
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            networkType = "3";
                            break;
                        /** Current network is UMTS */
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            networkType = "4";
                            break;
                        /** Current network is CDMA: Either IS95A or IS95B */
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            networkType = "8";
                            break;
                        /** Current network is EVDO revision 0 */
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            networkType = "9";
                            break;
                        /** Current network is EVDO revision A */
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            networkType = "10";
                            break;
                        /** Current network is 1xRTT */
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            networkType = "11";
                            break;
                        /** Current network is HSDPA */
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            networkType = "5";
                            break;
                        /** Current network is HSUPA */
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            networkType = "6";
                            break;
                        /** Current network is HSPA */
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            networkType = "7";
                            break;
                        /** Current network is LTE */
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            networkType = "14";
                            break;
                        /** Current network is HSPA+ */
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            networkType = "12";
                            break;
                        default:
                            networkType = "-1";
                    }
                }
            }
        }
        return networkType;
    }

    private static Random random = null;

    /**
     * Created once on the first call, seeded with the current time; nextInt(Integer.MAX_VALUE)
     * returns 0 through 2147483646 and never a negative number.
     */
    public static int getRandomNumber() {
        if (random == null) {
            random = new Random(System.currentTimeMillis());
        }
        return random.nextInt(Integer.MAX_VALUE);
    }

    /**
     * Returns the lowercase hex MD5 of the input, 32 characters for the 16-byte digest, or "" when
     * MD5 is unavailable.
     */
    public static String string2MD5(String inStr) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            return "";
        }
        // Each char is cast to a byte, keeping its low 8 bits; e.g. 'a' (0x61) becomes byte 0x61.
        char[] charArray = inStr.toCharArray();
        byte[] md5Bytes = new byte[charArray.length];
        for (int i = 0; i < charArray.length; i++) {
            md5Bytes[i] = (byte) charArray[i];
        }
        byte[] digestBytes = md5.digest(md5Bytes);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < digestBytes.length; i++) {
            // Masking with 0xff turns a negative byte such as -1 into 255, and the leading "0"
            // pads values under 16, so 0x0a prints as "0a" and not "a".
            int val = digestBytes[i] & 0xff;
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    private static String mOpenUDID = null;

    /**
     * Returns the TelephonyManager device id, or "" when the call throws SecurityException; the
     * value is logged either way.
     */
    public static String getImei() {
        TelephonyManager tm = (TelephonyManager) LemonApplication.getInstance()
                .getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String imei = "";
        try {
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
        }
        Log.i("Util", "getImei : " + imei);
        return imei;
    }

    /**
     * On Android M and later, scans the network interfaces for the one named wlan0; earlier
     * versions ask WifiManager for the connection's MAC. On M and later it returns "" when no
     * interface matches or the scan throws.
     */
    public static String getMacAddress() {
        String macAddress = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
                NetworkInterface netInterface;
                while (nets.hasMoreElements()) {
                    netInterface = nets.nextElement();
                    byte[] addr = netInterface.getHardwareAddress();
                    // Interfaces that report no hardware address are skipped before formatting.
                    if (addr == null || addr.length == 0) {
                        continue;
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte b : addr) {
                        // Each byte becomes two uppercase hex digits and a colon, a negative byte
                        // as its unsigned value; the trailing colon is then removed, e.g. {0x1A,
                        // 0xFF} gives "1A:FF:" and then "1A:FF".
                        buf.append(String.format("%02X:", b));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    String mac = buf.toString();
                    String netName = netInterface.getName();
                    // Only the Wi-Fi interface's address is used
                    if ("wlan0".equals(netName)) {
                        macAddress = mac;
                        QiyiLog.d("Util", "getMacAddress : >= M : " + macAddress);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            WifiManager wifiManager =
                    (WifiManager) LemonApplication.getInstance().getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // A null WifiInfo leaves the result as "".
            if (null != wifiInfo) {
                macAddress = wifiInfo.getMacAddress();
            }
            QiyiLog.d("Util", "getMacAddress : < M : " + macAddress);
        }
        return macAddress;
    }

    /**
     * Input that StringUtil.isEmpty accepts maps to ""; anything else is URL-encoded with the
     * one-argument URLEncoder.encode, which uses the platform default charset.
     */
    public static String encoding(String oper_type) {
        return StringUtil.isEmpty(oper_type) ? "" : URLEncoder.encode(oper_type);
    }


    /**
     * Cached after the first non-empty result. OpenUDID_manager is synced with the application
     * first if it is not yet initialized, and an empty result is looked up again on the next call.
     */
    public static String getOpenUDID() {
        if (StringUtil.isEmpty(mOpenUDID)) {
            if (!OpenUDID_manager.isInitialized()) {
                OpenUDID_manager.sync(LemonApplication.getInstance());
            }
            mOpenUDID = OpenUDID_manager.getOpenUDID();
        }
        return mOpenUDID;
    }
}
