/*
 * A WebView that exposes a bridge object named passportJSSDK to page scripts and forwards the
 * page's closePage and setTitle calls, plus the titles reported by the chrome client, to one
 * IUICallback. Bridge methods are called off the UI thread, so each one posts its work to the
 * view's thread before using the callback. The parent constructor applies EzWebView's settings
 * first, and this class's init then registers the bridge and the chrome client.
 */
package com.iqiyi.passportsdk.thirdparty;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.iqiyi.passportsdk.utils.PassportLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带JS接口的WebView：页面通过 window.passportJSSDK 关闭页面（带结果json）或设置标题
 */
public class JSSDKWebView extends EzWebView {

    private static final String TAG = "JSSDKWebView";

    public interface IUICallback {
        void onClosePage(JSONObject msg);

        void setTitle(String title);
    }

    /**
     * May be null at any time and is checked at every use; calls that arrive before it is set are
     * dropped.
     */
    public IUICallback uiCallback;

    public JSSDKWebView(Context context) {
        super(context);
        // This private init does not override EzWebView's private init; both run, the parent's
        // first.
        init();
    }

    public JSSDKWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JSSDKWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Pages reach the bridge as window.passportJSSDK, and it is registered in the constructor,
        // before any page can load.
        addJavascriptInterface(new Bridge(), "passportJSSDK");
        // This replaces any earlier chrome client, and a client set later by a caller would stop
        // title forwarding.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (uiCallback != null) {
                    uiCallback.setTitle(title);
                }
            }
        });
    }

    private class Bridge {

        /**
         * Only methods carrying this annotation are visible to page scripts on newer Android
         * versions.
         */
        @JavascriptInterface
        public void closePage(final String json) {
            // The bridge is called on a WebView thread, and post moves the work to the view's
            // thread so the callback can touch the UI.
            post(new Runnable() {
                @Override
                public void run() {
                    JSONObject msg = null;
                    try {
                        // Null or malformed JSON reaches the callback as null; a parse error is
                        // only logged.
                        msg = json == null ? null : new JSONObject(json);
                    } catch (JSONException e) {
                        PassportLog.d(TAG, e.getMessage());
                    }
                    if (uiCallback != null) {
                        uiCallback.onClosePage(msg);
                    }
                }
            });
        }

        @JavascriptInterface
        public void setTitle(final String title) {
            post(new Runnable() {
                @Override
                public void run() {
                    // The null check sits inside run because uiCallback may change between the
                    // post and the moment run executes.
                    if (uiCallback != null) {
                        uiCallback.setTitle(title);
                    }
                }
            });
        }
    }
}
