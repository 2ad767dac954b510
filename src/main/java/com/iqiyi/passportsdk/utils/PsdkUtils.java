/*
 * Static helpers used across the passport code for device facts, string and number conversion,
 * Intent extra access and building clickable link text. Most methods catch their own exceptions
 * and fall back to a default value, an empty string or null instead of propagating. Hidden
 * platform classes such as SystemProperties and LockPatternUtils are reached through reflection,
 * and getRomName chains the ROM checks so the first matching vendor property wins. Link text built
 * by buildLinkText routes clicks through the nested UrlSpan to Passport.client(), and dip2px and
 * getFromSDK read Passport's application context.
 */
package com.iqiyi.passportsdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.Passport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PsdkUtils {

    private static final String TAG = "PsdkUtils";

    /**
     * System property keys read through getSystemProperty: the display id serves the Flyme check,
     * and the other two are vendor version properties whose non-empty value marks that ROM.
     */
    private static final String KEY_DISPLAY = "ro.build.display.id";

    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    private static final String KEY_EMUI_VERSION_NAME = "ro.build.version.emui";

    /**
     * Absolute tolerance for floatsEqual; it does not scale with the size of the operands.
     */
    private static final float EPSILON = 0.00001f;

    /**
     * Built with replace at class load, which yields "tv.pps.mobile"; isPpsPackage compares the
     * running package name against it.
     */
    public static final String PPS_PACKAGE_NAME = "tv|pps|mobile".replace('|', '.');

    public static IPassportUI UI;

    private PsdkUtils() {
        // Throwing here also stops instantiation through reflection, not just through normal
        // construction.
        throw new IllegalStateException("Utility class");
    }

    /**
     * Returns true if this process is the main process.
     */
    public static boolean isMainProcess(Context context) {

        String processName = getCurrentProcessName(context);

        // When neither lookup yields a name, the process is treated as the main one rather than as
        // a secondary process.
        if (TextUtils.isEmpty(processName)) {
            return true;
        }

        // The main process is the one whose name equals the package name; secondary processes
        // usually carry a ":suffix" and so fail this equality.
        return context.getPackageName().equals(processName);
    }

    private static String getCurrentProcessName(@NonNull Context context) {
        int pid = android.os.Process.myPid();

        try {
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // If getRunningAppProcesses returns null, the for-each throws, the catch swallows it
            // and control drops to the /proc fallback.
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Exception ignored) {

        }

        // Fall back to reading the process name from /proc
        BufferedReader cmdlineReader = null;
        FileReader fileReader = null;
        String processName = null;
        try {
            fileReader = new FileReader(String.format("/proc/%d/cmdline", android.os.Process.myPid()));
            cmdlineReader = new BufferedReader(fileReader);
            // cmdline holds NUL-separated arguments with no newline, so readLine returns the whole
            // content; trim strips the trailing NUL characters because they are below the space
            // character. A null readLine throws, is caught, and null is returned.
            processName = cmdlineReader.readLine().trim();
        } catch (Exception ignored) {

        } finally {
            if (cmdlineReader != null) {
                try {
                    cmdlineReader.close();
                } catch (IOException ignored) {
                    // ignore
                }
            }

            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException ignored) {
                    // ignore
                }
            }
        }
        return processName;
    }

    /**
     * Gets the version name of the app.
     * 
     * @return the app version.
     */
    public static String getVersionName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            // Any failure, including a missing package, is logged and turns into an empty string
            // rather than null.
            return packageInfo.versionName;
        } catch (Exception e) {
            PassportLog.d(TAG, "getVersionName:%s", e.getMessage());
        }
        return "";
    }

    public static String getDeviceName() {
        String deviceName = null;
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // getDefaultAdapter can return null on devices without Bluetooth; the resulting
            // NullPointerException is caught and the model fallback below applies.
            deviceName = adapter.getName();
        } catch (Exception e) {
            PassportLog.d(TAG, "getDeviceName:%s", e.getMessage());
        }
        // isEmpty also treats the literal text "null" as empty, so that adapter name falls back to
        // the URL-encoded model too.
        if (isEmpty(deviceName)) {
            deviceName = getDeviceType();
        }
        return deviceName;
    }

    public static String getDeviceType() {
        return encoding(Build.MODEL);
    }

    public static String md5(String psw) {
        try {
            // 得到一个信息摘要器
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            // 把密码变成字节
            byte[] result = digest.digest(psw.getBytes("UTF-8"));
            // 把每一个byte 做一个与运算 0xff;
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < result.length; i++) {
                // 与运算
                int number = result[i] & 0xff;
                String str = Integer.toHexString(number);
                // Integer.toHexString drops leading zeros, so a byte 0x0a gives "a" and is padded
                // to "0a"; this keeps the result at 32 lowercase hex characters for the 16-byte
                // digest.
                if (str.length() == 1) {
                    builder.append("0");
                    builder.append(str);
                } else {
                    builder.append(str);
                }
            }
            return builder.toString();
        } catch (Exception e) {
            PassportLog.d(TAG, "md5:%s", e.getMessage());
        }

        return psw;
    }

    /**
     * @param url 网址
     * @param paramStr 参数的key=value形式
     * @return 拼接好的url
     */
    public static String appendUrlParam(String url, String paramStr) {
        // Examples with paramStr "x=1": "a/p" becomes "a/p?x=1", "a/p?y=2" becomes "a/p?y=2&x=1",
        // and "a/p?" or "a/p?y=2&" just gets "x=1" appended. A null url throws.
        if (!url.contains("?")) {
            url = url + "?" + paramStr;
        } else {
            if (!url.endsWith("?") && !url.endsWith("&")) {
                url = url + "&" + paramStr;
            } else {
                url = url + paramStr;
            }
        }
        return url;
    }

    /**
     * is tablet
     */
    public static boolean isTablet(Context context) {
        // The size bits are compared as ordered values, so both LARGE and XLARGE screens count as
        // tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * has sim card
     */
    public static boolean hasSimCard(Context context) {
        boolean result = true;
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telManager.getSimState();
        // Only the absent and unknown states give false; every other state, including locked or
        // not-ready cards, counts as present.
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                result = false;
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                result = false;
                break;
        }
        return result;
    }

    /**
     * is lock screen secure
     */

    public static boolean isLockSecure(Context context) {
        boolean result = false;
        try {
            // LockPatternUtils is a hidden framework class; if it or its isSecure method is
            // unavailable, the exception is logged and the result stays false.
            Class clazz = Class.forName("com.android.internal.widget.LockPatternUtils");
            Constructor constructor = clazz.getConstructor(Context.class);
            Object lockPatternUtils = constructor.newInstance(context);

            Method method = clazz.getMethod("isSecure");
            result = (Boolean) method.invoke(lockPatternUtils);

        } catch (Exception e) {
            PassportLog.d(TAG, "isLockSecure:%s", e.getMessage());
        }
        return result;
    }

    public static boolean isEmpty(String para) {
        // Also treats the text "null" in any letter case as empty, which isNotEmpty does not, so
        // for "null" both methods return true.
        return null == para || "".equals(para) || para.equalsIgnoreCase("null");
    }

    public static boolean isNotEmpty(String para) {
        return null != para && !"".equals(para);
    }

    /**
     * 对中文等进行编码
     */
    public static String encoding(String src) {
        // The single-argument URLEncoder.encode uses the platform default charset; empty, null or
        // "null" input yields an empty string instead of being encoded.
        return isEmpty(src) ? "" : URLEncoder.encode(src);
    }

    /**
     * 对中文等进行解码
     */
    public static String decoding(String src) {
        return isEmpty(src) ? "" : URLDecoder.decode(src);
    }

    public static String toStr(Object object, String def) {
        if (object == null) {
            return def;
        }
        // String.valueOf never returns null here because null was handled above, so this check
        // only catches objects whose text is empty.
        String retVal = String.valueOf(object);
        if (TextUtils.isEmpty(retVal)) {
            return def;
        } else {
            return retVal;
        }
    }

    public static int dip2px(@Nullable Context context, float dpValue) {
        if (context == null) {
            // Without a context, the overload below picks the density from the Passport
            // application context or the system resources.
            return dip2px(dpValue);
        }

        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5 pixels.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dip2px(float dpValue) {
        Context context = Passport.getApplicationContext();
        float scale;
        if (context != null) {
            scale = context.getResources().getDisplayMetrics().density;
        } else {
            // System resources give the default display metrics when Passport has no application
            // context yet.
            scale = Resources.getSystem().getDisplayMetrics().density;
        }
        return (int) (dpValue * scale + 0.5f);
    }

    public static int toInt(Object object, int def) {
        if (object == null) {
            return def;
        }

        try {
            // Parses the object's string form, so a Double 3.0 becomes "3.0", fails to parse and
            // returns def; an Integer or "42" parses normally.
            return Integer.parseInt(String.valueOf(object));
        } catch (Exception e) {
            PassportLog.d(TAG, e.getMessage());
            return def;
        }
    }

    /**
     * 如果参数为null则返回空字符串，如果是其他字符则原字符不做处理返回。
     */
    public static String maskNull(String text) {
        return isEmpty(text) ? "" : text;
    }

    public static boolean isEmail(String email) {

        String pattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern pat = Pattern.compile(pattern);
        return pat.matcher(email).matches();
    }

    public static boolean isPpsPackage(@NonNull Context context) {
        String packageName = context.getPackageName();
        return PPS_PACKAGE_NAME.equals(packageName);
    }

    public static String getStringExtra(Intent intent, String name) {
        String res = null;
        try {
            // Each extra getter wraps the Intent call so that any exception, including one from a
            // null intent, is logged and turned into null or the supplied default.
            res = intent.getStringExtra(name);
        } catch (Exception e) {
            PassportLog.d("getStringExtra", e.getMessage());
        }
        return res;
    }

    public static int getIntExtra(Intent intent, String name, int defaultValue) {
        try {
            return intent.getIntExtra(name, defaultValue);
        } catch (Exception e) {
            PassportLog.d("getIntExtra", e.getMessage());
        }
        return defaultValue;

    }

    public static boolean getBooleanExtra(Intent intent, String name, boolean defaultValue) {
        try {
            return intent.getBooleanExtra(name, defaultValue);
        } catch (Exception e) {
            PassportLog.d("getBooleanExtra", e.getMessage());
        }
        return defaultValue;
    }

    public static Bundle getBundleExtra(Intent intent, String name) {
        try {
            return intent.getBundleExtra(name);
        } catch (Exception e) {
            PassportLog.d("getBooleanExtra", e.getMessage());
        }
        return null;
    }

    public static long getLongExtra(Intent intent, String name, long defaultValue) {
        try {
            return intent.getLongExtra(name, defaultValue);
        } catch (Exception e) {
            PassportLog.d("getLongExtra", e.getMessage());
        }
        return defaultValue;
    }

    public static Parcelable getParcelableExtra(Intent intent, String name) {
        try {
            return intent.getParcelableExtra(name);
        } catch (Exception e) {
            PassportLog.d("getParcelableExtra", e.getMessage());
        }
        return null;
    }

    public static boolean floatsEqual(float f1, float f2) {
        if (Float.isNaN(f1) || Float.isNaN(f2)) {
            // Two NaNs are treated as equal here, unlike ==; a NaN never equals a number.
            return Float.isNaN(f1) && Float.isNaN(f2);
        }
        // For example 1.0f and 1.000001f differ by about 1e-6, below EPSILON, so they count as
        // equal.
        return Math.abs(f2 - f1) < EPSILON;
    }

    public static boolean isJailBreak() {
        String locate[] = {
                "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/"
        };
        for (int i = 0; i < locate.length; i++) {
            // Returns true as soon as a file named "su" exists in any of the five listed
            // directories.
            File file = new File(locate[i] + "su");
            if (file.exists()) {
                return true;
            }
        }
        return false;

    }

    public static NetworkInfo getAvailableNetWorkInfo(Context context) {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo connInfoMobi = connMgr.getActiveNetworkInfo();
            // Returns null both when nothing is active and when the active network reports itself
            // unavailable, so callers see a non-null value only for a usable network.
            if (connInfoMobi == null || !connInfoMobi.isAvailable()) {
                return null;
            }
            return connInfoMobi;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 返回网络类型
     */
    public static int getNetWorkStatus(Context context) {
        NetworkInfo networkInfo = getAvailableNetWorkInfo(context);
        if (networkInfo == null) {
            // Result codes: -1 for no usable network or an unlisted mobile type, 1 for Wi-Fi, and
            // 2 to 8 for the mobile types checked below in the order GPRS, EDGE, UMTS, HSDPA,
            // HSUPA, HSPA, TD-SCDMA.
            return -1;
        }
        if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
            return 1;
        }
        // Reached only for non-Wi-Fi networks; the radio type comes from TelephonyManager rather
        // than from the NetworkInfo subtype.
        int netType = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .getNetworkType();
        if (netType == TelephonyManager.NETWORK_TYPE_GPRS) {
            return 2;
        } else if (netType == TelephonyManager.NETWORK_TYPE_EDGE) {
            return 3;
        } else if (netType == TelephonyManager.NETWORK_TYPE_UMTS) {
            return 4;
        } else if (netType == TelephonyManager.NETWORK_TYPE_HSDPA) {
            return 5;
        } else if (netType == TelephonyManager.NETWORK_TYPE_HSUPA) {
            return 6;
        } else if (netType == TelephonyManager.NETWORK_TYPE_HSPA) {
            return 7;
        } else if (netType == TelephonyManager.NETWORK_TYPE_TD_SCDMA) {
            return 8;
        }
        return -1;
    }

    public static String getRomName() {
        // Checks run in order MIUI, EMUI, Flyme, so a device exposing several of these properties
        // reports the first match; otherwise the plain Android release string is returned.
        if (isMIUI()) {
            return getMIUIVersion();
        } else if (isEMUI()) {
            return getEMUIVersion();
        } else if (isFlymeOS()) {
            return getFlymeOSVersion();
        } else {
            return getOSVersionInfo();
        }
    }

    // 小米
    public static boolean isMIUI() {
        return !TextUtils.isEmpty(getSystemProperty(KEY_MIUI_VERSION_NAME, ""));
    }

    public static String getMIUIVersion() {
        if (isMIUI()) {
            return getSystemProperty(KEY_MIUI_VERSION_NAME, "");
        } else {
            return "";
        }
    }

    // 华为
    public static boolean isEMUI() {
        return !TextUtils.isEmpty(getSystemProperty(KEY_EMUI_VERSION_NAME, ""));
    }

    public static String getEMUIVersion() {
        if (isEMUI()) {
            return getSystemProperty(KEY_EMUI_VERSION_NAME, "");
        }
        return "";
    }

    // 魅族
    public static boolean isFlymeOS() {
        // Matches "flyme" in the display id in any letter case; on a reflection failure the empty
        // default never matches.
        return getFlymeOSFlag().toLowerCase().contains("flyme");
    }

    public static String getFlymeOSVersion() {
        if (isFlymeOS()) {
            return getSystemProperty(KEY_DISPLAY, "");
        }
        return "";
    }

    private static String getFlymeOSFlag() {
        return getSystemProperty(KEY_DISPLAY, "");
    }

    /**
     * 获得手机系统信息，如android 4.2.2
     */
    public static String getOSVersionInfo() {
        return Build.VERSION.RELEASE;
    }

    private static String getSystemProperty(String propName, String defaultValue) {
        String line = defaultValue;
        try {
            Class clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getMethod("get", String.class, String.class);
            // SystemProperties.get is static, so the receiver argument is ignored by invoke; on
            // any failure the caller's default is returned.
            line = (String) method.invoke(clz, propName, defaultValue);
        } catch (Exception e) {
            PassportLog.d(TAG, "getSystemProperty:%s", e.getMessage());
        }
        return line;
    }

    /**
     * 获取from_sdk 来源渠道
     */
    public static String getFromSDK() {
        // Returns one of two fixed source codes depending on whether the running package is the
        // one in PPS_PACKAGE_NAME.
        boolean isPps = isPpsPackage(Passport.getApplicationContext());
        if (isPps) {
            return "35";
        } else {
            return "21";
        }
    }

    /**
     * 是否是华为手机
     */
    public static boolean isHuaweiEmui() {
        boolean result = false;
        try {
            Class c = Class.forName("android.os.SystemProperties");
            // Uses the single-argument get with a null receiver and catches Throwable, so any
            // failure, including linkage errors, leaves the result false.
            Method get = c.getDeclaredMethod("get", String.class);
            get.setAccessible(true);
            result = !TextUtils.isEmpty((String) get.invoke(null, KEY_EMUI_VERSION_NAME));
        } catch (Throwable e) {
            // do nothing
        }
        return result;
    }

    public static String getCallingPackageName(Activity activity) {

        // getCallingActivity is non-null only when this activity was started for a result.
        ComponentName componentName = activity.getCallingActivity();

        // Not started via startActivityForResult()
        if (componentName == null)
            return null;

        String packageName = componentName.getPackageName();

        if (TextUtils.isEmpty(packageName)) {
            // Only logs; a blank package name is still returned to the caller.
            PassportLog.d(activity.getPackageName(),
                    "Received blank Panic Intent! The Intent must be sent using "
                            + "startActivityForResult() and received without launchMode "
                            + "singleTask or singleInstance!");
        }

        return packageName;
    }

    public static String getUserAgentInfo() {
        // Produces text of the form "Android" + release + "-" + manufacturer + "-" + product + "("
        // + model + ")", for example "Android9-Maker-prod(M1)".
        return "Android" + getOSVersionInfo() + '-' + getManufactory() + '(' + getMobileModel() + ')';
    }

    /**
     * 获取厂商信息，如HTC等
     */
    public static String getManufactory() {
        return Build.MANUFACTURER + '-' + Build.PRODUCT;
    }

    /**
     * 获得手机型号，如HTC A9188
     */
    public static String getMobileModel() {
        return Build.MODEL;
    }

    /**
     * 编译带超链接的text
     *
     * @param textView 目标TextView
     * @param text 源文字
     * @param color 字的颜色
     */
    public static void buildLinkText(TextView textView, String text, @ColorInt int color) {
        if (textView == null) {
            return;
        }
        // Parses the text as HTML so that anchor tags become URLSpans over their visible text.
        Spanned spanned = Html.fromHtml(text);
        SpannableString spannableString = new SpannableString(spanned);

        URLSpan[] spans = spannableString.getSpans(0, spannableString.length(), URLSpan.class);
        if (spans != null) {
            for (URLSpan span : spans) {
                int start = spannableString.getSpanStart(span);
                int end = spannableString.getSpanEnd(span);
                String url = span.getURL();
                // The default URLSpan is removed so that a click reaches only the UrlSpan added
                // below; the color span is set over the same start and end range.
                spannableString.removeSpan(span);

                spannableString.setSpan(new UrlSpan(url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(color), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(spannableString);
        // The transparent highlight hides the background that would otherwise flash on the pressed
        // link, and the movement method is what makes spans in the TextView respond to clicks at
        // all.
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static Bitmap screenShot(@NonNull Activity activity, boolean withoutStatusBar) {
        View view = activity.getWindow().getDecorView();
        // The decor view's drawing cache is the source bitmap; it is cropped before
        // destroyDrawingCache runs because the crop reads from it.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int statusBarHeight = 0;
        if (withoutStatusBar) {
            //获取状态栏高度
            Resources resources = activity.getResources();
            // When the status bar is excluded, its height comes from the framework dimension
            // "status_bar_height"; otherwise the offset stays 0 and the crop starts at the top.
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        //去掉状态栏
        bitmap = Bitmap.createBitmap(bitmap, 0, statusBarHeight, dm.widthPixels, dm.heightPixels - statusBarHeight);
        view.destroyDrawingCache();
        return bitmap;
    }

    /**
     * Click target set by buildLinkText; it keeps only the link URL and leaves coloring to the
     * separate ForegroundColorSpan.
     */
    private static class UrlSpan extends ClickableSpan {
        private String url;

        public UrlSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(@NonNull View view) {
            // Instead of opening a browser, the click hands the host a bundle with action
            // "webview", a null title and the link URL through Passport's client.
            Bundle bundle = new Bundle();
            bundle.putString("action", "webview");
            bundle.putString("title", null);
            bundle.putString("url", url);
            Passport.client().clientAction(bundle);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // Removes the underline; the link color comes from the ForegroundColorSpan laid over
            // the same range.
            ds.setUnderlineText(false);
        }
    }

    public static boolean isPhoneLengthValid(String areaCode, String phone) {
        // Both values must be non-empty and the phone made only of digits; then code "86" needs
        // exactly 11 digits, "886" exactly 10, and any other code accepts any non-empty digit
        // string.
        if (TextUtils.isEmpty(areaCode) || TextUtils.isEmpty(phone)) {
            return false;
        } else if (!isNumeric(phone)) {
            return false;
        } else {
            if ("86".equals(areaCode)) {//中国大陆
                return phone.length() == 11;
            } else if ("886".equals(areaCode)) {//台湾
                return phone.length() == 10;
            } else {//港澳及国际区号
                return phone.length() != 0;
            }
        }
    }

    /**
     * 检查字符串是否为数字
     */
    private static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // With matches() the whole string must be ASCII digits; empty input was already rejected
        // above, so "*" only matters for non-empty strings.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    /**
     * 检查字符串是否不为数字
     */

    public static boolean isNotPhoneNum(String str) {
        // Also returns true for null or empty input, since isNumeric rejects those.
        return !isNumeric(str);
    }
}
