/*
 * Hosts the account flows (login, verification, password change, device management, logout) as
 * pages inside one activity and picks the first page from an integer action id taken from the
 * launching intent. onCreate may hand off to InterflowActivity and finish early. Otherwise it
 * builds the title bar and page container, then sends the launch intent through onNewIntent. That
 * method reads the extras, applies the interflow and app-link rules, lets a reg_key sub id
 * override the action, stores tracking values in the shared LoginFlow singleton, and dispatches by
 * login state. Pages are registered by UiId ordinal, and changeState sets the title for each page.
 * The phone-number prefetch races a module call against a countdown, and two flags make sure only
 * the first outcome opens a page.
 */
package org.velreren.android.video.ui.account;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.constant.PassportConstants;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.interflow.InterflowSdk;
import com.iqiyi.passportsdk.interflow.core.LoginUISession;
import com.iqiyi.passportsdk.login.AuthorizationCall;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.login.OnLoginSuccessListener;
import com.iqiyi.passportsdk.mdevice.MdeviceApi;
import com.iqiyi.passportsdk.mdevice.MdeviceCache;
import com.iqiyi.passportsdk.mdevice.ModifyPwdCall;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.SNSType;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.thirdparty.finger.FingerSDKLoginHelper;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportPingback;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.base.A_BaseUIPageActivity;
import org.velreren.android.video.ui.account.editinfo.PhoneEditPersonalInfoUI;
import org.velreren.android.video.ui.account.inspection.PhoneSafetyInspectionUI;
import org.velreren.android.video.ui.account.interflow.AuthorizationActivity;
import org.velreren.android.video.ui.account.interflow.InterflowActivity;
import org.velreren.android.video.ui.account.login.LoginByMobileUI;
import org.velreren.android.video.ui.account.login.LoginByPhoneUI;
import org.velreren.android.video.ui.account.login.LoginByQRCodeUI;
import org.velreren.android.video.ui.account.login.LoginByResmsUI;
import org.velreren.android.video.ui.account.login.LoginByResnsUI;
import org.velreren.android.video.ui.account.login.LoginBySMSUI;
import org.velreren.android.video.ui.account.login.OtherWayView;
import org.velreren.android.video.ui.account.login.finger.FingerLoginHelper;
import org.velreren.android.video.ui.account.login.logout.PassportLogoutUI;
import org.velreren.android.video.ui.account.mdevice.PhoneAccountProtectUI;
import org.velreren.android.video.ui.account.mdevice.PhoneNumberUI;
import org.velreren.android.video.ui.account.mdevice.PhonePrimaryDeviceUI;
import org.velreren.android.video.ui.account.mdevice.PhoneTrustDeviceUI;
import org.velreren.android.video.ui.account.mdevice.PhoneUnderLoginUI;
import org.velreren.android.video.ui.account.modifypwd.ModifyPwdApplyUI;
import org.velreren.android.video.ui.account.modifypwd.ModifyPwdEmailUI;
import org.velreren.android.video.ui.account.modifypwd.ModifyPwdEntranceUI;
import org.velreren.android.video.ui.account.modifypwd.ModifyPwdPhoneUI;
import org.velreren.android.video.ui.account.modifypwd.ModifyPwdSentUI;
import org.velreren.android.video.ui.account.modifypwd.PhoneVerifyEmailCodeUI;
import org.velreren.android.video.ui.account.register.BindPhoneH5UI;
import org.velreren.android.video.ui.account.register.PhoneBindPhoneNumberUI;
import org.velreren.android.video.ui.account.register.PhoneNumberChangeUI;
import org.velreren.android.video.ui.account.register.PhoneSettingPwdUI;
import org.velreren.android.video.ui.account.sns.BaiduLoginUI;
import org.velreren.android.video.ui.account.sns.PhoneSNSBind;
import org.velreren.android.video.ui.account.sns.PhoneSNSBindList;
import org.velreren.android.video.ui.account.sns.PhoneSNSLogin;
import org.velreren.android.video.ui.account.util.FormatStringUtils;
import org.velreren.android.video.ui.account.util.PassportHelper;
import org.velreren.android.video.ui.account.util.TimeCountDown;
import org.velreren.android.video.ui.account.util.UserBehavior;
import org.velreren.android.video.ui.account.verification.VerificationPhoneEntranceUI;
import org.velreren.android.video.ui.account.verification.VerificationPhoneSetpwdUI;
import org.velreren.android.video.ui.account.verify.PhoneVerifyDeviceH5UI;
import org.velreren.android.video.ui.account.verify.PhoneVerifyDeviceUI;
import org.velreren.android.video.ui.account.verify.PhoneVerifyPhoneNum;
import org.velreren.android.video.ui.account.verify.PhoneVerifyQRCodeUI;
import org.velreren.android.video.ui.account.verify.PhoneVerifySmsCodeUI;
import org.velreren.android.video.ui.account.verify.PhoneVerifyUpSMSUI;
import org.velreren.android.video.ui.account.view.PRelativeLayout;
import org.velreren.android.video.ui.account.view.PViewConfig;
import org.velreren.video.module.icommunication.ICommunication;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.router.annotation.RouterMap;

/**
 * The registry ids end in the same numbers as the biz_sub_id values that handleBizSubIdInner maps,
 * so each registered id corresponds to a sub id this activity understands.
 */
@RouterMap(value = "iqiyi://router/passport", registry = {"103_101"
        , "103_115", "103_121", "103_126", "103_125", "100_408", "100_409", "103_132", "103_133", "103_145", "103_134", "103_158", "103_159" })
public class PhoneAccountActivity extends A_BaseUIPageActivity {

    // Boolean intent extra. When it is true, onCreate skips the interflow handoff even if every
    // other condition for it holds.
    public static final String KEY_SKIPINTERFLOW = "skipInterflow";

    // Request code for the AuthorizationActivity started for an app-link callback URL.
    // onActivityResult acts only when this code comes back with RESULT_OK.
    private static final int REQUEST_CODE_AUTHORIZATION = 101;

    private ImageView img_question;
    // The right title button and the question icon are hidden and made unclickable by changeState
    // on every page switch. Pages reach them through getTopRightButton and getTopRightImg.
    private TextView btn_top_right;
    // Loading overlay shown while the phone-number prefetch is pending. Whichever finishes first,
    // the prefetch callback or the countdown, hides it.
    private PRelativeLayout pr_on_loading;
    private TextView tv_title;
    // Recreated on every onNewIntent. Only actions 27 and 28 use it to start a third-party login.
    private OtherWayView mOtherWayView;

    ViewGroup vg;
    // Title bar. setTopTitle shows it for a real resource id and hides it for 0. The
    // edit-personal-info page also hides it when restored from saved state.
    private View phoneTitleLayout = null;
    // Selects the first page. It defaults to 1 and can be overwritten by the interflow branch, the
    // app-link branch and handleBizSubIdInner, in that order, before dispatch.
    private int mActionId = 1;
    // The loginType extra, -1 when absent. It is used only to pick the login-method name shown in
    // the login-failed toast.
    private int mLoginWay = -1;
    // When true, the logged-out default path shows a failure toast and lets judgePage choose the
    // page, skipping the usual last-login-way logic.
    private boolean mToastLoginFailed = false;

    // The key_bundle extra, passed unchanged to the LOGIN_RESMS and VERIFY_SMS_CODE pages.
    private Bundle mTransBundle;
    // Page id restored from saved state, or -1 when there is none. Only the logged-in dispatch
    // reads it: for action 2 and for the default case.
    private int mSavedCurrentPageId = -1;

    // Set by the countdown when the prefetch timeout elapses. After that, both prefetch callbacks
    // ignore any late result.
    private boolean isPrefetchMobilePhoneOver = false;
    // Set by a prefetch callback that arrives before the timeout. The countdown then only records
    // that time is over and opens nothing.
    private boolean isPrefetchMobilePhoneEnd = false;

    // True once an intent whose URI path is /login has been handled. finish() then checks whether
    // this activity is alone in its task.
    private boolean isFromAppLinks;

    // Registers all page classes when the base class reports that its page controller has been
    // created, so every UiId ordinal can be opened.
    @Override
    public void onUIPageControllerCreate(){
        initIUiAutoMap();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears the stored "finger dialog shown" flag at every creation, then checks whether
        // fingerprint login applies to this launch.
        FingerSDKLoginHelper.saveShowFingerDialogAlready(false);
        FingerLoginHelper.checkIfMatchFingerLogin();
        // The handoff applies only when all three hold: the app package check in InterflowSdk
        // fails, the skipInterflow extra is not set, and no user is logged in.
        if (!InterflowSdk.isQiyiPackage(this) && !PsdkUtils.getBooleanExtra(getIntent(), KEY_SKIPINTERFLOW, false)
                && !Passport.isLogin()) {
            mActionId = PsdkUtils.getIntExtra(getIntent(), "actionid", 1);
            // Only actions 1, 7, 17 and 30 are handed off, and only when the stored IS_IQIYI_LOGIN
            // preference is true and InterflowSdk reports support.
            if ((mActionId == 1 || mActionId == 7 || mActionId == 17 || mActionId == 30) && Passport.basecore().
                getValue("IS_IQIYI_LOGIN", false, "com.iqiyi.passportsdk.SharedPreferences") && InterflowSdk.isIqiyiSupport(this)) {
                InterflowActivity.start(this);
                // Returning right after finishing keeps the layout from being built and the intent
                // from being dispatched.
                finish(0, 0);
                return;
            }
        }

        // Keeps the page that was showing before recreation so the logged-in default case can
        // reopen it.
        if(savedInstanceState != null){
            mSavedCurrentPageId = savedInstanceState.getInt("current_page_id",-1);
        }

        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));
        // The system-bar flag is added only on API 24 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        setContentView(R.layout.psdk_main_phone_user_root);
        // findViews must run before onNewIntent below, because the dispatch can touch
        // phoneTitleLayout and pr_on_loading.
        findViews();
        vg = (ViewGroup) findViewById(R.id.mainContainer);
        setMainContainer(vg);

        Passport.client().getFingerPrint();

        // The launch intent goes through onNewIntent, so a first launch and a re-delivered intent
        // share one dispatch path.
        onNewIntent(getIntent());

        // The client listener is notified only after the first page has been dispatched.
        Passport.client().listener().onAccountActvityCreate(this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Every extra is read again on each delivery, so values from an earlier intent never carry
        // over. Missing extras fall back to action 1, login type -1 and no toast.
        mActionId = PsdkUtils.getIntExtra(intent, "actionid", 1);
        mLoginWay = PsdkUtils.getIntExtra(intent, "loginType", -1);
        mToastLoginFailed = PsdkUtils.getBooleanExtra(intent, "toastLoginFailed", false);
        mTransBundle = PsdkUtils.getBundleExtra(intent, "key_bundle");

        // A success listener left over from an earlier flow is cleared for every action except 17
        // and 30. Those two keep the listener their caller set.
        if(mActionId != 17 && mActionId != 30){
            LoginFlow.get().setOnLoginSuccessListener(null);
        }

        // When interflow extras are present: a logged-in user gets the authorization step at once
        // and the activity finishes; otherwise the action becomes 7 and the same step is deferred
        // until login succeeds.
        if (LoginUISession.getInstance().hasAndSetInterflowExtra(intent)) {
            Jump2AuthorizationWhenLogin callback = new Jump2AuthorizationWhenLogin();
            if (Passport.isLogin()) {
                callback.onLoginSuccess();
                finish(0, 0);
                return;
            } else {
                mActionId = 7;
                LoginFlow.get().setOnLoginSuccessListener(callback);
            }
        }

        Uri uri = intent.getData();
        // An app-link intent with path /login and a cburl query value follows one of two paths.
        // Logged in, the URL goes to AuthorizationActivity for a result and dispatch is skipped.
        // Logged out, the action becomes 7 and the URL opens in a webview after login.
        if (uri != null && "/login".equals(uri.getPath())) {
            isFromAppLinks = true;
            String cburl = uri.getQueryParameter("cburl");
            if (!TextUtils.isEmpty(cburl)) {
                if (Passport.isLogin()) {
                    AuthorizationCall call = new AuthorizationCall();
                    call.action = 1;
                    call.data = cburl;
                    LoginFlow.get().setAuthorizationCall(call);
                    Intent authIntent = new Intent(this, AuthorizationActivity.class);
                    authIntent.putExtra("INTENT_LOGINCALL", call);
                    startActivityForResult(authIntent, REQUEST_CODE_AUTHORIZATION);
                    // This early return also skips the LoginFlow tracking setters below.
                    // onActivityResult finishes the activity when authorization succeeds.
                    return;
                } else {
                    mActionId = 7;
                    LoginFlow.get().setOnLoginSuccessListener(new Jump2WebviewWhenLogin(cburl));
                }
            }
        }

        // Runs after the interflow and app-link branches, so a valid reg_key sub id overrides the
        // action they chose. It reads reg_key from the activity's current intent.
        handleBizSubId();

        // Action id and tracking values are stored in the LoginFlow singleton, where later steps
        // of the flow can read them.
        LoginFlow.get().setLoginAction(mActionId);
        LoginFlow.get().setS2(PsdkUtils.getStringExtra(intent, "rpage"));
        LoginFlow.get().setS3(PsdkUtils.getStringExtra(intent, "block"));
        LoginFlow.get().setS4(PsdkUtils.getStringExtra(intent, "rseat"));
        LoginFlow.get().setFromPlug(PsdkUtils.getStringExtra(intent, "plug"));
        LoginFlow.get().setRequestCode(PsdkUtils.getIntExtra(intent, "requestCode", 0));
        mOtherWayView = new OtherWayView(this);

        // Login state decides the switch, so the same action id can open different pages, for
        // example 3 or 41, depending on whether a user is logged in.
        if (Passport.isLogin()) {
            handleActionWhenLogin(mActionId);
        } else {
            handleActionWhenLogout(intent, mActionId);
        }
    }

    // Maps action ids to first pages for a logged-out user. Any id not listed goes to
    // jumpToDefaultPageWhenLogout. Actions 11, 12 and 13 open the same QR page with different
    // rpage labels.
    private void handleActionWhenLogout(Intent intent, int mActionId) {
        switch (mActionId) {
            case 3:
                replaceUIPage(UiId.BIND_PHONE_NUMBER.ordinal(), true, null);
                break;
            case 4:
                // Action 4 records mobile login origin 3 and takes the register branch of
                // prePhone. That opens the quick mobile page, the REGISTER page, or a fallback
                // after the prefetch.
                LoginFlow.get().setMobileLoginOrigin(3);
                prePhone(true);
                break;
            case 6:
                openUIPage(UiId.BAIDU_LOGIN.ordinal());
                break;
            case 9:
                // TRANSFERDATA may be absent, in which case the device verification page opens
                // with a null bundle.
                Bundle bundle = intent.getBundleExtra("TRANSFERDATA");
                openUIPage(UiId.VERIFY_DEVICE.ordinal(), bundle);
                break;
            case 10:
                PassportLog.d("AccountBaseActivity", "SMS_LOGIN");
                openUIPage(UiId.LOGIN_SMS.ordinal());
                break;
            case 11:
                LoginFlow.get().setQrloginRpage("qr_login");
                openUIPage(UiId.LOGIN_QR_CODE.ordinal());
                break;
            case 12:
                LoginFlow.get().setQrloginRpage("accguard_unprodevlogin_QR");
                openUIPage(UiId.LOGIN_QR_CODE.ordinal());
                break;
            case 13:
                LoginFlow.get().setQrloginRpage("accguard_loggedout_QR");
                openUIPage(UiId.LOGIN_QR_CODE.ordinal());
                break;
            case 15:
                MdeviceCache.get().setModifyPwdCall(ModifyPwdCall.create(0));
                openUIPage(UiId.MODIFY_PWD_ENTRANCE.ordinal());
                break;
            case 16:
                jumpToVerifyPhoneEnterance(intent);
                break;
            case 23:
            case 24:
            // Action 30 joins 23, 24 and 41 here. It is also one of the two actions whose success
            // listener is kept in onNewIntent.
            case 30:
            case 41:
                replaceUIPage(UiId.LOGIN_PHONE.ordinal(), null);
                break;
            case 25:
                jumpToSnsLoginPage(intent);
                break;
            case 26:
                jumpToUpSmsPage();
                break;
            case 27:
                mOtherWayView.doWeixinLogin(this, false);
                // Action 27 finishes this activity right after starting the login. Action 28 below
                // keeps it open.
                finish();
                break;
            case 28:
                mOtherWayView.doQQLogin(this);
                break;
            case 29:
                openUIPage(UiId.VERIFY_DEVICE_H5.ordinal());
                break;
            case 33:
                PassportLog.d("AccountBaseActivity", "LOGIN_MOBILE");
                openUIPage(UiId.LOGIN_MOBILE.ordinal());
                break;
            case 38:
                doLogoutCheck();
                break;
            default:
                jumpToDefaultPageWhenLogout();
                break;
        }
    }

    // With mToastLoginFailed set, isLoginAfterFailed has already shown the toast and opened a
    // page, so nothing more is opened here. Otherwise the last login way decides: QR code,
    // third-party relogin, or the phone prefetch path.
    private void jumpToDefaultPageWhenLogout() {
        isLoginAfterFailed();
        if (!mToastLoginFailed) {
            String lastLoginWay = UserBehavior.getLastLoginWay();
            if ("LoginByQRCodeUI".equals(lastLoginWay)) {
                openUIPage(UiId.LOGIN_QR_CODE.ordinal());
            } else if (UserBehavior.isReThirdLoginLast()) {
                openUIPage(UiId.LOGIN_RESNS.ordinal());
            } else {
                prePhone(false);
            }
        }
    }

    // Opens the SNS login page only when TRANSFERDATA holds an SNSType under BUNDLEKEY. Otherwise
    // no page is opened.
    private void jumpToSnsLoginPage(Intent intent) {
        Bundle bundle = intent.getBundleExtra("TRANSFERDATA");
        if (bundle != null) {
            Serializable serializable = bundle.getSerializable("BUNDLEKEY");
            if (serializable instanceof SNSType) {
                SNSType type = (SNSType) serializable;
                openUIPage(UiId.SNSLOGIN.ordinal(), type);
            }
        }
    }

    // Phone and area code come from the activity's intent. The page action defaults to 4 when
    // page_action_upsms is missing.
    private void jumpToUpSmsPage() {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", PsdkUtils.getStringExtra(getIntent(),"phoneNumber"));
        bundle.putString("areaCode", PsdkUtils.getStringExtra(getIntent(),"areaCode"));
        bundle.putInt("page_action_vcode", PsdkUtils.getIntExtra(getIntent(),"page_action_upsms",4));
        openUIPage(UiId.VERIFY_UP_SMS.ordinal(), bundle);
    }

    // Both flags are reset first. Third-party login is then set only when the boolean extra named
    // "AccountBaseActivity" is true.
    private void jumpToVerifyPhoneEnterance(Intent intent) {
        LoginFlow.get().setThirdpartyLogin(false);
        LoginFlow.get().setPwdLogin(false);
        if (intent.getBooleanExtra("AccountBaseActivity", false)) {
            LoginFlow.get().setThirdpartyLogin(true);
        }
        openUIPage(UiId.VERIFICATION_PHONE_ENTRANCE.ordinal());
    }

    // Maps action ids to pages for a logged-in user. Action 1 just reports that the user is
    // already logged in and finishes. Actions 18 and 20 open the same phone-number page with the
    // user's stored phone, differing only in page_action_vcode 5 versus 4.
    private void handleActionWhenLogin(int mActionId) {
        switch (mActionId) {
            case 8:
                openUIPage(UiId.BIND_PHONE_H5.ordinal());
                break;
            case 1:
                Passport.basecore().toast(this,getString(R.string.psdk_phone_my_account_has_login));
                finish();
                break;
            case 2:
                if(mSavedCurrentPageId!=-1){
                    // A restored edit-info page hides the title bar. phoneTitleLayout is already
                    // set by findViews at this point.
                    phoneTitleLayout.setVisibility(View.GONE);
                }
                openUIPage(UiId.EDIT_PERSONAL_INFO.ordinal(),mActionId);
                break;
            case 41:
                replaceUIPage(UiId.LOGIN_PHONE.ordinal(), null);
                break;
            case 14:
                Bundle bundle= new Bundle();
                bundle.putBoolean("isNeedRefreshData", true);
                openUIPage(UiId.ACCOUNT_PROTECT.ordinal(), bundle);
                break;
            case 15:
                MdeviceCache.get().setModifyPwdCall(ModifyPwdCall.create(0));
                openUIPage(UiId.MODIFY_PWD_ENTRANCE.ordinal());
                break;
            case 16:
                LoginFlow.get().setThirdpartyLogin(false);
                LoginFlow.get().setPwdLogin(false);
                openUIPage(UiId.VERIFICATION_PHONE_ENTRANCE.ordinal());
                break;
            case 19:
                Bundle mBundle = new Bundle();
                mBundle.putBoolean("isMdeviceChangePhone", true);
                openUIPage(UiId.CHANGE_PHONE.ordinal(), mBundle);
                break;
            case 20:
                Bundle mBundler = new Bundle();
                mBundler.putString("areaCode", PassportUtil.getUserPhoneAreaCode());
                mBundler.putString("phoneNumber", PassportUtil.getUserPhone());
                mBundler.putInt("page_action_vcode", 4);
                openUIPage(UiId.PHONENUMBER.ordinal(), mBundler);
                break;
            case 37:
                doLoginLogout();
                break;
            case 38:
                doLogoutCheck();
                break;
            case 31:
                Bundle bundles = new Bundle();
                bundles.putBoolean("isNeedRefreshData", true);
                openUIPage(UiId.TRUST_DEVICE.ordinal(), bundles);
                break;
            case 3:
                openUIPage(UiId.BIND_PHONE_NUMBER.ordinal());
                break;
            case 18:
                Bundle mBundles = new Bundle();
                mBundles.putString("areaCode", PassportUtil.getUserPhoneAreaCode());
                mBundles.putString("phoneNumber", PassportUtil.getUserPhone());
                mBundles.putInt("page_action_vcode", 5);
                openUIPage(UiId.PHONENUMBER.ordinal(), mBundles);
                break;
            case 36:
                // Passes the key_bundle extra, which may be null if the intent did not carry one.
                openUIPage(UiId.VERIFY_SMS_CODE.ordinal(), mTransBundle);
                break;
            case 22:
                LoginFlow.get().setToPwdApply(true);
                openUIPage(UiId.MODIFY_PWD_APPLY.ordinal());
                break;
            default:
                // The default case reopens the page saved before recreation when there is one.
                // Otherwise it shows the account management page.
                if(mSavedCurrentPageId!=-1){
                    openUIPage(mSavedCurrentPageId);
                    if(mSavedCurrentPageId == UiId.EDIT_PERSONAL_INFO.ordinal()){
                        phoneTitleLayout.setVisibility(View.GONE);
                    }
                }else{
                    openUIPage(UiId.UNDERLOGIN.ordinal());
                }
                break;
        }
    }

    // Opens the logout page with is_open_logout false. Action 38 uses this whether or not a user
    // is logged in.
    private void doLogoutCheck(){
        Bundle bundles = new Bundle();
        bundles.putBoolean("is_open_logout",false);
        openUIPage(UiId.ACCOUNT_LOGOUT_PAGE.ordinal(), bundles);
    }

    // Same page with is_open_logout true. Only the logged-in action 37 reaches it.
    private void doLoginLogout(){
        Bundle bundles = new Bundle();
        bundles.putBoolean("is_open_logout",true);
        openUIPage(UiId.ACCOUNT_LOGOUT_PAGE.ordinal(), bundles);
    }

    @Override
    public void jumpToSmsVerifyPage(final Context context, final int loginBy, boolean isOpenthirdparty, Bundle transdata) {
        // Replaces the current page rather than stacking a new one, forwarding the third-party
        // flag and the transfer bundle.
        replaceUIPage(UiId.VERIFY_SMS_CODE.ordinal(), isOpenthirdparty, transdata);
    }

    /**
     * 根据上次登录的账号选择登录页面
     */
    private void judgePage() {
        // Example: an empty account or one containing "@" goes to the default page. A phone
        // account with an area code and last login way "LoginBySMSUI" opens LOGIN_RESMS. The same
        // account with any other last way opens LOGIN_SMS.
        UserInfo mUserInfo = Passport.getCurrentUser();
        //无账号或上次登录邮箱
        if(TextUtils.isEmpty(mUserInfo.getUserAccount()) || mUserInfo.getUserAccount().contains("@")) {
            jumpToDefaultPage();
        } else {
            //上次登录手机
            if(!TextUtils.isEmpty(mUserInfo.getAreaCode())) {
                String lastLoginWay = UserBehavior.getLastLoginWay();
                if("LoginBySMSUI".equals(lastLoginWay) ||
                    "PassportFingerLoginActivity: ".equals(lastLoginWay)) {
                    openUIPage(UiId.LOGIN_RESMS.ordinal(),mTransBundle);
                } else {
                    openUIPage(UiId.LOGIN_SMS.ordinal());
                }
            } else {
                jumpToDefaultPage();
            }
        }
    }

    /**
     * 跳转默认页面
     */
    private void jumpToDefaultPage(){
        // A PassportHelper setting decides whether SMS or password login is the default page.
        if (PassportHelper.isSmsLoginDefault()) {
            openUIPage(UiId.LOGIN_SMS.ordinal());
        } else {
            openUIPage(UiId.LOGIN_PHONE.ordinal());
        }
    }

    private void isLoginAfterFailed() {
        if (mToastLoginFailed) {
            // The toast names the failed method through the string resource that PassportHelper
            // returns for mLoginWay.
            Passport.basecore().toast(this,getString(R.string.psdk_sns_login_fail, getString(PassportHelper.getNameByLoginType(mLoginWay))));
            judgePage();
        }
    }

    // A pingback is sent first. If the mobile SDK is enabled, the number is prefetched. If not,
    // the register path opens REGISTER and the login path defers to judgePage.
    public void prePhone(final boolean isRegister) {
        PassportPingback.show("psprt_thirdbtn");
        if (Passport.client().sdkLogin().isMobileSdkEnable(this)) {
            prefetchMobilePhone(isRegister);
        } else {
            if (isRegister) {
                openUIPage(UiId.REGISTER.ordinal());
            } else {
                judgePage();
            }
        }
    }

    private void prefetchMobilePhone(final boolean isRegister) {
        // A prefetch that already succeeded in this LoginFlow is reused without a new request or
        // the loading overlay.
        if (LoginFlow.get().isMobilePrefechSuccess()) {
            onPrefetchMobileSuccess();
            return;
        }
        pr_on_loading.setVisibility(View.VISIBLE);
        final long startTime = System.currentTimeMillis();
        // The countdown starts before the request, so a call that never answers still ends in a
        // page once the timeout fires.
        countDown(isRegister);
        ICommunication passportModule = ModuleManager
                .getInstance().getPassportModule();
        PassportExBean exBean = PassportExBean.obtain(311);
        exBean.context = this;
        // Only the first of the callback and the countdown opens a page. A success whose data is
        // not a String is ignored here, so the countdown's fallback applies once time runs out.
        passportModule.sendDataToModule(exBean, new org.velreren.video.module.icommunication.Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                if (!isPrefetchMobilePhoneOver && data instanceof String) {
                    isPrefetchMobilePhoneEnd = true;
                    PassportLog.d("AccountBaseActivity", "prefetch phone success time is %d", System.currentTimeMillis() - startTime);
                    pr_on_loading.setVisibility(View.GONE);
                    onPrefetchMobileSuccess();
                }
            }

            @Override
            public void onFail(Object data) {
                if (!isPrefetchMobilePhoneOver) {
                    isPrefetchMobilePhoneEnd = true;
                    PassportLog.d("AccountBaseActivity", "prefetch phone fail time is %d", System.currentTimeMillis() - startTime);
                    pr_on_loading.setVisibility(View.GONE);
                    // On failure the register path opens REGISTER. On timeout, the countdown opens
                    // LOGIN_SMS instead. Both ids are registered to LoginBySMSUI.
                    if (isRegister) {
                        openUIPage(UiId.REGISTER.ordinal());
                    } else {
                        judgePage();
                    }
                }
            }
        });
    }

    // A last account that is not a phone number goes straight to the quick mobile page. For a
    // phone account, the quick page opens only when the prefetched security phone matches the
    // area-code-formatted account. Otherwise judgePage picks an SMS or default page.
    private void onPrefetchMobileSuccess() {
        UserInfo userInfo = Passport.getCurrentUser();
        String uAccount = userInfo.getUserAccount();
        if (PsdkUtils.isNotPhoneNum(uAccount)) {
            openUIPage(UiId.LOGIN_MOBILE.ordinal(),null);
            return;
        }
        String formatNum = FormatStringUtils.getFormatNumber(userInfo.getAreaCode(), uAccount);
        String s = LoginFlow.get().getSecurityphone();
        // Matching allows either containment or equality between the security phone and the
        // formatted number.
        if (s.contains(formatNum) || formatNum.equals(s) || uAccount.contains("@")) {
            openUIPage(UiId.LOGIN_MOBILE.ordinal(),null);
        } else {
            judgePage();
        }
    }

    private void countDown(final boolean isRegister) {
        // Ticks every 1000 ms for PassportConstants.PREFETCH_PHONE_TIMEOUT in total. Only onFinish
        // is handled.
        TimeCountDown countDown = new TimeCountDown(PassportConstants.PREFETCH_PHONE_TIMEOUT, 1000);
        countDown.setmCallback(new TimeCountDown.TimeCountCallback() {
            @Override
            public void onFinish() {
                // Set before the check so that any prefetch result arriving after the timeout is
                // dropped.
                isPrefetchMobilePhoneOver = true;
                if (!isPrefetchMobilePhoneEnd) {
                    PassportPingback.show("quick_getphoneex");
                    pr_on_loading.setVisibility(View.GONE);
                    PassportLog.d("AccountBaseActivity", "prefetch phone is over 2s");
                    if (isRegister) {
                        openUIPage(UiId.LOGIN_SMS.ordinal());
                    } else {
                        judgePage();
                    }
                }
            }
        });
        countDown.start();
    }

    // Expects reg_key to be JSON such as {"biz_params":{"biz_sub_id":"121"}}. A missing value, a
    // parse failure (which is logged), a missing biz_params or an empty sub id each return with
    // the action unchanged.
    private void handleBizSubId() {
        String regKey = PsdkUtils.getStringExtra(getIntent(),"reg_key");
        if (TextUtils.isEmpty(regKey)) {
            return;
        }
        JSONObject regKeyObject = null;
        try {
            regKeyObject = new JSONObject(regKey);
        } catch (JSONException e) {
            PassportLog.d("AccountBaseActivity", "new JSONObject(reg_key):%s", e.getMessage());
        }
        if (regKeyObject == null) {
            return;
        }
        JSONObject jo = regKeyObject.optJSONObject("biz_params");
        if (jo == null) {
            return;
        }
        String subId = jo.optString("biz_sub_id");
        if (TextUtils.isEmpty(subId)) {
            return;
        }
        handleBizSubIdInner(subId);
    }

    // Translates a sub id into an action id. Sub id "121" gives 19 when PassportHelper enables
    // editing phone and device together, and 20 otherwise. Sub id "408" gives 0, which matches no
    // case in either switch and so takes the default page. Unknown sub ids change nothing.
    private void handleBizSubIdInner(String subId) {
        switch (subId) {
            case "101":
                mActionId = 24;
                break;
            case "408":
                mActionId = 0;
                break;
            case "409":
                mActionId = 2;
                break;
            case "115":
                mActionId = 3;
                break;
            case "132":
                // Sub id "132" leaves the action id as is and opens the primary-device UI
                // directly. When no device info is cached yet, it fetches the info first.
                if (MdeviceCache.get().getMdeviceInfo() == null) {
                    getMdeviceInfo();
                } else {
                    PhonePrimaryDeviceUI.toPrimaryDeviceUI(this, MdeviceCache.get().getMdeviceInfo());
                }
                break;
            case "133":
            case "145":
                mActionId = 14;
                break;
            case "121":
                if(PassportHelper.isOpenEditPhoneAndMDevice()) {
                    mActionId = 19;
                } else {
                    mActionId = 20;
                }
                break;
            case "126":
                if(PassportHelper.isOpenEditPwdAndMDevice()) {
                    mActionId = 22;
                } else {
                    mActionId = 15;
                }
                break;
            case "134":
                mActionId = 31;
                break;
            case "125":
                mActionId = 16;
                break;
            case "158":
                mActionId = 37;
                break;
            case "159":
                mActionId = 38;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful authorization result is handled. Any other result leaves the activity
        // open with the call still stored in LoginFlow.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_AUTHORIZATION) {
            AuthorizationCall call = LoginFlow.get().getAuthorizationCall();
            // Action 1 is the app-link case set in onNewIntent, whose data is the callback URL
            // opened in a webview. The call is cleared afterwards so it is not reused.
            if (call != null && call.action == 1) {
                Bundle bundle = new Bundle();
                bundle.putString("action", "webview");
                bundle.putString("title", null);
                bundle.putString("url", call.data);
                Passport.client().clientAction(bundle);
            }
            LoginFlow.get().setAuthorizationCall(null);
            finish(0, 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the visible page id, which onCreate reads back into mSavedCurrentPageId.
        outState.putInt("current_page_id",getCurrentPageId());
    }

    private void findViews() {
        phoneTitleLayout = findViewById(R.id.phoneTitleLayout);
        View btn_top_back = findViewById(R.id.phoneTopMyAccountBack);
        btn_top_right = (TextView) findViewById(R.id.btn_top_right);
        img_question = (ImageView) findViewById(R.id.img_question);
        tv_title = (TextView) findViewById(R.id.phoneTitle);
        // Back hides the soft keyboard first, then hands a back key to the base class.
        btn_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportHelper.hideSoftkeyboard(PhoneAccountActivity.this);
                sendBackKey();
            }
        });
        pr_on_loading = (PRelativeLayout) findViewById(R.id.pr_on_loading);
    }

    // Page ids are UiId ordinals. Several ids share one class: LOGIN_PHONE, LOGIN_MAIL and
    // LOGIN_REPWD use LoginByPhoneUI; LOGIN_SMS and REGISTER use LoginBySMSUI; both
    // VERIFY_SMS_CODE ids use PhoneVerifySmsCodeUI. A new page needs an entry here and a title
    // branch in changeState.
    private void initIUiAutoMap(){
        registerUIPage(UiId.LOGIN_PHONE.ordinal(), LoginByPhoneUI.class);
        registerUIPage(UiId.LOGIN_MAIL.ordinal(), LoginByPhoneUI.class);
        registerUIPage(UiId.LOGIN_SMS.ordinal(), LoginBySMSUI.class);
        registerUIPage(UiId.LOGIN_REPWD.ordinal(), LoginByPhoneUI.class);
        registerUIPage(UiId.LOGIN_RESMS.ordinal(), LoginByResmsUI.class);
        registerUIPage(UiId.LOGIN_RESNS.ordinal(), LoginByResnsUI.class);
        registerUIPage(UiId.LOGIN_QR_CODE.ordinal(), LoginByQRCodeUI.class);
        registerUIPage(UiId.LOGIN_MOBILE.ordinal(), LoginByMobileUI.class);
        registerUIPage(UiId.VERIFY_QR_CODE.ordinal(), PhoneVerifyQRCodeUI.class);
        registerUIPage(UiId.UNDERLOGIN.ordinal(), PhoneUnderLoginUI.class);
        registerUIPage(UiId.SNSBIND.ordinal(), PhoneSNSBind.class);
        registerUIPage(UiId.SNSLOGIN.ordinal(), PhoneSNSLogin.class);
        registerUIPage(UiId.SNSBINDLIST.ordinal(), PhoneSNSBindList.class);
        registerUIPage(UiId.REGISTER.ordinal(), LoginBySMSUI.class);
        registerUIPage(UiId.BIND_PHONE_NUMBER.ordinal(), PhoneBindPhoneNumberUI.class);
        registerUIPage(UiId.VERIFY_DEVICE.ordinal(), PhoneVerifyDeviceUI.class);
        registerUIPage(UiId.PRIMARYDEVICE.ordinal(), PhonePrimaryDeviceUI.class);
        registerUIPage(UiId.PHONENUMBER.ordinal(), PhoneNumberUI.class);
        registerUIPage(UiId.EDIT_PERSONAL_INFO.ordinal(), PhoneEditPersonalInfoUI.class);
        registerUIPage(UiId.VERIFY_SMS_CODE.ordinal(), PhoneVerifySmsCodeUI.class);
        registerUIPage(UiId.VERIFY_SMS_CODE2.ordinal(), PhoneVerifySmsCodeUI.class);
        registerUIPage(UiId.SETTING_PWD.ordinal(), PhoneSettingPwdUI.class);
        registerUIPage(UiId.BAIDU_LOGIN.ordinal(), BaiduLoginUI.class);
        registerUIPage(UiId.VERIFY_DEVICE_H5.ordinal(), PhoneVerifyDeviceH5UI.class);
        registerUIPage(UiId.BIND_PHONE_H5.ordinal(), BindPhoneH5UI.class);
        registerUIPage(UiId.VERIFY_UP_SMS.ordinal(), PhoneVerifyUpSMSUI.class);
        registerUIPage(UiId.CHANGE_PHONE.ordinal(), PhoneNumberChangeUI.class);
        registerUIPage(UiId.ACCOUNT_PROTECT.ordinal(), PhoneAccountProtectUI.class);
        registerUIPage(UiId.MODIFY_PWD_ENTRANCE.ordinal(),ModifyPwdEntranceUI.class);
        registerUIPage(UiId.MODIFY_PWD_APPLY.ordinal(),ModifyPwdApplyUI.class);
        registerUIPage(UiId.MODIFY_PWD_EMAIL.ordinal(), ModifyPwdEmailUI.class);
        registerUIPage(UiId.MODIFY_PWD_PHONE.ordinal(), ModifyPwdPhoneUI.class);
        registerUIPage(UiId.MODIFY_PWD_SENT.ordinal(), ModifyPwdSentUI.class);
        registerUIPage(UiId.VERIFICATION_PHONE_ENTRANCE.ordinal(), VerificationPhoneEntranceUI.class);
        registerUIPage(UiId.VERIFICATION_PHONE_SETPWD.ordinal(),VerificationPhoneSetpwdUI.class);
        registerUIPage(UiId.TRUST_DEVICE.ordinal(), PhoneTrustDeviceUI.class);
        registerUIPage(UiId.VERIFY_PHONE_NUM.ordinal(), PhoneVerifyPhoneNum.class);
        registerUIPage(UiId.VERIFY_EMAIL_CODE.ordinal(), PhoneVerifyEmailCodeUI.class);
        registerUIPage(UiId.INSPECT_SAFE_PAGE.ordinal(), PhoneSafetyInspectionUI.class);
        registerUIPage(UiId.ACCOUNT_LOGOUT_PAGE.ordinal(), PassportLogoutUI.class);
    }

    /**
     * 修改标题栏的UI
     */
    @Override
    public void changeState(int nPage) {
        // Reset on every switch so a page's top-right controls do not stay visible on the next
        // page.
        btn_top_right.setVisibility(View.GONE);
        btn_top_right.setClickable(false);
        img_question.setVisibility(View.GONE);
        img_question.setClickable(false);

        // A page with no matching branch keeps whatever title and title-bar visibility the
        // previous page left. Pages mapped to 0 hide the title bar.
        if (nPage == UiId.LOGIN_PHONE.ordinal() || nPage == UiId.LOGIN_MAIL.ordinal()) {
            setTopTitle(R.string.psdk_phonelogintitle);
        } else if (nPage == UiId.LOGIN_SMS.ordinal() || nPage == UiId.REGISTER.ordinal()) {
            setTopTitle(R.string.psdk_login_or_register);
        } else if (nPage == UiId.LOGIN_RESMS.ordinal()) {
            setTopTitle(R.string.psdk_phone_my_account_login_sms);
        } else if (nPage == UiId.LOGIN_RESNS.ordinal()) {
            setTopTitle(R.string.psdk_title_my_account_relogin);
        } else if (nPage == UiId.LOGIN_QR_CODE.ordinal()) {
            setTopTitle(R.string.psdk_title_my_account_scan_login);
        } else if (nPage == UiId.LOGIN_MOBILE.ordinal() || nPage == UiId.LOGIN_REPWD.ordinal()) {
            setTopTitle(R.string.psdk_title_my_account_mobile_login);
        } else if (nPage == UiId.VERIFY_QR_CODE.ordinal()) {
            setTopTitle(R.string.psdk_title_my_account_device_grant);
        } else if (nPage == UiId.UNDERLOGIN.ordinal()) {
            setTopTitle(R.string.psdk_phone_my_setting_account_management);
        } else if (nPage == UiId.SNSBIND.ordinal()) {
            setTopTitle(0);
        } else if (nPage == UiId.SNSLOGIN.ordinal()) {
            setTopTitle(0);
        } else if (nPage == UiId.BAIDU_LOGIN.ordinal()) {
            setTopTitle(0);
        } else if (nPage == UiId.VERIFY_DEVICE_H5.ordinal()) {
            setTopTitle(0);
        } else if (nPage == UiId.BIND_PHONE_H5.ordinal()) {
            setTopTitle(0);
        } else if (nPage == UiId.SNSBINDLIST.ordinal()) {
            setTopTitle(R.string.psdk_title_bindsnslist);
        } else if (nPage == UiId.BIND_PHONE_NUMBER.ordinal()) {
            setTopTitle(R.string.psdk_title_bind_phone_number);
        } else if (nPage == UiId.VERIFY_DEVICE.ordinal()) {
            setTopTitle(R.string.psdk_title_my_account_device_grant);
        } else if (nPage == UiId.PRIMARYDEVICE.ordinal()) {
            setTopTitle(R.string.psdk_bind_phone_number_primarydevice);
        }  else if (nPage == UiId.PHONENUMBER.ordinal()) {
            setTopTitle(R.string.psdk_phone_my_account_primarydevice_phone);
        }  else if (nPage == UiId.EDIT_PERSONAL_INFO.ordinal()) {
            setTopTitle(R.string.psdk_personal_info);
        } else if (nPage == UiId.VERIFY_SMS_CODE.ordinal() || nPage == UiId.VERIFY_SMS_CODE2.ordinal()) {
            setTopTitle(R.string.psdk_title_verify_phone);
        } else if (nPage == UiId.SETTING_PWD.ordinal()) {
            setTopTitle(R.string.psdk_title_setting_pwd);
        } else if (nPage == UiId.VERIFY_UP_SMS.ordinal()) {
            setTopTitle(R.string.psdk_sms_up_sms_check_title);
        } else if (nPage == UiId.CHANGE_PHONE.ordinal()) {
            setTopTitle(R.string.psdk_title_change_phone);
        } else if (nPage == UiId.ACCOUNT_PROTECT.ordinal()) {
            setTopTitle(R.string.psdk_login_device_protect);
        } else if (nPage == UiId.MODIFY_PWD_ENTRANCE.ordinal()) {
            setTopTitle(R.string.psdk_modify_pwd_title);
        } else if (nPage == UiId.MODIFY_PWD_APPLY.ordinal()) {
            setTopTitle(R.string.psdk_modify_pwd_title);
        } else if (nPage == UiId.MODIFY_PWD_EMAIL.ordinal()) {
            setTopTitle(R.string.psdk_modify_pwd_title);
        } else if (nPage == UiId.MODIFY_PWD_PHONE.ordinal()) {
            setTopTitle(R.string.psdk_modify_pwd_title);
        } else if (nPage == UiId.MODIFY_PWD_SENT.ordinal() || nPage == UiId.VERIFY_EMAIL_CODE.ordinal()) {
            setTopTitle(R.string.psdk_modify_pwd_title);
        } else if (nPage == UiId.VERIFICATION_PHONE_ENTRANCE.ordinal()) {
            setTopTitle(R.string.psdk_verification_phone_entrance_title);
        }  else if (nPage == UiId.VERIFICATION_PHONE_SETPWD.ordinal()){
            setTopTitle(R.string.psdk_login_success);
        } else if (nPage == UiId.TRUST_DEVICE.ordinal()) {
            setTopTitle(R.string.psdk_device__protect_text);
        } else if (nPage == UiId.VERIFY_PHONE_NUM.ordinal()) {
            setTopTitle(R.string.psdk_modify_phone_num_title);
        } else if (nPage == UiId.INSPECT_SAFE_PAGE.ordinal()) {
            setTopTitle(R.string.psdk_title_my_account_safety_inspection);
        } else if (nPage == UiId.VERIFY_EMAIL_CODE.ordinal()) {
            setTopTitle(R.string.psdk_inspect_enter_email_code);
        } else if (nPage == UiId.ACCOUNT_LOGOUT_PAGE.ordinal()) {
            setTopTitle(R.string.psdk_accout_logout_title);
        }

        // The title is set before the base class handles the page change.
        super.changeState(nPage);
    }

    // 0 means "no title": the text is cleared and the whole title bar is hidden. Any other value
    // must be a string resource id.
    public void setTopTitle(int resId) {
        if (resId == 0) {
            tv_title.setText(null);
            phoneTitleLayout.setVisibility(View.GONE);
        } else {
            tv_title.setText(getString(resId));
            phoneTitleLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void jumpToPageId(int pageId) {
        // Only 6000 (phone verification in third-party mode) and 6001 (new-device verification)
        // are handled. Any other id does nothing.
        switch (pageId) {
            case 6000:
                jumpToVerifyPhonePage();
                break;
            case 6001:
                jumpToVerifyNewDevicePage();
                break;
            default:
                break;
        }
    }

    private void jumpToVerifyPhonePage() {
        LoginFlow.get().setThirdpartyLogin(true);
        LoginFlow.get().setPwdLogin(false);
        openUIPage(UiId.VERIFICATION_PHONE_ENTRANCE.ordinal());
    }

    private void jumpToVerifyNewDevicePage() {
        Bundle bundle = new Bundle();
        // isSetPrimaryDevice false tells the verification page that this is not a primary-device
        // setup.
        bundle.putBoolean("isSetPrimaryDevice", false);
        openUIPage(UiId.VERIFY_DEVICE.ordinal(),bundle);
    }

    @Override
    public void finish() {
        // Only app-link launches are checked. The running tasks, up to 99, are scanned for this
        // activity's task. If it holds a single activity, a new-task intent for the fixed URI,
        // limited to this package, is started before finishing, so closing does not leave the task
        // with nothing behind it.
        if (isFromAppLinks) {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningTaskInfo task : activityManager.getRunningTasks(99)) {
                if (task.id == this.getTaskId()) {
                    if (task.numActivities == 1) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("qiyimobile://self/res.madeindexpage"));
                        intent.setPackage(this.getPackageName());
                        startActivity(intent);
                    }
                    break;
                }
            }
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup runs after the base class's onDestroy, on every destruction.
        clearTextLineCache();
        PViewConfig.release();
    }

    // Reads the static sCached array of android.text.TextLine by reflection and sets every element
    // to null, dropping whatever the shared cache still references. If the field lookup or the
    // read fails, the error is logged and nothing is cleared.
    private void clearTextLineCache() {
        Field cached = null;
        try {
            Class TextLine = Class.forName("android.text.TextLine");
            cached = TextLine.getDeclaredField("sCached");
            cached.setAccessible(true);
        } catch (Exception e) {
            PassportLog.d("AccountBaseActivity", e.getMessage());
        }
        if (cached == null) {
            return;
        }
        Object mTextLineCached = null;
        try {
            // sCached
            mTextLineCached = cached.get(null);
        } catch (Exception e) {
            PassportLog.d("AccountBaseActivity", "textLineCached.get:%s", e.getMessage());
        }
        if (mTextLineCached != null) {
            // java.lang.reflect.Array is used because the element type is not accessible here.
            // Only the length and the null stores are needed.
            for (int i = 0, count = Array.getLength(mTextLineCached); i < count; i++) {
                Array.set(mTextLineCached, i, null);
            }
        }
    }

    public TextView getTopRightButton() {
        return btn_top_right;
    }

    public ImageView getTopRightImg() {
        return img_question;
    }

    // Fetches primary-device info behind a loading bar. A null result goes through the failure
    // branch. On success the info is cached and the primary-device UI opens. On failure a network
    // toast is shown and the activity finishes.
    private void getMdeviceInfo() {
        // The callback gets the activity through this weak reference when it opens the page or
        // shows the toast.
        final WeakReference<A_BaseUIPageActivity> pageActWeakReference = new WeakReference<>(this);
        showLoginLoadingBar(getString(R.string.psdk_loading_wait));
        MdeviceApi.getMdeviceInfo(new ICallback<MdeviceInfo>() {
            @Override
            public void onSuccess(MdeviceInfo mdeviceInfo) {
                if (mdeviceInfo == null) {
                    onFailed(null);
                } else {
                    MdeviceCache.get().setMdeviceInfo(mdeviceInfo);
                    PhoneAccountActivity.this.dismissLoadingBar();
                    PhonePrimaryDeviceUI.toPrimaryDeviceUI(pageActWeakReference.get(), MdeviceCache.get().getMdeviceInfo());
                }
            }

            @Override
            public void onFailed(Object o) {
                PhoneAccountActivity.this.dismissLoadingBar();
                Passport.basecore().toast(pageActWeakReference.get(), R.string.psdk_tips_network_fail_and_try);
                PhoneAccountActivity.this.finish();
            }
        });
    }

    @Override
    protected int getProcessStrategy() {
        return 2;
    }

    // A static nested class holds no reference to the activity. That matters because the listener
    // is stored in the LoginFlow singleton until login succeeds. On success it asks the client to
    // open cburl in a webview.
    private static class Jump2WebviewWhenLogin extends OnLoginSuccessListener {

        private String cburl;

        public Jump2WebviewWhenLogin(String cburl) {
            this.cburl = cburl;
        }

        @Override
        public void onLoginSuccess() {
            Bundle bundle = new Bundle();
            bundle.putString("action", "webview");
            bundle.putString("title", null);
            bundle.putString("url", cburl);
            Passport.client().clientAction(bundle);
        }
    }

    // Builds an authorization call with action 3 and the package name from LoginUISession. It
    // starts AuthorizationActivity from the application context, which is why
    // FLAG_ACTIVITY_NEW_TASK is set.
    private static class Jump2AuthorizationWhenLogin extends OnLoginSuccessListener {

        @Override
        public void onLoginSuccess() {
            AuthorizationCall call = new AuthorizationCall();
            call.action = 3;
            call.data = LoginUISession.getInstance().packageName;

            Intent intent = new Intent();
            intent.setClassName(Passport.getApplicationContext().getPackageName(), AuthorizationActivity.class.getName());
            intent.putExtra("INTENT_LOGINCALL", call);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Passport.getApplicationContext().startActivity(intent);
        }
    }

    // Ordinals serve as the integer page ids for registration, opening pages, changeState and
    // saved state. Reordering constants changes every id at once, while adding one at the end
    // leaves existing ids unchanged.
    public enum UiId {

        // 登录页面
        LOGIN_PHONE,
        LOGIN_SMS,
        LOGIN_MAIL,
        LOGIN_REPWD,
        LOGIN_RESMS,
        LOGIN_RESNS,
        LOGIN_QR_CODE,
        LOGIN_MOBILE,
        VERIFY_QR_CODE,
        // 验证短信验证码
        VERIFY_SMS_CODE,
        VERIFY_SMS_CODE2,
        VERIFY_UP_SMS,
        VERIFY_DEVICE,
        VERIFY_DEVICE_H5,

        UNDERLOGIN,
        SNSBIND,
        SNSLOGIN,
        SNSBINDLIST,

        REGISTER,
        BIND_PHONE_NUMBER,
        PRIMARYDEVICE,
        PHONENUMBER,
        EDIT_PERSONAL_INFO,
        SETTING_PWD,
        BAIDU_LOGIN,
        BIND_PHONE_H5,
        CHANGE_PHONE,
        ACCOUNT_PROTECT,

        // 修改密码相关
        MODIFY_PWD_ENTRANCE,
        MODIFY_PWD_PHONE,
        MODIFY_PWD_EMAIL,
        MODIFY_PWD_SENT,
        VERIFY_EMAIL_CODE,
        MODIFY_PWD_APPLY,

        VERIFICATION_PHONE_ENTRANCE,
        VERIFICATION_PHONE_SETPWD,
        TRUST_DEVICE,
        VERIFY_PHONE_NUM,
        INSPECT_SAFE_PAGE,
        ACCOUNT_LOGOUT_PAGE
    }
}
