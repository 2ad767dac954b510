/*
 * Full-screen activity that shows the SAPI web login, reports the outcome to the
 * BaiduPassportBinder singleton under REQUEST_LOGIN, then finishes. Authorization success reports
 * RESULT_OK and failure reports RESULT_FAIL. The web view's back and finish callbacks both report
 * RESULT_CANCELED, so each exit path hands the binder one result before the activity closes.
 */
package org.velreren.android.video.ui.account.sns;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.thirdparty.baidu.BaiduPassportBinder;

import org.velreren.android.video.ui.account.R;

public class BaiduLoginActivity extends BaiduBaseActivity {

    private AuthorizationListener authorizationListener = new AuthorizationListener() {
        @Override
        public void onSuccess() {
            Passport.basecore().toast(BaiduLoginActivity.this, "登录成功");
            BaiduPassportBinder.getInstance().onActivityResult(BaiduPassportBinder.REQUEST_LOGIN, RESULT_OK);
            finish();
        }

        @Override
        public void onFailed(int errorCode, String errorMsg) {
            Passport.basecore().toast(BaiduLoginActivity.this, "登录失败");
            BaiduPassportBinder.getInstance().onActivityResult(BaiduPassportBinder.REQUEST_LOGIN, RESULT_FAIL);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SAPI is initialised before the layout holding the SapiWebView is inflated and before any
        // login page is loaded.
        Passport.client().sdkLogin().initBaiduSapi();
        setContentView(R.layout.psdk_layout_sapi_webview);
        setupViews();

    }


    protected void setupViews() {
        sapiWebView = (SapiWebView) findViewById(R.id.sapi_webview);
        // The error views and progress bar are attached before loadLogin, so they already apply to
        // the first page load.
        addCustomView();
        sapiWebView.setOnBackCallback(new SapiWebView.OnBackCallback() {
            @Override
            public void onBack() {
                BaiduPassportBinder.getInstance().onActivityResult(BaiduPassportBinder.REQUEST_LOGIN, RESULT_CANCELED);
                finish();
            }
        });
        sapiWebView.setOnFinishCallback(new SapiWebView.OnFinishCallback() {
            @Override
            public void onFinish() {
                BaiduPassportBinder.getInstance().onActivityResult(BaiduPassportBinder.REQUEST_LOGIN, RESULT_CANCELED);
                finish();
            }
        });
        sapiWebView.setAuthorizationListener(authorizationListener);
        sapiWebView.loadLogin(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the SapiWebView, so it receives the results of activities
        // started during the web login.
        sapiWebView.onAuthorizedResult(requestCode, resultCode, data);
    }
}
