/*
 * Drives password login between a view and Passport. Each public method shows loading, then hands
 * the credentials and the shared mLoginCallback to a Passport login call. Each callback method
 * dismisses loading first, then forwards the outcome to the matching view method. Every request
 * therefore shows loading once and has it closed by whichever outcome arrives.
 */
package com.iqiyi.passportsdk.login;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.model.UserInfo;

public class PwdLoginPresenter implements PwdLoginContract.Presenter {

    /**
     * Held as a strong reference for the presenter's whole life; nothing here clears it.
     */
    private PwdLoginContract.View mView;

    public PwdLoginPresenter(PwdLoginContract.View v) {
        mView = v;
    }
    @Override
    public void login(String uname, String pwd, String areaCode) {
        mView.showLoading();
        // Arguments are forwarded to Passport in the same order this method receives them.
        Passport.loginByPassword(uname, pwd, areaCode, mLoginCallback);
    }

    @Override
    public void loginWithVcode(String uname, String pwd, String areaCode, String vcode) {
        mView.showLoading();
        Passport.loginByPasswordAndVcode(uname, pwd, areaCode, vcode, mLoginCallback);
    }

    @Override
    public void loginWithSlideToken(String uname, String pwd, String areaCode, String slideToken) {
        mView.showLoading();
        // An empty string fills the argument slot before slideToken.
        Passport.loginByPasswordAndSlideToken(uname, pwd, areaCode, "", slideToken,
                mLoginCallback);
    }

    /**
     * Initialized before the constructor body assigns mView. It reads mView only when a callback
     * fires, so it sees the assigned view.
     */
    private PwdLoginCallback mLoginCallback = new PwdLoginCallback() {
        @Override
        public void onNetworkError() {
            mView.dismissLoading();
            mView.onLoginNetworkError();
        }

        @Override
        public void onSuccess(UserInfo.LoginResponse response) {
            mView.dismissLoading();
            mView.onLoginSuccess();
        }

        @Override
        public void onFailed(UserInfo.LoginResponse response) {
            mView.dismissLoading();
            // A null response still reaches the view, with both code and message null.
            String errorMsg = null, errorCode = null;
            if (response != null) {
                errorMsg = response.msg;
                errorCode = response.code;
            }
            mView.onLoginFailed(errorCode, errorMsg);
        }

        @Override
        public void onNewDevice() {
            mView.dismissLoading();
            mView.onLoginNewDevice();
        }

        @Override
        public void onProtect(String protectInfo) {
            mView.dismissLoading();
            mView.onLoginProtect(protectInfo);
        }

        @Override
        public void onNewDeviceH5() {
            mView.dismissLoading();
            mView.onLoginNewDeviceH5();
        }

        @Override
        public void onNeedVcode(UserInfo.LoginResponse response) {
            mView.dismissLoading();
            // A null response gives the view a null message.
            String msg = null;
            if (response != null) {
                msg = response.msg;
            }
            mView.onLoginVcode(msg);
        }

        @Override
        public void onMustVerifyPhone() {
            mView.dismissLoading();
            mView.onLoginMustVerifyPhone();
        }

        @Override
        public void onSlideVerification(String slideToken) {
            mView.dismissLoading();
            mView.onLoginSlideVerification(slideToken);
        }

        @Override
        public void onDisAllowALter(String errCode) {
            mView.dismissLoading();
            // The error code is passed in the view's message parameter.
            mView.onDisableAlterWhenLogin(errCode);

        }
    };
}
