/*
 * Process-wide singleton that holds the cross-app request which opened the login page.
 * hasAndSetInterflowExtra fills it from an Intent. Later readers take packageName, entryName and
 * requestKey from the shared instance.
 */
package com.iqiyi.passportsdk.interflow.core;

import android.content.Intent;

import com.iqiyi.passportsdk.interflow.InterflowConstants;
import com.iqiyi.passportsdk.utils.PsdkUtils;

/**
 * 其他应用通过跨应用登录打开登录页时带来的信息：调用方包名、入口和请求key
 */
public class LoginUISession {

    private static final LoginUISession INSTANCE = new LoginUISession();

    public String packageName;
    public String entryName;
    public long requestKey;

    private LoginUISession() {
    }

    public static LoginUISession getInstance() {
        return INSTANCE;
    }

    /**
     * intent 带有调用方包名时记下本次会话并返回true
     */
    public boolean hasAndSetInterflowExtra(Intent intent) {
        String callerPackage = PsdkUtils.getStringExtra(intent, InterflowConstants.EXTRA_INTERFLOW_PACKAGE);
        // Without a caller package, the values from the previous session are left untouched.
        if (PsdkUtils.isEmpty(callerPackage)) {
            return false;
        }
        packageName = callerPackage;
        entryName = PsdkUtils.getStringExtra(intent, InterflowConstants.EXTRA_INTERFLOW_ENTRY);
        // A missing request id yields 0.
        requestKey = PsdkUtils.getLongExtra(intent, InterflowConstants.EXTRA_INTERFLOW_REQUEST_ID, 0);
        return true;
    }

    @Override
    public String toString() {
        // requestKey is left out of the text form.
        return "LoginUISession{packageName=" + packageName + ", entryName=" + entryName + "}";
    }
}
