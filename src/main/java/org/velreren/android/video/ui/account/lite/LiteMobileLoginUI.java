/*
 * Offers one-tap login with the phone number held by LoginFlow, shown in a dialog. When the dialog
 * is built, it starts mobile authorization and the fingerprint check. Tapping submit hands
 * authorization to a ThirdLoginPresenter, which reports back through the ThirdLoginContract.View
 * callbacks here. Those callbacks toast the result, open follow-up account pages or finish the
 * host activity. Closing or going back opens LiteSmsLoginUI instead, so the user falls through to
 * SMS login.
 */
package org.velreren.android.video.ui.account.lite;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.thirdparty.ThirdLoginContract;
import com.iqiyi.passportsdk.utils.PassportPingback;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.dialog.ThirdLoginPresenter;
import org.velreren.android.video.ui.account.login.finger.FingerLoginHelper;
import org.velreren.android.video.ui.account.util.PassportHelper;
import org.velreren.android.video.ui.account.util.RequestTypeMapper;
import org.velreren.android.video.ui.account.util.UserBehavior;
import org.velreren.android.video.ui.account.view.PViewConfig;

/**
 * 手机归属号自动登录
 *
 */
public class LiteMobileLoginUI extends LiteBaseFragment implements ThirdLoginContract.View,
        View.OnClickListener {

    /**
     * Tag under which show() adds the dialog to the support fragment manager.
     */
    public static final String TAG = "LiteMobileLoginUI";
    private View mContentView;
    private TextView tv_relogin_name;
    private TextView tv_submit;
    private TextView tv_protocol;
    private ThirdLoginContract.Presenter thirdLoginPresenter;

    public static void show(FragmentActivity activity) {
        new LiteMobileLoginUI().show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    protected int getPageAction() {
        return RequestTypeMapper.PAGE_ACTION_SMSLOGIN;
    }

    /**
     * Page id passed to every pingback in this class and to initTopLeftTex.
     */
    protected String getRpage() {
        return "quick_login3";
    }

    protected View getContentView() {
        return View.inflate(mActivity, R.layout.psdk_lite_login_mobile, null);
    }

    /**
     * Inflation must come first because initUI looks up views in mContentView, and initUI must run
     * before initData, which writes into tv_relogin_name. The "title" intent extra replaces the
     * layout's title only when it is non-empty.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mContentView = getContentView();
        // The close icon takes the same path as the back key: it logs, then switches to SMS login.
        mContentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackKeyEvent();
            }
        });
        PViewConfig.apply(mContentView);
        initTopLeftTex(mContentView, getRpage());
        TextView tvTitle = (TextView) mContentView.findViewById(R.id.tv_title);
        String title = PsdkUtils.getStringExtra(mActivity.getIntent(), "title");
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }

        initUI();
        initData();
        LoginFlow.get().setMobileLoginOrigin(2);
        PassportPingback.showL(getRpage());
        // Authorization is started as soon as the dialog is created, ahead of any tap on submit.
        Passport.client().sdkLogin().mobileAuthorize(mActivity, null);
        checkFingerLogin(mActivity, true);
        return createDialog(mContentView);
    }

    private void initUI() {
        // The presenter is given this fragment as its view, so its results arrive through the
        // callbacks further down.
        thirdLoginPresenter = new ThirdLoginPresenter(this);
        tv_relogin_name = (TextView) mContentView.findViewById(R.id.tv_relogin_name);
        tv_submit = (TextView) mContentView.findViewById(R.id.tv_submit);
        tv_protocol = (TextView) mContentView.findViewById(R.id.psdk_tv_protocol);
        tv_submit.setOnClickListener(this);
        tv_submit.setEnabled(true);
    }

    @Override
    protected void changeAccout() {
        PassportPingback.click("psprt_other", getRpage());
        LiteSmsLoginUI.show(mActivity);
        dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_submit) {
            PassportPingback.mobileSdkPingback(0);
            thirdLoginPresenter.mobileAuthorize(mActivity);
        }
    }


    protected void initData() {
        // The security phone is shown exactly as LoginFlow returns it, with no formatting.
        String usrname = LoginFlow.get().getSecurityphone();
        tv_relogin_name.setText(usrname);
        ensureProtocolText();
    }

    private void ensureProtocolText() {
        PassportHelper.buildMobileLinkedProtocolText(mActivity, tv_protocol);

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
    protected void onBackKeyEvent() {

        PassportPingback.clickL("psprt_close", getRpage());
        PassportPingback.mobileSdkPingback(1);

        LiteSmsLoginUI.show(mActivity);
        dismiss();
    }


    @Override
    public void onThirdLoginFailed(int loginType) {
        Passport.basecore().toast(mActivity,
                mActivity.getString(R.string.psdk_sns_login_fail, mActivity.getString(PassportHelper.getNameByLoginType(loginType))));
    }

    @Override
    public void onThirdLoginSuccess(int loginType) {
        PassportUtil.setLoginType(loginType);
        UserBehavior.setLastLoginWay(String.valueOf(loginType));

        Passport.basecore().toast(mActivity, mActivity.getString(R.string.psdk_login_success));
        FingerLoginHelper.showFingerGuideDialog(mActivity);
    }

    @Override
    public void onLoginNewDevice() {
        hideKeyboard(tv_submit);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSetPrimaryDevice", false);
        PassportHelper.toAccountActivity(mActivity, 9, false, -1);
        mActivity.finish();
    }

    @Override
    public void onLoginNewDeviceH5() {
        hideKeyboard(tv_submit);
        PassportHelper.toAccountActivity(mActivity, 29, false, -1);
        mActivity.finish();
    }

    @Override
    public void onLoginProtect(final String loginGuardPhoneNumber) {
        hideKeyboard(tv_submit);

        ConfirmDialog.show(mActivity, loginGuardPhoneNumber, mActivity.getString(R.string.psdk_btn_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, mActivity.getString(R.string.psdk_btn_OK),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginFlow.get().setQrloginRpage("accguard_unprodevlogin_QR");
                        PassportHelper.toAccountActivity(mActivity, 11,
                                false, -1);
                        mActivity.finish();
                    }
                });
    }

    @Override
    public void onLoginMustVerifyPhone() {
        hideKeyboard(tv_submit);
        LoginFlow.get().setThirdpartyLogin(true);
        LoginFlow.get().setPwdLogin(false);

        LiteAccountActivity.show(mActivity, 16);
        mActivity.finish();
    }

    @Override
    public void onShowDialogWhenRemoteSwiterOff(String title, String content) {
        hideKeyboard(tv_submit);
        ConfirmDialog.showWhenRemoteSwiterOff(mActivity, content, null);
    }

    @Override
    public void onShowReigsterProtocol(String title, String content) {
        hideKeyboard(tv_submit);
        ConfirmDialog.showRegisterProtocolDialog(mActivity);
    }

}
