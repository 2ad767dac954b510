/*
 * Runs fingerprint login and fingerprint registration for the account screens on top of the
 * passport SDK helpers. For login, matchFingerLogin checks local state, and requestFingerLoginReal
 * asks the server before either showing the fingerprint prompt (showRequestFingerLoginDialog) or
 * moving to the SMS re-login page. A prompt result then goes to confirmLoginByFinger, or to
 * obtainSmsCode when RegisterManager reports that verification is needed. For registration,
 * showFingerGuideDialog decides whether to open PassportFingerLoginActivity, which calls
 * guideSetLoginFinger and then setLoginFinger. The shared state is two persisted flags in
 * FingerSDKLoginHelper: an "available" sign that successful login or registration sets back to
 * true, and a "dialog shown already" flag that blocks later login offers.
 */
package org.velreren.android.video.ui.account.login.finger;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.constant.PassportConstants;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.register.GetSmsCodeCallback;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.passportsdk.thirdparty.finger.FingerPassportUtils;
import com.iqiyi.passportsdk.thirdparty.finger.FingerSDKLoginHelper;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportPingback;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.dialog.VcodeEnterDialog;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.android.video.ui.account.lite.LiteReSmsLoginUI;
import org.velreren.android.video.ui.account.util.PassportHelper;
import org.velreren.android.video.ui.account.util.RequestTypeMapper;
import org.velreren.android.video.ui.account.util.UserBehavior;
import org.velreren.video.module.icommunication.Callback;

public class FingerLoginHelper {

    /**
     * Used as the log tag and also passed as the tag to VcodeEnterDialog.newInstance, so its
     * trailing space is part of both.
     */
    public static final String TAG = "FingerLoginHelper ";

    /**
     * The class holds only static methods; the private constructor keeps it from being
     * instantiated.
     */
    private FingerLoginHelper() {

    }

    /**
     * 请求指纹登录 对外公开的接口
     *
     * @param notNeedSmsLogin true 时直接弹出指纹登录对话框，否则进入短信登录界面
     */
    public static void requestFingerLogin(AccountBaseActivity activity, boolean notNeedSmsLogin) {
        // When any condition fails this method returns silently, with no callback and no UI.
        if (matchFingerLogin()) {
            // Goes through the four-argument overload, so showErrorDialog is false and server
            // failures show no dialog.
            requestFingerLoginReal(activity, notNeedSmsLogin, PassportUtil.getLastUserIdWhenLogout(),
                    PassportUtil.getUserPhoneWhenLogout());
        }
    }


    /**
     * 是否满足指纹登录的条件：上次退出登录时本地留存了 uid 和手机号，
     * 且设备支持指纹、指纹登录标志可用
     */
    public static boolean matchFingerLogin() {
        // showRequestFingerLoginDialog sets this flag before it shows the prompt, so the gate
        // stays closed while the flag stays true, whatever the prompt's outcome was.
        if (FingerSDKLoginHelper.isShowFingerDialogAlready()) {
            PassportLog.d(FingerLoginHelper.TAG, "finger login dialog has show already ");
            return false;
        }

        //检查手机是否支持指纹登录
        if (!FingerSDKLoginHelper.checkSupportFidoOrKeystore()) {
            PassportLog.d(FingerLoginHelper.TAG, "requestFingerLogin not enable ");
            return false;
        }
        //检查上次退出登录的时候，uid phone是否为空
        String uid = PassportUtil.getLastUserIdWhenLogout();
        if (TextUtils.isEmpty(uid)) {
            //本地无缓存，说明没有指纹登录的条件
            PassportLog.d(FingerLoginHelper.TAG, "uid is null , so return");
            return false;
        }

        String lastUserPhoneNum = PassportUtil.getUserPhoneWhenLogout();
        if (TextUtils.isEmpty(lastUserPhoneNum)) {
            //缺少手机号
            PassportLog.d(FingerLoginHelper.TAG, "lastUserPhoneNum is null , so return");
            return false;
        }

        //检查本地缓存的标志为是否允许指纹登录一次
        if (!FingerSDKLoginHelper.getFingerLoginAvailableSign()) {
            PassportLog.d(FingerLoginHelper.TAG, "current finger is not useful");
            return false;
        }

        // Only the first failing check is logged, because each check returns at once.
        return true;
    }

    /**
     * 异步检查设备支持的指纹类型
     */
    public static void checkIfMatchFingerLogin() {
        // The check is queued through basecore asyncPost instead of running on the caller's call
        // stack.
        Passport.basecore().asyncPost(new Runnable() {
            @Override
            public void run() {
                // Fingerprint type detection runs only when the combined FIDO or keystore support
                // check reports no support.
                if (!FingerSDKLoginHelper.checkSupportFidoOrKeystore()) {
                    FingerSDKLoginHelper.checkSupportFingerType();
                }
            }
        });
    }

    /**
     * 开始进行指纹登录
     */
    public static void requestFingerLogin(final AccountBaseActivity activity) {
        // Passing false sends a successful server check to jumpToPhoneSmsPage instead of the
        // fingerprint prompt.
        requestFingerLogin(activity, false);
    }


    /**
     * @param notNeedSmsLogin true 时直接弹出指纹登录对话框，否则进入短信登录界面
     * @param showErrorDialog 请求失败时是否弹出错误提示
     */
    public static void requestFingerLoginReal(final AccountBaseActivity activity, final boolean notNeedSmsLogin, String uid,
                                              final String lastUserPhoneNum, final boolean showErrorDialog) {

        // Every one of the three callbacks below dismisses this loading bar, so no path leaves it
        // on screen.
        activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_wait));
        FingerSDKLoginHelper.requestFingerLogin(uid, "", new RequestCallback() {
            @Override
            public void onSuccess() {
                activity.dismissLoadingBar();
                // For example, true shows the system fingerprint prompt for lastUserPhoneNum, and
                // false opens the SMS re-login page.
                if (notNeedSmsLogin) {
                    //不进行短信登录 直接进入指纹登录
                    showRequestFingerLoginDialog(activity, lastUserPhoneNum);
                } else {
                    //其他需要进行短信登录
                    jumpToPhoneSmsPage(activity);
                }
            }

            @Override
            public void onFailed(String s, final String msg) {
                activity.dismissLoadingBar();
                // onNetworkError never shows a message, and onFailed shows msg only when
                // showErrorDialog is true.
                if (showErrorDialog) {
                    ConfirmDialog.show(activity, msg, null);
                }
            }

            @Override
            public void onNetworkError() {
                activity.dismissLoadingBar();
            }
        });

    }

    public static void requestFingerLoginReal(final AccountBaseActivity activity, final boolean notNeedSmsLogin,
                                              String uid, final String lastUserPhoneNum) {
        requestFingerLoginReal(activity, notNeedSmsLogin, uid, lastUserPhoneNum, false);
    }

    /**
     * 显示请求指纹登录的对话框
     * 说明：指纹登录结果需要审核时，直接发送短信进行验证
     */
    public static void showRequestFingerLoginDialog(final AccountBaseActivity activity, final String phone) {
        // The flag is saved before the prompt, so a cancelled or failed prompt still counts as
        // shown for matchFingerLogin.
        FingerSDKLoginHelper.saveShowFingerDialogAlready(true);

        final RegisterManager registerManager = RegisterManager.getInstance();
        // The callback's data is empty on failure, the literal "cancel" when the user cancels, and
        // otherwise the response string that is sent to the server.
        FingerPassportUtils.loginByFinger(RegisterManager.getInstance().getUafResquest(), RegisterManager.getInstance().isFidoEnable(), new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                if (TextUtils.isEmpty(data)) {
                    activity.dismissLoadingBar();
                    Passport.basecore().toast(activity, R.string.psdk_finger_auth_failed);
                    PassportPingback.click("psprt_cncl", "finger_login");
                } else if ("cancel".equals(data)) {
                    // 0. 取消
                    activity.dismissLoadingBar();
                    PassportPingback.click("psprt_cncl", "check_finger");
                    //点击了取消
                    PassportPingback.click("psprt_cncl", "finger_login");
                } else {
                    // 1.成功,请求登录接口
                    RegisterManager.getInstance().setLoginFingerResult(data);

                    //审核登录
                    if (registerManager.isNeedVerify()) {
                        PassportPingback.click("get_sms", "sms_fingerchack");
                        // rpage is empty here, so the SMS callback's pingbacks and dialogs carry
                        // an empty page name.
                        FingerLoginHelper.obtainSmsCode(activity, phone, RegisterManager.REQUEST_TYPE_AUTH_FINGER, "");

                    } else {
                        // No verification step is needed here, so the verify token is empty.
                        FingerLoginHelper.confirmLoginByFinger(activity, data, "");

                    }
                }
            }

        });
    }

    /**
     * 进入短信登录界面
     */
    private static void jumpToPhoneSmsPage(AccountBaseActivity activity) {
        // The phone is read again from the logout store; if it is empty, nothing is shown and the
        // caller stays on its current page with the loading bar already gone.
        String phoneNumber = PassportUtil.getUserPhoneWhenLogout();
        if (!TextUtils.isEmpty(phoneNumber)) {
            Bundle bundle = new Bundle();
            // The bundle tells the SMS page that the fingerprint check has already been done.
            bundle.putInt("KEY_FINGER_FROM", PassportConstants.VALUE_FINGER_ALREDY_CHECKED);
            // Only these two activity types navigate. Any other AccountBaseActivity subclass gets
            // no page change.
            if (activity instanceof PhoneAccountActivity) {
                ((PhoneAccountActivity) activity).replaceUIPage(PhoneAccountActivity.UiId.LOGIN_RESMS.ordinal(), true, bundle);
            } else if (activity instanceof LiteAccountActivity) {
                LiteReSmsLoginUI.show(activity, bundle);
            }

        }
    }


    /**
     * 请求服务器进行指纹登录
     */
    public static void confirmLoginByFinger(final AccountBaseActivity activity, final String uafResponse, String verifyToken) {

        // The request body is the JSON object {"uafResponse": uafResponse}, sent as a string.
        Map<String, String> params = new HashMap<>();
        params.put("uafResponse", uafResponse);
        JSONObject jsonObject = new JSONObject(params);

        FingerSDKLoginHelper.confirmFingerLogin(verifyToken, jsonObject.toString(), new RequestCallback() {
            @Override
            public void onSuccess() {
                PassportPingback.click("", "finger_login0k");
                UserBehavior.setLastLoginWay("PassportFingerLoginActivity: ");

                // Sets the availability sign again, so matchFingerLogin can allow fingerprint
                // login after the next logout.
                FingerSDKLoginHelper.saveFingerLoginAvailableSign(true);

                // The loading bar is dismissed before finish, which closes the login activity.
                activity.dismissLoadingBar();
                //登录成功
                activity.finish();
                PassportLog.d(FingerLoginHelper.TAG, "login by finger success");

            }

            @Override
            public void onFailed(String s, String msg) {
                activity.dismissLoadingBar();
                // The failure code "P00908" gets the login-protect tips dialog with its own
                // pingback label; every other code gets a plain message dialog.
                if ("P00908".equals(s)) {
                    ConfirmDialog.showLoginProtectTipsDialog(activity, msg, "accguard_unprodevlogin");
                } else {
                    ConfirmDialog.show(activity, msg, null);
                }

            }

            @Override
            public void onNetworkError() {
                // A network error only shows a toast and leaves the activity open so the user can
                // retry.
                activity.dismissLoadingBar();
                Passport.basecore().toast(activity, R.string.psdk_tips_network_fail_and_try);
            }
        });
    }


    /**
     * 以dialog的方式询问是否设置指纹
     */
    public static void showFingerGuideDialog(final Activity activity) {
        // With shouldFinish true, the caller activity is finished on every path, including when
        // the guide is started.
        showFingerGuideDialog(activity, true);
    }

    public static void showFingerGuideDialog(final Activity activity, boolean shouldFinish) {
        // All three exits call finishActivity. Registration starts only when both checks pass, and
        // in that case the new activity is started before the caller is finished.
        if(isLoginHasCallback(activity)) {
            finishActivity(activity, shouldFinish);
            PassportLog.d("FingerLoginHelper ", "login has callback so not register finger");
            return;
        }

        if (!FingerSDKLoginHelper.checkCanGuideRegisterFigner()) {
            finishActivity(activity,shouldFinish);
            PassportLog.d("FingerLoginHelper ", "login not macth finger, so not guide");
            return;
        }
        // Uses start(Context, int), so no UAF extras are attached, and onCreate there runs
        // guideRegisterFinger.
        PassportFingerLoginActivity.start(activity, PassportFingerLoginActivity.VALUE_GUIDE_REGISTER);
        finishActivity(activity,shouldFinish);

    }
    
    private static void finishActivity(Activity activity, boolean shouldFinish) {
        // A null activity or shouldFinish false leaves everything running.
        if (shouldFinish && activity != null) {
            activity.finish();
        }
    }

    /**
     * 判断登录会返回用户结果的页面，就不去询问用户是否设置支持指纹
     */
    private static boolean isLoginHasCallback(Activity activity) {
        // LoginFlow action 7, 17 or 30 always counts. For a LiteAccountActivity, only an
        // "actionid" extra of 17 counts; a missing extra defaults to 1 and returns false.
        if(LoginFlow.get().getLoginAction() == 7 ||
                LoginFlow.get().getLoginAction() == 17 ||
               LoginFlow.get().getLoginAction() == 30) {
            return true;
        } else if(activity instanceof LiteAccountActivity) {
            Intent intent = activity.getIntent();
            if(intent != null) {
                int loginAction = PsdkUtils.getIntExtra(intent, "actionid", 1);
                return loginAction == 17;
            }
        }
        return false;
    }

    /**
     * 引导设置指纹登录
     */
    public static void guideSetLoginFinger(final AccountBaseActivity activity, String token) {
        // The token is passed through unchanged; PassportFingerLoginActivity calls this with null.
        FingerSDKLoginHelper.guideRegisterLoginFinger(token, new RequestCallback() {
            @Override
            public void onSuccess() {
                // Dismisses the loading bar that the caller showed, before the fingerprint
                // enrolment prompt appears.
                activity.dismissLoadingBar();

                // Same result convention as the login prompt. Empty data or "cancel" finishes the
                // activity, and any other string is posted by setLoginFinger.
                FingerPassportUtils.registerToFido(RegisterManager.getInstance().getUafResquest(), RegisterManager.getInstance().isFidoEnable(), new Callback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        if (TextUtils.isEmpty(data)) {
                            activity.dismissLoadingBar();
                            Passport.basecore().toast(activity, R.string.psdk_finger_set_failed);
                            activity.finish();
                        } else if ("cancel".equals(data)) {
                            PassportPingback.click("psprt_cncl", "check_finger");

                            activity.dismissLoadingBar();
                            activity.finish();
                        } else {
                            FingerLoginHelper.setLoginFinger(activity, data);
                        }


                    }

                });
            }

            @Override
            public void onFailed(String code, String msg) {
                // Code "P01100" switches to SMS verification with the current user's phone, not
                // the logout phone. The loading bar stays up until CommonGetSmsCodeCallback
                // dismisses it.
                if ("P01100".equals(code)) {
                    final String phone = PassportUtil.getUserPhone();
                    PassportPingback.click("get_sms", "sms_fingerchack");
                    FingerLoginHelper.obtainSmsCode(activity, phone, RegisterManager.REQUEST_TYPE_SET_LOGIN_FINGER, "");
                } else {
                    activity.dismissLoadingBar();
                    // For other codes the activity finishes only after the user dismisses the
                    // message dialog.
                    ConfirmDialog.show(activity, msg, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            activity.finish();
                        }
                    });
                }
            }

            @Override
            public void onNetworkError() {
                activity.dismissLoadingBar();
                Passport.basecore().toast(activity, R.string.psdk_tips_network_fail_and_try);
                activity.finish();
            }
        });
    }

    /**
     * 设置指纹登录
     */
    private static void setLoginFinger(final AccountBaseActivity activity, String uafResponse) {
        // A new loading bar is needed because guideSetLoginFinger dismissed the previous one
        // before the prompt.
        activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_wait));
        Map<String, String> params = new HashMap<>();
        params.put("uafResponse", uafResponse);
        JSONObject jsonObject = new JSONObject(params);

        FingerSDKLoginHelper.setLoginFinger(jsonObject.toString(), new RequestCallback() {
            @Override
            public void onSuccess() {
                activity.dismissLoadingBar();
                PassportPingback.click("", "open_fingerok");
                String userName = PassportUtil.getUserName();
                // The success toast text is a format resource filled with the current user name.
                String result = activity.getString(R.string.psdk_set_finger_success, userName);
                Passport.basecore().toast(activity, result);
                //注册指纹登录成功 trigger
                FingerSDKLoginHelper.saveFingerLoginAvailableSign(true);
                sendBroadcastToSwitch(activity, "FINGER_SET_RESULT_SUCCESS");

                activity.finish();
            }

            @Override
            public void onFailed(String s, String msg) {
                activity.dismissLoadingBar();
                // Every outcome ends the activity; on failure it waits until the dialog is
                // dismissed.
                ConfirmDialog.show(activity, msg, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        activity.finish();
                    }
                });
            }

            @Override
            public void onNetworkError() {
                activity.dismissLoadingBar();
                Passport.basecore().toast(activity, R.string.psdk_tips_network_fail_and_try);
                activity.finish();
            }
        });

    }

    /**
     * 发送指纹设置结果的本地广播
     */
    public static void sendBroadcastToSwitch(Context context, String extra) {
        // Only receivers registered through LocalBroadcastManager in this process get this intent.
        // The result string travels in the "KEY_FINGER_RESULT" extra.
        Intent intent = new Intent();
        String action = "IPassport.BroadCast.Finger.Register";
        intent.setAction(action);
        intent.putExtra("KEY_FINGER_RESULT", extra);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void obtainSmsCode(final AccountBaseActivity activity, final String phone, final int requestType, final String rpage) {
        // Both SMS entry points read the area code from stored user data and use the same callback
        // class, so their results are handled identically.
        String areaCode = PassportUtil.getUserPhoneAreaCode();

        RegisterManager.getInstance().getSmsCode(requestType, phone, areaCode, new CommonGetSmsCodeCallback(activity, phone, areaCode, requestType, rpage));
    }

    public static void obtainSmsCodeWithSlideToken(final AccountBaseActivity activity, final String phone, String slideToken, final int requestType, final String rpage) {
        String areaCode = PassportUtil.getUserPhoneAreaCode();

        // Same as obtainSmsCode, but passes the slide verification token with the request.
        RegisterManager.getInstance().getSmsCodeWithSlideToken(requestType, phone, areaCode, slideToken, new CommonGetSmsCodeCallback(activity, phone, areaCode, requestType, rpage));
    }

    /**
     * This is Common GetSMSCode Callback implementation, which handle send sms code response
     * 公共获取短信验证码的回调接口
     */
    private static class CommonGetSmsCodeCallback implements GetSmsCodeCallback {

        /**
         * Created on the first onNeedVcode and reused for later ones. Every other callback
         * dismisses it if it exists.
         */
        VcodeEnterDialog vcodeEnterDialog;
        AccountBaseActivity activity;
        String phoneNumber;
        int requestType;
        String areaCode;
        String rpage;

        public CommonGetSmsCodeCallback(final AccountBaseActivity activity, final String phone, String areaCode, int requestType, String rpage) {
            this.activity = activity;
            this.phoneNumber = phone;
            this.areaCode = areaCode;
            this.requestType = requestType;
            this.rpage = rpage;
        }

        @Override
        public void onSuccess() {
            if (vcodeEnterDialog != null) {
                vcodeEnterDialog.dismiss();
            }

            activity.dismissLoadingBar();
            Passport.basecore().toast(activity, R.string.psdk_phone_email_register_vcodesuccess);

            //隐藏软键盘
            PassportHelper.hideSoftkeyboard(activity);

            Bundle bundle = new Bundle();
            bundle.putString("phoneNumber", phoneNumber);
            bundle.putString("areaCode", areaCode);

            // Only the two fingerprint request types set "page_action_vcode"; any other type
            // leaves the key absent from the bundle.
            if (requestType == RegisterManager.REQUEST_TYPE_SET_LOGIN_FINGER) {
                //审核注册
                bundle.putInt("page_action_vcode", RequestTypeMapper.PAGE_ACTION_SET_FINGER);

            } else if (requestType == RegisterManager.REQUEST_TYPE_AUTH_FINGER) {
                //审核登录
                bundle.putInt("page_action_vcode", RequestTypeMapper.PAGE_ACTION_RE_AUTH_FINGER);
            }

            //校验时，不是第三方二次登录
            LoginFlow.get().setThirdpartyLogin(false);
            // The verification page receives the phone, area code and page action in the bundle.
            activity.jumpToSmsVerifyPage(activity, 36, true, bundle);
            //发送短信成功后进入验证页面，指纹页面无需保留
            if (activity instanceof PassportFingerLoginActivity) {
                // Only the fingerprint activity closes here; other login pages stay beneath the
                // verification page.
                activity.finish();
            }
        }

        @Override
        public void onFailed(String s, String msg) {
            if (vcodeEnterDialog != null) {
                vcodeEnterDialog.dismiss();
            }

            activity.dismissLoadingBar();

            // The failure dialog receives the message, the error code and rpage.
            ConfirmDialog.show(activity, msg, s, rpage);

        }

        @Override
        public void onNetworkError() {
            if (vcodeEnterDialog != null) {
                vcodeEnterDialog.dismiss();
            }

            activity.dismissLoadingBar();
            Passport.basecore().toast(activity, R.string.psdk_tips_network_fail_and_try);

        }

        @Override
        public void onNeedVcode(String msg) {
            activity.dismissLoadingBar();

            //显示图文验证码输入框
            if (vcodeEnterDialog != null) {
                // A repeated image-code request shows its error in the open dialog instead of
                // opening a second one.
                vcodeEnterDialog.onVcodeError(msg);
            } else {
                vcodeEnterDialog = VcodeEnterDialog.newInstance(FingerLoginHelper.TAG, rpage);
                vcodeEnterDialog.show(activity.getSupportFragmentManager(), rpage);
            }
        }

        @Override
        public void onVerifyUpSMS() {
            if (vcodeEnterDialog != null) {
                vcodeEnterDialog.dismiss();
            }

            activity.dismissLoadingBar();
            // The SMS limit case records a pingback and shows a toast, and then stops without
            // navigating.
            PassportPingback.click("psprt_P00174", rpage);

            Passport.basecore().toast(activity, R.string.psdk_sms_over_limit_tips);
        }

        @Override
        public void onSlideVerification() {
            activity.dismissLoadingBar();
            //弹出滑动验证码
            PassportPingback.click("psprt_P00107", rpage);

            // The slide request type stays 0 for any request type other than the two fingerprint
            // ones.
            int type = 0;
            if (requestType == RegisterManager.REQUEST_TYPE_AUTH_FINGER) {
                type = PassportConstants.FINGE_AUTH_LOGIN_SLIDE_REQUEST;
            } else if (requestType == RegisterManager.REQUEST_TYPE_SET_LOGIN_FINGER) {
                type = PassportConstants.FINGE_SET_LOGIN_SLIDE_REQUEST;
            }

            //触发滑动验证码流程
            PassportHelper.toSlideVerification(activity, null, type);
        }
    }
}
