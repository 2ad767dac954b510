/*
 * Builds a horizontal row of text entries in the constructor, one for each third-party login the
 * passport client enables: WeChat when it is enabled and installed, QQ when its login and SDK are
 * both enabled. A tap hands the login to ThirdLoginPresenter, which reports back through the
 * ThirdLoginContract.View methods here; loading, new-device and phone checks reach the host only
 * when it is an AccountBaseActivity. The host passes its activity as the context, may set a
 * fragment, forwards activity results, and calls release to drop the held activity and fragment.
 */
package org.velreren.android.video.ui.account.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.thirdparty.ThirdLoginContract;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.dialog.ThirdLoginPresenter;
import org.velreren.android.video.ui.account.login.helper.RegisterLoginHelper;
import org.velreren.android.video.ui.account.util.PassportHelper;
import org.velreren.android.video.ui.account.util.UserBehavior;

/**
 * The other ways to log in (WeChat, QQ) under a login form, each shown only when the host app
 * enables it, and the third-party logins they start.
 */
public class OtherWayView extends LinearLayout implements ThirdLoginContract.View {

    private Activity mActivity;
    private Fragment mFragment;
    /**
     * The presenter is built with this view at field init, before the constructor body adds any
     * entry.
     */
    private final ThirdLoginContract.Presenter mPresenter = new ThirdLoginPresenter(this);

    public OtherWayView(Context context) {
        this(context, null);
    }

    public OtherWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // mActivity is only set when the view is created with an Activity context; the entries and
        // callbacks use that activity.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
        // The order of these checks sets the order of entries: WeChat first, then QQ; with neither
        // enabled the row stays empty.
        if (showWeixin(false)) {
            addWay(R.string.psdk_sns_title_wx, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    doWeixinLogin(mActivity, false);
                }
            });
        }
        if (Passport.client().sdkLogin().isQQLoginEnable() && Passport.client().sdkLogin().isQQSdkEnable(context)) {
            addWay(R.string.psdk_sns_title_qq, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    doQQLogin(mActivity);
                }
            });
        }
    }

    private void addWay(int textId, OnClickListener listener) {
        TextView way = new TextView(getContext());
        way.setText(textId);
        // setPadding takes raw pixels, so each side gets 24 pixels whatever the screen density.
        way.setPadding(24, 24, 24, 24);
        way.setOnClickListener(listener);
        addView(way);
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    /**
     * True when WeChat login is on and WeChat is installed.
     */
    public boolean showWeixin(boolean isLite) {
        return Passport.client().sdkLogin().isWxLoginEnable() && PassportHelper.isWXAppInstalled(getContext());
    }

    /**
     * The lite pages mark their WeChat logins with from 1.
     */
    public void doWeixinLogin(Activity activity, boolean isLite) {
        // The mark is stored in LoginFlow before the presenter call, so it is in place when the
        // login starts.
        LoginFlow.get().setWxLoginCall(LoginFlow.WXLoginCall.create(isLite ? 1 : 0));
        mPresenter.doWeixinLogin(activity);
    }

    public void doQQLogin(Activity activity) {
        mPresenter.doQQSdkLogin(activity);
    }

    /**
     * Leaves the current page for the password login, without the video app's login.
     */
    public void doPwdLogin(Activity activity) {
        Intent intent = new Intent(activity, PhoneAccountActivity.class);
        intent.putExtra("actionid", 1);
        intent.putExtra(PhoneAccountActivity.KEY_SKIPINTERFLOW, true);
        activity.startActivity(intent);
        // The current activity finishes right after starting the password page, so back does not
        // return to it.
        activity.finish();
    }

    /**
     * Vendor SDKs that answer through activity results get them here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only when the Facebook SDK login is enabled for this context;
        // otherwise they are dropped.
        if (Passport.client().sdkLogin().isFacebookSdkLoginEnable(getContext())) {
            Passport.client().sdkLogin().onFacebookLoginResult(requestCode, resultCode, data);
        }
    }

    public void release() {
        // Clears both references so this view holds no page once the host is done with it.
        mFragment = null;
        mActivity = null;
    }

    @Override
    public void showLoading() {
        // A loading bar shows only on an AccountBaseActivity host; any other host shows none.
        if (mActivity instanceof AccountBaseActivity) {
            ((AccountBaseActivity) mActivity).showLoginLoadingBar(mActivity.getString(R.string.psdk_loading_login));
        }
    }

    @Override
    public void dismissLoading() {
        if (mActivity instanceof AccountBaseActivity) {
            ((AccountBaseActivity) mActivity).dismissLoadingBar();
        }
    }

    @Override
    public void onThirdLoginSuccess(int loginType) {
        // The same login type is saved as the login type and, as its decimal string, as the last
        // login way.
        PassportUtil.setLoginType(loginType);
        UserBehavior.setLastLoginWay(String.valueOf(loginType));
        // The toast names the provider through the string resource that getNameByLoginType
        // returns.
        Passport.basecore().toast(getContext(), getContext().getString(R.string.psdk_sns_login_success,
                getContext().getString(PassportHelper.getNameByLoginType(loginType))));
        // Success closes the host activity when one is held.
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    @Override
    public void onThirdLoginFailed(int loginType) {
        Passport.basecore().toast(getContext(), getContext().getString(R.string.psdk_sns_login_fail,
                getContext().getString(PassportHelper.getNameByLoginType(loginType))));
    }

    @Override
    public void onLoginNewDevice() {
        if (mActivity instanceof AccountBaseActivity) {
            ((AccountBaseActivity) mActivity).jumpToPageId(6001);
        }
    }

    @Override
    public void onLoginNewDeviceH5() {
        // This check opens the account activity from the context alone, so unlike the page jumps
        // it does not need an AccountBaseActivity host.
        PassportHelper.toAccountActivity(getContext(), 29, false, -1);
    }

    @Override
    public void onLoginProtect(String msg) {
        // The protect dialog is logged under a fixed rpage rather than the host page's own.
        ConfirmDialog.showLoginProtectTipsDialog(mActivity, msg, "accguard_unprodevlogin");
    }

    @Override
    public void onLoginMustVerifyPhone() {
        if (mActivity instanceof AccountBaseActivity) {
            ((AccountBaseActivity) mActivity).jumpToPageId(6000);
        }
    }

    @Override
    public void onShowDialogWhenRemoteSwiterOff(String title, String msg) {
        ConfirmDialog.showWhenRemoteSwiterOff(mActivity, msg, null);
    }

    @Override
    public void onShowReigsterProtocol(String title, String msg) {
        // The register protocol dialog needs an AccountBaseActivity host; on confirm
        // RegisterLoginHelper continues the registration with that activity.
        if (mActivity instanceof AccountBaseActivity) {
            final AccountBaseActivity activity = (AccountBaseActivity) mActivity;
            ConfirmDialog.showRegisterProtocolDialog(activity, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    RegisterLoginHelper.getInstance().confirmRegister(activity);
                }
            });
        }
    }
}
