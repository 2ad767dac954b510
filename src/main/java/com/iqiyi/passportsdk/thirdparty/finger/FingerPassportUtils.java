/*
 * Static wrappers that forward a server UAF request to the host app's FIDO hook, each tagging it
 * with one operation code. The hook is looked up through Passport.client().sdkLogin() on every
 * call, and its string answer comes back through the given Callback, not as a return value. The
 * support check always sends true as the fido flag. Register, login and logout pass on the flag
 * the caller gives.
 */
package com.iqiyi.passportsdk.thirdparty.finger;

import com.iqiyi.passportsdk.Passport;

import org.velreren.video.module.icommunication.Callback;

/**
 * 把服务端的UAF请求交给接入方的FIDO实现（IClient.ISdkLogin.sendDataToFido）
 */
public class FingerPassportUtils {

    /**
     * These codes go with each request, so that one receiving method can tell the four actions
     * apart.
     */
    public static final int OPERATION_CHECK_SUPPORT = 0;
    public static final int OPERATION_REGISTER = 1;
    public static final int OPERATION_LOGIN = 2;
    public static final int OPERATION_LOGOUT = 3;

    /**
     * Holds only static helpers and is never instantiated.
     */
    private FingerPassportUtils() {
    }

    /**
     * 回调支持的类型：0 不支持，1 Fido，2 KeyStore
     */
    public static void checkSupportFido(String uafRequest, Callback<String> callback) {
        Passport.client().sdkLogin().sendDataToFido(uafRequest, true, OPERATION_CHECK_SUPPORT, callback);
    }

    public static void registerToFido(String uafRequest, boolean isFido, Callback<String> callback) {
        Passport.client().sdkLogin().sendDataToFido(uafRequest, isFido, OPERATION_REGISTER, callback);
    }

    public static void loginByFinger(String uafRequest, boolean isFido, Callback<String> callback) {
        Passport.client().sdkLogin().sendDataToFido(uafRequest, isFido, OPERATION_LOGIN, callback);
    }

    public static void logoutFinger(String uafRequest, boolean isFido, Callback<String> callback) {
        Passport.client().sdkLogin().sendDataToFido(uafRequest, isFido, OPERATION_LOGOUT, callback);
    }
}
