/*
 * Keeps a process-wide map from package name to CallerInfo and decides whether an installed app
 * may take part in cross-app login. checkSign hashes the installed package's first signature and
 * compares the hash with the sign stored for that package. The map is filled through
 * addAuthorizedCaller, for example by InterflowApi.requestAuthlist. While skipCheckSign is set,
 * every check passes.
 */
package com.iqiyi.passportsdk.interflow.safe;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.iqiyi.passportsdk.interflow.InterflowConstants;
import com.iqiyi.passportsdk.interflow.core.CallerInfo;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 跨应用登录的签名校验：只有签名（md5）在授权列表中的应用可以参与
 */
public class SignChecker {

    private static final String TAG = "SignChecker";

    private static final ConcurrentHashMap<String, CallerInfo> AUTHORIZED_CALLERS = new ConcurrentHashMap<>();
    /**
     * Declared volatile so a change is seen at once by checks on other threads.
     */
    private static volatile boolean skipCheckSign;

    private SignChecker() {
    }

    public static void setSkipCheckSign(boolean skip) {
        skipCheckSign = skip;
    }

    public static void addAuthorizedCaller(String packageName, String sign) {
        // For a package already listed, the existing name and icon are kept and only the sign is
        // replaced.
        CallerInfo info = AUTHORIZED_CALLERS.get(packageName);
        if (info == null) {
            info = new CallerInfo();
            info.packageName = packageName;
        }
        info.sign = sign;
        AUTHORIZED_CALLERS.put(packageName, info);
    }

    /**
     * 加入授权列表，含名称和图标
     */
    public static void addAuthorizedCaller(CallerInfo info) {
        // Replaces any existing entry for the package as a whole, including its name and icon.
        AUTHORIZED_CALLERS.put(info.packageName, info);
    }

    public static CallerInfo getCallerInfo(String packageName) {
        return packageName == null ? null : AUTHORIZED_CALLERS.get(packageName);
    }

    /**
     * 已安装应用的签名md5，未安装返回null
     */
    public static String getPackageSign(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            // Only the first signature is hashed, so an app with several signers is judged by that
            // one alone.
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            return PsdkUtils.md5(signatures[0].toCharsString());
        } catch (Exception e) {
            PassportLog.d(TAG, "getPackageSign:%s", e.getMessage());
            return null;
        }
    }

    public static boolean checkCallerPackageSign(Activity activity, String callerPackage) {
        return checkSign(activity, callerPackage);
    }

    public static boolean checkIqiyiSign(Context context) {
        return checkSign(context, InterflowConstants.QIYI_PACKAGE_NAME);
    }

    private static boolean checkSign(Context context, String packageName) {
        if (skipCheckSign) {
            return true;
        }
        CallerInfo info = getCallerInfo(packageName);
        String sign = getPackageSign(context, packageName);
        // An unlisted package, an app that is not installed or a hash mismatch each fail the
        // check. The comparison is case-sensitive, so the stored sign must match the md5 text
        // exactly.
        return info != null && sign != null && sign.equals(info.sign);
    }
}
