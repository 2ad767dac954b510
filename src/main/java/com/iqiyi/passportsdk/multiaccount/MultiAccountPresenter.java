/*
 * Switches to another account in two steps run in order. verifyLogin checks the SMS code through
 * LoginManager and yields an authcookie, and loginbyAuth then signs in with that authcookie
 * through Passport. Both methods only forward their arguments, and results reach the caller's
 * callbacks.
 */
package com.iqiyi.passportsdk.multiaccount;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.register.RequestCallback;

/**
 * 切换到另一账号：先用短信验证换取authcookie，再按authcookie登录
 */
public class MultiAccountPresenter {

    /**
     * 成功时回调新账号的authcookie
     */
    public void verifyLogin(String token, String authCode, String areaCode, String phone, ICallback callback) {
        LoginManager.getInstance().verifyLogin(token, authCode, areaCode, phone, callback);
    }

    public void loginbyAuth(String authcookie, RequestCallback callback) {
        Passport.loginByAuth(authcookie, callback);
    }
}
