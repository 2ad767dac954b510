/*
 * Gives the passport SDK its host-app hooks through IClient. The static initPassport builds a
 * PassportConfig from the Demo adapters, installs PassportCallbackImpl and registers three extra
 * HTTP API interfaces. PassportService's deferred initializer calls it with its own context, and
 * the SDK-facing override calls it with QyContext.sAppContext. Fingerprint requests go to
 * ModuleManager's fingerprint module, pingbacks are queued through PingbackManagerWrapper, and
 * client actions carried in a Bundle open pages in PWebViewActivity.
 */
package com.iqiyi.lemon.service.passport.passport;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.external.IClient;
import com.iqiyi.passportsdk.external.PassportConfig;
import com.iqiyi.passportsdk.interflow.api.IInterflowApi;
import com.iqiyi.passportsdk.mdevice.IMdeviceApi;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.PingbackManagerWrapper;
import org.velreren.android.video.ui.account.extraapi.IPassportExtraApi;
import org.velreren.android.video.ui.account.inspection.PWebViewActivity;
import org.velreren.basecore.constant.ApplicationContext;
import org.velreren.context.QyContext;
import org.velreren.video.module.fingerprint.exbean.FingerPrintCallBack;
import org.velreren.video.module.fingerprint.exbean.FingerPrintExBean;
import org.velreren.video.module.icommunication.ModuleManager;

/**
 * Implementation for {@link IClient}.
 */
public class DemoClient implements IClient {

    public DemoClient() {}

    /**
     * Created once per client and returned by listener() and sdkLogin() on every call, so the SDK
     * always talks to the same listener and login objects.
     */
    private final DemoListener gphoneListener = new DemoListener();

    private final DemoSdkLogin gphoneSdkLogin = new DemoSdkLogin();

    public static void initPassport(Context context) {

        //把psdk一些配置信息,以及客户端的接入方的一些实现放到各自的Builder去
        Passport.init(context, new PassportConfig.Builder()
        .setGetter(new DemoContext())
        .setHttpProxy(new DemoHttpProxy())
        .setCache(new DemoUserCache(context))
        .setClient(new DemoClient())
        .setBaseCore(new DemoBaseCore())
        .setUIConfig(new DemoUIConfig())
        .build());

        // The callback and extra APIs are set only after Passport.init has received the full
        // config.
        Passport.setCallback(new PassportCallbackImpl());

        Passport.addHttpApi(IMdeviceApi.class);
        Passport.addHttpApi(IInterflowApi.class);
        Passport.addHttpApi(IPassportExtraApi.class);
    }

    @Override
    public void initPassport() {

        // Relies on QyContext.sAppContext having been assigned already, as PassportService.init
        // does before scheduling passport setup.
        initPassport(QyContext.sAppContext);

    }

    @Override
    public void getFingerPrint() {

        FingerPrintExBean exBean = new FingerPrintExBean(104);
        exBean.context = Passport.getApplicationContext();
        // The fingerprint string passed to onSuccess is not kept; both outcomes are only logged
        // and nothing is returned to the SDK.
        exBean.callBack = new FingerPrintCallBack() {
            @Override
            public void onSuccess(String fps) {
                DebugLog.d("GphoneClient", "[FingerPrint] getFingerPrint success!");
            }

            @Override
            public void onFailed(String extra) {
                DebugLog.w("GphoneClient", "[FingerPrint] getFingerPrint failed!");
            }
        };
        ModuleManager.getInstance().getFingerPrintModule().getDataFromModule(exBean);
    }

    @Override
    public void pingback(String param) {

        Pingback pingback = Pingback.obtainNoBatch(param);
        PingbackManagerWrapper.addPingback(pingback);
    }

    @Override
    public void startOnlineServiceActivity(Activity activity) {

        jump2Webview("在线客服", "http://service.example/mobile/app.html", false);
    }

    @Override
    public IClient.IListener listener() {

        return gphoneListener;
    }

    @Override
    public IClient.ISdkLogin sdkLogin() {

        return gphoneSdkLogin;
    }

    @Override
    public void clientAction(Bundle bundle) {

        // A null bundle, a missing or empty action, or an unknown action name all end without
        // doing anything; webview takes title and url from the bundle, while transition opens a
        // fixed page with no title.
        if (bundle == null) {
            return;
        }

        String actionName = bundle.getString("action");
        if (TextUtils.isEmpty(actionName)) {
            return;
        }
        switch (actionName) {
            case "webview":
                jump2Webview(bundle.getString("title"), bundle.getString("url"), true);
                break;
            case "transition":
                jump2Webview(null, "http://m.example/m5/security/transition.html?isHideNav=1&f=VERIFYID", false);
                break;
        }
    }

    private void jump2Webview(String title, String url, boolean showHeader) {

        // Always starts from the application context, whatever activity triggered the jump.
        PWebViewActivity.start(ApplicationContext.app, url, title);
    }

    @Override
    public void getSNSBindList(Context context, Handler handler) {

    }

    @Override
    public void handleWeixinShareReq(String bundleInfo) {

    }

    @Override
    public void handleWeixinShareResp(int result) {

    }

    @Override
    public boolean isMainlandIP() {

        // Fixed answers: every IP is treated as mainland and Taiwan mode is never on.
        return true;
    }

    @Override
    public boolean isTaiwanMode() {

        return false;
    }

    @Override
    public void sendFeedback(Context context, String categary, String content) {

    }

    @Override
    public void showBillboard(Activity activity) {

    }

    @Override
    public void showTipsDialog(Activity activity, String position, int messageType) {

    }
}
