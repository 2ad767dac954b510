/*
 * Drives a password login through PwdLoginPresenter and reacts to each answer the presenter sends
 * back through the PwdLoginContract.View methods. onViewCreated builds the presenter and wires the
 * login button, which takes the account and area code from the subclass and the password from
 * et_pwd. The image-code dialog and the slide check both resend the login with the extra proof,
 * reading the name, password and area code again at that moment. A successful login records the
 * way, asks for the device's other accounts, and ends with the fingerprint guide.
 */
package org.velreren.android.video.ui.account.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.login.PwdLoginContract;
import com.iqiyi.passportsdk.login.PwdLoginPresenter;
import com.iqiyi.passportsdk.utils.PassportPingback;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.dialog.VcodeEnterDialog;
import org.velreren.android.video.ui.account.login.finger.FingerLoginHelper;
import org.velreren.android.video.ui.account.util.PassportHelper;
import org.velreren.android.video.ui.account.util.UserBehavior;

/**
 * Password login: the account comes from the subclass (getName, getAreaCode), the password from
 * et_pwd. The server may ask for an image code, a slide check, a new-device or phone check first.
 */
public abstract class AbsPwdLoginUI extends AbsMultiAccountUI implements PwdLoginContract.View, VcodeEnterDialog.IVcodeGetter {

    /**
     * Request code for the slide check started in onLoginSlideVerification and matched in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_SLIDE = 1;

    protected EditText et_pwd;
    protected ImageView img_delete_b;
    protected TextView tv_login;

    private PwdLoginPresenter mPresenter;
    private VcodeEnterDialog mVcodeEnterDialog;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // includeView is set before the lookups below, which all go through it.
        includeView = view;
        // The presenter gets this page as its view, so every server answer below arrives through
        // these callbacks.
        mPresenter = new PwdLoginPresenter(this);
        et_pwd = (EditText) includeView.findViewById(R.id.et_pwd);
        img_delete_b = (ImageView) includeView.findViewById(R.id.img_delete_b);
        tv_login = (TextView) includeView.findViewById(R.id.tv_login);
        img_delete_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_pwd.setText(null);
            }
        });
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportHelper.hideSoftkeyboard(mActivity);
                // Each tap sends a new login with the fields' current values.
                mPresenter.login(getName(), getPassword(), getAreaCode());
            }
        });
    }

    /**
     * The title bar's right button switches to the SMS login page.
     */
    protected void initTopRightButton() {
        // The cast requires the page to be hosted by PhoneAccountActivity.
        TextView topRight = ((PhoneAccountActivity) mActivity).getTopRightButton();
        topRight.setText(R.string.psdk_login_by_sms);
        topRight.setVisibility(View.VISIBLE);
        topRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportHelper.hideSoftkeyboard(mActivity);
                mActivity.replaceUIPage(PhoneAccountActivity.UiId.LOGIN_SMS.ordinal(), true, null);
            }
        });
    }

    private String getPassword() {
        return et_pwd.getText().toString();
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
    public void onLoginSuccess() {
        // These run before the isAdded check, so the last login way and login type 0 are kept even
        // when the page has already left.
        UserBehavior.setLastLoginWay(getPageTag());
        PassportUtil.setLoginType(0);
        if (!isAdded()) {
            return;
        }
        Passport.client().listener().onPwdLoginSuccess();
        Passport.basecore().toast(mActivity, R.string.psdk_login_success);
        // AbsMultiAccountUI queries the other accounts and calls endLogin once the server answers.
        isSatisfyMultiAccount();
    }

    @Override
    protected void endLogin() {
        // Called after the multi-account answer, so the fingerprint guide is the last step of a
        // successful password login.
        FingerLoginHelper.showFingerGuideDialog(mActivity);
    }

    /**
     * A refused login (wrong password, unknown account, ...) shows the server's message.
     */
    @Override
    public void onLoginFailed(String errorCode, String errorMsg) {
        if (!isAdded()) {
            return;
        }
        // The error code is logged under this page's rpage before any dialog shows.
        PassportPingback.append(getRpage(), errorCode);
        // A refused login closes an open image-code dialog, so only the error dialog stays on
        // screen.
        if (mVcodeEnterDialog != null) {
            mVcodeEnterDialog.dismiss();
        }
        // An empty server message falls back to the generic failure text.
        String msg = TextUtils.isEmpty(errorMsg) ? getString(R.string.psdk_login_failure) : errorMsg;
        ConfirmDialog.show(mActivity, msg, errorCode, getRpage());
    }

    @Override
    public void onLoginProtect(String protectInfo) {
        if (isAdded()) {
            ConfirmDialog.showLoginProtectTipsDialog(mActivity, protectInfo, getRpage());
        }
    }

    @Override
    public void onLoginNewDevice() {
        if (isAdded()) {
            mActivity.jumpToPageId(6001);
        }
    }

    @Override
    public void onLoginNewDeviceH5() {
        if (isAdded()) {
            mActivity.openUIPage(PhoneAccountActivity.UiId.VERIFY_DEVICE_H5.ordinal());
        }
    }

    @Override
    public void onLoginMustVerifyPhone() {
        if (isAdded()) {
            mActivity.jumpToPageId(6000);
        }
    }

    /**
     * The first time the dialog opens; after a wrong image code it shows the new message.
     */
    @Override
    public void onLoginVcode(String message) {
        if (!isAdded()) {
            return;
        }
        // A new dialog is made when none exists or the old one is no longer added; otherwise the
        // open dialog shows the new message in place.
        if (mVcodeEnterDialog == null || !mVcodeEnterDialog.isAdded()) {
            mVcodeEnterDialog = VcodeEnterDialog.newInstance(getPageTag(), getRpage());
            mVcodeEnterDialog.show(mActivity.getSupportFragmentManager(), getPageTag());
        } else {
            mVcodeEnterDialog.onVcodeError(message);
        }
    }

    @Override
    public void onVcodeGet(String vcode) {
        // The code typed in the dialog goes with the name, password and area code as they stand
        // now.
        mPresenter.loginWithVcode(getName(), getPassword(), getAreaCode(), vcode);
    }

    @Override
    public void onLoginSlideVerification(String slideToken) {
        if (isAdded()) {
            // The slide result goes to the fragment the subclass names, under REQUEST_CODE_SLIDE.
            PassportHelper.toSlideVerification(mActivity, getCurrentFragment(), REQUEST_CODE_SLIDE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a finished slide check resends the login; a cancelled one leaves the page as it
        // was, and a missing intent sends a null token.
        if (requestCode == REQUEST_CODE_SLIDE && resultCode == Activity.RESULT_OK) {
            String token = data != null ? data.getStringExtra("token") : null;
            mPresenter.loginWithSlideToken(getName(), getPassword(), getAreaCode(), token);
        }
    }

    @Override
    public void onLoginNetworkError() {
        if (isAdded()) {
            Passport.basecore().toast(mActivity, R.string.psdk_tips_network_fail_and_try);
        }
    }

    @Override
    public void onDisableAlterWhenLogin(String msg) {
        if (isAdded()) {
            ConfirmDialog.showWhenRemoteSwiterOff(mActivity, msg, null);
        }
    }

    /**
     * Fragment whose onActivityResult receives the slide check's result.
     */
    protected abstract Fragment getCurrentFragment();

    protected abstract String getAreaCode();

    protected abstract String getAreaName();

    protected abstract String getName();
}
