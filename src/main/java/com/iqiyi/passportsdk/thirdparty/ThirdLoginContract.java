/*
 * Separates the third-party login screen from its logic. The Presenter starts a login through
 * WeChat, the QQ SDK, mobile authorization or an already obtained third-party token. The View
 * receives loading state, success or failure for a given login type, and the extra steps a login
 * can require, such as new-device checks, login protection, phone verification or a dialog.
 */
package com.iqiyi.passportsdk.thirdparty;

import android.app.Activity;

/**
 * 第三方登录页面与其逻辑之间的约定
 */
public interface ThirdLoginContract {

    interface View {

        void showLoading();

        void dismissLoading();

        void onThirdLoginSuccess(int loginType);

        void onThirdLoginFailed(int loginType);

        void onLoginNewDevice();

        void onLoginNewDeviceH5();

        void onLoginProtect(String msg);

        void onLoginMustVerifyPhone();

        void onShowDialogWhenRemoteSwiterOff(String title, String msg);

        void onShowReigsterProtocol(String title, String msg);
    }

    interface Presenter {

        void doWeixinLogin(Activity activity);

        void doQQSdkLogin(Activity activity);

        void mobileAuthorize(Activity activity);

        /**
         * 用第三方SDK拿到的授权登录
         */
        void thirdpartyLogin(int loginType, String uid, String uname, String accessToken, String expire);
    }
}
