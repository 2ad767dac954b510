/*
 * Shows a web page full screen with a title bar and a back button. The static helper starts it
 * through a scheme intent built from a URL. On view creation it reads the URL and the title back
 * from the scheme parameters, URL-decodes them and loads the page. Each page title the web view
 * reports then replaces the title text, and the back button closes the hosting activity.
 */
package com.iqiyi.lemon.ui.webview;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.activity.BaseActivity;
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StatusBarUtil;

public class WebviewFragment extends BaseFragment {

    private View btnCancel;
    private TextView txtTitle;
    private WebView webView;


    /**
     * Opens the page through a scheme intent rather than attaching this fragment directly, so the
     * URL reaches initView as a scheme parameter.
     */
    public static void startNewWebview(@NonNull BaseActivity activity, @NonNull String url) {
        activity.startActivity(SchemeUtil.getWebviewScheme(url, null));
    }

    @Override
    protected void initView(View view, LayoutInflater inflater) {
        StatusBarUtil.setStatusBarIcon(getActivity());
        btnCancel = view.findViewById(R.id.webview_btn_back);
        txtTitle = (TextView) view.findViewById(R.id.webview_title);
        webView = (WebView) view.findViewById(R.id.webview_webview);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                QiyiLog.d(TAG, "onReceivedTitle " + title);
                // Runs for every title the page reports, so it overwrites any title taken from the
                // scheme parameters below.
                txtTitle.setText(title);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        try {
            String tmp = getSchemeParams("webview_url");
            // An empty or missing URL leaves the web view blank; a present one arrives encoded and
            // is decoded before loading.
            if (!TextUtils.isEmpty(tmp)) {
                tmp = SchemeUtil.getURLDecoderString(tmp);
                webView.loadUrl(tmp);
            }
            tmp = getSchemeParams("webview_title");
            // Unlike the URL, the title is tested only against null, so an empty title is still
            // decoded and set.
            if (null != tmp) {
                txtTitle.setText(SchemeUtil.getURLDecoderString(tmp));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_webview;
    }

    @Override
    protected String tag() {
        return "WebviewFragment";
    }
}
