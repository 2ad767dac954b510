/*
 * Runs Weibo authorization from onCreate and turns its result into a Bundle or null for a callback
 * held in DemoCallbackHolder. The SSO result comes back through onActivityResult, goes to the SDK
 * and then to AuthListener.
 */
package com.iqiyi.lemon.service.passport.sdklogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.velreren.share.constant.AppKeyConstants;

/**
 * Activity with no layout that runs Weibo login and finishes itself on every outcome.
 */
public class WbAuthActivity extends Activity {

    private SsoHandler mSsoHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts login at creation with no content view, so the activity shows nothing of its own.
        login();
    }

    /**
     * The result goes to DemoCallbackHolder.get().callback, which must be set before this activity
     * starts.
     */
    public void login() {
        // The SDK is installed with the app key before the SsoHandler is built from this activity.
        WbSdk.install(this, new AuthInfo(this, AppKeyConstants.SINA_KEY,
                AppKeyConstants.SINA_REDIRECT_URL, AppKeyConstants.SINA_SCOPE));
        mSsoHandler = new SsoHandler(this);
        mSsoHandler.authorize(new AuthListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to the SDK, which then calls AuthListener; mSsoHandler is set in
        // onCreate, so it is non-null here.
        mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    private class AuthListener implements WbAuthListener {

        @Override
        public void onSuccess(Oauth2AccessToken token) {
            if (token != null && token.isSessionValid()) {
                // expires_in is sent in seconds, as the QQ path does.
                Bundle bundle = new Bundle();
                bundle.putString("uid", token.getUid());
                bundle.putString("access_token", token.getToken());
                // Remaining lifetime in whole seconds; an expiry 3,600,500 ms ahead gives "3600",
                // because the integer division drops the remainder.
                bundle.putString("expires_in", String.valueOf((token.getExpiresTime() - System.currentTimeMillis()) / 1000));
                bundle.putString("refresh_token", token.getRefreshToken());
                bundle.putString("phone_num", token.getPhoneNum());
                DemoCallbackHolder.get().callback.callback(bundle);
            } else {
                // An invalid token is reported as null, the same as cancel and failure, so the
                // caller cannot tell the three apart.
                DemoCallbackHolder.get().callback.callback(null);
            }
            finish();
        }

        @Override
        public void cancel() {
            DemoCallbackHolder.get().callback.callback(null);
            finish();
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            DemoCallbackHolder.get().callback.callback(null);
            finish();
        }
    }
}
