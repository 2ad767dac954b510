/*
 * Generic host for URL-scheme deep links. It looks up the intent's data URI in the app's URL
 * mapping and applies the mapped window styles before the window is built. It then either forwards
 * to the mapped activity and finishes itself, or places the mapped fragment into scheme_root. A
 * new intent's URI goes to the onNewIntent(Uri) hook and to every attached BaseFragment. The share
 * library is configured on every create.
 */
package com.iqiyi.lemon.common.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.wxapi.ShareDebugLog;
import com.iqiyi.lemon.wxapi.ShareImageLoader;
import com.iqiyi.lemon.wxapi.SharePingback;
import com.iqiyi.lemon.wxapi.ShareToast;
import com.velreren.share.ShareConfigure;
import com.velreren.share.delegate.ShareDelegate;

import java.util.List;

public class SchemeActivity extends BaseActivity {

    @Override
    public String tag() {
        return "SchemeActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Uri uri = getUri();
        // Window features must be requested before the content view is installed, so styling
        // happens ahead of super.onCreate and setContentView.
        checkStyle(uri); // before setContentView() & super.onCreate(savedInstanceState), to set Style
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheme);

        // Only on a fresh start; after recreation the fragment manager restores the fragment, and
        // handling the URI again would replace it.
        if (savedInstanceState == null) {
            handelUri(uri);
        }
        // Runs on every create, including recreation.
        initShare();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Same lookup as BaseActivity.getUri but on the new intent; getIntent() still returns the
        // original intent because setIntent is not called.
        Uri uri = intent.getData();
        if (uri == null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                uri = bundle.getParcelable("PARAM_KEY_URI");
            }
        }

        onNewIntent(uri);

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment instanceof BaseFragment)
                    ((BaseFragment) fragment).onNewIntent(uri);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        QiyiLog.d(tag(), "onOptionsItemSelected : " + id);
        // The action bar's home button acts like back; the item still passes to super, whose
        // result is returned.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Uri getUri() {
        // Narrower than the base version: only the data URI is used, and the "PARAM_KEY_URI" extra
        // is ignored.
        return getIntent().getData();
    }

    protected void checkStyle(Uri uri) {
        // With no mapping, the window keeps its default style; the flags below are checked
        // independently, so several can apply at once.
        UrlMappingSpecItem urlMappingSpecItem = LemonApplication.getInstance().getUrlMappingManager().urlMapping(uri);
        if (urlMappingSpecItem != null) {
            if (UrlMappingSpec.checkStyleFullScreen(urlMappingSpecItem.style)) {

                QiyiLog.d(tag(), "checkStyle : fullScreen : " + uri.toString());

                Window window = getWindow();
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            if (UrlMappingSpec.checkStyleNoActionBar(urlMappingSpecItem.style)) {

                QiyiLog.d(tag(), "checkStyle : noActionBar : " + uri.toString());

                supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            if (UrlMappingSpec.checkStyleTransparentActionBar(urlMappingSpecItem.style)) {

                QiyiLog.d(tag(), "checkStyle : transparentActionBar : " + uri.toString());

                // The overlay lets content draw under the action bar, whose main and split
                // backgrounds are then set to a fully transparent color.
                supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
                    actionBar.setSplitBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
                }
            }
            if (UrlMappingSpec.checkStyleOrientationPortrait(urlMappingSpecItem.style)) {
                // Locks the activity to portrait.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            if (UrlMappingSpec.checkStyleAdjustResize(urlMappingSpecItem.style)) {
                QiyiLog.d(tag(), "checkStyle : adjustResize : " + uri.toString());
                Window window = getWindow();
                // The window resizes when the soft keyboard opens.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
    }

    /**
     * Cases are tried in order: no mapping, then an activity other than this class, then a
     * fragment, and anything else is an error. Example: a mapping whose activity is SchemeActivity
     * itself and that names a fragment falls through to the fragment branch and is shown here.
     */
    protected void handelUri(Uri uri) {
        UrlMappingSpecItem urlMappingSpecItem = LemonApplication.getInstance().getUrlMappingManager().urlMapping(uri);
        if (urlMappingSpecItem == null) {
            onUriError(uri);
        } else if (urlMappingSpecItem.activity != null && urlMappingSpecItem.activity != getClass()) {

            QiyiLog.d(tag(), "handleUri : activity : " + urlMappingSpecItem.activity);

            Intent intent = new Intent(this, urlMappingSpecItem.activity);
            // The target reads this URI through BaseActivity.getUri's extra fallback; this
            // activity finishes only if the launch succeeded.
            intent.putExtra("PARAM_KEY_URI", uri);
            if (startActivitySafely(intent)) {
                finish();
            } else {
                onUriError(uri);
            }
        } else if (urlMappingSpecItem.fragment != null) {

            QiyiLog.d(tag(), "handleUri : fragment : " + urlMappingSpecItem.fragment);

            Fragment fragment = null;
            try {
                // Reflective creation needs a public no-argument constructor; any failure leaves
                // fragment null and is reported as a URI error.
                fragment = (Fragment) urlMappingSpecItem.fragment.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fragment == null) {
                onUriError(uri);
            } else {
                Bundle bundle = new Bundle();
                // The fragment reads the URI from its arguments under the same key used for
                // forwarded activities.
                bundle.putParcelable("PARAM_KEY_URI", uri);
                fragment.setArguments(bundle);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.scheme_root, fragment);
                // commitAllowingStateLoss does not throw if the state has already been saved.
                transaction.commitAllowingStateLoss();
            }
        } else {
            onUriError(uri);
        }
    }

    protected void onUriError(Uri uri) {
        // Logs the URI and shows it to the user in a short toast.
        QiyiLog.w(tag(), "onUriError : " + uri);
        Toast.makeText(this, "UriError : " + uri, Toast.LENGTH_SHORT).show();
    }


    private void initShare() {
        // Assembles the app's debug-log, toast, image-loader and pingback adapters with the
        // platform keys into one configuration for the ShareDelegate singleton.
        ShareConfigure shareConfigure = new ShareConfigure.Builder()
                .debug(new ShareDebugLog())
                .toast(new ShareToast())
                .imageLoader(new ShareImageLoader())
                .pingback(new SharePingback())
                .qqKey("YOUR_QQ_APP_ID")
                .weChatKey("YOUR_WECHAT_APP_ID")
                .sinaKey("YOUR_SINA_APP_KEY")
                .sinaRredirectUrl("")
                .sinaScope("")
                .build();

        ShareDelegate.getInstance().config(shareConfigure);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        QiyiLog.d(tag(), "onActivityResult :requestCode = " + requestCode);
        // Only logs, then delegates to super, which passes results on to fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        QiyiLog.d(tag(), "onRequestPermissionsResult:requestCode = " + requestCode);

        // Only logs, then delegates to super so fragments receive the permission results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
