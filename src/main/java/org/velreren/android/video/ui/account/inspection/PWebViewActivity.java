/*
 * Activity that hosts a JSSDKWebView page. Callers launch it through start with a URL and an
 * optional title. onCreate picks a layout by the H5 type extra, sets the title, appends common
 * parameters to the URL and loads it. The page closes itself through the web view's close
 * callback; when the page reports RESULT_OK, its token and the launching intent's
 * inspect_request_type are returned as the activity result. The lite slide type also sets up and
 * tears down ImmersionBar and sizes the web view area to the screen.
 */
package org.velreren.android.video.ui.account.inspection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.http.CommonParams;
import com.iqiyi.passportsdk.thirdparty.JSSDKWebView;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.basecore.uiutils.ImmersionBar;

public class PWebViewActivity extends AccountBaseActivity implements View.OnClickListener {
    /**
     * Intent extra key holding one of the four type constants below; only H5TYPE_SLIDE_LITE
     * changes behaviour in this class.
     */
    public static final String H5TYPE = "H5TYPE";
    public static final int H5TYPE_NORMAL = 0;
    public static final int H5TYPE_SLIDE = 1;
    public static final int H5TYPE_SLIDE_LITE = 2;
    public static final int H5TYPE_VC_SLIDE = 3;

    public static final String H5URL = "H5URL";
    public static final String H5TITLE = "H5TITLE";

    private JSSDKWebView jssdkWebview;
    private TextView phoneTitle;
    private TextView phoneTopMyAccountBack;
    private RelativeLayout phoneTitleLayout;
    private String mH5title;
    private String mH5url;
    private int mH5Type;

    /**
     * Both public overloads use H5TYPE_NORMAL; a null title leaves the layout's own title text,
     * since onCreate skips empty titles.
     */
    public static void start(Context context, String url) {
        start(context, url, H5TYPE_NORMAL, null);
    }

    public static void start(Context context, String url, String title) {
        start(context, url, H5TYPE_NORMAL, title);
    }

    private static void start(Context context, String url, int h5type, String title) {
        Intent intent = new Intent(context, PWebViewActivity.class);
        intent.putExtra(PWebViewActivity.H5TYPE, h5type);
        intent.putExtra(PWebViewActivity.H5URL, url);
        intent.putExtra(PWebViewActivity.H5TITLE, title);

        // A non-Activity context has no task to join, and starting an activity from it without
        // FLAG_ACTIVITY_NEW_TASK throws.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing H5TYPE extra defaults to the normal type.
        mH5Type = PsdkUtils.getIntExtra(getIntent(), PWebViewActivity.H5TYPE, PWebViewActivity.H5TYPE_NORMAL);
        mH5url = PsdkUtils.getStringExtra(getIntent(), PWebViewActivity.H5URL);
        mH5title = PsdkUtils.getStringExtra(getIntent(), PWebViewActivity.H5TITLE);


        if (mH5Type == H5TYPE_SLIDE_LITE) {  // slide
            ImmersionBar.with(this).init();
            setContentView(R.layout.psdk_pwebview_lite);
            RelativeLayout rlWv = (RelativeLayout) findViewById(R.id.rl_wv);
            ViewGroup.LayoutParams params = rlWv.getLayoutParams();
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            // The web view area gets the screen height minus a 16:9 band at full width; e.g.
            // 1080×1920 gives 1920 − 1080*9/16 = 1920 − 607 = 1313 px, with integer division
            // dropping the fraction.
            params.height = (screenHeight - screenWidth * 9 / 16);
            rlWv.setLayoutParams(params);
        } else {
            setContentView(R.layout.psdk_pwebview);
        }


        jssdkWebview = (JSSDKWebView) findViewById(R.id.jssdkWebview);
        phoneTitle = (TextView) findViewById(R.id.phoneTitle);

        phoneTopMyAccountBack = (TextView) findViewById(R.id.phoneTopMyAccountBack);
        phoneTopMyAccountBack.setOnClickListener(this);


        phoneTitleLayout = (RelativeLayout) findViewById(R.id.phoneTitleLayout);
        // The lite type switches to a white title bar with black text and a small black back icon.
        if (mH5Type == H5TYPE_SLIDE_LITE) {  // slide
            phoneTitleLayout.setBackgroundColor(Color.WHITE);
            phoneTitle.setTextColor(Color.BLACK);
            phoneTopMyAccountBack.setBackgroundResource(R.drawable.phone_account_back_small_black);
        }

        if (!TextUtils.isEmpty(mH5title)) {
            phoneTitle.setText(mH5title);
        }

        // onClosePage always finishes the activity; a result is set only for a non-null message
        // whose result is RESULT_OK, otherwise the caller receives the default canceled result.
        jssdkWebview.uiCallback = new JSSDKWebView.IUICallback() {
            @Override
            public void onClosePage(JSONObject msg) {

                if (null != msg && "RESULT_OK".equals(msg.optString("result"))) {
                    // optString returns an empty string when token is missing, so an OK result can
                    // carry an empty token.
                    String token = msg.optString("token");
                    Intent intent = new Intent();
                    intent.putExtra("token", token);
                    // inspect_request_type is copied from this activity's own launching intent, 0
                    // when absent; the start helpers never set it.
                    int reqcode = PsdkUtils.getIntExtra(PWebViewActivity.this.getIntent(), "inspect_request_type", 0);
                    intent.putExtra("inspect_request_type", reqcode);

                    PWebViewActivity.this.setResult(Activity.RESULT_OK, intent);
                }

                finish();
            }

            @Override
            public void setTitle(String title) {
                phoneTitle.setText(title);
            }
        };


        // mH5url is overwritten with the augmented URL, so the field holds the loaded version
        // afterwards.
        mH5url = CommonParams.appendForH5(mH5url);
        jssdkWebview.loadUrl(mH5url);
    }

    @Override
    protected void onDestroy() {
        // ImmersionBar is destroyed only for the lite type, matching the init in onCreate.
        if (mH5Type == H5TYPE_SLIDE_LITE) {  // slide
            ImmersionBar.with(this).destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The back button finishes without setting a result.
        if (v.getId() == R.id.phoneTopMyAccountBack) {
            finish();
        }
    }
}
