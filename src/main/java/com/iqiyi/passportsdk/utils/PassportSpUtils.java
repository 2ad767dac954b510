/*
 * Persists a few passport switches and results as key-value pairs. Every getter and setter goes
 * through Passport.basecore() with the same store name, so each setter's value is what the
 * matching getter later reads. Boolean flags read back false, and the finger-check time reads back
 * 0, until the matching setter has run.
 */
package com.iqiyi.passportsdk.utils;

import com.iqiyi.passportsdk.Passport;

/**
 * 部分SharedPreferences相关配置
 */
public class PassportSpUtils {
    /**
     * Store name shared by every key here; changing it makes all previously saved values read back
     * as their defaults.
     */
    private static final String PASSPORT_SP_NAME = "com.iqiyi.passportsdk.SharedPreferences";
    private static final String KEY_PASSPORT_FINGER_SWITCH = "passport_finger_switch";
    private static final String KEY_FIDO_LOGIN = "fido_login";
    private static final String KEY_KEYSTORE_LOGIN = "keystore_login";
    private static final String KEY_CHECK_FINGER_TIME = "check_finger_time";
    private static final String KEY_RECORD_SYNC_COOKIE_RESULT = "KEY_RECORD_SYNC_COOKIE_RESULT";

    public static boolean isOpenFingerLogin() {
        return Passport.basecore().getValue(KEY_PASSPORT_FINGER_SWITCH, false, PASSPORT_SP_NAME);
    }

    public static void setOpenFingerLogin(boolean isOpen) {
        Passport.basecore().saveKeyValue(KEY_PASSPORT_FINGER_SWITCH, isOpen, PASSPORT_SP_NAME);
    }

    /**
     * FIDO用以判断指纹开关是否打开
     */
    public static boolean isOpenFidoLogin() {
        return Passport.basecore().getValue(KEY_FIDO_LOGIN, false, PASSPORT_SP_NAME);
    }

    public static void setOpenFidoLogin(boolean isOpen) {
        Passport.basecore().saveKeyValue(KEY_FIDO_LOGIN, isOpen, PASSPORT_SP_NAME);
    }

    /**
     * keyStore用以判断指纹开关是否打开
     */
    public static boolean isOpenKeystoreLogin() {
        return Passport.basecore().getValue(KEY_KEYSTORE_LOGIN, false, PASSPORT_SP_NAME);
    }

    /**
     * Writes the same key that isOpenKeystoreLogin reads.
     */
    public static void setOpenkeysotreLogin(boolean isOpen) {
        Passport.basecore().saveKeyValue(KEY_KEYSTORE_LOGIN, isOpen, PASSPORT_SP_NAME);
    }

    public static long getLastCheckFingerTime() {
        // 0 means no time has been saved yet.
        return Passport.basecore().getValue(KEY_CHECK_FINGER_TIME, 0L, PASSPORT_SP_NAME);
    }

    public static void setCheckFingerTime(long time) {
        Passport.basecore().saveKeyValue(KEY_CHECK_FINGER_TIME, time, PASSPORT_SP_NAME);
    }

    /**
     * @param isSuccess sync_cookie接口结果
     */
    public static void setSyncCookieResult(boolean isSuccess) {
        Passport.basecore().saveKeyValue(KEY_RECORD_SYNC_COOKIE_RESULT, isSuccess, PASSPORT_SP_NAME);
    }

    /**
     * 记录sync_cookie接口结果
     */
    public static boolean getSyncCookieResult() {
        // Returns false both when the last recorded result was a failure and when no result was
        // ever recorded.
        return Passport.basecore().getValue(KEY_RECORD_SYNC_COOKIE_RESULT, false, PASSPORT_SP_NAME);
    }
}
