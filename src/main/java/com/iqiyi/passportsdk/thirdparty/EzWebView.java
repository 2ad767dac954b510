/*
 * A WebView that turns on JavaScript and DOM storage in each of its constructors, so it is
 * configured the same way however it is created.
 */
package com.iqiyi.passportsdk.thirdparty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 账号H5页面用的WebView：开启JavaScript和DOM存储
 */
public class EzWebView extends WebView {

    public EzWebView(Context context) {
        super(context);
        init();
    }

    public EzWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EzWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The lint suppression covers the warning Android raises for enabling JavaScript; DOM storage
     * lets pages use localStorage and sessionStorage.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
