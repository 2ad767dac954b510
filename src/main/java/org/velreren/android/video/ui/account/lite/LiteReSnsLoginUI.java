/*
 * Shows a one-tap re-login dialog that offers the sign-in method the user last used.
 * onCreateDialog inflates the layout, wires the close and submit buttons, and creates a
 * ThirdLoginPresenter bound to this fragment before calling initData. initData reads the stored
 * last login way: 29 selects WeChat, 4 selects QQ, and anything else falls back to LiteSmsLoginUI.
 * A WeChat or QQ choice is also dropped in favour of SMS when that channel is unavailable. The
 * chosen channel is stored as a Byte tag on rl_submit, and btClickListener reads that tag to start
 * the matching presenter login. Login outcomes then arrive through the ThirdLoginContract.View
 * callbacks below.
 */
package org.velreren.android.video.ui.account.lite;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.bean.ThirdLoginStrategy;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.thirdparty.ThirdLoginContract;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportPingback;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.dialog.ThirdLoginPresenter;
import org.velreren.android.video.ui.account.login.OtherWayView;
import org.velreren.android.video.ui.account.login.finger.FingerLoginHelper;
import org.velreren.android.video.ui.account.util.PassportHelper;
import org.velreren.android.video.ui.account.util.UserBehavior;
import org.velreren.android.video.ui.account.view.PViewConfig;

public class LiteReSnsLoginUI extends LiteBaseFragment implements ThirdLoginContract.View, View.OnClickListener {

    public static final String TAG = "LiteReSnsLoginUI";

    /**
     * Byte tags that initData stores on rl_submit and btClickListener reads back; any other value
     * makes the click do nothing.
     */
    private static final byte TAG_WX = 0x1;
    private static final byte TAG_QQ = 0x2;

    protected View mContentView;
    protected TextView tv_relogin_name;
    protected View rl_submit;
    protected TextView tv_submit;

    private ThirdLoginContract.Presenter thirdLoginPresenter;

    public static void show(FragmentActivity activity) {
        new LiteReSnsLoginUI()
                .show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * Subclasses may override this to supply another layout; every findViewById in onCreateDialog
     * searches the view returned here.
     */
    protected View getContentView() {
        return View.inflate(mActivity, R.layout.psdk_lite_login_sns, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mContentView = getContentView();

        TextView tv_protocol = (TextView) mContentView.findViewById(R.id.psdk_tv_protocol);
        PassportHelper.buildDefaultProtocolText(mActivity, tv_protocol);

        TextView tv_title = (TextView) mContentView.findViewById(R.id.tv_title);
        // An optional "title" extra on the host activity's intent replaces the layout's default
        // title; when it is missing or empty the default stays.
        String title = PsdkUtils.getStringExtra(mActivity.getIntent(), "title");
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }

        rl_submit = mContentView.findViewById(R.id.rl_submit);
        tv_relogin_name = (TextView) mContentView.findViewById(R.id.tv_relogin_name);

        initTopLeftTex(mContentView, getRpage());

        tv_submit = (TextView) mContentView.findViewById(R.id.tv_submit);
        // The submit button goes to btClickListener, not to this class's onClick, which is empty.
        rl_submit.setOnClickListener(btClickListener);

        View iv_close = mContentView.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PassportPingback.clickL("psprt_close", getRpage());
                mActivity.finish();
            }
        });
        // The presenter gets this fragment as its view, so the results of doWeixinLogin and
        // doQQSdkLogin come back through the overridden callbacks below.
        thirdLoginPresenter = new ThirdLoginPresenter(this);

        // initData may open the SMS dialog and dismiss this one, but the pingback, view config and
        // createDialog below still run in that case.
        initData();
        PassportPingback.showL(getRpage());
        PViewConfig.apply(mContentView);
        return createDialog(mContentView);
    }

    /**
     * QQ is hidden if any one of three checks fails: the strategy flag, the client's QQ-login
     * switch, or QQ SDK availability for this activity.
     */
    private boolean shouldHideQQ(Activity activity) {
        return !ThirdLoginStrategy.showQQSdkLogin()
                || !Passport.client().sdkLogin().isQQLoginEnable()
                || !Passport.client().sdkLogin().isQQSdkEnable(activity);
    }

    private boolean shouldHideWeixin() {
        return !new OtherWayView(mActivity).showWeixin(true);
    }

    /**
     * Picks the channel for the submit button. For example, "29" with WeChat shown sets TAG_WX,
     * and "4" with QQ available sets TAG_QQ. "abc" fails to parse, leaves third at 0 and reaches
     * default, so SMS opens. A null or empty value goes straight to SMS without parsing.
     */
    protected void initData() {
        UserInfo userInfo = Passport.getCurrentUser();
        tv_relogin_name.setText(userInfo.getUserAccount());

        String loginWay = UserBehavior.getLastLoginWay();

        boolean later = false;
        if ((!PsdkUtils.isNotEmpty(loginWay))) {
            later = true;
        } else {
            int third = 0;
            try {
                third = Integer.parseInt(loginWay);
            } catch (Exception e) {
                PassportLog.d(TAG, e.getMessage());
            }
            switch (third) {
                case 29: {
                    // 微信登录时按钮显示尝试微信登录
                    if (shouldHideWeixin()) {
                        later = true;
                        // This break leaves the whole switch, so the WeChat button setup below is
                        // skipped and the SMS fallback runs.
                        break;
                    }
                    rl_submit.setTag(TAG_WX);
                    tv_submit.setText(R.string.psdk_resns_wx);
                    tv_submit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.psdk_icon_resns_wx, 0, 0, 0);
                    break;
                }
                case 4: {
                    // qq登录
                    if (shouldHideQQ(mActivity)) {
                        later = true;
                        break;
                    }
                    rl_submit.setTag(TAG_QQ);
                    tv_submit.setText(R.string.psdk_resns_qq);
                    tv_submit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.psdk_icon_resns_qq, 0, 0, 0);
                    break;
                }
                default: {
                    // 短信验证码登录
                    later = true;
                }
            }
        }

        // A single exit point for every fallback case, so this dialog is dismissed only after
        // LiteSmsLoginUI has been shown.
        if (later) {
            gotoSmsLogin();
        }
    }

    private void gotoSmsLogin() {
        LiteSmsLoginUI.show(mActivity);
        dismiss();
    }

    private View.OnClickListener btClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only initData sets this tag; when it fell back to SMS without setting one, the
            // instanceof check fails and the click is ignored.
            Object tag = rl_submit.getTag();
            if (tag instanceof Byte) {
                switch ((Byte) tag) {
                    case TAG_WX: {
                        // The pingback tells a repeat login over the same channel (last
                        // third-party type 29) apart from a switch to WeChat.
                        if (UserBehavior.getLastThirdLogin() == 29) {
                            PassportPingback.clickL("ol_rego_wx", getRpage());
                        } else {
                            PassportPingback.clickL("ol_go_wx", getRpage());
                        }
                        // With no available network the user gets a toast and the method returns
                        // before any login starts, so the dialog stays open.
                        if (PsdkUtils.getAvailableNetWorkInfo(mActivity) == null) {
                            Passport.basecore().toast(mActivity, R.string.psdk_toast_account_vip_net_failure);
                            return;
                        }
                        thirdLoginPresenter.doWeixinLogin(mActivity);
                        // The activity finishes right after WeChat login starts, while the QQ
                        // branch below leaves it open.
                        mActivity.finish();
                        break;
                    }
                    case TAG_QQ: {
                        if (UserBehavior.getLastThirdLogin() == 4) {
                            PassportPingback.clickL("ol_rego_qq", getRpage());
                        } else {
                            PassportPingback.clickL("ol_go_qq", getRpage());
                        }
                        thirdLoginPresenter.doQQSdkLogin(mActivity);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    };

    /**
     * Empty because clicks are handled by btClickListener and the anonymous close listener.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void showLoading() {
        mActivity.showLoginLoadingBar(mActivity.getString(R.string.psdk_loading_login));
    }

    @Override
    public void dismissLoading() {
        mActivity.dismissLoadingBar();
    }

    @Override
    protected void onBackKeyEvent() {
        finishActivity();
    }

    /**
     * The toast text is filled with the display name that PassportHelper maps from the login type.
     */
    @Override
    public void onThirdLoginFailed(int loginType) {
        Passport.basecore().toast(mActivity,
                mActivity.getString(R.string.psdk_sns_login_fail,
                        mActivity.getString(PassportHelper.getNameByLoginType(loginType))));
    }

    /**
     * On success the type is saved as the login type and also as a decimal string of the last
     * login way, the same form initData parses.
     */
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
        Bundle data = new Bundle();
        data.putBoolean("isSetPrimaryDevice", false);
        // Opens the account activity with page 9 and finishes this activity, so the dialog goes
        // away with it.
        PassportHelper.toAccountActivity(mActivity, 9, false, -1);
        mActivity.finish();
    }

    @Override
    public void onLoginNewDeviceH5() {
        hideKeyboard(tv_submit);
        // Same as onLoginNewDevice, but with account page 29.
        PassportHelper.toAccountActivity(mActivity, 29, false, -1);
        mActivity.finish();
    }

    @Override
    public void onLoginProtect(String phone) {
        hideKeyboard(tv_submit);
        ConfirmDialog.showLoginProtectTipsDialog(mActivity,
                phone, getRpage());
    }

    /**
     * The flow is flagged as third-party, non-password login before account page 16 opens, so that
     * page knows how the login started.
     */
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
        // The title is ignored, and with a null listener closing this dialog leaves the activity
        // open.
        ConfirmDialog.showWhenRemoteSwiterOff(mActivity, message,
                null);
    }

    @Override
    public void onShowReigsterProtocol(String title, String message) {
        hideKeyboard(tv_submit);
        ConfirmDialog.showRegisterProtocolDialog(mActivity);
    }

    /**
     * The page identifier sent with every pingback from this dialog; subclasses override it to
     * report their own page.
     */
    protected String getRpage() {
        return "sns_login";
    }

}
