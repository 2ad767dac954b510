/*
 * Process-wide holder for the state of one login attempt. It keeps source tags, new-device and
 * must-verify tokens, third-party login results, success and guide listeners, QR and
 * mobile-prefetch flags, and JSON payloads that other screens set and read. Most members are plain
 * field accessors. A few getters substitute a fallback string when the field is null or empty.
 * fromPlug and the prefetch timestamp also live in the Passport.basecore() key-value store under
 * "com.iqiyi.passportsdk.SharedPreferences", so they outlast the process. Nothing is synchronized,
 * so callers must touch it from one thread.
 */
package com.iqiyi.passportsdk.login;

import android.text.TextUtils;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.bean.ThirdLoginStrategy;
import com.iqiyi.passportsdk.bean.VerifyPhoneResult;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.multiaccount.MultiAccountResult;
import com.iqiyi.passportsdk.utils.PassportLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the state of the current login flow.
 * <p>
 * it's thread unsafe;
 * </p>
 */

public class LoginFlow {
    public static final String TAG = "LoginFlow";
    public static final String DEFAULT_FROM_PLUG = "200";
    public static final int GENERAL = 0;
    public static final int OTHERWY = 1;
    public static final int LITE = 2;
    public static final int REGISTER = 3;

    /**
     * Holder idiom: the JVM creates the instance the first time get() loads SingletonHolder, and
     * class initialization guarantees it is built once.
     */
    private final static class SingletonHolder {
        private static LoginFlow instance = new LoginFlow();
    }

    private LoginFlow() {
        // prevent instantiation
    }

    public static LoginFlow get() {
        return SingletonHolder.instance;
    }

    /**
     * loginOrRegister or Register source, persisted in shared preferences
     */
    private String fromPlug;
    /**
     * getS2 returns "other" and getS3/getS4 return "unknow" while these are null or empty, so
     * readers never see an empty value.
     */
    private String s2;
    private String s3;
    private String s4;
    private int simOperator;
    private int requestCode;

    private boolean insecure_account;
    private VerifyPhoneResult verifyPhoneResult;
    private String mustverify_token;
    private String newdevice_token;
    private boolean isThirdportNewDeviceToken;
    private String newdevice_phone;
    private String newdevice_areaCode;
    private String newdevice_areaName;
    private String newdevice_email;
    private boolean need_up_msg;
    private boolean recommend_qrcode;
    private String registerAuthcookie;
    private String registerConfirmToken;

    private UserInfo.LoginResponse thirdLoginResponse;
    private int loginAction;

    private String qrloginRpage;
    private OnLoginSuccessListener onLoginSuccessListener;
    private IOnSelfInfoGuideListener onSelfInfoGuideListener;
    private boolean isSelfInfoGuideFromPaopao;
    private AuthorizationCall authorizationCall;
    private String api;

    /**
     * Packs two values into one int. Bit 0 is the on/off flag and the remaining bits hold the
     * type; see setFromPassport and isFromPassport.
     */
    private int isFromPassport = 0;
    private boolean toPwdApply = false;
    private boolean isThirdpartyLogin = false;
    /**
     * Starts as an empty string rather than null, so getLogoutCode returns "" until a code is set.
     */
    private String logoutCode = "";
    private boolean isPwdLogin = false;
    private String pageTag;
    private WXLoginCall wxLoginCall;
    private ScannerParser.ScannedTerminal scannedTerminal;
    // For multi-account
    private MultiAccountResult.MultiAccount mMultiAccount;
    private boolean isMobilePrefechSuccess = false;
    private String securityphone;
    private String accessCode;
    private int mobileLoginOrigin = 0;
    private boolean isQrCodeSuccess = false;

    private CheckEnvResult secondaryCheckEnvResult;

    /**
     * Created eagerly and has no setter, so getThirdLoginStrategy never returns null and callers
     * share this one object.
     */
    private ThirdLoginStrategy thirdLoginStrategy = new ThirdLoginStrategy();
    // for qq is auth from mobile page
    private boolean isQQFromMobilePage = false;

    private boolean isFingerTransPageEver = false;

    private JSONObject dataJson;
    private JSONObject dataLogoutJson;
    private JSONArray dataEventJson;

    /**
     * Clears only the verification state: insecure flag, verify-phone result, must-verify token,
     * new-device token, phone, area code and email, the third-party token flag, need_up_msg and
     * recommend_qrcode. Afterwards isNeedVerifyDevice() is false. newdevice_areaName,
     * master_device, listeners, thirdLoginResponse and everything else keep their values.
     */
    public void resetLoginState() {
        insecure_account = false;
        verifyPhoneResult = null;
        mustverify_token = null;
        newdevice_token = null;
        newdevice_phone = null;
        newdevice_areaCode = null;
        isThirdportNewDeviceToken = false;
        newdevice_email = null;
        need_up_msg = false;
        recommend_qrcode = false;
    }

    /**
     * Lazily loads the value from the key-value store, defaulting to "200" when the key is absent,
     * and caches it in the field. While the field stays empty, every call reads the store again.
     */
    public String getFromPlug() {
        if (TextUtils.isEmpty(fromPlug)) {
            fromPlug = Passport.basecore().getValue("LOGIN_FROM_PLUG", DEFAULT_FROM_PLUG, "com.iqiyi.passportsdk.SharedPreferences");
        }

        return fromPlug;
    }

    /**
     * Empty or null input becomes "200". The store is written only when the value differs from the
     * cached field. Because the field may still be null before the first getFromPlug, the first
     * set always writes.
     */
    public void setFromPlug(String plug) {
        if (TextUtils.isEmpty(plug)) {
            plug = DEFAULT_FROM_PLUG;
        }

        if (!plug.equals(this.fromPlug)) {
            this.fromPlug = plug;
            Passport.basecore().saveKeyValue("LOGIN_FROM_PLUG", plug, "com.iqiyi.passportsdk.SharedPreferences");
        }
    }

    public String getS2() {
        if (TextUtils.isEmpty(s2)) {
            return "other";
        }

        return s2;
    }

    public void setS2(String s2) {
        this.s2 = s2;
    }

    public String getS3() {
        if (TextUtils.isEmpty(s3)) {
            return "unknow";
        }

        return s3;
    }

    public void setS3(String s3) {
        this.s3 = s3;
    }

    public String getS4() {
        if (TextUtils.isEmpty(s4)) {
            return "unknow";
        }

        return s4;
    }

    public void setS4(String s4) {
        this.s4 = s4;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public VerifyPhoneResult getVerifyPhoneResult() {
        return verifyPhoneResult;
    }

    public void setVerifyPhoneResult(VerifyPhoneResult verifyPhoneResult) {
        this.verifyPhoneResult = verifyPhoneResult;
    }

    public String getMustverify_token() {
        return mustverify_token;
    }

    public void setMustverify_token(String token) {
        this.mustverify_token = token;
    }

    public String getNewdevice_token() {
        return newdevice_token;
    }

    /**
     * The token and its third-party flag are always set together, so the flag describes whichever
     * token is current.
     */
    public void setNewdevice_token(String token, boolean isThirdport) {
        this.newdevice_token = token;
        this.isThirdportNewDeviceToken = isThirdport;
    }

    public void setNewdevice_phone(String phone) {
        newdevice_phone = phone;
    }

    public String getNewdevice_phone() {
        return newdevice_phone;
    }

    public String getNewdevice_areaCode() {
        return newdevice_areaCode;
    }

    public void setNewdevice_areaCode(String areaCode) {
        this.newdevice_areaCode = areaCode;
    }

    public String getNewdevice_areaName() {
        return newdevice_areaName;
    }

    public void setNewdevice_areaName(String areaName) {
        this.newdevice_areaName = areaName;
    }

    public boolean isThirdportNewDeviceToken() {
        return isThirdportNewDeviceToken;
    }

    /**
     * The device needs verification exactly when a non-empty new-device token is held.
     * setThirdLoginResponse and resetLoginState both make this false.
     */
    public boolean isNeedVerifyDevice() {
        return !TextUtils.isEmpty(newdevice_token);
    }

    public String getNewdevice_email() {
        return newdevice_email;
    }

    public void setNewdevice_email(String email) {
        this.newdevice_email = email;
    }

    public void setLoginAction(int loginAction) {
        this.loginAction = loginAction;
    }

    public int getLoginAction() {
        return loginAction;
    }

    public UserInfo.LoginResponse getThirdLoginResponse() {
        return thirdLoginResponse;
    }

    /**
     * Clears the new-device token, phone and area code before storing the response, so a stale
     * verification from an earlier attempt cannot apply to this one. The third-party flag is left
     * true, and email and area name are not touched.
     */
    public void setThirdLoginResponse(UserInfo.LoginResponse thirdLoginResponse) {
        setNewdevice_token(null, true);
        setNewdevice_phone(null);
        setNewdevice_areaCode(null);
        this.thirdLoginResponse = thirdLoginResponse;
    }

    /**
     * Falls back to "qr_login" while no page name has been set or an empty one was set.
     */
    public String getQrloginRpage() {
        if (TextUtils.isEmpty(qrloginRpage)) {
            return "qr_login";
        }

        return qrloginRpage;
    }

    public void setQrloginRpage(String qrloginRpage) {
        this.qrloginRpage = qrloginRpage;
    }

    public boolean isNeed_up_msg() {
        return need_up_msg;
    }

    public void setNeed_up_msg(boolean needUp) {
        this.need_up_msg = needUp;
    }

    public boolean isInsecure_account() {
        return insecure_account;
    }

    public void setInsecure_account(boolean insecureAccount) {
        this.insecure_account = insecureAccount;
    }

    /**
     * resetLoginState does not clear this field, so it survives between attempts until it is set
     * again.
     */
    private String master_device;

    public String getMaster_device() {
        return master_device;
    }

    public void setMaster_device(String masterDevice) {
        this.master_device = masterDevice;
    }

    public boolean isRecommend_qrcode() {
        return recommend_qrcode;
    }

    public void setRecommend_qrcode(boolean recommend_qrcode) {
        this.recommend_qrcode = recommend_qrcode;
    }

    public AuthorizationCall getAuthorizationCall() {
        return authorizationCall;
    }

    public void setAuthorizationCall(AuthorizationCall call) {
        this.authorizationCall = call;
    }

    public OnLoginSuccessListener getOnLoginSuccessListener() {
        return onLoginSuccessListener;
    }

    public void setOnLoginSuccessListener(OnLoginSuccessListener onLoginSuccessListener) {
        this.onLoginSuccessListener = onLoginSuccessListener;
    }

    public IOnSelfInfoGuideListener getOnSelfInfoGuideListener() {
        return onSelfInfoGuideListener;
    }

    public void setOnSelfInfoGuideListener(IOnSelfInfoGuideListener listener) {
        this.onSelfInfoGuideListener = listener;
    }

    public boolean isSelfInfoGuideFromPaopao() {
        return isSelfInfoGuideFromPaopao;
    }

    public void setSelfInfoGuideFromPaopao(boolean isSelfInfoGuideFromPaopao) {
        this.isSelfInfoGuideFromPaopao = isSelfInfoGuideFromPaopao;
    }

    /**
     * Returns -1 when bit 0 is clear, otherwise the stored type (an arithmetic shift, so negative
     * types come back intact). Example: after setFromPassport(true, 3) the field is 7, 7 & 1 is 1,
     * and 7 >> 1 returns 3. After setFromPassport(false, 3) the field is 0 and the result is -1.
     */
    public int isFromPassport() {
        if ((this.isFromPassport & 0x1) == 0) {
            return -1;
        }
        return this.isFromPassport >> 1;
    }

    /**
     * Shift binds tighter than OR, so this computes 1 | (type << 1). The shift drops type's top
     * bit, so only types between -2^30 and 2^30-1 round-trip through isFromPassport. With false
     * the type is discarded entirely.
     */
    public void setFromPassport(boolean isFromPassport, int type) {
        if (isFromPassport) {
            this.isFromPassport = 0x1;
            this.isFromPassport = (this.isFromPassport | type << 1);
        } else {
            this.isFromPassport = 0;
        }
    }

    public boolean getToPwdApply() {
        return toPwdApply;
    }

    public void setToPwdApply(boolean toPwdApply) {
        this.toPwdApply = toPwdApply;
    }

    public boolean isThirdpartyLogin() {
        return isThirdpartyLogin;
    }

    public void setThirdpartyLogin(boolean isThirdpartyLogin) {
        this.isThirdpartyLogin = isThirdpartyLogin;
    }

    public String getLogoutCode() {
        return logoutCode;
    }

    public void setLogoutCode(String logoutCode) {
        this.logoutCode = logoutCode;
    }

    public boolean isPwdLogin() {
        return isPwdLogin;
    }

    public void setPwdLogin(boolean isPwdLogin) {
        this.isPwdLogin = isPwdLogin;
    }

    public String getPageTag() {
        return pageTag;
    }

    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }

    public WXLoginCall getWxLoginCall() {
        return wxLoginCall;
    }

    public void setWxLoginCall(WXLoginCall wxLoginCall) {
        this.wxLoginCall = wxLoginCall;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public ScannerParser.ScannedTerminal getScannedTerminal() {
        return scannedTerminal;
    }

    public void setScannedTerminal(ScannerParser.ScannedTerminal scannedTerminal) {
        this.scannedTerminal = scannedTerminal;
    }

    public MultiAccountResult.MultiAccount getMultiAccount() {
        return mMultiAccount;
    }

    public void setMultiAccount(MultiAccountResult.MultiAccount multiAccount) {
        this.mMultiAccount = multiAccount;
    }

    /**
     * The in-memory flag alone is not enough. The call also compares wall-clock time with the
     * timestamp saved by setMobilePrefechSuccess(true). Example: saved at T and checked at
     * T+301000 gives 301000 > 300000, so the flag is cleared and false is returned. At exactly
     * T+300000 the result is still true. A missing key reads as 0, so the interval is huge and the
     * result is false.
     */
    public boolean isMobilePrefechSuccess() {
        if (isMobilePrefechSuccess) {
            long lastTime = Passport.basecore().getValue("IS_PREFETCH_MOBILE_PHONE_OVER", 0L, "com.iqiyi.passportsdk.SharedPreferences");
            long nowTime = System.currentTimeMillis();
            long result = nowTime - lastTime;
            PassportLog.d(TAG, "interval time is %d", result);
            // a prefetch stays valid for five minutes
            if (result > 5 * 60 * 1000) {
                PassportLog.d(TAG, "prefech time over");
                setMobilePrefechSuccess(false);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Only a true value records the current time. Setting false leaves the stored timestamp as it
     * was, which the flag check then makes irrelevant.
     */
    public void setMobilePrefechSuccess(boolean isMobilePrefechSuccess) {
        this.isMobilePrefechSuccess = isMobilePrefechSuccess;
        if (isMobilePrefechSuccess) {
            Passport.basecore().saveKeyValue("IS_PREFETCH_MOBILE_PHONE_OVER", System.currentTimeMillis(), "com.iqiyi.passportsdk.SharedPreferences");
        }
    }

    public String getSecurityphone() {
        return securityphone;
    }

    public void setSecurityphone(String securityphone) {
        this.securityphone = securityphone;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public int getMobileLoginOrigin() {
        return mobileLoginOrigin;
    }

    public void setMobileLoginOrigin(int mobileLoginOrigin) {
        this.mobileLoginOrigin = mobileLoginOrigin;
    }

    public boolean isQrCodeSuccess() {
        return isQrCodeSuccess;
    }

    public void setQrCodeSuccess(boolean isQrCodeSuccess) {
        this.isQrCodeSuccess = isQrCodeSuccess;
    }

    public CheckEnvResult getSecondaryCheckEnvResult() {
        return secondaryCheckEnvResult;
    }

    public void setSecondaryCheckEnvResult(CheckEnvResult secondaryCheckEnvResult) {
        this.secondaryCheckEnvResult = secondaryCheckEnvResult;
    }

    public ThirdLoginStrategy getThirdLoginStrategy() {
        return thirdLoginStrategy;
    }

    public boolean isQQFromMobilePage() {
        return isQQFromMobilePage;
    }

    public void setQQFromMobilePage(boolean QQFromMobilePage) {
        isQQFromMobilePage = QQFromMobilePage;
    }

    public boolean isFingerTransPageEver() {
        return isFingerTransPageEver;
    }

    public void setFingerTransPageEver(boolean isFingerTransPageEver) {
        this.isFingerTransPageEver = isFingerTransPageEver;
    }

    public int getSimOperator() {
        return simOperator;
    }

    public void setSimOperator(int simOperator) {
        this.simOperator = simOperator;
    }

    public JSONObject getDataJson() {
        return dataJson;
    }

    public void setDataJson(JSONObject dataJson) {
        this.dataJson = dataJson;
    }

    public JSONObject getDataLogoutJson() {
        return dataLogoutJson;
    }

    public void setDataLogoutJson(JSONObject dataLogoutJson) {
        this.dataLogoutJson = dataLogoutJson;
    }

    public JSONArray getDataEventJson() {
        return dataEventJson;
    }

    public void setDataEventJson(JSONArray dataEventJson) {
        this.dataEventJson = dataEventJson;
    }

    public String getRegisterAuthcookie() {
        return registerAuthcookie;
    }

    public void setRegisterAuthcookie(String registerAuthcookie) {
        this.registerAuthcookie = registerAuthcookie;
    }

    public String getRegisterConfirmToken() {
        return registerConfirmToken;
    }

    public void setRegisterConfirmToken(String registerConfirmToken) {
        this.registerConfirmToken = registerConfirmToken;
    }

    /**
     * Records which screen started a WeChat login, using one of the FROM_* constants.
     */
    public static class WXLoginCall {
        public static final int FROM_OTHERWAYVIEW = 0;
        public static final int FROM_LITELOGIN = 1;
        public static final int FROM_IMPORT_INFO = 2;
        public int from;

        /**
         * Factory that stores the given origin without checking it against the FROM_* values.
         */
        public static WXLoginCall create(int from) {
            WXLoginCall wxLoginCall = new WXLoginCall();
            wxLoginCall.from = from;
            return wxLoginCall;
        }
    }
}
