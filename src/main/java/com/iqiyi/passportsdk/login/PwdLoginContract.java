/*
 * Model-view-presenter pair for password login. The Presenter starts a plain attempt or a retry
 * carrying a verification code or slide token, and the View renders loading and each possible
 * outcome.
 */
package com.iqiyi.passportsdk.login;

public interface PwdLoginContract {
    interface View {
        /**
         * PwdLoginPresenter calls showLoading before each request and dismissLoading first in
         * every outcome, so the two always come in pairs.
         */
        void showLoading();

        void dismissLoading();

        void onLoginSuccess();

        void onLoginFailed(String errorCode, String errorMsg);

        void onLoginProtect(String protectInfo);

        void onLoginNewDevice();

        void onLoginNewDeviceH5();

        void onLoginVcode(String message);

        void onLoginMustVerifyPhone();

        void onLoginSlideVerification(String slideToken);

        void onLoginNetworkError();

        void onDisableAlterWhenLogin(String msg);
    }

    interface Presenter {
        void login(String pwd, String uname, String areaCode);

        void loginWithVcode(String pwd, String uname, String areaCode, String vcode);

        void loginWithSlideToken(String pwd, String uname, String areaCode, String slideToken);
    }

}
