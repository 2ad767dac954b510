/*
 * Routes requests from other app modules into the passport SDK. A PassportExBean carries an
 * integer action plus optional fields such as bundle, context, authcookie and isStatic.
 * getDataFromModule answers synchronous queries through getData, and sendDataToModule runs
 * commands through doAction, with results passed to an optional Callback. Both entry points call
 * PassportLazyInitializer.init(true) first (sendDataToModule skips it for action 313), reject
 * beans whose module is not 8388608, and release the bean in a finally block as soon as dispatch
 * returns, so asynchronous handlers must not read the bean later. The singleton installs SDK hooks
 * once, and annotated lifecycle subscribers start initialization.
 */
package com.iqiyi.passportsdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.util.Pair;

import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.http.CommonParams;
import com.iqiyi.passportsdk.interflow.InterflowSdk;
import com.iqiyi.passportsdk.interflow.api.InterflowApi;
import com.iqiyi.passportsdk.interflow.safe.SignChecker;
import com.iqiyi.passportsdk.login.IOnSelfInfoGuideListener;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login.OnLoginSuccessListener;
import com.iqiyi.passportsdk.login.ScanOpt;
import com.iqiyi.passportsdk.mdevice.MdeviceApi;
import com.iqiyi.passportsdk.mdevice.MdeviceCache;
import com.iqiyi.passportsdk.mdevice.ModifyPwdCall;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserBindInfo;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyApi;
import com.iqiyi.passportsdk.thirdparty.baidu.BaiduPassportBinder;
import com.iqiyi.passportsdk.thirdparty.finger.FingerSDKLoginHelper;
import com.iqiyi.passportsdk.utils.IPassportUI;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportPingback;
import com.iqiyi.passportsdk.utils.PayUserHelper;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import java.util.TreeMap;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.dialog.GuideReLoginActivity;
import org.velreren.android.video.ui.account.lite.info.page.helper.LiteSelfInfoShowHelper;
import org.velreren.android.video.ui.account.login.finger.PassportFingerLoginActivity;
import org.velreren.android.video.ui.account.util.PassportHelper;
import org.velreren.android.video.ui.account.util.UserBehavior;
import org.velreren.annotation.module.Module;
import org.velreren.annotation.module.SingletonMethod;
import org.velreren.annotation.module.SubscribeEvent;
import org.velreren.basecore.jobquequ.JobManagerUtils;
import org.velreren.video.module.client.exbean.ClientExBean;
import org.velreren.video.module.event.passport.UserTrackerFactory;
import org.velreren.video.module.events.Lifecycle_Launch_initWithoutPermission;
import org.velreren.video.module.events.Lifecycle_PostSplash_OnCreateGroup3_Async;
import org.velreren.video.module.icommunication.BaseCommunication;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ICommunication;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.router.intent.QYIntent;
import org.velreren.video.router.router.ActivityRouter;

/**
 * passport module
 */
@Module(value = "passport")
public class PassportModule extends BaseCommunication<PassportExBean> {

    /**
     * Runs once, when SingletonHolder is first loaded. It installs a tracker factory whose create
     * returns a new UserTracker on every call, and it replaces the static PsdkUtils.UI so that SDK
     * dialog requests are shown through ConfirmDialog with the given activity, text and dismiss
     * listener.
     */
    private PassportModule() {
        UserTrackerFactory.get().setSdkUserTrackerFactory(new UserTrackerFactory.ISdkUserTrackerFactory() {
            @Override
            public UserTrackerFactory.ISdkUserTracker create() {
                return new UserTracker();
            }
        });

        PsdkUtils.UI = new IPassportUI() {
            @Override
            public void showDialog(Activity activity, String defaultString, DialogInterface.OnDismissListener onDismissListener) {
                ConfirmDialog.show(activity, defaultString, onDismissListener);
            }
        };
    }

    /**
     * Holder idiom: the JVM initializes this nested class, and so builds the instance, on the
     * first call to get(). That makes construction lazy and single even under concurrent first
     * calls.
     */
    private static class SingletonHolder {
        private static PassportModule instance = new PassportModule();
    }


    @SingletonMethod(registerSubscriber = true, value = false)
    public static PassportModule get() {
        return PassportModule.SingletonHolder.instance;
    }

    @SubscribeEvent(priority = 1001)
    public void initPassport(Lifecycle_Launch_initWithoutPermission event) {
        // Initializes only in the main process, detected by the process name equalling the package
        // name. Other processes of the same application skip passport setup on this event.
        if (event.application.getPackageName().equals(event.processname)) {
            // With OPEN set, setup is deferred. An initializer whose realInit runs
            // realInitPassport is stored first, then PassportLazyInitializer.init(false) is posted
            // to the job queue under the tag "initPassport". Both request entry points also call
            // PassportLazyInitializer.init(true), so a request can reach it before the posted job
            // does. Without OPEN, setup runs synchronously on this event.
            if (PassportInitializerHolder.OPEN) {
                PassportInitializerHolder.initializer = new PassportInitializer() {
                    @Override
                    public void realInit() {
                        realInitPassport();
                    }
                };
                JobManagerUtils.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        PassportLazyInitializer.init(false);
                    }
                }, "initPassport");
            } else {
                realInitPassport();
            }
        }
    }

    /**
     * Delegates setup to the client module rather than calling Passport here. It sends a
     * ClientExBean built with 212, and the client module's handling of that bean decides what
     * initialization happens.
     */
    private static void realInitPassport() {
        ClientExBean clientExBean = new ClientExBean(212);
        ModuleManager.getInstance().getClientModule().sendDataToModule(clientExBean);
    }

    @SubscribeEvent
    public void initBaiduSapi(Lifecycle_PostSplash_OnCreateGroup3_Async event) {
        // The device check in PsdkUtils skips both follow-up actions when it returns true.
        if (PsdkUtils.isHuaweiEmui()) {
            return;
        }
        // Sends 213 and then 221 through the passport module from ModuleManager. In doAction those
        // actions run the sdkLogin initialization and then its token send, in that order. Neither
        // passes a callback.
        ICommunication passportModule = ModuleManager.getInstance().getPassportModule();
        passportModule.sendDataToModule(PassportExBean.obtain(213));
        passportModule.sendDataToModule(PassportExBean.obtain(221));
    }

    @Override
    public String getModuleName() {
        return "passport";
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> V getDataFromModule(final PassportExBean bean) {
        PassportLazyInitializer.init(true);
        try {
            if (!checkActionModule(bean)) {
                return null;
            }
            return (V) getData(bean);
        } finally {
            // The bean returns to its pool here even when getData throws, so callers must not use
            // it after this call.
            PassportExBean.release(bean);
        }
    }

    /**
     * One switch in which every branch assigns the final local o exactly once, so the compiler
     * rejects a branch that forgets it. Cases are not in numeric order (233 sits between 112 and
     * 113), and a new action needs an unused label, since a duplicate label does not compile.
     */
    private Object getData(final PassportExBean bean) {
        final Object o;
        int action = bean.getAction();
        switch (action) {
            case 100:
                o = Passport.isLogin();
                break;
            case 101:
                o = Passport.getCurrentUser();
                break;
            case 102:
                o = PassportUtil.getAuthcookie();
                break;
            case 103:
                o = PassportUtil.getUserId();
                break;
            case 104:
                o = PassportUtil.getUserName();
                break;
            case 105:
                o = PassportUtil.getUserIcon();
                break;
            case 106:
                o = PassportUtil.getUserPhone();
                break;
            case 107:
                o = PassportUtil.isVipValid();
                break;
            case 108:
                o = PassportUtil.isHuangjinVip();
                break;
            case 109:
                o = PassportUtil.isTaiwanVip();
                break;
            case 110:
                o = PassportUtil.isMainlandVip();
                break;
            case 111:
                o = PassportUtil.isBaiyinVip();
                break;
            case 112:
                o = PassportUtil.isBaijinVip();
                break;
            case 233:
                o = PassportUtil.isGetVipFailed();
                break;
            case 113:
                o = PassportUtil.isVipSuspended();
                break;
            case 114:
                o = PassportUtil.isVipSuspendedNow();
                break;
            case 115:
                o = PassportUtil.isVipSuspendedForever();
                break;
            case 116:
                o = PassportUtil.isVipExpired();
                break;
            case 117:
                o = PassportUtil.isNeedBindPhone();
                break;
            case 118:
                o = PassportUtil.isEmailActivite();
                break;
            case 119:
                o = PassportUtil.getVipDeadline();
                break;
            case 227:
                o = PassportUtil.isTennisVip();
                break;
            case 228:
                o = PassportUtil.isTennisVipExpired();
                break;
            case 229:
                o = PassportUtil.getTennisVipDeadline();
                break;
            case 230:
                o = PassportUtil.isTennisVipSuspended();
                break;
            case 231:
                o = PassportUtil.isTennisVIPSuspendedTem();
                break;
            case 232:
                o = PassportUtil.isTennisVipSuspendedForever();
                break;
            case 250:
                o = PassportUtil.isSportVip();
                break;
            case 251:
                o = PassportUtil.isSportVipExpired();
                break;
            case 252:
                o = PassportUtil.getSportVipDeadline();
                break;
            case 253:
                o = PassportUtil.isSportVipSuspended();
                break;
            case 254:
                o = PassportUtil.isSportVIPSuspendedTem();
                break;
            case 255:
                o = PassportUtil.isSportVipSuspendedForever();
                break;
            case 256:
                o = PassportUtil.getSportVipSurplus();
                break;
            case 257:
                o = PassportUtil.isSportVipAutoRenew();
                break;
            case 258:
                o = PassportUtil.getAllVipTypes();
                break;
            case 241:
                o = PassportUtil.isFunVip();
                break;
            case 242:
                o = PassportUtil.isFunVipExpired();
                break;
            case 243:
                o = PassportUtil.getFunVipDeadline();
                break;
            case 244:
                o = PassportUtil.isFunVipSuspended();
                break;
            case 245:
                o = PassportUtil.isFunVIPSuspendedTem();
                break;
            case 246:
                o = PassportUtil.isFunVipSuspendedForever();
                break;
            case 247:
                o = UserBehavior.isReThirdLoginLast();
                break;
            case 133:
                o = PassportUtil.isStudentVip();
                break;
            case 120:
                // Actions 120, 1200, 1211 and 121 each pass bean.isStatic straight to their URL
                // builder. The same flag therefore selects the variant for all four.
                o = PassportUtil.getPwdLoginVcodeUrl(bean.isStatic);
                break;
            case 1200:
                o = PassportUtil.getLoginVcodeUrl(bean.isStatic);
                break;
            case 1211:
                o = PassportUtil.getRegisterVcodeUrl(bean.isStatic);
                break;
            case 121:
                o = PassportUtil.getSendSmsVcodeUrl(bean.isStatic);
                break;
            case 122:
                o = PassportUtil.getLoginType();
                break;
            case 123:
                o = LoginFlow.get().getRequestCode();
                break;
            case 124:
                o = PassportUtil.getVerificationState();
                break;
            case 125:
                // Actions 125 and 128 read bean.bundle with no null check, so callers must set a
                // bundle carrying "action" or "url" respectively.
                o = ScanOpt.ifgoAuthrization(bean.bundle.getString("action"));
                break;
            case 126:
                o = LoginFlow.get().isInsecure_account();
                break;
            case 127:
                o = LoginFlow.get().getLogoutCode();
                break;
            case 128:
                o = CommonParams.appendForH5(bean.bundle.getString("url"));
                break;
            case 129:
                o = PassportLog.getInstance().getLogs();
                break;
            case 130:
                o = PassportLog.getInstance().getLogQueue();
                break;
            case 131:
                o = Passport.getter().getPtid();
                break;
            case 132:
                o = Passport.client().sdkLogin().isBaiduSdkLogin();
                break;
            case 239:
                o = PassportUtil.getGender();
                break;
            case 302:
                // Action 302 returns Passport.cloneUserInfo, whereas action 101 returns
                // Passport.getCurrentUser.
                o = Passport.cloneUserInfo();
                break;
            case 308:
                o = LoginManager.getInstance().getQC005();
                break;
            case 309:
                o = LoginFlow.get().getApi();
                break;
            case 314:
                o = LoginFlow.get().getFromPlug();
                break;
            default:
                // Unknown actions yield null here, and getDataFromModule passes that on unchanged.
                o = null;
                break;
        }
        return o;
    }

    @Override
    public void sendDataToModule(PassportExBean bean) {
        // Delegates with a null callback. Actions whose handlers call the callback without a null
        // check (such as 203, 205, 206, 208, 225, 234, 235 and 238) therefore need the
        // two-argument form.
        sendDataToModule(bean, null);
    }

    @Override
    public <V> void sendDataToModule(PassportExBean bean, Callback<V> callback) {
        // Action 313 is exempt because it is the branch that calls Passport.init itself. A null
        // bean skips the initializer, fails checkActionModule and reaches onFail(null) if a
        // callback was given.
        if (bean != null && bean.getAction() != 313) {
            PassportLazyInitializer.init(true);
        }
        try {
            if (checkActionModule(bean)) {
                doAction(bean, callback);
            } else if (callback != null) {
                // A module mismatch is reported as onFail(null), the same value the default branch
                // uses for an unknown action.
                callback.onFail(null);
            }
        } finally {
            // Released as soon as doAction returns, which is usually before any asynchronous
            // callback fires. That is why handlers copy bean fields into locals before the request
            // starts.
            PassportExBean.release(bean);
        }
    }

    @SuppressWarnings("unchecked")
    private <V> void doAction(final PassportExBean bean, final Callback<V> callback) {
        int action = bean.getAction();
        switch (action) {
            case 313:
                // Both the context/config and the SDK callback come from the bean. The lazy
                // initializer is not run before this branch (see sendDataToModule).
                Passport.init(bean.context, bean.passportConfig);
                Passport.setCallback(bean.passportCallback);
                break;
            // Actions 200 and 204 share one path. Without a callback, loginByAuth receives null.
            // With a callback, success delivers the current user's LoginResponse, read at callback
            // time.
            case 200:
            case 204:
                if (callback == null) {
                    Passport.loginByAuth(bean.authcookie, null);
                    break;
                }
                Passport.loginByAuth(bean.authcookie, new RequestCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess((V) Passport.getCurrentUser().getLoginResponse());
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        // A server failure is reported as a freshly obtained bean whose
                        // errResponse is a new LoginResponse carrying only msg. A network error
                        // below gets a bean with no errResponse assigned, which is how the two can
                        // be told apart.
                        PassportExBean response = PassportExBean.obtain();
                        UserInfo.LoginResponse loginResponse = new UserInfo.LoginResponse();
                        loginResponse.msg = msg;
                        response.errResponse = loginResponse;
                        callback.onFail(response);
                    }

                    @Override
                    public void onNetworkError() {
                        PassportExBean response = PassportExBean.obtain();
                        callback.onFail(response);
                    }
                });
                break;
            case 201:
                // The flag is inverted: isStatic true calls logout(false), and isStatic false
                // calls logout(true).
                Passport.logout(!bean.isStatic);
                break;
            case 202:
                // Same check as action 263 except that needLogout is true here.
                checkAuthCookieAvailable(true, callback);
                break;
            case 203:
                // A failure passes only msg to onFail. A network error reaches the callback with
                // neither call, since onNetworkError is empty.
                Passport.authAndUpdateUserInfo(new RequestCallback() {

                    @Override
                    public void onSuccess() {
                        callback.onSuccess(null);
                    }

                    @Override
                    public void onNetworkError() {

                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        callback.onFail(msg);
                    }
                });
                break;
            case 205:
                // Only success is forwarded. Failures and network errors leave the callback
                // uncalled.
                PassportApi.verifyStrangeLogin(new RequestCallback() {
                    @Override
                    public void onFailed(String code, String msg) {

                    }

                    @Override
                    public void onNetworkError() {

                    }

                    @Override
                    public void onSuccess() {
                        callback.onSuccess(null);
                    }
                });
                break;
            case 206:
                // Forwards the success string and the error object unchanged.
                PassportApi.importContacts(bean.contacts, new ICallback<String>() {
                    @Override
                    public void onSuccess(String msg) {
                        callback.onSuccess((V) msg);
                    }

                    @Override
                    public void onFailed(Object e) {
                        callback.onFail(e);
                    }
                });
                break;
            case 207:
                // Logs in again with the authcookie already stored, not bean.authcookie, and
                // reports nothing back.
                Passport.loginByAuth(PassportUtil.getAuthcookie(), null);
                break;
            case 208:
                PassportApi.getBindInfo(new ICallback<UserBindInfo>() {
                    @Override
                    public void onSuccess(UserBindInfo userBindInfo) {
                        callback.onSuccess((V) userBindInfo);
                    }

                    @Override
                    public void onFailed(Object o) {
                        callback.onFail(o);
                    }
                });
                break;
            case 209:
                // Unlike 203, a failure here passes Pair(code, msg), so callers get the server
                // code too. A null callback is allowed, and network errors are not reported.
                Passport.renewAuthcookie(bean.authcookie, new RequestCallback() {

                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }

                    @Override
                    public void onNetworkError() {

                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        if (callback != null) {
                            callback.onFail(Pair.create(code, msg));
                        }
                    }
                });
                break;
            case 210:
                // After a payment, user info is refreshed only for a logged-in user; otherwise
                // this is a no-op.
                if (Passport.isLogin()) {
                    PayUserHelper.updateUserInfoAfterPay();
                }
                break;
            case 211:
                // genCallback adapts the module Callback into the binder's own callback type. A
                // null callback is handed on as is.
                BaiduPassportBinder.getInstance().bind(Passport.getApplicationContext(), bean.bundle, BaiduPassportBinder.genCallback(callback));
                break;
            case 212:
                BaiduPassportBinder.getInstance().loginAndBind(bean.authcookie, Passport.getApplicationContext(), BaiduPassportBinder.genCallback(callback));
                break;
            case 213:
                Passport.client().sdkLogin().initBaiduSapi();
                break;
            case 214:
                // Needs an Activity-capable context in bean.context, since the dialog is shown
                // from it.
                PassportHelper.showLogoutDialog(bean.context, callback);
                break;
            case 215:
                // Maps three outcomes: success gives onSuccess(null), a network error gives
                // onFail(null) and a server failure gives onFail(msg). A String fail argument
                // therefore signals a server answer.
                LoginManager.getInstance().queryVerificationState(new RequestCallback() {
                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        if (callback != null) {
                            callback.onFail(null);
                        }
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        if (callback != null) {
                            callback.onFail(msg);
                        }
                    }
                });
                break;
            case 216:
                // Actions 216, 217 and 237 each read "token" from the bundle. With a null bundle
                // nothing happens and the callback is never called.
                if (bean.bundle != null) {
                    String tp = bean.bundle.getString("token");
                    ScanOpt.doOPTLoginDirect(tp, (Callback) callback);
                }
                break;
            case 217:
                if (bean.bundle != null) {
                    String tp = bean.bundle.getString("token");
                    ScanOpt.ott_token_bind(tp, (Callback) callback);
                }
                break;
            case 218:
                // Bundle.getInt gives 0 when "requestCode" is absent, and "msg" defaults to null
                // explicitly. Here "action" is read as a String, while action 2180 reads the same
                // key as an int, so callers must store the type each action expects.
                if (bean.bundle != null) {
                    String authAction = bean.bundle.getString("action");
                    String token = bean.bundle.getString("token");
                    int requestCode = bean.bundle.getInt("requestCode");
                    String msg = bean.bundle.getString("msg", null);
                    ScanOpt.gotoAuthorization(bean.context, authAction, token, requestCode, msg);
                }
                break;
            case 219:
                if (bean.bundle != null) {
                    // A missing "resultCode" is read as 0 and passed on as such.
                    int resultCode = bean.bundle.getInt("resultCode");
                    ScanOpt.onAuthorizationResult(resultCode, (Callback) callback);
                }
                break;
            case 220:
                // Registers a listener on LoginFlow that reports onSuccess(null) once a login
                // succeeds. Nothing is reported on failure.
                LoginFlow.get().setOnLoginSuccessListener(new OnLoginSuccessListener<Object>(null) {
                    @Override
                    public void onLoginSuccess() {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }
                });
                break;
            case 2201:
                // Differs from 220 only in the 50000L passed to the listener constructor.
                LoginFlow.get().setOnLoginSuccessListener(new OnLoginSuccessListener<Object>(null, 50000L) {
                    @Override
                    public void onLoginSuccess() {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }
                });
                break;
            case 221:
                Passport.client().sdkLogin().sendBaiduAtoken();
                break;
            case 222:
                // If the stored state is already VERIFIED, the handler answers success at once,
                // with no query and no progress dialog.
                if (PassportUtil.getVerificationState() == LoginManager.VERIFICATION_VERIFIED) {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                    break;
                }
                // The progress is shown before the query and hidden first on every outcome. Then
                // the activity finishes on verified success, the phone or lite verify page (chosen
                // by isStatic) follows unverified success, the frequent-operation notice answers
                // code "A00101", and a toast other failures (with msg) and network errors.
                PassportHelper.showdialogOrToastWhenVerifyPhone(LoginManager.SHOW_PROGRRESS, null);
                // Copied before the asynchronous query because the bean is released in
                // sendDataToModule's finally block as soon as doAction returns, which can be
                // before onSuccess runs.
                final boolean isStatic = bean.isStatic;
                LoginManager.getInstance().queryVerificationState(new RequestCallback() {

                    @Override
                    public void onSuccess() {
                        PassportHelper.showdialogOrToastWhenVerifyPhone(LoginManager.HIDE_PROGRRESS, null);
                        if (PassportUtil.getVerificationState() == LoginManager.VERIFICATION_VERIFIED) {
                            PassportHelper.showdialogOrToastWhenVerifyPhone(LoginManager.FINISH_ACTIVITY, null);
                            if (callback != null) {
                                callback.onSuccess(null);
                            }

                        } else {
                            // Both branches fail the callback before opening a page. Only the page
                            // differs: the phone verification page for isStatic, the lite verify
                            // page otherwise.
                            if (isStatic) {
                                if (callback != null) {
                                    callback.onFail(null);
                                }
                                PassportHelper.showdialogOrToastWhenVerifyPhone(LoginManager.SHOW_VERIFICATION_PHONE, null);
                            } else {
                                if (callback != null) {
                                    callback.onFail(null);
                                }
                                PassportHelper.showdialogOrToastWhenVerifyPhone(LoginManager.SHOW_LITE_VERIFY, null);
                            }
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        PassportHelper.showdialogOrToastWhenVerifyPhone(LoginManager.HIDE_PROGRRESS, null);
                        PassportHelper.showdialogOrToastWhenVerifyPhone(LoginManager.SHOW_TOAST_MSG, null);

                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        PassportHelper.showdialogOrToastWhenVerifyPhone(LoginManager.HIDE_PROGRRESS, null);
                        if ("A00101".equals(code)) {
                            PassportHelper.showdialogOrToastWhenVerifyPhone(LoginManager.SHOW_FREQUENT_OPERATION, null);
                        } else {
                            PassportHelper.showdialogOrToastWhenVerifyPhone(LoginManager.SHOW_TOAST_MSG, msg);
                        }
                    }
                });
                break;
            case 223:
                // Three independent requests start one after another without waiting on each
                // other. No callback is involved.
                PassportApi.requestAndCacheIP();
                PassportApi.requestStrategy();
                InterflowApi.requestAuthlist();
                break;
            case 224:
                LoginManager.getInstance().handleLogoutInfo();
                break;
            case 225:
                // Forwards the status string or the error object unchanged.
                MdeviceApi.getDeviceProtectStatus(new ICallback<String>() {

                    @Override
                    public void onFailed(Object error) {
                        callback.onFail(error);
                    }

                    @Override
                    public void onSuccess(String success) {
                        callback.onSuccess((V) success);

                    }
                });
                break;
            case 226:
                // Reads "msg" and "code" from bean.bundle without a null check, so a bundle is
                // required.
                GuideReLoginActivity.show(bean.context, bean.bundle.getString("msg"), bean.bundle.getString("code"));
                break;
            case 235:
                ThirdpartyApi.getAtokenAndPhone(new ICallback<JSONObject>() {

                    @Override
                    public void onFailed(Object o) {
                        // The log tag is a fixed label, and the failure object is logged through
                        // String.valueOf, so a null failure logs "null".
                        PassportLog.d("ACTION_GEN_ATOKEN_PHONE", String.valueOf(o));
                        callback.onFail(o);
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        String accessToken = jsonObject.optString("access_token", "");
                        String phone = jsonObject.optString("phone", "");
                        // Success needs both fields non-empty. optString returns "" for a missing
                        // key, so for example {"access_token":"x"} with no "phone" is routed to
                        // onFailed("null"). That logs, fails the callback with the literal string
                        // "null" and skips onSuccess.
                        if (PsdkUtils.isEmpty(accessToken) || PsdkUtils.isEmpty(phone)) {
                            onFailed("null");
                            return;
                        }
                        callback.onSuccess((V) jsonObject);
                    }
                });
                break;
            case 236:
                // Same genCallback adaptation as 211 and 212, with the bundle passed through as
                // given.
                BaiduPassportBinder.getInstance().customLogin(bean.bundle, BaiduPassportBinder.genCallback(callback));
                break;
            case 237:
                if (bean.bundle != null) {
                    String tp = bean.bundle.getString("token");
                    ScanOpt.doOptLogin(tp, (Callback) callback);
                }
                break;
            case 238:

                // A cached MdeviceInfo answers synchronously with its account_state. Otherwise the
                // info is fetched, stored in the cache (even when null) and then reported; a null
                // result or a failed request gives onFail(null).
                if (MdeviceCache.get().getMdeviceInfo() == null) {
                    MdeviceApi.getMdeviceInfo(new ICallback<MdeviceInfo>() {
                        @Override
                        public void onFailed(Object e) {
                            callback.onFail(null);
                        }

                        @Override
                        public void onSuccess(MdeviceInfo mdeviceInfo) {
                            MdeviceCache.get().setMdeviceInfo(mdeviceInfo);
                            if (mdeviceInfo != null) {
                                callback.onSuccess((V) MdeviceCache.get().getMdeviceInfo().account_state);
                            } else {
                                callback.onFail(null);
                            }
                        }
                    });
                } else {
                    callback.onSuccess((V) MdeviceCache.get().getMdeviceInfo().account_state);
                }
                break;
            case 234:
                // Not logged in fails at once with null. Otherwise VIP data is refreshed into the
                // current user's loginResponse object, which onSuccess then inspects.
                if (!Passport.isLogin()) {
                    callback.onFail(null);
                    break;
                }
                final UserInfo userInfo = Passport.getCurrentUser();
                final UserInfo.LoginResponse loginResponse = userInfo.getLoginResponse();
                LoginManager.getInstance().getVipInfoFromBoss(loginResponse, userInfo.getAreaCode(), userInfo.getUserAccount(), true, null, new RequestCallback() {

                    @Override
                    public void onSuccess() {
                        // A code of "A00301" on either the vip or the tennisVip entry turns
                        // success into onFail("A00301"). Network errors and failures leave the
                        // callback uncalled.
                        if ("A00301".equals(loginResponse.vip.code) || "A00301".equals(loginResponse.tennisVip.code)) {
                            callback.onFail("A00301");
                        } else {
                            callback.onSuccess(null);
                        }
                    }

                    @Override
                    public void onNetworkError() {

                    }

                    @Override
                    public void onFailed(String code, String msg) {

                    }
                });
                break;
            case 240:
                // The bundle value under "treemap" is cast to a raw TreeMap, so a different
                // serializable type there throws ClassCastException. No callback is invoked.
                CommonParams.appendForPost((TreeMap) bean.bundle.getSerializable("treemap"));
                break;
            case 265:
                // Starts the finger-login activity from the application context with 1001.
                // bean.context is not used.
                PassportFingerLoginActivity.start(Passport.getApplicationContext(), 1001);
                break;
            case 315:
                // Actions 315 and 316 read their strings from bean.bundle without a null check.
                PassportLog.getInstance().addLog(bean.bundle.getString("log"));
                break;
            case 316:
                PayUserHelper.abnormalPingback(bean.bundle.getString("uri"), bean.bundle.getString("fc"),
                        bean.bundle.getString("sc"), bean.bundle.getString("ec"), bean.bundle.getString("emsg"));
                break;
            case 317:
                // The log line is written after the cancel request has been started, not after it
                // completes.
                PassportApi.cancelAuthFromScan(bean.authcookie);
                PassportLog.d("BaseCommunication", "cancel auth from QR scan");
                break;
            case 1318:
                Passport.checkFingerLogin();
                break;

            case 2180:
                if (bean.bundle != null) {
                    int authAction = bean.bundle.getInt("action");
                    String title = bean.bundle.getString("title");
                    String iconUrl = bean.bundle.getString("iconUrl");
                    // Here "action" is an int, unlike action 218, which reads it as a String.
                    ScanOpt.startAuthorizaActivityForResult(bean.context, authAction, title, iconUrl);
                }
                break;
            case 266:
                // Action 266 opens the guide page only when one is needed. Action 259 only
                // registers the completion listener.
                checkIfNeedGuidForPaopao(callback);
                break;
            case 259:
                registerCallbackForPaopao(callback);
                break;
            case 261:
                if (FingerSDKLoginHelper.checkSupportFidoOrKeystore()) {
                    // Fido support chooses type 1 and anything else type 2, the same mapping
                    // checkHasLoginFinger uses.
                    int i = RegisterManager.getInstance().isFidoEnable() ? 1 : 2;
                    RegisterManager.getInstance().logoutFinger(i, null);
                }
                break;
            case 262:
                // returns for a context that is not an Activity
                if (!(bean.context instanceof Activity)) {
                    return;
                }
                break;
            case 264:
                // When guidance is possible, the callback gets "1", "2" or "3" from
                // checkHasLoginFinger. Otherwise it gets onSuccess(null), so null means no guide
                // is offered.
                boolean needGuideRegisterFinger = FingerSDKLoginHelper.checkCanGuideRegisterFigner();
                if (needGuideRegisterFinger) {
                    checkHasLoginFinger(callback);
                } else {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }
                break;
            case 263:
                checkAuthCookieAvailable(false, callback);
                break;
            case 306:
                SignChecker.setSkipCheckSign(true);
                break;
            case 307:
                // Stores a ModifyPwdCall created for FROM_HITLIBRRY in the MdeviceCache. Nothing
                // is returned to the caller.
                MdeviceCache.get().setModifyPwdCall(ModifyPwdCall.create(ModifyPwdCall.FROM_HITLIBRRY));
                break;
            case 304:
                RegisterManager.getInstance().upgradeAuthcookie(bean.authcookie);
                break;
            case 305:
                if (bean.bundle != null) {
                    // Only a verify_status of exactly 1 sets VERIFIED. Any other value, including
                    // a missing key, which Bundle.getInt reads as 0, sets UNVERIFIED. A null bundle
                    // leaves the state unchanged.
                    if (bean.bundle.getInt("verify_status") == 1) {
                        LoginManager.getInstance().setVerificationState(LoginManager.VERIFICATION_VERIFIED);
                    } else {
                        LoginManager.getInstance().setVerificationState(LoginManager.VERIFICATION_UNVERIFIED);
                    }
                }
                break;
            case 300:
                // Replaces the current user with bean.userInfo directly, without any server call.
                Passport.setCurrentUser(bean.userInfo);
                break;
            case 303:
                if (Passport.isLogin()) {
                    // Only an insecure_account of exactly 1 sets the flag true; any other value
                    // sets false. When not logged in, the flag keeps its previous value.
                    LoginFlow.get().setInsecure_account(Passport.getCurrentUser().getLoginResponse().insecure_account == 1);
                }
                break;
            case 301:
                PassportUtil.setVipSuspendNormal();
                break;
            case 310:
                InterflowSdk.silentLogin();
                break;
            case 311:
                // The pingback is sent before the prefetch starts, so it is counted even if the
                // prefetch fails. The callback is passed through to the prefetch unchanged.
                PassportPingback.show("quick_getphone");
                Passport.client().sdkLogin().prefetchMobilePhone(bean.context, callback);
                break;
            case 312:
                // Runs bean.httpRequest through the SDK's HTTP proxy. Any result reaches the
                // caller through that request object, not through the callback.
                Passport.getHttpProxy().request(bean.httpRequest);
                break;
            case 2620:
                break;
            default:
                // An unknown action is reported as onFail(null) when a callback exists; without
                // one it is ignored.
                if (callback != null) {
                    callback.onFail(null);
                }
                break;
        }
    }

    /**
     * The listener is registered before the lite page is started, so the page's completion can
     * reach the callback. When no guide is needed, the callback is answered at once and must be
     * non-null.
     */
    private void checkIfNeedGuidForPaopao(Callback callback) {
        if (LiteSelfInfoShowHelper.checkIfNeedGuideSelfInfo()) {
            registerCallbackForPaopao(callback);
            QYIntent intent = new QYIntent("iqiyi://router/passport/lite");
            // The route and the actionid value are passed to the router as given.
            intent.withParams("actionid", 34);
            ActivityRouter.getInstance().start(Passport.getApplicationContext(), intent);
        } else {
            callback.onSuccess(null);
        }

    }


    private void registerCallbackForPaopao(final Callback callback) {
        // The user info handed to the listener is ignored, and the caller always gets
        // onSuccess(null).
        LoginFlow.get().setOnSelfInfoGuideListener(new IOnSelfInfoGuideListener() {
            @Override
            public void onSuccess(Object userInfoV2) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }


    private <V> void checkHasLoginFinger(final Callback<V> callback) {
        int supportType = RegisterManager.getInstance().isFidoEnable() ? 1 : 2;
        // Every outcome is reported through onSuccess with a code string: "1" on success, "2" on
        // failure, "3" on a network error. onFail is never used.
        RegisterManager.getInstance().checkIfSetFinger(supportType, new RequestCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess((V) "1");
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                if (callback != null) {
                    callback.onSuccess((V) "2");
                }
            }

            @Override
            public void onNetworkError() {
                if (callback != null) {
                    callback.onSuccess((V) "3");
                }
            }
        });
    }

    /**
     * needLogout is passed straight to Passport.authentication: true for action 202, false
     * for 263.
     */
    private void checkAuthCookieAvailable(boolean needLogout, final Callback callback) {
        Passport.authentication(needLogout, new RequestCallback() {

            @Override
            public void onSuccess() {
                callback.onSuccess(null);
            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFailed(String code, String msg) {
                // The failure code is stored on LoginFlow before the callback fires, so getData
                // action 127 returns it afterwards. A network error calls neither callback method.
                LoginFlow.get().setLogoutCode(code);
                callback.onFail(msg);
            }
        });
    }

    private boolean checkActionModule(PassportExBean bean) {

        // Passes only non-null beans whose module equals 8388608 exactly; every other value is
        // rejected by both entry points.
        return bean != null && bean.getModule() == 8388608;
    }

    private boolean checkEvent(PassportExBean bean) {

        return bean != null && bean.getModule() == 12582912;
    }

}
