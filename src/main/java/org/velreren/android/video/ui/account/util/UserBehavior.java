package org.velreren.android.video.ui.account.util;

import android.text.TextUtils;

import com.iqiyi.passportsdk.Passport;

/**
 * What the user did last on the account pages (login way, chosen region), kept across starts.
 * A third-party login way is stored as its login type number, e.g. "29" for WeChat.
 */
public class UserBehavior {
    private static final String SP_NAME = "com.iqiyi.passportsdk.SharedPreferences";
    private static final String KEY_LAST_LOGIN_WAY = "PSDK_LAST_LOGIN_WAY";
    private static final String KEY_LAST_REGION_CODE = "PSDK_LAST_REGION_CODE";
    private static final String KEY_LAST_REGION_NAME = "PSDK_LAST_REGION_NAME";

    public static String getLastLoginWay() {
        return Passport.basecore().getValue(KEY_LAST_LOGIN_WAY, "", SP_NAME);
    }

    public static void setLastLoginWay(String loginWay) {
        Passport.basecore().saveKeyValue(KEY_LAST_LOGIN_WAY, loginWay, SP_NAME);
    }

    public static String getLastRegionCode() {
        return Passport.basecore().getValue(KEY_LAST_REGION_CODE, "", SP_NAME);
    }

    public static void setLastRegionCode(String regionCode) {
        Passport.basecore().saveKeyValue(KEY_LAST_REGION_CODE, regionCode, SP_NAME);
    }

    public static String getLastRegionName() {
        return Passport.basecore().getValue(KEY_LAST_REGION_NAME, "", SP_NAME);
    }

    public static void setLastRegionName(String regionName) {
        Passport.basecore().saveKeyValue(KEY_LAST_REGION_NAME, regionName, SP_NAME);
    }

    /**
     * The login type of the last login when it was a third-party one, else -1.
     */
    public static int getLastThirdLogin() {
        String loginWay = getLastLoginWay();
        if (TextUtils.isEmpty(loginWay) || !TextUtils.isDigitsOnly(loginWay)) {
            return -1;
        }
        return Integer.parseInt(loginWay);
    }

    /**
     * True when the last login was by WeChat (29) or QQ (4), the ways the re-login page offers.
     */
    public static boolean isReThirdLoginLast() {
        int third = getLastThirdLogin();
        return third == 29 || third == 4;
    }

    public static boolean isLiteReThirdLoginLast() {
        return isReThirdLoginLast();
    }
}
