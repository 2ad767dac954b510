/*
 * Abstract base for the app's activities: each lifecycle callback is reported to the app-wide
 * ActivityMonitor, an optional DispatchInterceptor may consume input events before normal
 * dispatch, and helpers start other activities from URL-scheme strings through the app's URL
 * mapping manager. Subclasses must supply tag(), which appears in the monitor's log lines.
 */
package com.iqiyi.lemon.common.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.fragment.BaseFragment;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {

    public abstract String tag();

    /**
     * At most one interceptor; while it is null, every event goes straight to the framework.
     */
    private DispatchInterceptor dispatchInterceptor = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reported after super.onCreate, as are start, resume, stop and destroy.
        LemonApplication.getInstance().getActivityMonitor().onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LemonApplication.getInstance().getActivityMonitor().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LemonApplication.getInstance().getActivityMonitor().onResume(this);
    }

    @Override
    protected void onPause() {
        // Reported before super.onPause, so the monitor inspects the current fragment and posts
        // its background check before the framework pause runs.
        LemonApplication.getInstance().getActivityMonitor().onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LemonApplication.getInstance().getActivityMonitor().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LemonApplication.getInstance().getActivityMonitor().onDestroy(this);
    }

    public void setDispatchInterceptor(DispatchInterceptor interceptor) {
        // Replaces any previous interceptor; passing null removes it.
        dispatchInterceptor = interceptor;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A true result from the interceptor consumes the event and super is skipped; false falls
        // through to the normal dispatch. The other dispatch overrides below follow the same rule.
        if (dispatchInterceptor != null && dispatchInterceptor.dispatchKeyEvent(event)) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if (dispatchInterceptor != null && dispatchInterceptor.dispatchGenericMotionEvent(event)) {
            return true;
        } else {
            return super.dispatchGenericMotionEvent(event);
        }
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        if (dispatchInterceptor != null && dispatchInterceptor.dispatchKeyShortcutEvent(event)) {
            return true;
        } else {
            return super.dispatchKeyShortcutEvent(event);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (dispatchInterceptor != null && dispatchInterceptor.dispatchTouchEvent(event)) {
            return true;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        if (dispatchInterceptor != null && dispatchInterceptor.dispatchTrackballEvent(event)) {
            return true;
        } else {
            return super.dispatchTrackballEvent(event);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (dispatchInterceptor != null && dispatchInterceptor.onKeyDown(keyCode, event)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Empty hook; SchemeActivity calls it with the URI taken from each new intent.
     */
    protected void onNewIntent(Uri uri) {
    }

    /**
     * Prefers the intent's data URI and falls back to the "PARAM_KEY_URI" extra, which is where
     * SchemeActivity puts the URI when it forwards to another activity; returns null if neither is
     * present.
     */
    protected Uri getUri() {
        Uri uri = getIntent().getData();
        if (uri == null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                uri = bundle.getParcelable("PARAM_KEY_URI");
            }
        }
        return uri;
    }

    /**
     * Any Throwable from startActivity, such as ActivityNotFoundException, is printed and turned
     * into a false result instead of propagating.
     */
    public boolean startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    public boolean startActivityForResultSafely(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }

    }

    public boolean startActivity(String urlScheme) {
        // An unparseable scheme returns false without starting anything; otherwise the mapping
        // manager builds the intent for this context.
        Uri uri = LemonApplication.getInstance().getUrlMappingManager().parseUrlScheme(urlScheme);
        if (uri == null) {
            return false;
        }

        Intent intent = LemonApplication.getInstance().getUrlMappingManager().handleUriActivity(this, uri);
        return startActivitySafely(intent);
    }

    public boolean startActivityForResult(String urlScheme, int requestCode) {
        Uri uri = LemonApplication.getInstance().getUrlMappingManager().parseUrlScheme(urlScheme);
        if (uri == null) {
            return false;
        }

        Intent intent = LemonApplication.getInstance().getUrlMappingManager().handleUriActivity(this, uri);
        return startActivityForResultSafely(intent, requestCode);
    }

    /**
     * Returns the first BaseFragment in the fragment manager's list order, or null if there is
     * none; ActivityMonitor.onPause relies on this.
     */
    public BaseFragment getCurrentBaseFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment instanceof BaseFragment)
                return (BaseFragment) fragment;
        }

        return null;
    }
}
