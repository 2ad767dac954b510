/*
 * Activity that opens the SAPI bind page at a URL given by the caller and reports the outcome to
 * BaiduPassportBinder under REQUEST_BIND before finishing. It reports RESULT_OK on authorization
 * success, RESULT_FAIL on failure, and RESULT_CANCELED from both the back and finish callbacks.
 */
package org.velreren.android.video.ui.account.sns;

import android.os.Bundle;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.thirdparty.baidu.BaiduPassportBinder;

import org.velreren.android.video.ui.account.R;

public class BaiduPassBindActivity extends BaiduBaseActivity {
    /**
     * Intent extra key holding the URL handed to loadIqiyiBindServer; the caller puts it before
     * starting the activity.
     */
    public static final String NEXT_URL = "next_url";
    private AuthorizationListener authorizationListener = new AuthorizationListener() {
        @Override
        public void onSuccess() {
            Passport.basecore().toast(BaiduPassBindActivity.this, "登录成功");
            BaiduPassportBinder.getInstance().onActivityResult(BaiduPassportBinder.REQUEST_BIND, RESULT_OK);
            finish();
        }

        @Override
        public void onFailed(int errorCode, String errorMsg) {
            Passport.basecore().toast(BaiduPassBindActivity.this, "登录失败");
            BaiduPassportBinder.getInstance().onActivityResult(BaiduPassportBinder.REQUEST_BIND, RESULT_FAIL);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialisation comes before setContentView, so SAPI is set up before the SapiWebView is
        // inflated. addCustomView then needs sapiWebView already assigned, which fixes the order
        // of the next lines.
        Passport.client().sdkLogin().initBaiduSapi();
        setContentView(R.layout.psdk_layout_sapi_webview);
        sapiWebView = (SapiWebView) findViewById(R.id.sapi_webview);
        addCustomView();
        sapiWebView.setOnBackCallback(new SapiWebView.OnBackCallback() {
            @Override
            public void onBack() {
                BaiduPassportBinder.getInstance().onActivityResult(BaiduPassportBinder.REQUEST_BIND, RESULT_CANCELED);
                finish();
            }
        });
        sapiWebView.setOnFinishCallback(new SapiWebView.OnFinishCallback() {
            @Override
            public void onFinish() {
                BaiduPassportBinder.getInstance().onActivityResult(BaiduPassportBinder.REQUEST_BIND, RESULT_CANCELED);
                finish();
            }
        });
        sapiWebView.setAuthorizationListener(authorizationListener);
        // getStringExtra gives null when the caller set no NEXT_URL extra, and that null is passed
        // on unchanged.
        String url = getIntent().getStringExtra(NEXT_URL);
        sapiWebView.loadIqiyiBindServer(url);
    }


}
