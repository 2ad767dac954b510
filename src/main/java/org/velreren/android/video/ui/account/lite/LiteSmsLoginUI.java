/*
 * Runs the SMS-code login dialog, which also lists other ways to sign in: WeChat, QQ, carrier
 * one-tap mobile login, fingerprint and a "more" entry. onCreateDialogEx binds the extra views,
 * then initUI hides entries whose channel is unavailable and makes this fragment their click
 * listener, and only then hands control to the parent LiteVerifyPhoneUI. Submitting the phone
 * number goes through checkAccount. A registered number requests a code at once; an unregistered
 * one needs the register protocol accepted first. Third-party logins go through a
 * ThirdLoginPresenter and report back through the same ThirdLoginContract.View callbacks as the
 * re-login dialog.
 */
package org.velreren.android.video.ui.account.lite;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.bean.ThirdLoginStrategy;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.thirdparty.ThirdLoginContract;
import com.iqiyi.passportsdk.thirdparty.finger.FingerSDKLoginHelper;
import com.iqiyi.passportsdk.utils.PassportPingback;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.dialog.ThirdLoginPresenter;
import org.velreren.android.video.ui.account.login.OtherWayView;
import org.velreren.android.video.ui.account.login.finger.FingerLoginHelper;
import org.velreren.android.video.ui.account.login.helper.RegisterLoginHelper;
import org.velreren.android.video.ui.account.util.PassportHelper;
import org.velreren.android.video.ui.account.util.RequestTypeMapper;
import org.velreren.android.video.ui.account.util.UserBehavior;
import org.velreren.basecore.widget.ToastUtils;

public class LiteSmsLoginUI extends LiteVerifyPhoneUI implements ThirdLoginContract.View, View.OnClickListener {

    public static final String TAG = "LiteSmsLoginUI";

    private ThirdLoginContract.Presenter thirdLoginPresenter;
    private RelativeLayout rl_one;
    private RelativeLayout rl_qq;
    private RelativeLayout rl_two;
    private RelativeLayout rl_mobile_login;
    private RelativeLayout mFingerLoginRelayout;
    private LinearLayout rl_lite_bottom;

    public static void show(FragmentActivity activity) {
        new LiteSmsLoginUI()
                .show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    protected View getContentView() {
        return View.inflate(mActivity, R.layout.psdk_lite_login_sms, null);
    }

    /**
     * Binds this page's own views and runs initUI before delegating to the parent, so the entries
     * are configured by the time the parent finishes building the dialog.
     */
    @Override
    protected void onCreateDialogEx(){
        TextView tv_title = (TextView) mContentView.findViewById(R.id.tv_title);
        String title = PsdkUtils.getStringExtra(mActivity.getIntent(), "title");
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
        rl_one = (RelativeLayout) mContentView.findViewById(R.id.rl_one);
        rl_lite_bottom = (LinearLayout) mContentView.findViewById(R.id.rl_lite_bottom);
        rl_qq = (RelativeLayout) mContentView.findViewById(R.id.rl_qq);
        rl_two = (RelativeLayout) mContentView.findViewById(R.id.rl_two);
        rl_mobile_login = (RelativeLayout) mContentView.findViewById(R.id.rl_mobile_login);
        mFingerLoginRelayout = (RelativeLayout)mContentView.findViewById(R.id.rl_finger_login);
        TextView tv_protocol = (TextView) mContentView.findViewById(R.id.psdk_tv_protocol);
        PassportHelper.buildDefaultProtocolText(mActivity, tv_protocol);
        initUI();
        super.onCreateDialogEx();
    }

    /**
     * The fingerprint entry appears only when all three hold: FIDO or keystore support, a matching
     * last uid and phone, and the availability sign.
     */
    private boolean checkAddFinger() {
        boolean above6 = FingerSDKLoginHelper.checkSupportFidoOrKeystore();
        boolean sameAccount = FingerSDKLoginHelper.checkLastuserUidAndPhoneNum();
        boolean available = FingerSDKLoginHelper.getFingerLoginAvailableSign();
        return above6 && sameAccount && available;
    }

    private void initUI() {
        // When fingerprint login is unavailable, the entry and its divider are both hidden, so no
        // stray separator remains.
        if (checkAddFinger()) {
            mFingerLoginRelayout.setOnClickListener(this);
        } else {
            mFingerLoginRelayout.setVisibility(View.GONE);
            mContentView.findViewById(R.id.divider_finger).setVisibility(View.GONE);
        }
        boolean shouldHideWX = !new OtherWayView(mActivity).showWeixin(true);
        // These are the same three QQ checks as in LiteReSnsLoginUI; any single failure hides the
        // QQ entry.
        boolean shouldHideQQ = !ThirdLoginStrategy.showQQSdkLogin()
                || !Passport.client().sdkLogin().isQQLoginEnable() || !Passport.client().sdkLogin().isQQSdkEnable(mActivity);
        // One-tap mobile login needs all three: the client switch, a successful number prefetch in
        // LoginFlow, and the SDK enabled for this activity. If any is false the entry hides.
        boolean shouldHidePhone = !(Passport.client().sdkLogin().isMobileLoginEnable() && LoginFlow.get().isMobilePrefechSuccess() && Passport.client().sdkLogin().isMobileSdkEnable(mActivity));

        if (shouldHideWX) {
            rl_one.setVisibility(View.GONE);
            mContentView.findViewById(R.id.devide_wx).setVisibility(View.GONE);
        } else {
            // Adds a corner badge to the third-party entry used last time (29 for WeChat, 4 for
            // QQ), so at most one of the two is marked.
            if (UserBehavior.getLastThirdLogin() == 29) {
                addFlag(rl_one, R.id.img_one);
            }
            rl_one.setOnClickListener(this);
        }
        if (shouldHideQQ) {
            rl_qq.setVisibility(View.GONE);
            mContentView.findViewById(R.id.devide_qq).setVisibility(View.GONE);
        } else {
            if (UserBehavior.getLastThirdLogin() == 4) {
                addFlag(rl_qq, R.id.img_qq);
            }
            rl_qq.setOnClickListener(this);
        }
        // The "more" entry has no availability check and is always clickable.
        rl_two.setOnClickListener(this);
        if (shouldHidePhone) {
            rl_mobile_login.setVisibility(View.GONE);
            mContentView.findViewById(R.id.devide_moile_login).setVisibility(View.GONE);
        } else {
            rl_mobile_login.setOnClickListener(this);
        }
        rl_lite_bottom.setVisibility(View.VISIBLE);
        // The presenter is created at the end of initUI, before any third-party entry can be
        // clicked.
        thirdLoginPresenter = new ThirdLoginPresenter(this);
    }

    @Override
    protected void onClickSubmitBtn() {
        checkAccount();
    }

    /**
     * Asks the server whether the number is registered. If it is, a code is requested with
     * getVerifyCodeNew(false, false). If not, loading stops and the register protocol dialog
     * opens; confirming it requests a code with getVerifyCodeNew(true, false).
     */
    private void checkAccount() {
        phoneNumber = et_phone.getText().toString();
        showLoading();
        PassportApi.checkAccount(area_code, phoneNumber, new ICallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                if (data) {
                    getVerifyCodeNew(false, false);
                } else {
                    dismissLoading();
                    hideKeyboard(et_phone);
                    ConfirmDialog.showRegisterProtocolDialog(mActivity, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getVerifyCodeNew(true, false);
                        }
                    });
                }
            }

            @Override
            public void onFailed(Object obj) {
                dismissLoading();
                // A String failure is shown word for word in a confirm dialog; any other object
                // gives a generic network-failure toast.
                if (obj instanceof String) {
                    ConfirmDialog.show(mActivity, (String) obj, null);
                } else {
                    ToastUtils.defaultToast(mActivity, R.string.psdk_tips_network_fail_and_try);
                }
            }
        });
    }

    /**
     * Appends a corner image aligned to the left edge of the child ref, offset by 10dp. Callers
     * pass RelativeLayouts, because the ALIGN_LEFT rule only works inside one.
     */
    private void addFlag(ViewGroup parent, int ref) {
        RelativeLayout.LayoutParams wrapParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wrapParams.addRule(RelativeLayout.ALIGN_LEFT, ref);
        wrapParams.leftMargin = PsdkUtils.dip2px(10);
        ImageView imageView = new ImageView(mActivity);
        imageView.setLayoutParams(wrapParams);
        imageView.setImageResource(R.drawable.psdk_other_way_corner);
        parent.addView(imageView);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Dispatches by view id to the entries that initUI registered; the submit button is
        // handled separately by the parent through onClickSubmitBtn.
        if (R.id.rl_one == i) {
            if (UserBehavior.getLastThirdLogin() == 29) {
                PassportPingback.clickL("ol_rego_wx", getRpage());
            } else {
                PassportPingback.clickL("ol_go_wx", getRpage());
            }
            if (PsdkUtils.getAvailableNetWorkInfo(mActivity) == null) {
                Passport.basecore().toast(mActivity, R.string.psdk_toast_account_vip_net_failure);
                return;
            }
            // Stores a WXLoginCall built from 1 in LoginFlow before WeChat login starts; as in the
            // re-login dialog, a missing network returns first.
            LoginFlow.get().setWxLoginCall(LoginFlow.WXLoginCall.create(1));
            thirdLoginPresenter.doWeixinLogin(mActivity);
            mActivity.finish();
        } else if (R.id.rl_qq == i) {
            if (UserBehavior.getLastThirdLogin() == 4) {
                PassportPingback.clickL("ol_rego_qq", getRpage());
            } else {
                PassportPingback.clickL("ol_go_qq", getRpage());
            }
            thirdLoginPresenter.doQQSdkLogin(mActivity);
        } else if (R.id.rl_two == i) {
            PassportPingback.clickL("ol_go_more", getRpage());
            // With no success listener in LoginFlow the account activity opens on page 24;
            // otherwise it opens on page 30. Either way this activity finishes.
            if (LoginFlow.get().getOnLoginSuccessListener() == null) {
                PassportHelper.toAccountActivity(mActivity, 24, false, -1);
            } else {
                PassportHelper.toAccountActivity(mActivity, 30, false, -1);
            }
            mActivity.finish();
        } else if (R.id.rl_mobile_login == i) {
            // Records origin 2 before switching to the mobile one-tap dialog, which replaces this
            // dialog rather than finishing the activity.
            LoginFlow.get().setMobileLoginOrigin(2);
            PassportPingback.clickL("insert_qkln_btn", "insert_qkln");
            LiteMobileLoginUI.show(mActivity);
            dismiss();
        } else if (R.id.rl_finger_login == i) {
            doFingerLogin();
        }
    }

    private void doFingerLogin() {
        // Uses the user id and phone number saved at logout, the same pair that checkAddFinger
        // compares when deciding whether to show the entry.
        String uid = PassportUtil.getLastUserIdWhenLogout();
        String phoneNumber = PassportUtil.getUserPhoneWhenLogout();
        FingerLoginHelper.requestFingerLoginReal(mActivity, true, uid, phoneNumber, true);
    }

    @Override
    protected void initData() {
        UserInfo info = Passport.getCurrentUser();
        if (!TextUtils.isEmpty(info.getAreaCode())) {
            area_code = info.getAreaCode();
            tv_region.setText("+" + area_code);
        } else {
           super.initData();
        }
    }

    @Override
    public void showLoading() {
        super.showLoading();
    }

    @Override
    public void dismissLoading() {
        super.dismissLoading();
    }

    @Override
    protected void onBackKeyEvent() {
        finishActivity();
    }

    @Override
    public void onThirdLoginFailed(int loginType) {
        Passport.basecore().toast(mActivity,
                mActivity.getString(R.string.psdk_sns_login_fail,
                        mActivity.getString(PassportHelper.getNameByLoginType(loginType))));
    }

    @Override
    public void onThirdLoginSuccess(int loginType) {
        PassportPingback.showL("3rdlgnok_wb_embed");
        PassportUtil.setLoginType(loginType);
        UserBehavior.setLastLoginWay(String.valueOf(loginType));
        Passport.basecore().toast(mActivity,
                mActivity.getString(R.string.psdk_sns_login_success,
                        mActivity.getString(PassportHelper.getNameByLoginType(loginType))));
        FingerLoginHelper.showFingerGuideDialog(mActivity);
    }

    @Override
    public void onLoginNewDevice() {
        hideKeyboard(tv_submit);
        // Opens account page 9 and finishes the activity after hiding the keyboard tied to
        // tv_submit.
        Bundle data = new Bundle();
        data.putBoolean("isSetPrimaryDevice", false);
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
    public void onLoginProtect(String phone) {
        hideKeyboard(tv_submit);
        ConfirmDialog.showLoginProtectTipsDialog(mActivity,
                phone, getRpage());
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
    public void onShowDialogWhenRemoteSwiterOff(String title, String message) {
        hideKeyboard(tv_submit);
        ConfirmDialog.showWhenRemoteSwiterOff(mActivity, message, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mActivity.finish();
            }
        });
    }

    @Override
    public void onShowReigsterProtocol(String title, String message) {
        hideKeyboard(tv_submit);
        ConfirmDialog.showRegisterProtocolDialog(mActivity, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LiteSmsLoginUI.this.dismiss();
                RegisterLoginHelper.getInstance().confirmRegister(mActivity);
            }
        });
    }

    @Override
    protected String getRpage() {
        return "sms_login";
    }

    @Override
    protected Fragment getFragment() {
        return this;
    }

    @Override
    protected int getPageAction() {
        return RequestTypeMapper.PAGE_ACTION_SMSLOGIN;
    }
}
