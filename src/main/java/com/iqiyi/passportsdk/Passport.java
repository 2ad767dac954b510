/*
 * Static entry point of the passport SDK. init stores the application context and records whether
 * this is the main process. It then loads the cached user into UserManager, hands the config's
 * getter, HTTP proxy, base core, client and UI config to ClientDelegate, and registers four HTTP
 * API interfaces. Login, logout, authentication and cookie renewal calls forward to LoginManager,
 * and the accessors read back from ClientDelegate. Before init runs, getCurrentUser reads user
 * info from PsdkContentProvider and isMainProcess recomputes its answer on every call. A shared
 * broadcast receiver shows a tips dialog when a passport logout push arrives.
 */
package com.iqiyi.passportsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.iqiyi.passportsdk.external.IBaseCore;
import com.iqiyi.passportsdk.external.IClient;
import com.iqiyi.passportsdk.external.IContext;
import com.iqiyi.passportsdk.external.IUIConfig;
import com.iqiyi.passportsdk.external.PassportCallback;
import com.iqiyi.passportsdk.external.PassportConfig;
import com.iqiyi.passportsdk.external.http.IHttpProxy;
import com.iqiyi.passportsdk.iface.IPassportApi;
import com.iqiyi.passportsdk.interflow.api.IInterflowApi;
import com.iqiyi.passportsdk.internal.ClientDelegate;
import com.iqiyi.passportsdk.internal.UserManager;
import com.iqiyi.passportsdk.internal.ipc.PsdkContentProvider;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login.PwdLoginCallback;
import com.iqiyi.passportsdk.mdevice.IMdeviceApi;
import com.iqiyi.passportsdk.mdevice.IPassportLogoutApi;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.register.LoginOrRegisterCallback;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.passportsdk.thirdparty.finger.FingerSDKLoginHelper;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import java.lang.ref.WeakReference;

import org.velreren.basecore.constant.ApplicationContext;

public class Passport {
    public static final String TAG = "Passport--->";
    /**
     * Set by init or initForPlayerSDK; while it is null, getApplicationContext falls back to
     * ApplicationContext.app.
     */
    private static Context applicationContext;
    /**
     * Cached once in init and read only while isInit is true.
     */
    private static boolean isMainProcess;
    /**
     * One receiver shared by all callers; it is built in registerLogoutPushReceiver and set back
     * to null only when unregistering succeeds.
     */
    private static PushLogoutMsgReceiver msgReceiver;
    /**
     * Set to true by init and never reset; from then on getCurrentUser and isMainProcess use the
     * state stored by init.
     */
    private static boolean isInit;

    /**
     * Broadcast action the logout receiver is registered for; onReceive also checks the pec_type
     * extra before acting.
     */
    public static final String ACTION_PUSH_MSG_FOR_LOGOUT = "com.velreren.video.pec_message";

    private Passport() {
    }

    public static void init(Context context, PassportConfig config) {
        // Keeping the application context rather than the passed one avoids holding an Activity in
        // a static field.
        applicationContext = context.getApplicationContext();
        isMainProcess = PsdkUtils.isMainProcess(getApplicationContext());
        // Set before the user is loaded, so from here on getCurrentUser reads UserManager instead
        // of the content provider.
        isInit = true;

        // The cached user is loaded from config.cache before any collaborator is handed to
        // ClientDelegate.
        UserManager.getInstance().loadCurrentUser(config.cache);
        ClientDelegate.getInstance().setGetter(config.getter);
        ClientDelegate.getInstance().setHttpProxy(config.httpProxy);
        ClientDelegate.getInstance().setBaseCore(config.basecore);
        ClientDelegate.getInstance().setClient(config.client);
        ClientDelegate.getInstance().setUIConfig(config.uiconfig);
        // getPassportApi later asks ClientDelegate for IPassportApi, one of the interfaces added
        // here.
        addHttpApi(IPassportApi.class);
        addHttpApi(IMdeviceApi.class);
        addHttpApi(IInterflowApi.class);
        addHttpApi(IPassportLogoutApi.class);
    }

    @Deprecated
    public static void initForPlayerSDK(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        if (applicationContext == null) {
            return ApplicationContext.app;
        }
        return applicationContext;
    }

    public static IContext getter() {
        return ClientDelegate.getInstance().getGetter();
    }

    public static IHttpProxy getHttpProxy() {
        return ClientDelegate.getInstance().getHttpProxy();
    }

    public static UserInfo getCurrentUser() {
        // Before init, user info comes from PsdkContentProvider, so code that never called init
        // can still read a user.
        if (isInit) {
            return UserManager.getInstance().getCurrentUser();
        }
        return PsdkContentProvider.getUserInfo();
    }

    /**
     * 本方法用于监听注销消息
     * <p>
     * 在onResume中调用此方法监听退出登录消息，同时在onPause中必须调用 unRegisterLogoutPushReceiver()
     *
     * @param activity 收到注销消息时用于弹出提示的activity
     */
    public static void registerLogoutPushReceiver(Activity activity) {
        // The receiver is created only when none exists, so it keeps the activity from the first
        // call until a successful unregister clears it.
        if (msgReceiver == null) {
            msgReceiver = new PushLogoutMsgReceiver(activity);
        }
        // On TIRAMISU and later the flagged overload is used, and RECEIVER_NOT_EXPORTED keeps
        // other apps from delivering this action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Passport.getApplicationContext().registerReceiver(msgReceiver, new IntentFilter(ACTION_PUSH_MSG_FOR_LOGOUT), Context.RECEIVER_NOT_EXPORTED);
        } else {
            Passport.getApplicationContext().registerReceiver(msgReceiver, new IntentFilter(ACTION_PUSH_MSG_FOR_LOGOUT));
        }
        PassportLog.d(TAG, "register receiver");
    }

    public static void unRegisterLogoutPushReceiver() {
        if (msgReceiver == null) {
            return;
        }
        // unregisterReceiver throws for a receiver that is not registered; that exception is only
        // logged, and msgReceiver then stays set.
        try {
            Passport.getApplicationContext().unregisterReceiver(msgReceiver);
            msgReceiver = null;
        } catch (Exception e) {
            PassportLog.d(TAG, e.getMessage());
        }
        PassportLog.d(TAG, "unregister receiver");
    }

    /**
     * 克隆当前用户信息
     *
     * @return 完全克隆的对象，无任何关联
     */
    public static UserInfo cloneUserInfo() {
        // Reads UserManager directly rather than going through getCurrentUser, so the
        // content-provider path used before init does not apply here.
        return UserManager.getInstance().getCurrentUser().clone();
    }

    /**
     * 手动写入UserInfo, 处理不当可能导致功能异常
     */
    public static void setCurrentUser(UserInfo user) {
        // Writes the user with callback set to false.
        setCurrentUser(user, false);
    }

    /**
     * 手动写入UserInfo, 处理不当可能导致功能异常
     */
    public static void setCurrentUser(UserInfo user, boolean callback) {
        UserManager.getInstance().setCurrentUser(user, callback);
    }

    public static boolean isLogin() {
        // Goes through getCurrentUser, so before init the status comes from the content provider's
        // user info.
        return getCurrentUser().getUserStatus() == UserInfo.USER_STATUS.LOGIN;
    }

    /**
     * 注册Passport登录相关回调
     */
    public static void setCallback(PassportCallback callback) {
        LoginManager.getInstance().registerCallback(callback);
    }

    /**
     * 密码登录
     */
    public static void loginByPassword(String account, String password, String areaCode, PwdLoginCallback
            callback) {
        // An empty vcode is passed here, and the next overload adds a null slideToken before
        // reaching LoginManager.
        loginByPasswordAndVcode(account, password, areaCode, "", callback);
    }

    /**
     * 密码登录，增加验证码参数vcode（手机号密码登录需要输入验证码时）
     */
    public static void loginByPasswordAndVcode(String account, String password,
                                               String areaCode, String vcode,
                                               PwdLoginCallback callback) {
        loginByPasswordAndSlideToken(account, password, areaCode, vcode, null, callback);
    }

    /**
     * 密码登录，增加滑动验证证书slideToken
     */
    public static void loginByPasswordAndSlideToken(String account, String password,
                                                    String areaCode, String vcode, String slideToken,
                                                    PwdLoginCallback callback) {
        // LoginManager takes areaCode first, ahead of account and password, unlike the order of
        // the public methods here.
        LoginManager.getInstance().loginByPasswordAndVcodeOrSlideToken(areaCode, account, password, vcode, slideToken, callback);
    }

    /**
     * 手机短信快捷登录接口，账号不存在时自动注册
     *
     * @param scene    场景
     * @param phone    手机号码
     * @param areaCode 区号
     * @param vcode    验证码
     * @param callback 登录结果回调
     */
    public static void loginOrRegisterBySms(int scene, String phone, String areaCode, String vcode,
                                            LoginOrRegisterCallback callback) {
        LoginManager.getInstance().loginOrRegisterBySms(scene, phone, areaCode, vcode, callback);
    }

    /**
     * 三方网页登录
     */
    public static void loginByAuth(String cookie, RequestCallback callback) {
        // Fills in an empty area code and account name; the next overload then adds isMobileLogin
        // as false.
        loginByAuth("", "", cookie, callback);
    }

    public static void loginByAuth(String areaCode, String accountName, String cookie, RequestCallback callback) {
        loginByAuth(false, areaCode, accountName, cookie, callback);
    }

    /**
     * isMobileLogin 是否是手机号登录
     */
    public static void loginByAuth(boolean isMobileLogin, String areaCode, String accountName, String cookie, RequestCallback
            callback) {
        LoginManager.getInstance().loginByAuth(isMobileLogin, areaCode, accountName, cookie, callback);
    }

    /**
     * 注销
     */
    public static void logout() {
        // Same as logout(false, UserInfo.USER_STATUS.LOGOUT).
        logout(false);
    }

    public static void logout(boolean onlyLocalState) {
        logout(onlyLocalState, UserInfo.USER_STATUS.LOGOUT);
    }

    public static void logout(boolean onlyLocalState, UserInfo.USER_STATUS logoutType) {
        LoginManager.getInstance().logout(onlyLocalState, logoutType);
    }

    /**
     * 续期AuthCookie
     */
    public static void renewAuthcookie(String authcookie, RequestCallback callback) {
        LoginManager.getInstance().renewAuthcookie(authcookie, callback);
    }

    /**
     * 用cookie鉴权
     */
    public static void authentication(boolean needLogout, @NonNull RequestCallback callback) {
        LoginManager.getInstance().authentication(needLogout, callback);
    }

    /**
     * 鉴权并用Auth信息更新UserInfo数据
     */
    public static void authAndUpdateUserInfo(@NonNull RequestCallback callback) {
        LoginManager.getInstance().updateUserInfoAndAuthentication(callback);
    }

    public static void checkFingerLogin() {
        FingerSDKLoginHelper.checkSupportFingerType();
    }

    public static boolean isInit() {
        return isInit;
    }

    public static boolean isMainProcess() {
        // After init, the value cached by init is returned; before init, PsdkUtils is asked again
        // on each call.
        if (isInit) {
            return isMainProcess;
        } else {
            return PsdkUtils.isMainProcess(getApplicationContext());
        }
    }

    /**
     * ClientDelegate stores the class, and getHttpApi later looks it up by the same class.
     */
    public static void addHttpApi(Class clazz) {
        ClientDelegate.getInstance().addHttpApi(clazz);
    }

    public static <T> T getHttpApi(Class<T> clazz) {
        return ClientDelegate.getInstance().getHttpApi(clazz);
    }

    public static IPassportApi getPassportApi() {
        return getHttpApi(IPassportApi.class);
    }

    public static IClient client() {
        return ClientDelegate.getInstance().getClient();
    }

    public static IBaseCore basecore() {
        return ClientDelegate.getInstance().getBaseCore();
    }

    public static IUIConfig uiconfig() {
        return ClientDelegate.getInstance().getUIConfig();
    }

    /**
     * Holds its activity only through a WeakReference, so the static receiver does not keep the
     * activity alive; once the activity has been collected, the dialog is skipped.
     */
    private static class PushLogoutMsgReceiver extends BroadcastReceiver {
        private WeakReference<Activity> mActivityRef;

        public PushLogoutMsgReceiver(Activity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            PassportLog.d(TAG, "receiver push msg");
            String pec_type = PsdkUtils.getStringExtra(intent, "pec_type");
            // Acts only when pec_type equals "passport", a user is logged in and pec_body is
            // non-empty; the body text is passed to the dialog.
            if (!TextUtils.isEmpty(pec_type) && "passport".equals(pec_type)) {
                if (isLogin()) {
                    String body = PsdkUtils.getStringExtra(intent, "pec_body");
                    if (!TextUtils.isEmpty(body)) {
                        if (mActivityRef.get() != null) {
                            Passport.client().showTipsDialog(mActivityRef.get(), body, 0);
                        }
                    }
                }
            }
        }
    }
}
