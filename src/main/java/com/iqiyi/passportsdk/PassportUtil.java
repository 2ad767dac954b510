/*
 * Static helpers that turn the current Passport user into plain answers about the account and its
 * memberships. Most methods fetch the user with Passport.getCurrentUser, gate on the private
 * isLogin check, and then read one field of the login response, returning null, false or "" when
 * the user is not logged in. Membership checks pair a literal v_type with a private validity
 * helper that copies code, type, status and surplus under UserManager's read lock. The other
 * methods build verification and QR login addresses, delegate login-type state to LoginManager,
 * and read values from the preferences store through Passport.basecore.
 */
package com.iqiyi.passportsdk;

import android.net.Uri;
import android.text.TextUtils;

import com.iqiyi.passportsdk.internal.PsdkEncrypt;
import com.iqiyi.passportsdk.internal.UserManager;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PassportUtil {
    /**
     * Separator written after every entry in getAllVipTypes, which then trims the last one.
     */
    public static final String SPLIT = ",";

    /**
     * Private so the class is only used through its static methods.
     */
    private PassportUtil() {
    }

    /**
     * Returns cookie_qencry from the login response, or null when the user is not logged in;
     * getBindPhoneH5Url appends this value to its page address.
     */
    public static String getAuthcookie() {
        UserInfo userInfo = Passport.getCurrentUser();
        String authValue = null;
        if (isLogin(userInfo)) {
            authValue = userInfo.getLoginResponse().cookie_qencry;
        }
        return authValue;
    }

    /**
     * Null when not logged in; getSpNameUserId appends this id to the preferences name.
     */
    public static String getUserId() {
        UserInfo userInfo = Passport.getCurrentUser();
        String userID = null;
        if (isLogin(userInfo)) {
            userID = userInfo.getLoginResponse().getUserId();
        }
        return userID;
    }

    public static String getUserName() {
        UserInfo userInfo = Passport.getCurrentUser();
        String userName = null;
        if (isLogin(userInfo)) {
            userName = userInfo.getLoginResponse().uname;
        }
        return userName;
    }

    public static String getUserIcon() {
        UserInfo userInfo = Passport.getCurrentUser();
        String userIcon = null;
        if (isLogin(userInfo)) {
            userIcon = userInfo.getLoginResponse().icon;
        }
        return userIcon;
    }

    /**
     * Reads the phone field as stored, without the area code; getUserPhoneAreaCode reads that part
     * separately.
     */
    public static String getUserPhone() {
        UserInfo userInfo = Passport.getCurrentUser();
        String userPhone = null;
        if (isLogin(userInfo)) {
            userPhone = userInfo.getLoginResponse().phone;
        }
        return userPhone;
    }

    public static String getUserPhoneAreaCode() {
        UserInfo userInfo = Passport.getCurrentUser();
        String areaCode = null;
        if (isLogin(userInfo)) {
            areaCode = userInfo.getLoginResponse().area_code;
        }
        return areaCode;
    }

    public static String getUserEmail() {
        UserInfo userInfo = Passport.getCurrentUser();
        String userEmail = null;
        if (isLogin(userInfo)) {
            userEmail = userInfo.getLoginResponse().email;
        }
        return userEmail;
    }

    /**
     * Public form of the private check, applied to whatever user Passport currently holds.
     */
    public static boolean isVipValid() {
        UserInfo userInfo = Passport.getCurrentUser();
        return isVipValid(userInfo);
    }

    // 判断是否是黄金会员
    public static boolean isHuangjinVip() {
        UserInfo userInfo = Passport.getCurrentUser();
        // True for a valid main membership whose v_type is "1" or "6"; the v_type read happens
        // after isVipValid has returned and released the lock.
        return isVipValid(userInfo) &&
                ("1".equals(userInfo.getLoginResponse().vip.v_type) || "6".equals(userInfo.getLoginResponse().vip.v_type));
    }

    // 判断是否是香港/台湾黄金会员
    public static boolean isTaiwanVip() {
        UserInfo userInfo = Passport.getCurrentUser();
        // Covers only v_type "6", so it and isMainlandVip split every valid main membership
        // between them.
        return isVipValid(userInfo) && "6".equals(userInfo.getLoginResponse().vip.v_type);
    }

    // 判断是否是普通黄金会员
    public static boolean isMainlandVip() {
        UserInfo userInfo = Passport.getCurrentUser();
        // Matches any valid main membership except v_type "6", not only "1": a valid record with
        // v_type "3" gives true here while isHuangjinVip gives false.
        return isVipValid(userInfo) && !"6".equals(userInfo.getLoginResponse().vip.v_type);
    }

    public static boolean isBaiyinVip() {
        UserInfo userInfo = Passport.getCurrentUser();
        // Same pattern as the other main-membership checks, keyed on v_type "3"; isBaijinVip and
        // isStudentVip use "4" and "16".
        return isVipValid(userInfo) && "3".equals(userInfo.getLoginResponse().vip.v_type);
    }

    public static boolean isBaijinVip() {
        UserInfo userInfo = Passport.getCurrentUser();
        return isVipValid(userInfo) && "4".equals(userInfo.getLoginResponse().vip.v_type);
    }

    public static boolean isStudentVip() {
        UserInfo userInfo = Passport.getCurrentUser();
        return isVipValid(userInfo) && "16".equals(userInfo.getLoginResponse().vip.v_type);
    }

    // 网球VIP不分等级
    public static boolean isTennisVip() {
        UserInfo userInfo = Passport.getCurrentUser();
        // Validity comes from the tennisVip record rather than the main vip record, and "7" is the
        // same code getAllVipTypes appends for it.
        return isTennisVipValid(userInfo) && "7".equals(userInfo.getLoginResponse().tennisVip.v_type);
    }

    // 泛娱乐普通VIP不分等级
    public static boolean isFunVip() {
        UserInfo userInfo = Passport.getCurrentUser();
        return isFunVipValid(userInfo) && "13".equals(userInfo.getLoginResponse().funVip.v_type);
    }

    // 体育VIP不分等级
    public static boolean isSportVip() {
        UserInfo userInfo = Passport.getCurrentUser();
        return isSportVipValid(userInfo) && "14".equals(userInfo.getLoginResponse().sportVip.v_type);
    }

    // 获取用户所有VIP类型
    public static String getAllVipTypes() {
        // Collects membership codes into a comma-separated string. The main record contributes its
        // own v_type, whatever it is, while the other three contribute fixed codes; each of those
        // checks fetches the current user again. Example: a valid main record with v_type "4" plus
        // a valid sport record gives "4,14," before trimming, so the result is "4,14".
        StringBuilder vipTypes = new StringBuilder();
        UserInfo userInfo = Passport.getCurrentUser();
        if (isVipValid(userInfo)) {
            vipTypes.append(userInfo.getLoginResponse().vip.v_type).append(SPLIT);
        }
        if (isTennisVip()) {
            vipTypes.append("7").append(SPLIT);
        }
        if (isFunVip()) {
            vipTypes.append("13").append(SPLIT);
        }
        if (isSportVip()) {
            vipTypes.append("14").append(SPLIT);
        }
        // Every append ends with SPLIT, so a non-empty builder always ends in a comma and dropping
        // its last character removes it; with nothing appended the result is "".
        return TextUtils.isEmpty(vipTypes.toString()) ? "" : vipTypes.toString().substring(0, vipTypes.length() - 1);
    }

    //VIP已暂停（临时或永久）
    public static boolean isVipSuspended() {
        UserInfo userInfo = Passport.getCurrentUser();
        // Status "0" or "2" counts as suspended; the vip null check keeps a login response that
        // has no main record from failing here.
        return isLogin(userInfo) && userInfo.getLoginResponse().vip != null &&
                ("0".equals(userInfo.getLoginResponse().vip.status) ||
                        "2".equals(userInfo.getLoginResponse().vip.status));
    }

    //网球VIP已暂停（临时或永久）
    public static boolean isTennisVipSuspended() {
        UserInfo userInfo = Passport.getCurrentUser();
        return isLogin(userInfo) && userInfo.getLoginResponse().tennisVip != null &&
                ("0".equals(userInfo.getLoginResponse().tennisVip.status) ||
                        "2".equals(userInfo.getLoginResponse().tennisVip.status));
    }

    //泛娱乐VIP已暂停（临时或永久）
    public static boolean isFunVipSuspended() {
        UserInfo userInfo = Passport.getCurrentUser();
        return isLogin(userInfo) && userInfo.getLoginResponse().funVip != null &&
                ("0".equals(userInfo.getLoginResponse().funVip.status) ||
                        "2".equals(userInfo.getLoginResponse().funVip.status));
    }

    //体育VIP已暂停（临时或永久）
    public static boolean isSportVipSuspended() {
        UserInfo userInfo = Passport.getCurrentUser();
        return isLogin(userInfo) && userInfo.getLoginResponse().sportVip != null &&
                ("0".equals(userInfo.getLoginResponse().sportVip.status) ||
                        "2".equals(userInfo.getLoginResponse().sportVip.status));
    }

    //VIP临时暂停中
    public static boolean isVipSuspendedNow() {
        UserInfo userInfo = Passport.getCurrentUser();
        // Narrower than isVipSuspended: only status "0".
        return isLogin(userInfo) && userInfo.getLoginResponse().vip != null &&
                "0".equals(userInfo.getLoginResponse().vip.status);
    }

    //网球VIP临时暂停中
    public static boolean isTennisVIPSuspendedTem() {
        UserInfo userInfo = Passport.getCurrentUser();
        return isLogin(userInfo) && userInfo.getLoginResponse().tennisVip != null &&
                "0".equals(userInfo.getLoginResponse().tennisVip.status);
    }

    //泛娱乐VIP临时暂停中
    public static boolean isFunVIPSuspendedTem() {
        UserInfo userInfo = Passport.getCurrentUser();
        return isLogin(userInfo) && userInfo.getLoginResponse().funVip != null &&
                "0".equals(userInfo.getLoginResponse().funVip.status);
    }

    //体育VIP临时暂停中
    public static boolean isSportVIPSuspendedTem() {
        UserInfo userInfo = Passport.getCurrentUser();
        return isLogin(userInfo) && userInfo.getLoginResponse().sportVip != null &&
                "0".equals(userInfo.getLoginResponse().sportVip.status);
    }

    //VIP永久暂停中
    public static boolean isVipSuspendedForever() {
        UserInfo userInfo = Passport.getCurrentUser();
        // Only status "2"; isVipSuspended is true exactly when this or isVipSuspendedNow is true.
        return isLogin(userInfo) && userInfo.getLoginResponse().vip != null &&
                "2".equals(userInfo.getLoginResponse().vip.status);
    }

    //网球VIP永久暂停中
    public static boolean isTennisVipSuspendedForever() {
        UserInfo userInfo = Passport.getCurrentUser();
        return isLogin(userInfo) && userInfo.getLoginResponse().tennisVip != null &&
                "2".equals(userInfo.getLoginResponse().tennisVip.status);
    }

    //泛娱乐VIP永久暂停中
    public static boolean isFunVipSuspendedForever() {
        UserInfo userInfo = Passport.getCurrentUser();
        return isLogin(userInfo) && userInfo.getLoginResponse().funVip != null &&
                "2".equals(userInfo.getLoginResponse().funVip.status);
    }

    //体育VIP永久暂停中
    public static boolean isSportVipSuspendedForever() {
        UserInfo userInfo = Passport.getCurrentUser();
        return isLogin(userInfo) && userInfo.getLoginResponse().sportVip != null &&
                "2".equals(userInfo.getLoginResponse().sportVip.status);
    }

    //体育VIP的surplus值
    public static String getSportVipSurplus() {
        // Stays null when the user is not logged in or has no sport record; otherwise the raw
        // surplus string is returned without the parsing that isSurplusValid applies.
        String surplus = null;
        UserInfo userInfo = Passport.getCurrentUser();
        if (isLogin(userInfo)) {
            UserInfo.SportVip sportVip = userInfo.getLoginResponse().sportVip;
            surplus = sportVip != null ? sportVip.surplus : null;
        }
        return surplus;
    }

    //体育VIP是否自动续费（autoRenew为1表示自动续费）
    public static boolean isSportVipAutoRenew() {
        UserInfo userInfo = Passport.getCurrentUser();
        // Needs the literal "1" in autoRenew; a null or any other value gives false.
        return isLogin(userInfo) && userInfo.getLoginResponse().sportVip != null
                && "1".equals(userInfo.getLoginResponse().sportVip.autoRenew);
    }

    //VIP会员是否过期
    public static boolean isVipExpired() {
        UserInfo userInfo = Passport.getCurrentUser();
        // Expired is status "3", separate from the suspended states "0" and "2" and from the valid
        // state "1" that isVipValid requires.
        return isLogin(userInfo) && userInfo.getLoginResponse().vip != null &&
                "3".equals(userInfo.getLoginResponse().vip.status);
    }

    //网球VIP过期
    public static boolean isTennisVipExpired() {
        UserInfo userInfo = Passport.getCurrentUser();
        // Unlike the main-record version, this one also checks that the login response itself is
        // present before reading the tennis record.
        return isLogin(userInfo)
                && userInfo.getLoginResponse() != null
                && userInfo.getLoginResponse().tennisVip != null
                && "3".equals(userInfo.getLoginResponse().tennisVip.status);
    }

    //泛娱乐VIP过期
    public static boolean isFunVipExpired() {
        UserInfo userInfo = Passport.getCurrentUser();
        return isLogin(userInfo)
                && userInfo.getLoginResponse() != null
                && userInfo.getLoginResponse().funVip != null
                && "3".equals(userInfo.getLoginResponse().funVip.status);
    }

    //体育VIP过期
    public static boolean isSportVipExpired() {
        UserInfo userInfo = Passport.getCurrentUser();
        return isLogin(userInfo)
                && userInfo.getLoginResponse() != null
                && userInfo.getLoginResponse().sportVip != null
                && "3".equals(userInfo.getLoginResponse().sportVip.status);
    }

    //VIP到期日
    public static String getVipDeadline() {
        UserInfo userInfo = Passport.getCurrentUser();
        // Returns the deadline string exactly as stored, unparsed; null when not logged in or the
        // record is absent.
        return isLogin(userInfo) && userInfo.getLoginResponse().vip != null
                ? userInfo.getLoginResponse().vip.deadline : null;
    }

    //网球VIP到期日
    public static String getTennisVipDeadline() {
        UserInfo userInfo = Passport.getCurrentUser();
        return isLogin(userInfo) && userInfo.getLoginResponse().tennisVip != null
                ? userInfo.getLoginResponse().tennisVip.deadline : null;
    }

    //泛娱乐VIP到期日
    public static String getFunVipDeadline() {
        UserInfo userInfo = Passport.getCurrentUser();
        return isLogin(userInfo) && userInfo.getLoginResponse().funVip != null
                ? userInfo.getLoginResponse().funVip.deadline : null;
    }

    //体育VIP到期日
    public static String getSportVipDeadline() {
        UserInfo userInfo = Passport.getCurrentUser();
        return isLogin(userInfo) && userInfo.getLoginResponse().sportVip != null
                ? userInfo.getLoginResponse().sportVip.deadline : null;
    }

    //VIP取消暂停：临时暂停的VIP恢复为正常状态
    public static void setVipSuspendNormal() {
        // Only a temporarily suspended record (status "0") is changed. It is set to "1" in memory
        // and saved back with Passport.setCurrentUser. Afterwards isVipValid can turn true if
        // code, type and surplus also pass.
        UserInfo userInfo = Passport.getCurrentUser();
        if (isVipSuspendedNow()) {
            userInfo.getLoginResponse().vip.status = "1";
            Passport.setCurrentUser(userInfo);
        }
    }

    private static boolean isLogin(UserInfo userInfo) {
        // Every public caller passes the user straight from Passport.getCurrentUser into this
        // check.
        return userInfo.getUserStatus() == UserInfo.USER_STATUS.LOGIN;
    }

    /**
     * The four fields are copied while holding UserManager's read lock, so they are read together.
     * The comparisons then run on the local copies after the lock is released. A missing response
     * or record leaves all four null, and because each literal's equals returns false for null,
     * the result is false. Example: code "A00000", type "1", status "0" gives false because status
     * must be "1".
     */
    private static boolean isVipValid(UserInfo userInfo) {
        String code = null;
        String type = null;
        String status = null;
        String surplus = null;

        ReentrantReadWriteLock.ReadLock lock = UserManager.getInstance().readLock();
        lock.lock();
        try {
            if (userInfo.getLoginResponse() != null && userInfo.getLoginResponse().vip != null) {
                code = userInfo.getLoginResponse().vip.code;
                type = userInfo.getLoginResponse().vip.type;
                status = userInfo.getLoginResponse().vip.status;
                surplus = userInfo.getLoginResponse().vip.surplus;
            }
        } finally {
            lock.unlock();
        }
        return "A00000".equals(code) && "1".equals(type) && "1".equals(status) && isSurplusValid(surplus);
    }

    /**
     * Same lock-and-copy pattern and the same literal checks, applied to the tennisVip record.
     */
    private static boolean isTennisVipValid(UserInfo userInfo) {
        String code = null;
        String type = null;
        String status = null;
        String surplus = null;

        ReentrantReadWriteLock.ReadLock lock = UserManager.getInstance().readLock();
        lock.lock();
        try {
            if (userInfo.getLoginResponse() != null && userInfo.getLoginResponse().tennisVip != null) {
                code = userInfo.getLoginResponse().tennisVip.code;
                type = userInfo.getLoginResponse().tennisVip.type;
                status = userInfo.getLoginResponse().tennisVip.status;
                surplus = userInfo.getLoginResponse().tennisVip.surplus;
            }
        } finally {
            lock.unlock();
        }
        return "A00000".equals(code) && "1".equals(type) && "1".equals(status) && isSurplusValid(surplus);
    }

    /**
     * Same pattern applied to the funVip record.
     */
    private static boolean isFunVipValid(UserInfo userInfo) {
        String code = null;
        String type = null;
        String status = null;
        String surplus = null;

        ReentrantReadWriteLock.ReadLock lock = UserManager.getInstance().readLock();
        lock.lock();
        try {
            if (userInfo.getLoginResponse() != null && userInfo.getLoginResponse().funVip != null) {
                code = userInfo.getLoginResponse().funVip.code;
                type = userInfo.getLoginResponse().funVip.type;
                status = userInfo.getLoginResponse().funVip.status;
                surplus = userInfo.getLoginResponse().funVip.surplus;
            }
        } finally {
            lock.unlock();
        }
        return "A00000".equals(code) && "1".equals(type) && "1".equals(status) && isSurplusValid(surplus);
    }

    /**
     * Same pattern applied to the sportVip record.
     */
    private static boolean isSportVipValid(UserInfo userInfo) {
        String code = null;
        String type = null;
        String status = null;
        String surplus = null;

        ReentrantReadWriteLock.ReadLock lock = UserManager.getInstance().readLock();
        lock.lock();
        try {
            if (userInfo.getLoginResponse() != null && userInfo.getLoginResponse().sportVip != null) {
                code = userInfo.getLoginResponse().sportVip.code;
                type = userInfo.getLoginResponse().sportVip.type;
                status = userInfo.getLoginResponse().sportVip.status;
                surplus = userInfo.getLoginResponse().sportVip.surplus;
            }
        } finally {
            lock.unlock();
        }
        return "A00000".equals(code) && "1".equals(type) && "1".equals(status) && isSurplusValid(surplus);
    }

    /**
     * Null or empty counts as valid; otherwise the string must parse to an int above zero. "5" is
     * valid, while "0" and "-3" are not; "abc" or a number beyond int range throws on parsing, and
     * the catch turns that into false.
     */
    private static boolean isSurplusValid(String surplus) {
        boolean isValid = true;
        try {
            // 为空视为有效，否则需为正整数
            if (!TextUtils.isEmpty(surplus)) {
                isValid = Integer.parseInt(surplus) > 0;
            }
        } catch (Exception e) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * All four verification-code address methods return the same PsdkEncrypt.getImgVcodeUrl result
     * and pass the flag straight through.
     */
    public static String getPwdLoginVcodeUrl(boolean isVerifyCode) {
        return PsdkEncrypt.getImgVcodeUrl(isVerifyCode);
    }

    public static String getSendSmsVcodeUrl(boolean isVerifyCode) {
        return PsdkEncrypt.getImgVcodeUrl(isVerifyCode);
    }

    /**
     * @deprecated Use {@link #getPwdLoginVcodeUrl}
     */
    @Deprecated
    public static String getLoginVcodeUrl(boolean isVerifyCode) {
        return PsdkEncrypt.getImgVcodeUrl(isVerifyCode);
    }

    /**
     * @deprecated Use {@link #getPwdLoginVcodeUrl}
     */
    @Deprecated
    public static String getRegisterVcodeUrl(boolean isVerifyCode) {
        return PsdkEncrypt.getImgVcodeUrl(isVerifyCode);
    }

    /**
     * Builds the new-device verification page address from LoginFlow state. Only the token goes
     * through PsdkUtils.encoding; the device id and email are appended as returned.
     */
    public static String getNewDeviceH5Url() {
        return "https://m.videosite.example/m5/security/verifyMail.html?isHideNav=1"
                + "&f=NEWDEVICE_VIAMAIL"
                + "&token=" + PsdkUtils.encoding(LoginFlow.get().getNewdevice_token())
                + "&deviceID=" + Passport.getter().getDeviceId()
                + "&email=" + LoginFlow.get().getNewdevice_email();
    }

    public static boolean isNeedBindPhone() {
        // Throws when not logged in, so callers must check login first; returns true when the
        // stored phone is null or empty.
        if (!Passport.isLogin()) {
            throw new RuntimeException("please login first");
        }
        return TextUtils.isEmpty(Passport.getCurrentUser().getLoginResponse().phone);
    }

    /**
     * Requires login like isNeedBindPhone, then returns false only for the argument "1"; any other
     * value, null included, gives true.
     */
    public static boolean isHasPassword(String has_pwd) {
        if (!Passport.isLogin()) {
            throw new RuntimeException("please login first");
        }
        return !"1".equals(has_pwd);
    }

    public static String getBindPhoneH5Url() {
        // Chooses the mail-verification page when the mail-activated flag is set, otherwise the
        // set-phone page; both carry the auth cookie. Outside the main process isEmailActivite is
        // false, so the set-phone page is always chosen there.
        if (isEmailActivite()) {
            return "https://m.videosite.example/m5/security/verifyMail.html?isHideNav=1"
                    + "&f=MAIL_BINDPHONE_AUTHCOOKIE"
                    + "&authcookie=" + getAuthcookie();
        } else {
            return "https://m.videosite.example/m5/security/setPhone.html?isHideNav=1"
                    + "&f=MAIL_BINDPHONE_AUTHCOOKIE"
                    + "&authcookie=" + getAuthcookie();
        }
    }

    public static boolean isEmailActivite() {
        // Outside the main process it logs and returns false without reading; otherwise it reads
        // the stored flag, defaulting to false.
        if (!Passport.isMainProcess()) {
            PassportLog.d("isEmailActivite", "this IPassportAction can only access in main process");
            return false;
        }
        return Passport.basecore().getValue("LOGIN_MAIL_ACTIVATED", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setLoginType(int type) {
        LoginManager.getInstance().setLoginType(type);
    }

    /**
     * Returns -1 both outside the main process and when LoginManager throws, so callers cannot
     * tell these cases apart; the log tag reuses isEmailActivite's name.
     */
    public static int getLoginType() {
        try {
            if (!Passport.isMainProcess()) {
                PassportLog.d("isEmailActivite", "this IPassportAction can only access in main process");
                return -1;
            }
            return LoginManager.getInstance().getLoginType();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * 获取当前真实性验证的状态
     */
    public static int getVerificationState() {
        return LoginManager.getInstance().getVerificationState();
    }

    /**
     * Builds a token-login address for a QR code. The token is appended without encoding, and the
     * action parameter is added only for a nonzero flag: flag 0 adds nothing, while flag 2 adds
     * "&action=2". PsdkEncrypt.getQrcodeURI receives the finished string and server_ip.
     */
    public static Uri getLoginQrcodeURI(String server_ip, String token, int flag) {
        StringBuilder loginuri = new StringBuilder();
        loginuri.append("http://passport.videosite.example/apis/qrcode/token_login.action");
        loginuri.append("?agenttype=" + Passport.getter().getAgentType());
        loginuri.append("&Code_type=" + 0);
        loginuri.append("&token=" + token);
        if (flag != 0) {
            loginuri.append("&action=" + flag);
        }
        return PsdkEncrypt.getQrcodeURI(loginuri.toString(), server_ip);
    }

    public static String getSpNameUserId() {
        // A logged-in user gets the base preferences name with the user id appended, so each
        // account has its own store; otherwise the shared base name is returned.
        if (Passport.isLogin()) {
            return "com.iqiyi.passportsdk.SharedPreferences" + getUserId();
        }
        return "com.iqiyi.passportsdk.SharedPreferences";
    }

    /**
     * True when the main record or the tennis record carries code "A00301"; the main record is
     * checked first, and the fun and sport records are never looked at.
     */
    public static boolean isGetVipFailed() {
        UserInfo userInfo = Passport.getCurrentUser();
        if (!isLogin(userInfo)) {
            return false;
        }
        UserInfo.Vip vip = userInfo.getLoginResponse().vip;
        UserInfo.TennisVip tennisVip = userInfo.getLoginResponse().tennisVip;
        if (vip != null && "A00301".equals(vip.code)) {
            return true;
        }
        return (tennisVip != null && "A00301".equals(tennisVip.code));
    }

    /**
     * 获取性别
     */
    public static String getGender() {
        UserInfo userInfo = Passport.getCurrentUser();
        // Unlike the other profile getters, this returns "" rather than null for every missing
        // case: no user, not logged in, no response, or no gender.
        if (userInfo == null || !isLogin(userInfo)) {
            return "";
        }
        UserInfo.LoginResponse loginResponse = userInfo.getLoginResponse();
        if (loginResponse == null || loginResponse.gender == null) {
            return "";
        }
        return loginResponse.gender;
    }

    /**
     * 获取生日
     */
    public static String getBirthday() {
        // Follows the same empty-string rule as getGender, for the birthday field.
        UserInfo userInfo = Passport.getCurrentUser();
        if (userInfo == null || !isLogin(userInfo)) {
            return "";
        }
        UserInfo.LoginResponse loginResponse = userInfo.getLoginResponse();
        if (loginResponse == null || loginResponse.birthday == null) {
            return "";
        }
        return loginResponse.birthday;
    }

    /**
     * Needs no login: reads the stored last user id from the shared base store, defaulting to "".
     */
    public static String getLastUserIdWhenLogout() {
        return Passport.basecore().getValue("KEY_FINGER_USER_ID", "", "com.iqiyi.passportsdk.SharedPreferences");
    }

    /**
     * Also needs no login: reads the stored phone number from the same store, defaulting to "".
     */
    public static String getUserPhoneWhenLogout() {
        return Passport.basecore().getValue("KEY_FINGER_PHONE_NUM", "", "com.iqiyi.passportsdk.SharedPreferences");
    }
}
