/*
 * Presenter between a login view and the passport SDK for third-party sign-in. Vendor flows are
 * started through the SDK or a helper, and thirdpartyLogin passes the vendor's credentials to the
 * login call, turning each callback into one view method. The view shows a loading state before
 * work starts, and every callback except beforeLogin dismisses it before reporting.
 */
package org.velreren.android.video.ui.account.dialog;

import android.app.Activity;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.thirdparty.ThirdLoginContract;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyLogin;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyLoginCallback;

import org.velreren.android.video.ui.account.util.PassportHelper;

/**
 * Third-party logins of a login page: starts the vendor's authorization and logs in with the
 * token it gives, reporting each outcome to the page.
 */
public class ThirdLoginPresenter implements ThirdLoginContract.Presenter {

    private final ThirdLoginContract.View mView;

    public ThirdLoginPresenter(ThirdLoginContract.View view) {
        mView = view;
    }

    /**
     * WeChat answers in the app's WeChat callback activity, which does the login.
     */
    @Override
    public void doWeixinLogin(Activity activity) {
        PassportHelper.doWeixinLogin(activity);
    }

    @Override
    public void doQQSdkLogin(Activity activity) {
        // Unlike mobileAuthorize, this method shows no loading state first.
        Passport.client().sdkLogin().doQQSDKLogin(activity, mView, this);
    }

    @Override
    public void mobileAuthorize(Activity activity) {
        mView.showLoading();
        Passport.client().sdkLogin().mobileAuthorize(activity, this);
    }

    @Override
    public void thirdpartyLogin(final int loginType, String uid, String uname, String accessToken, String expire) {
        ThirdpartyLogin.login(loginType, uid, uname, accessToken, expire, "", new ThirdpartyLoginCallback() {
            @Override
            public void beforeLogin() {
                // Loading starts only when the login call announces it is about to run, not when
                // thirdpartyLogin is entered.
                mView.showLoading();
            }

            @Override
            public void onSuccess() {
                mView.dismissLoading();
                mView.onThirdLoginSuccess(loginType);
            }

            @Override
            public void onFailed() {
                mView.dismissLoading();
                mView.onThirdLoginFailed(loginType);
            }

            @Override
            public void onMustVerifyPhone() {
                // These outcomes hand the next step, a phone check, a new-device check or its web
                // form, to the view.
                mView.dismissLoading();
                mView.onLoginMustVerifyPhone();
            }

            @Override
            public void onNewDevice() {
                mView.dismissLoading();
                mView.onLoginNewDevice();
            }

            @Override
            public void onNewDeviceH5() {
                mView.dismissLoading();
                mView.onLoginNewDeviceH5();
            }

            @Override
            public void onProtect(String msg) {
                // The protect and switch-off cases forward the server's text for the view to show.
                mView.dismissLoading();
                mView.onLoginProtect(msg);
            }

            @Override
            public void onRemoteSwitchOff(String title, String msg) {
                mView.dismissLoading();
                mView.onShowDialogWhenRemoteSwiterOff(title, msg);
            }

            @Override
            public void onShowRegisterDialog(String title, String msg) {
                mView.dismissLoading();
                mView.onShowReigsterProtocol(title, msg);
            }
        });
    }
}
