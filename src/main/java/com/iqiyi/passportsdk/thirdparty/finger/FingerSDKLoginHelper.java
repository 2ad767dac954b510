/*
 * Decides whether fingerprint login can be offered on this device, and forwards fingerprint
 * registration, login and logout requests to RegisterManager. checkPhoneSupportFinger requires
 * Android 6.0 or later, the USE_FINGERPRINT permission, fingerprint hardware and an enrolled
 * fingerprint. Whenever it fails, it clears the stored FIDO and keystore flags and the last check
 * time. checkSupportFidoOrKeystore records on RegisterManager whether FIDO is on. Each request
 * method then sends type 1 when FIDO is enabled and 2 otherwise. Small flags live in the passport
 * SharedPreferences file.
 */
package com.iqiyi.passportsdk.thirdparty.finger;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportSpUtils;
import com.iqiyi.passportsdk.utils.PsdkUtils;

public  class FingerSDKLoginHelper {

    public static final String TAG = "FingerSDKLoginHelper-->";
    /**
     * Key of the boolean switch that checkSupportFingerType reads from the passport preferences;
     * if it is unset, the switch counts as off.
     */
    public static final String FINGER_LOGIN_SWITCH = "FINGER_LOGIN_ENABLE";

    /**
     * 判断用户手机是否支持指纹登录，及支持哪种指纹验证方式
     * 返回 true 表示 支持指纹登录
     * 返回 false 表示 不支持指纹登录
     * @return true or false
     */
    public static boolean checkSupportFidoOrKeystore() {

        // The SDK-level enable flag is checked first; if it is off, the device is never probed, so
        // the stored flags are not reset.
        if(!Passport.client().sdkLogin().isFingerLoginEnable()){
            PassportLog.d(TAG, "figner login enable is false");
            return false;
        }

        if(!FingerSDKLoginHelper.checkPhoneSupportFinger()){
            PassportLog.d(TAG, "phone not support finger");
            return false;
        }

        boolean ishasFido = PassportSpUtils.isOpenFidoLogin();
        boolean ishasKeystore = PassportSpUtils.isOpenKeystoreLogin();

        // FIDO takes precedence. With both flags on, FIDO is enabled and true is returned; with
        // only the keystore flag on, FIDO is disabled and true is returned; with neither, false is
        // returned.
        if(ishasFido){
            RegisterManager.getInstance().setFidoEnable(true);
            return true;
        }else{
            RegisterManager.getInstance().setFidoEnable(false);
            return ishasKeystore;
        }
    }

    /**
     * 在要跳出用户没有引导注册指纹弹框时，需要以下两个条件都满足：
     * 1.用户手机支持指纹登录
     * 2.用户账号已绑定手机号
     */
    public static boolean checkCanGuideRegisterFigner() {
        boolean isPhoneSupportFinger = FingerSDKLoginHelper.checkSupportFidoOrKeystore();
        // Both conditions must hold: a supported fingerprint method and a non-empty bound phone
        // number.
        boolean isNullUserPhone = TextUtils.isEmpty(PassportUtil.getUserPhone());

            if (isPhoneSupportFinger && !isNullUserPhone) {
                    return true;
        }
        return false;
    }

    /**
     * 检查服务器和本地的指纹验证方式是否一致
     */
    public static void checkSupportFingerType() {
        // The checks run in order: device, plugin, rooted device, remote switch, then the
        // interval. Every failure except the device check resets the flags explicitly, and
        // checkPhoneSupportFinger resets them itself.
        if (!checkPhoneSupportFinger()) {
            PassportLog.d(TAG, "phone not support finger");
            return;
        }
        if(!Passport.client().sdkLogin().isPassportPluginEnable()){
            resetFingerLogin();
            PassportLog.d(TAG, "finger_login_disable bacause of Passport plugin not installed");
            return;
        }
        if (PsdkUtils.isJailBreak()) {
            resetFingerLogin();
            PassportLog.d(TAG, "root device cant open finger login");
            return;
        }
        if (!Passport.basecore().getValue(FINGER_LOGIN_SWITCH, false,"com.iqiyi.passportsdk.SharedPreferences")) {
            resetFingerLogin();
            PassportLog.d(TAG, "finger_login_enable switch off");
            return;
        }

        //如果距离上次检查指纹登录小于 7天， 就不再检查
        long lastCheckTime = PassportSpUtils.getLastCheckFingerTime();
        long currentTime = System.currentTimeMillis();
        long intervalTime = currentTime - lastCheckTime;
        // 7 * 24 * 3600 * 1000 is 604,800,000 ms, or seven days. After a reset the stored time is
        // 0, so the interval is the full current time and the next call goes on to query.
        if (intervalTime < 7 * 24 * 3600 * 1000L) {
            PassportLog.d(TAG, "check time is in 7 * 24 hours, so not check again");
            return;
        }

        // Reached only when every check above passes and at least seven days have passed since the
        // last recorded check.
        RegisterManager.getInstance().queryServerAndLocalFingerVerifyType();

    }

    @TargetApi(23)
    private static boolean checkPhoneSupportFinger() {
        // @TargetApi(23) only tells lint about the API level; this runtime check is what keeps the
        // FingerprintManager calls off older devices.
        if (Build.VERSION.SDK_INT < 23) {
            resetFingerLogin();
            PassportLog.d(TAG, "finger_login_disable because of version < 6.0");
            return false;
        }

        Context context = Passport.getApplicationContext();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            resetFingerLogin();
            PassportLog.d(TAG, "finger_login_disable because of no permission");
            return false;
        }

        FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);

        // A missing service is treated like missing hardware or no enrolled fingerprint.
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected() || !fingerprintManager.hasEnrolledFingerprints()) {
            resetFingerLogin();
            PassportLog.d(TAG, "finger_login_disable because of phone dont has finger hardware or not has a finger");
            return false;
        }

        return true;
    }

    private static void resetFingerLogin() {
        PassportSpUtils.setOpenFidoLogin(false);
        PassportSpUtils.setOpenkeysotreLogin(false);
        // Clearing the time to 0 makes the next checkSupportFingerType pass the seven-day interval
        // check.
        PassportSpUtils.setCheckFingerTime(0L);
    }

    /**
     * 检查上次登出用户的uid和手机号是否都存在
     */
    public static boolean checkLastuserUidAndPhoneNum() {
        // Both the uid and the phone number saved at logout must be non-empty; each missing value
        // is logged separately.
        String lastUserId = PassportUtil.getLastUserIdWhenLogout();
        if (TextUtils.isEmpty(lastUserId )) {
            PassportLog.d(TAG, "uid is null , so return");
            return false;
        }
        String lastUserPhoneNum = PassportUtil.getUserPhoneWhenLogout();
        if (TextUtils.isEmpty(lastUserPhoneNum)) {
            PassportLog.d(TAG, "lastUserPhoneNum is null , so return");
            return false;
        }
        PassportLog.d(TAG, "lastUser uid and phoneNum is valiable");
        return true;
    }
    /**
     * 注册指纹登录
     */
    public static void guideRegisterLoginFinger(String authCookie, RequestCallback requestCallback) {
        // Type 1 selects FIDO and 2 selects keystore, based on the flag last set by
        // checkSupportFidoOrKeystore.
        int type = RegisterManager.getInstance().isFidoEnable() ? 1 : 2;
        RegisterManager.getInstance().preSetFinger(authCookie, type, requestCallback);
    }
    /**
     * 提交注册指纹登录
     */
    public static void setLoginFinger(String authCookie, RequestCallback requestCallback) {
        int type = RegisterManager.getInstance().isFidoEnable() ? 1 : 2;
        RegisterManager.getInstance().setLoginFinger(type, authCookie, requestCallback);
    }

    /**
     * 请求指纹登录
     */
    public static void requestFingerLogin(String uid, String authcode, RequestCallback requestCallback) {
        int type = RegisterManager.getInstance().isFidoEnable() ? 1 : 2;
        RegisterManager.getInstance().requestFingerLogin(uid, authcode, type, requestCallback);
    }

    /**
     * 确认指纹登录
     */
    public static void confirmFingerLogin(String verifyData, String uafResponse, RequestCallback requestCallback){
        int type = RegisterManager.getInstance().isFidoEnable() ? 1 : 2;
        // The uid comes from the logout-time record, not from a parameter, so it belongs to the
        // last user who logged out.
        String uid = PassportUtil.getLastUserIdWhenLogout();
        RegisterManager.getInstance().confirmFingerLogin(verifyData, uid, type, uafResponse, requestCallback);

    }

    /**
     * 退出登录时候，如果支持fido指纹验证或者keystore指纹验证，要退出指纹登录
     */
    public static void logoutFinger(RequestCallback restCallback) {
        // This runs first because it also refreshes the FIDO flag that is read on the next line.
        boolean supportFidoOrKeystore = FingerSDKLoginHelper.checkSupportFidoOrKeystore();
        boolean isFido = RegisterManager.getInstance().isFidoEnable();
        if (supportFidoOrKeystore) {
            int type = isFido ? 1 : 2;
            RegisterManager.getInstance().logoutFinger(type, restCallback);
        } else {
            if (restCallback != null) {
                // Without fingerprint support, a callback that is not null gets a null code and
                // the reason "finger_enable_false".
                restCallback.onFailed(null,"finger_enable_false");
            }
        }
    }

    //保存指纹登录可用标记
    public static void saveFingerLoginAvailableSign(boolean isAvailable) {
        Passport.basecore().saveKeyValue("KEY_FINGER_ALREADY_REGISTER", isAvailable,"com.iqiyi.passportsdk.SharedPreferences");
    }

    //取出指纹登录可用标记
    public static boolean getFingerLoginAvailableSign() {
        // Reads false when the flag has never been saved.
        return Passport.basecore().getValue("KEY_FINGER_ALREADY_REGISTER", false,"com.iqiyi.passportsdk.SharedPreferences");
    }

    //记录是否已经自动弹出指纹弹窗过
    public static void saveShowFingerDialogAlready(boolean isShown) {
        Passport.basecore().saveKeyValue("FINGER_AUTO_SHOW_DIALOG", isShown,"com.iqiyi.passportsdk.SharedPreferences");
    }

    //取出是否已经自动弹出指纹弹窗过
    public static boolean isShowFingerDialogAlready() {
        // The default is true, so a device with no saved value counts as having already shown the
        // dialog.
        return Passport.basecore().getValue("FINGER_AUTO_SHOW_DIALOG", true,"com.iqiyi.passportsdk.SharedPreferences");
    }
}
