/*
 * Activity that loads a login URL chosen by the caller into a SapiWebView as a POST. The request
 * carries an encrypted mobile number and an access token when the caller supplies them. The top
 * back button and the web view's back callback both step back through web history first. They
 * report RESULT_CANCELED and finish only when no earlier page is left. Authorization outcomes and
 * the finish callback are reported to BaiduPassportBinder before the activity finishes.
 */
package org.velreren.android.video.ui.account.sns;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.thirdparty.baidu.BaiduPassportBinder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.velreren.android.video.ui.account.R;

public class CustomLoginPageActivity extends BaiduBaseActivity {

    /**
     * These two names serve both as intent extra keys and as POST field names, so the caller's
     * extras are forwarded under the same keys.
     */
    public static final String ENCRYPTED_MOBILE = "encrypted_mobile";
    public static final String ACCESS_TOKEN = "access_token";
    /**
     * Intent extra key for the page URL.
     */
    public static final String CUSTOM_LOGIN_URL = "custom_login_url";

    private AuthorizationListener authorizationListener = new AuthorizationListener() {
        @Override
        public void onSuccess() {
            Passport.basecore().toast(CustomLoginPageActivity.this, "登录成功");
            BaiduPassportBinder.getInstance().onActivityResult(BaiduPassportBinder.REQUEST_BIND, RESULT_OK);
            finish();
        }

        @Override
        public void onFailed(int errorCode, String errorMsg) {
            Passport.basecore().toast(CustomLoginPageActivity.this, "登录失败");
            BaiduPassportBinder.getInstance().onActivityResult(BaiduPassportBinder.REQUEST_LOGIN, RESULT_FAIL);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Passport.client().sdkLogin().initBaiduSapi();

        // This layout supplies both the sapi_webview and the phoneTopMyAccountBack button looked
        // up below.
        setContentView(R.layout.psdk_layout_sapi_webview_money);

        sapiWebView = (SapiWebView) findViewById(R.id.sapi_webview);
        addCustomView();

        findViewById(R.id.phoneTopMyAccountBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: after one in-page navigation, the first tap goes back to the first
                // page. A second tap finds no history, reports RESULT_CANCELED under REQUEST_LOGIN
                // and finishes.
                if (sapiWebView.canGoBack()) {
                    sapiWebView.goBack();
                } else {
                    BaiduPassportBinder.getInstance().onActivityResult(BaiduPassportBinder.REQUEST_LOGIN, RESULT_CANCELED);
                    finish();
                }
            }
        });
        sapiWebView.setOnBackCallback(new SapiWebView.OnBackCallback() {
            @Override
            public void onBack() {
                if (sapiWebView.canGoBack()) {
                    sapiWebView.goBack();
                } else {
                    BaiduPassportBinder.getInstance().onActivityResult(BaiduPassportBinder.REQUEST_LOGIN, RESULT_CANCELED);
                    finish();
                }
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

        String url = getIntent().getStringExtra(CUSTOM_LOGIN_URL);
        String encrypted_mobile = getIntent().getStringExtra(ENCRYPTED_MOBILE);
        String access_token = getIntent().getStringExtra(ACCESS_TOKEN);

        // Empty or missing extras are left out. With only an access token supplied, the list holds
        // one pair, access_token with its value; with neither supplied, it is empty.
        List<NameValuePair> postData = new ArrayList<>();
        if (!TextUtils.isEmpty(encrypted_mobile)) {
            postData.add(new BasicNameValuePair(ENCRYPTED_MOBILE, encrypted_mobile));
        }
        if (!TextUtils.isEmpty(access_token)) {
            postData.add(new BasicNameValuePair(ACCESS_TOKEN, access_token));
        }
        sapiWebView.loadUrl(url, null, postData);

    }

}
