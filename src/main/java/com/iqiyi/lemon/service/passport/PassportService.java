/*
 * Sets up the HTTP stack, pingback, image loading and the passport SDK when the app starts, then
 * serves login state, user identity and profile data to the rest of the app through one shared
 * instance. init must run first: it fills the global context fields, installs a deferred passport
 * initializer that a background job triggers, and subscribes this instance to EventBus.
 * initUserInfo then authenticates and, only on success, renews the authcookie. Login and logout
 * events from EventBus are handled on the main thread: login signs into IM, saves the user to the
 * backend and posts UserInfoChangedEvent, and logout clears shared album data. hookPassportLogic
 * separately strips back navigation from the SDK's account activity.
 */
package com.iqiyi.lemon.service.passport;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.service.giftemplate.ResultCallback;
import com.iqiyi.lemon.service.im.LemonIMService;
import com.iqiyi.lemon.service.passport.passport.DemoClient;
import com.iqiyi.lemon.service.passport.passport.PassportUtils;
import com.iqiyi.lemon.service.passport.passport.UserRecordOperator;
import com.iqiyi.lemon.service.systeminfo.SystemInfoService;
import com.iqiyi.lemon.ui.cert.manager.InfoAuthManager;
import com.iqiyi.lemon.ui.sharedalbum.model.SharedAlbumDataManager;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.PassportInitializer;
import com.iqiyi.passportsdk.PassportInitializerHolder;
import com.iqiyi.passportsdk.PassportLazyInitializer;
import com.iqiyi.passportsdk.PassportModule;
import com.iqiyi.passportsdk.interflow.InterflowSdk;
import com.iqiyi.passportsdk.mdevice.SwitchApi;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.velreren.security.fingerprint.FingerPrintModule;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.velreren.android.pingback.PingbackInitHelper;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.pageconfig.PsdkPageConfigure;
import org.velreren.android.video.ui.account.pageconfig.PsdkPageController;
import org.velreren.android.video.ui.account.util.PassportHelper;
import org.velreren.basecore.constant.ApplicationContext;
import org.velreren.basecore.db.EndRegister;
import org.velreren.basecore.imageloader.ImageLoader;
import org.velreren.basecore.imageloader.ImageLoaderConfig;
import org.velreren.basecore.jobquequ.JobManagerUtils;
import org.velreren.context.QyContext;
import org.velreren.net.HttpLog;
import org.velreren.net.HttpManager;
import org.velreren.video.module.icommunication.ModuleManager;

/**
 * 用户状态服务，封装passport接口
 * 初始化passport并单例模式供其他模块调用
 */

public final class PassportService {

    private static final String TAG = "PassportService";

    /**
     * Created eagerly when the class loads; with the private constructor and the final class,
     * getInstance always returns this one object, so its EventBus registration is shared by all
     * callers.
     */
    private static final PassportService instance = new PassportService();

    private PassportService() {

    }

    /**
     * 用户状态接口，封装对passport的调用
     */
    public static PassportService getInstance() {

        return instance;
    }

    /**
     * 初始化网络、pingback、图片加载、数据库及passport
     */
    public void init(Application application) {

        initHttpLib(application);
        PingbackInitHelper.initPingbackManager(application);
        initImageLoader(application);

        // QyContext.sAppContext is read by DemoContext and by DemoClient's no-argument
        // initPassport, and ApplicationContext.app by DemoClient's web view jump, so both are
        // assigned before the passport initialization below is scheduled.
        ApplicationContext.app = application;
        QyContext.sAppContext = application;

        initDateBase(application);
        initPassport(application);

        // DemoClient and DemoContext reach the fingerprint module through ModuleManager when the
        // SDK asks for fingerprint data.
        ModuleManager.getInstance().registerModule("passport", PassportModule.get());
        ModuleManager.getInstance().registerModule("fingerprint", FingerPrintModule.getInstance());

        // Subscribes onLoginEvent and onLogoutEvent; greenrobot EventBus throws if the same object
        // registers twice, so init must be called only once.
        EventBus.getDefault().register(this);
    }

    private void initDateBase(Application application) {

        UserRecordOperator mUserRecordOperator = new UserRecordOperator(application);
        EndRegister mEndRegister = new EndRegister(application);
    }

    private void initPassport(final Context context) {

        // Only stores the real setup here: DemoClient.initPassport runs when realInit is invoked,
        // and the job posted next calls PassportLazyInitializer.init(false) on a JobManagerUtils
        // worker instead of the calling thread.
        PassportInitializerHolder.initializer = new PassportInitializer() {

            @Override
            public void realInit() {

                DemoClient.initPassport(context);
            }
        };
        JobManagerUtils.postRunnable(new Runnable() {

            @Override
            public void run() {

                PassportLazyInitializer.init(false);
            }
        }, "initPassport");
    }

    private void initHttpLib(Application application) {

        HttpLog.setDebug(true);

        // getDir creates the private qiyi_http_cache directory if it does not exist yet, so the
        // first launch already has a cache location.
        HttpManager.Builder builder = new HttpManager.Builder().cacheDir(application.getDir("qiyi_http_cache", Context.MODE_PRIVATE));
        builder.beliveCertificate(application.getResources().openRawResource(R.raw.global_sign_iqiyi));
        HttpManager.getInstance().initHttpEnvironment(application, builder);
    }

    private void initImageLoader(Context context) {

        ImageLoaderConfig imageLoaderConfig = new ImageLoaderConfig.ImageLoaderConfigBuilder(context).build();
        ImageLoader.init(imageLoaderConfig);
    }

    // ----------------------------------------

    /**
     * 初始化用户信息
     */
    public void initUserInfo() {

        // updateUserInfo only starts an asynchronous request, so the five SDK calls below run
        // straight away without waiting for authentication to finish.
        updateUserInfo();

        SwitchApi.requestSwitch();              // 获取开关配置
        PassportApi.requestAndCacheIP();        // 获取IP列表
        PassportApi.requestStrategy();          // 获取登录策略
        Passport.client().getFingerPrint();     // 获取设备指纹
        InterflowSdk.silentLogin();             // 静默登录
    }

    // 37: 注销页
    private void openLogoutPage(Context context) {
        PassportHelper.toAccountActivity(context, 37, false, -1);
    }

    private void queryLogoutProcessPage(Context context) {
        PassportHelper.toAccountActivity(context, 38, false, -1);

    }

    private void requestUnfreezeAccout(Context context) {
        PassportHelper.toAccountActivity(context, 38, false, -1);
    }

    private void doTestGetFingerPrint(Activity activity) {
        Passport.client().getFingerPrint();
    }


    private void openFeedbackPage() {
    }

    private void updateUI(UserInfo userInfo) {
        Passport.isLogin();
    }

    /**
     * 鉴权并更新用户信息，成功后续期authcookie
     */
    private void updateUserInfo() {

        // Success chains into renewAuthcookie; failure and network error are only logged, with no
        // retry and no change to login state made here.
        Passport.authAndUpdateUserInfo(new RequestCallback() {

            @Override
            public void onSuccess() {

                renewAuthcookie();
            }

            @Override
            public void onFailed(String code, String reason) {

                QiyiLog.e(TAG, String.format(Locale.ENGLISH, "updateUserInfo onFailed code:%s msg:%s", code, reason));
            }

            @Override
            public void onNetworkError() {

                QiyiLog.e(TAG, "updateUserInfo onNetworkError");
            }
        });
    }

    private void renewAuthcookie() {

        // Renews the cookie that PassportUtils currently holds; a successful renewal needs no
        // further action and failures are only logged.
        Passport.renewAuthcookie(PassportUtils.getAuthcookie(), new RequestCallback() {

            @Override
            public void onSuccess() {


            }

            @Override
            public void onFailed(String code, String reason) {

                QiyiLog.e(TAG, String.format(Locale.ENGLISH, "renewAuthcookie onFailed code:%s msg:%s", code, reason));
            }

            @Override
            public void onNetworkError() {

                QiyiLog.e(TAG, "renewAuthcookie onNetworkError");
            }
        });
    }

    // -------- 提供接口 ------------------------------------------------------------------

    /**
     * 返回用户是否已登录
     */
    public boolean isLogin() {

        return Passport.isLogin();
    }

    /**
     * 跳转到登陆页
     */
    public void toLogin(@NonNull Activity activity) {

        QiyiLog.i(TAG, "toLogin");

        // The page look is pushed into the shared PsdkPageController before the activity starts,
        // so the login page can read it; the margins are given in dp and converted with
        // DensityUtil.dip2px for this activity, the negative bottom margin included.
        PsdkPageConfigure configure = (
                new PsdkPageConfigure.Builder())
                .bgDrawable(activity.getResources().getDrawable(R.drawable.psdk_iqiyi_logo))
                .loginMarginTop(DensityUtil.dip2px(activity, 120))
                .otherWayMarginBottom(DensityUtil.dip2px(activity, -35))
                .build();
        PsdkPageController.getInstance().config(configure);

        PassportHelper.toAccountActivity(activity, 1, false, -1);
    }

    /**
     * 退出登录
     */
    public void logout() {

        Passport.logout();
    }

    /**
     * 跳转到个人信息编辑界面
     */
    public void toEditPersonInfo(@NonNull Activity activity) {

        QiyiLog.i(TAG, "toEditPersonInfo");
        PassportHelper.toAccountActivity(activity, 2, false, -1);
    }

    /**
     * 跳转到退出页
     */
    public void toLogout(@NonNull Activity activity) {

        PassportHelper.toAccountActivity(activity, 37, false, -1);
    }

    /**
     * 获取已认证用户头像地址
     *
     * @return 头像
     */
    public String getUserIcon() {

        // Verified identity comes from InfoAuthManager, while getPassportIcon and getPassportName
        // read the passport account; onLoginEvent uploads the passport pair, not these.
        return InfoAuthManager.getInstance().getRealAvatar();
    }

    /**
     * 获取未认证用户头像地址
     *
     * @return 头像
     */
    public String getPassportIcon() {

        return PassportUtils.getUserIcon();
    }

    /**
     * 已认证用户名称
     *
     * @return 用户名称
     */
    public String getUserName() {

        return InfoAuthManager.getInstance().getRealName();
    }

    /**
     * 用户昵称
     *
     * @return 用户昵称
     */
    public String getPassportName() {

        return PassportUtils.getUserName();
    }

    /**
     * 用户ID
     *
     * @return 用户ID
     */
    public String getUserId() {

        return PassportUtils.getUserId();
    }

    /**
     * 用户ID转为long
     *
     * @return 用户ID，无法转换时为0
     */
    public long getUserIdAsLong() {

        // Falls back to 0 whenever the id is not a decimal long: null, empty or text ids make
        // Long.parseLong throw, as do values above Long.MAX_VALUE. So "12345" gives 12345 but ""
        // gives 0, and callers cannot tell a failed parse from a real id of 0.
        long userId = 0;
        try {
            userId = Long.parseLong(getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userId;
    }

    /**
     * 获取用户的 authcookie
     *
     * @return authcookie
     */
    public String getAuthCookie() {

        return PassportUtils.getAuthcookie();
    }

    // ---------

    /**
     * 登录成功，用户数据库更新
     */
    public static class LoginEvent {

    }

    /**
     * 用户退出事件
     */
    public static class LogoutEvent {

    }

    /**
     * 登录信息改变事件
     */
    public static class UserInfoChangedEvent {}

    /**
     * 登陆成功 事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(PassportService.LoginEvent event) {

        // The IM login is started first; the user record sent next combines device id and name
        // from SystemInfoService with the numeric user id (0 when unparsable) and the passport
        // nickname and icon.
        LemonIMService.getInstance().login();
        LemonApi.getInstance().userSave(SystemInfoService.getInstance().getDeviceId(),
                SystemInfoService.getInstance().getDeviceName(),
                getUserIdAsLong(),
                getPassportName(),
                getPassportIcon(),
                new ResultCallback<Boolean>() {

                    @Override
                    public void onResult(Boolean result) {

                        // Posted whatever Boolean the save returns, false included, so listeners
                        // refresh even when the save did not succeed.
                        EventBus.getDefault().post(new UserInfoChangedEvent());
                    }
                });
    }

    /**
     * 退出成功 事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(PassportService.LogoutEvent event) {

        // Only shared album data is cleared on logout; the IM session and other caches are not
        // touched here.
        SharedAlbumDataManager.getInstance().clear();
    }

    // ---------

    public static void hookPassportLogic(PhoneAccountActivity activity) {

        // Both steps act on the activity's current views and window, so this must run after its
        // content view is set; before that, the back button lookup returns null and hiding is
        // skipped.
        hidePassportBackButton(activity);
        disableBackPress(activity);
    }

    private static void hidePassportBackButton(PhoneAccountActivity activity) {

        View view = activity.findViewById(R.id.phoneTopMyAccountBack);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    private static void disableBackPress(PhoneAccountActivity activity) {

        // The existing window callback is handed to WindowCallbackHook, and every key event not
        // consumed below goes to its dispatchKeyEvent.
        Window.Callback originCallback = activity.getWindow().getCallback();
        activity.getWindow().setCallback(new WindowCallbackHook(originCallback) {

            private boolean isRegisterLoginPage() {

                // Inspects the app's current foreground activity, not the hooked one, and treats
                // it as the login page when its title view text contains 登录; a missing title view
                // or another activity type lets back through.
                Activity activity = LemonApplication.getInstance().getCurrentActivity();
                if (activity instanceof PhoneAccountActivity) {
                    TextView textView = activity.findViewById(R.id.phoneTitle);
                    if (textView != null && textView.getText().toString().contains("登录")) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // Only the key code is checked, so both the down and up events of BACK are
                // consumed on the login page; any other key, or BACK elsewhere, goes through
                // normally.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isRegisterLoginPage()) {
                    return true;
                } else {
                    return super.dispatchKeyEvent(event);
                }
            }
        });
    }
}
