/*
 * Hosts the third-party OAuth pages used for login and for binding an account, and intercepts the
 * server callback URLs those pages redirect to. login and bind load the start page. The client
 * installed by initial checks each URL with containsUrl, fetches callback URLs again through the
 * SDK HTTP proxy with the page's cookies, and parses the reply. Login replies go through
 * ThirdpartyLogin.handleResponse; bind replies go to the bind callback. mLoginType and bind_type
 * record the last request so the reply can be parsed or retried. The matching callback must be set
 * before a callback URL is reached, or its getter throws.
 */
package com.iqiyi.passportsdk.thirdparty;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.external.http.IParser;
import com.iqiyi.passportsdk.http.CommonParams;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.thirdparty.parser.SNSBindParser;
import com.iqiyi.passportsdk.thirdparty.parser.SNSLoginParser;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 第三方登录和绑定入口
 */
public class ThirdpartyWebView extends EzWebView {
    private static final String TAG = "ThirdpartyWebView--->";

    /**
     * Set by each login call, so a P01119 reply can repeat the login with the same type.
     */
    private int mLoginType;
    /**
     * Set by bind and later passed to SNSBindParser when the bind reply is parsed.
     */
    private int bind_type;
    private ThirdpartyLoginCallback thirdpartyLoginCallback;
    private ThirdpartyBindCallback thirdpartyBindCallback;

    public ThirdpartyWebView(Context context) {
        // Every constructor installs the same URL-intercepting client, so a view built from XML
        // behaves the same as one built in code.
        super(context);
        initial();
    }

    public ThirdpartyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial();
    }

    public ThirdpartyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initial();
    }

    @SuppressWarnings("deprecation")
    private void initial() {
        // Every URL passes through this method and it always returns true, so the view loads
        // nothing on its own; other URLs are loaded explicitly below.
        setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // These are the login callback URLs. The cookies the WebView holds for the URL are
                // copied into a Cookie header for a separate HTTP request, and the page itself is
                // not loaded.
                if (containsUrl(url, "passport.iqiyi.com/apis/thirdparty/callback.action")
                        || containsUrl(url, "passport.pps.tv/apis/thirdparty/pps_oauth_callback.action")
                        || containsUrl(url, "passport.iqiyi.com/apis/thirdparty/facebook_callback.action")
                        || containsUrl(url, "passport.iqiyi.com/oauth/callback.php")
                        || containsUrl(url, "i.pps.tv/oauth/iqiyi_oauth_callback.php")
                        || containsUrl(url, "passport.iqiyi.com/oauth/closepage.php")){
                    getThirdpartyLoginCallback().beforeLogin();
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Cookie", PsdkUtils.toStr(CookieManager.getInstance().getCookie(url), ""));
                    // StringParser returns the JSON body as text, so SNSLoginParser can turn it
                    // into a LoginResponse.
                    HttpRequest<String> httpRequest = HttpRequest.create(String.class)
                            .url(CommonParams.appendAppVersion(url))
                            .headers(headers)
                            .parser(new StringParser())
                            .maxRetry(1)
                            .disableAddOtherParams()
                            .callback(new ICallback<String>() {
                                @Override
                                public void onSuccess(String data) {
                                    SNSLoginParser snsLoginParser = new SNSLoginParser();
                                    UserInfo.LoginResponse response = snsLoginParser.parse(data);

                                    if ("P01119".equals(response.code)) { // 再次登录
                                        // The retry restarts the whole web login with the type
                                        // from the last login call, which reloads the start page
                                        // in this view.
                                        login(mLoginType);
                                    } else {
                                        ThirdpartyLogin.handleResponse(response.code, response.msg, getThirdpartyLoginCallback());
                                    }
                                }

                                @Override
                                public void onFailed(Object data) {

                                    getThirdpartyLoginCallback().onFailed();
                                }
                            });

                    Passport.getHttpProxy().request(httpRequest);
                } else if (containsUrl(url, "passport.iqiyi.com/sns/oauthcallback.php")) {
                    getThirdpartyBindCallback().onBefore();

                    final String finalUrl = url;
                    Hashtable<String, String> headers = new Hashtable<String, String>();
                    headers.put("Cookie", PsdkUtils.toStr(CookieManager.getInstance().getCookie(finalUrl), ""));
                    HttpRequest<String> httpRequest = HttpRequest.create(String.class)
                            .url(finalUrl)
                            .headers(headers)
                            .parser(new StringParser())
                            .maxRetry(1)
                            .disableAddOtherParams()
                            .callback(new ICallback<String>() {
                                @Override
                                public void onSuccess(String data) {
                                    SNSBindParser bindParser = new SNSBindParser();
                                    // Only A00000 from the bind parser counts as success; every
                                    // other code is reported as a failure.
                                    String code = bindParser.parse(bind_type, data);
                                    if ("A00000".equals(code)) {
                                        getThirdpartyBindCallback().onSuccess();
                                    } else {
                                        getThirdpartyBindCallback().onFailed();
                                    }
                                }

                                @Override
                                public void onFailed(Object data) {
                                    getThirdpartyBindCallback().onFailed();
                                }
                            });
                    Passport.getHttpProxy().request(httpRequest);
                } else {
                    // Any other URL is loaded into this same view, and a load exception is only
                    // logged.
                    try {
                        view.loadUrl(url);
                    } catch (Exception e) {
                        PassportLog.d(TAG, e.getMessage());
                    }
                }
                return true;
            }
        });
    }

    // 目标地址需出现在url的前10个字符内（协议头之后）
    private boolean containsUrl(String url, String preCondition) {

        int index = url.indexOf(preCondition);
        if (index >= 0 && index < 10) {
            return true;
        }
        return false;
    }

    /**
     * 登录
     * @param loginType 登录类型
     */
    public void login(int loginType) {
        // The type is stored before posting so the P01119 retry in the client can reuse it.
        this.mLoginType = loginType;

        // Earlier login state in LoginFlow is cleared before the new attempt starts.
        LoginFlow.get().resetLoginState();
        // Type 28 posts to its own endpoint without isapp or type; every other type sends isapp=1
        // and the type to the mobile login endpoint. Both bodies carry the encoded envinfo,
        // verifyPhone=1 and is_reg_confirm=1.
        if (loginType == 28) {
            String data = "app_version=" + PsdkUtils.getVersionName(Passport.getApplicationContext()) +"&envinfo=" + PsdkUtils.encoding(Passport.getter().getEnvinfo()) +"&verifyPhone=1&is_reg_confirm=1";
            try {
                // appendForPostData adds the common fields to the form body. UTF-8 is always
                // available in Java, so the catch only logs.
                postUrl("https://passport.iqiyi.com/apis/thirdparty/facebook_login.action", CommonParams.appendForPostData(data).getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                PassportLog.d(TAG, e.getMessage());
            }
        } else {
            String data = "isapp=1&type=" + loginType + "&app_version=" + PsdkUtils.getVersionName(Passport.getApplicationContext()) +"&envinfo=" + PsdkUtils.encoding(Passport.getter().getEnvinfo()) +"&verifyPhone=1&is_reg_confirm=1";

            try {
                postUrl("https://passport.iqiyi.com/apis/thirdparty/mobile_login.action", CommonParams.appendForPostData(data).getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                PassportLog.d(TAG, e.getMessage());
            }
        }
    }

    /**
     * 绑定
     * @param bind_type 绑定类型
     */
    public void bind(int bind_type) {
        this.bind_type = bind_type;
        // The current auth cookie in the query identifies the logged-in user to the bind page.
        String url = "https://passport.iqiyi.com/apis/thirdparty/oauth_bind.action?isapp=1&source=" + bind_type + "&authcookie=" + PassportUtil.getAuthcookie();
        url = CommonParams.appendForGet(url);
        loadUrl(url);
    }

    public ThirdpartyLoginCallback getThirdpartyLoginCallback() {
        // The getter throws instead of returning null, so a missing setter call fails at the first
        // intercepted callback URL rather than later.
        if (thirdpartyLoginCallback == null) {
            throw new NullPointerException("must call thirdpartyWebView.setThirdpartyLoginCallback");
        }
        return thirdpartyLoginCallback;
    }

    public void setThirdpartyLoginCallback(ThirdpartyLoginCallback thirdpartyLoginCallback) {
        this.thirdpartyLoginCallback = thirdpartyLoginCallback;
    }

    public void setThirdpartyBindCallback(ThirdpartyBindCallback thirdpartyBindCallback) {
        this.thirdpartyBindCallback = thirdpartyBindCallback;
    }

    public ThirdpartyBindCallback getThirdpartyBindCallback() {
        if (thirdpartyBindCallback == null) {
            throw new NullPointerException("must call thirdpartyWebView.setThirdpartyBindCallback");
        }
        return thirdpartyBindCallback;
    }

    /**
     * HttpRequest expects an IParser, so this one turns the parsed JSON back into text for
     * SNSLoginParser and SNSBindParser.
     */
    private class StringParser implements IParser<String> {
        @Override
        public String parse(JSONObject jsonObject) {
            return jsonObject.toString();
        }
    }
}
