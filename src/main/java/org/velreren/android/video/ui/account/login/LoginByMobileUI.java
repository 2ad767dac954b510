/*
 * Shows a one-tap mobile login page: it displays the security phone number with an avatar, starts
 * the SDK's mobile authorization as soon as the view is built, and also requests fingerprint
 * login. The submit button hands authorization to a ThirdLoginPresenter, which reports back
 * through the ThirdLoginContract.View callbacks implemented here: loading bar, success, failure,
 * new-device verification and protection dialogs. On failure, back press or "change login", the
 * page is replaced by the LOGIN_SMS or LOGIN_PHONE page, chosen by
 * PassportHelper.isSmsLoginDefault(). A failure when the LoginFlow mobile login origin is 3 goes
 * to REGISTER instead. The LoginFlow singleton is the shared state: it holds the page tag, the
 * security phone, the origin and the login-mode flags.
 */
package org.velreren.android.video.ui.account.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.thirdparty.ThirdLoginContract;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportPingback;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.dialog.ThirdLoginPresenter;
import org.velreren.android.video.ui.account.login.finger.FingerLoginHelper;
import org.velreren.android.video.ui.account.util.FormatStringUtils;
import org.velreren.android.video.ui.account.util.PassportHelper;
import org.velreren.android.video.ui.account.util.UserBehavior;
import org.velreren.android.video.ui.account.view.PDraweeView;

public class LoginByMobileUI extends AbsMultiAccountUI implements View.OnClickListener, ThirdLoginContract.View {
    public final static String PAGE_TAG = "LoginByMobileUI";

    private OtherWayView other_way_view;
    private TextView tv_relogin_name;
    private PDraweeView avatar;
    private TextView mProtocolTv;
    private ThirdLoginPresenter mPresenter;

    @Override
    protected int getContentLayoutId() {
        // Requesting the layout id also records PAGE_TAG in the LoginFlow singleton as a side
        // effect.
        LoginFlow.get().setPageTag(PAGE_TAG);
        return R.layout.psdk_login_mobile;
    }

    @Override
    public void onViewCreated(View includeView, Bundle savedInstanceState) {
        super.onViewCreated(includeView, savedInstanceState);
        // Stored before initView and initViewData because both look up their views through
        // includeView.
        this.includeView = includeView;

        // Created before any click can arrive, since onClick calls mPresenter without a null
        // check.
        mPresenter = new ThirdLoginPresenter(this);

        initView();
        // Must follow initView, because it writes into avatar and tv_relogin_name, which initView
        // assigns.
        initViewData();
        Passport.client().listener().onLoginUiCreated(mActivity.getIntent(), (LoginFlow.get().getQrloginRpage()));
        onUICreated();
        // Authorization starts here on page creation, separately from the submit button, which
        // goes through the presenter instead.
        Passport.client().sdkLogin().mobileAuthorize(mActivity, null);
        
        // The cast requires the host activity to be a PhoneAccountActivity; any other host throws
        // ClassCastException here.
        checkFingerLogin((PhoneAccountActivity)mActivity);
    }

    /**
     * 检测指纹登陆
     */
    private void checkFingerLogin(PhoneAccountActivity act) {
    	FingerLoginHelper.requestFingerLogin(act, true);
    }
    
    /**
     * The avatar shows the current user's last icon only when the formatted account number equals
     * the LoginFlow security phone and that icon is non-empty. Every other case falls back to the
     * default drawable. The name line always shows the security phone.
     */
    private void initViewData() {
        UserInfo userInfo = com.iqiyi.passportsdk.Passport.getCurrentUser();
        String username = FormatStringUtils.getFormatNumber(userInfo.getAreaCode(), userInfo.getUserAccount());
        String secphone = LoginFlow.get().getSecurityphone();
        if (username.equals(secphone)) {
            if (!PsdkUtils.isEmpty(userInfo.getLastIcon())) {
                avatar.setImageURI(Uri.parse(userInfo.getLastIcon()));
            } else {
                avatar.setImageResource(R.drawable.psdk_my_main_login_img);
            }
        } else {
            avatar.setImageResource(R.drawable.psdk_my_main_login_img);
        }
        tv_relogin_name.setText(secphone);

        //初始化协议
        PassportHelper.buildMobileLinkedProtocolText(mActivity, mProtocolTv);
    }

    public void initView() {
        avatar = (PDraweeView) includeView.findViewById(R.id.phone_avatar_icon);
        tv_relogin_name = (TextView) includeView.findViewById(R.id.tv_relogin_name);
        TextView tv_submit = (TextView) includeView.findViewById(R.id.tv_submit);
        TextView tv_chg_login = (TextView) includeView.findViewById(R.id.tv_chg_login);
        mProtocolTv = (TextView) includeView.findViewById(R.id.psdk_tv_protocol);
        tv_submit.setOnClickListener(this);
        // Enabled unconditionally, because one-tap login needs no typed input before submitting.
        tv_submit.setEnabled(true);
        tv_chg_login.setOnClickListener(this);
        // Kept as a field so onActivityResult and onDestroyView can forward to it.
        other_way_view = (OtherWayView) includeView.findViewById(R.id.other_way_view);
        other_way_view.setFragment(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true and switches to the SMS or LOGIN_PHONE page instead
        // of leaving. Other keys return false so the caller handles them. The pingback sends 1 for
        // back, where submit sends 0.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PassportPingback.mobileSdkPingback( 1);
            if (PassportHelper.isSmsLoginDefault()) {
                if (mActivity != null) {
                    mActivity.replaceUIPage(PhoneAccountActivity.UiId.LOGIN_SMS.ordinal(), true, null);
                }
            } else {
                if (mActivity != null) {
                    mActivity.replaceUIPage(PhoneAccountActivity.UiId.LOGIN_PHONE.ordinal(), true, null);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_submit) {
            PassportPingback.mobileSdkPingback(0);
            //登录方式:一键登录
            mPresenter.mobileAuthorize(mActivity);
        } else if (id == R.id.tv_chg_login) {
            PassportPingback.click("psprt_other", getRpage());
            if (PassportHelper.isSmsLoginDefault()) {
                mActivity.replaceUIPage(PhoneAccountActivity.UiId.LOGIN_SMS.ordinal(), true, null);
            } else {
                mActivity.replaceUIPage(PhoneAccountActivity.UiId.LOGIN_PHONE.ordinal(), true, null);
            }
        }
    }

    @Override
    protected void endLogin() {
        // The "actionid" extra defaults to 1, so only an explicit 0 goes to the UNDERLOGIN page. A
        // missing extra or any other value shows the fingerprint guide dialog.
        if (mActivity.getIntent().getIntExtra("actionid", 1) == 0) {
            mActivity.replaceUIPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal(), true, null);
        } else {
        	FingerLoginHelper.showFingerGuideDialog(mActivity);
        }
    }

    @Override
    protected String getRpage() {
        // Maps origin 1 to quick_login2, 2 to quick_login3 and 3 to quick_login4; any other value,
        // for example 0, gives quick_login1. The result tags pingbacks and the login-protect
        // dialog.
        if (LoginFlow.get().getMobileLoginOrigin() == 1) {
            return "quick_login2";
        } else if (LoginFlow.get().getMobileLoginOrigin() == 2) {
            return "quick_login3";
        } else if (LoginFlow.get().getMobileLoginOrigin() == 3) {
            return "quick_login4";
        } else {
            return "quick_login1";
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null-checked because other_way_view is assigned only once initView has run.
        if (other_way_view != null) {
            other_way_view.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (other_way_view != null) {
            other_way_view.release();
        }
    }

    @Override
    public void showLoading() {
        mActivity.showLoginLoadingBar(getString(R.string.psdk_loading_login));
    }

    @Override
    public void dismissLoading() {
        mActivity.dismissLoadingBar();
    }

    @Override
    public void onThirdLoginFailed(int type) {
        PassportLog.d(PAGE_TAG, "onThirdLoginFailed");
        com.iqiyi.passportsdk.Passport.basecore().toast(mActivity, mActivity.getString(R.string.psdk_mobile_login_failed));
        //登录方式:一键登录
        if (LoginFlow.get().getMobileLoginOrigin() == 3) {
            mActivity.replaceUIPage(PhoneAccountActivity.UiId.REGISTER.ordinal(), true, null);
        } else {
            if (PassportHelper.isSmsLoginDefault()) {
                mActivity.replaceUIPage(PhoneAccountActivity.UiId.LOGIN_SMS.ordinal(), true, null);
            } else {
                mActivity.replaceUIPage(PhoneAccountActivity.UiId.LOGIN_PHONE.ordinal(), true, null);
            }
        }
    }

    @Override
    public void onThirdLoginSuccess(int loginType) {
        // The type is recorded twice: in PassportUtil as an int and in UserBehavior as its decimal
        // string, so 5 becomes "5".
        PassportUtil.setLoginType(loginType);
        UserBehavior.setLastLoginWay(loginType + "");
        com.iqiyi.passportsdk.Passport.basecore().toast(mActivity, mActivity.getString(R.string.psdk_login_success));
        FingerLoginHelper.showFingerGuideDialog(mActivity);
    }

    @Override
    public void onLoginNewDevice() {
        Bundle bd = new Bundle();
        // The device verification page is opened with isSetPrimaryDevice explicitly false.
        bd.putBoolean("isSetPrimaryDevice", false);
        mActivity.openUIPage(PhoneAccountActivity.UiId.VERIFY_DEVICE.ordinal(), bd);
    }

    @Override
    public void onLoginNewDeviceH5() {
        mActivity.openUIPage(PhoneAccountActivity.UiId.VERIFY_DEVICE_H5.ordinal());
    }

    @Override
    public void onLoginProtect(String msg) {
        ConfirmDialog.showLoginProtectTipsDialog(mActivity, msg, getRpage());
    }

    @Override
    public void onLoginMustVerifyPhone() {
        // Both flags are set in LoginFlow before the verification page is opened.
        LoginFlow.get().setThirdpartyLogin(true);
        LoginFlow.get().setPwdLogin(false);
        mActivity.openUIPage(PhoneAccountActivity.UiId.VERIFICATION_PHONE_ENTRANCE.ordinal());
    }

    @Override
    public void onShowDialogWhenRemoteSwiterOff(String title, String msg) {
        // The title argument is not passed on; only msg reaches the dialog.
        ConfirmDialog.showWhenRemoteSwiterOff(mActivity, msg, null);
    }

    @Override
    public void onShowReigsterProtocol(String title, String msg) {
        // Neither title nor msg is used; the dialog is shown without them.
        ConfirmDialog.showRegisterProtocolDialog(mActivity);
    }

    @Override
    protected String getPageTag() {
        return PAGE_TAG;
    }
}
