/* Plain stand-in for the Baidu SAPI SDK (not served): no Baidu account service is reachable, so the login page shows its no-network view and no session exists. */
package com.baidu.sapi2;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.baidu.sapi2.shell.listener.AuthorizationListener;

/**
 * The web view of the Baidu login and bind pages. Loading a page shows the no-network view.
 */
public class SapiWebView extends WebView {

    public interface OnFinishCallback {
        void onFinish();
    }

    public interface OnBackCallback {
        void onBack();
    }

    private View noNetworkView;
    private OnFinishCallback onFinishCallback;

    public SapiWebView(Context context) {
        super(context);
    }

    public SapiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFinishCallback(OnFinishCallback callback) {
        onFinishCallback = callback;
    }

    public void setOnBackCallback(OnBackCallback callback) {
    }

    public void setAuthorizationListener(AuthorizationListener listener) {
    }

    public void setNoNetworkView(View view) {
        noNetworkView = view;
    }

    public void setTimeoutView(View view) {
    }

    public void setProgressBar(ProgressBar progressBar) {
    }

    public void loadLogin(int type) {
        showNoNetwork();
    }

    public void loadIqiyiBindServer(String url) {
        showNoNetwork();
    }

    @Override
    public void reload() {
        showNoNetwork();
    }

    public void onAuthorizedResult(int requestCode, int resultCode, Intent data) {
    }

    private void showNoNetwork() {
        if (noNetworkView == null) {
            return;
        }
        if (noNetworkView.getParent() == null) {
            addView(noNetworkView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        noNetworkView.setVisibility(View.VISIBLE);
    }
}
