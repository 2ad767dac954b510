/*
 * Handles the outcome of a WeChat sign-in for the account screens. handleLoginResp turns the SDK's
 * auth error code into a toast and leaves the flow on any failure. mThirdpartyLoginCallback reacts
 * to each result of the code login that the base class starts after a successful auth. Most
 * outcomes hide the loading bar, open an account screen or dialog, notify other components through
 * LocalBroadcastManager and finish this activity. Whether the current LoginFlow WeChat call came
 * from the lite login flow decides between the lite and the full account screens.
 */
package com.velreren.video.wxapi;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyLoginCallback;
import com.iqiyi.passportsdk.utils.PassportPingback;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.android.video.ui.account.login.helper.RegisterLoginHelper;
import org.velreren.android.video.ui.account.util.PassportHelper;
import org.velreren.android.video.ui.account.util.UserBehavior;
import org.velreren.video.module.action.passport.IPassportAction;

public class WXEntryActivity extends WXEntryActivityAbstract {

    /**
     * A single instance is kept for the activity's lifetime. The base class therefore calls
     * beforeLogin on the same object it passes to ThirdpartyApi.weixinLogin.
     */
    private ThirdpartyLoginCallback mThirdpartyLoginCallback = new ThirdpartyLoginCallback() {
        /**
         * before login which request network operation.
         */
        @Override
        public void beforeLogin() {
            // Shown before the network request starts. Each result callback below hides it again.
            showLoginLoadingBar(getString(R.string.psdk_loading_wait));
        }

        /**
         * get cookie and passportid success
         */
        @Override
        public void onSuccess() {
            dismissLoadingBar();
            // 统计口，第三方登录成功
            LoginFlow.WXLoginCall wxLoginCall = LoginFlow.get().getWxLoginCall();
            // FROM_LITELOGIN marks the lite login flow, which uses the lite pingback variant.
            if (null != wxLoginCall && wxLoginCall.from == LoginFlow.WXLoginCall.FROM_LITELOGIN) {
                PassportPingback.showL("mba3rdlgnok_wx");
            } else {
                PassportPingback.show("mba3rdlgnok_wx");
            }
            // The same value, 29, is written both as the login type and as the last login way, so
            // the two records match.
            PassportUtil.setLoginType(29);
            UserBehavior.setLastLoginWay(String.valueOf(29));
            // 设置来源，用于三方登录成功统计
            PassportPingback.show("other_login");
            Passport.basecore().toast(WXEntryActivity.this, R.string.psdk_login_success);

            // Phone binding opens only when the verification state is not 1 and the helper reports
            // it is needed. The bind screen is launched before endLogin finishes this activity.
            if(PassportUtil.getVerificationState() != 1
                    && PassportHelper.isNeedToBindPhoneAfterLogin()) {
                PassportHelper.toAccountActivity(WXEntryActivity.this, IPassportAction.OpenUI.BIND_PHONE, false, -1);
            }

            // Broadcasts success and finishes, after the pingbacks, toast and optional bind step
            // above.
            endLogin();
        }

        @Override
        public void onFailed() {
            dismissLoadingBar();
            Passport.basecore().toast(WXEntryActivity.this, R.string.psdk_login_failure);
            // Shows the failure toast, then returns to the lite login screen in the lite flow and
            // finishes.
            toAccountActivity();
        }

        /**
         * need device register
         */
        @Override
        public void onNewDevice() {
            // Listeners are told the WeChat login has ended before this activity hands off to
            // phone verification and closes.
            LocalBroadcastManager.getInstance(Passport.getApplicationContext())
                    .sendBroadcast(new Intent("IPassportAction.BroadCast.WX_LOGIN_END"));
            dismissLoadingBar();
            PassportHelper.toAccountActivity(WXEntryActivity.this, IPassportAction.OpenUI.PHONE_VERIFY, false, -1);
            finish();
        }

        /**
         * user is risk, you must verify user by h5 page
         */
        @Override
        public void onNewDeviceH5() {
            LocalBroadcastManager.getInstance(Passport.getApplicationContext())
                    .sendBroadcast(new Intent("IPassportAction.BroadCast.WX_LOGIN_END"));
            dismissLoadingBar();
            PassportHelper.toAccountActivity(WXEntryActivity.this, IPassportAction.OpenUI.VERIFY_DEVICE_H5, false, -1);
            finish();
        }

        /**
         * protect the user failed, you must ui introduce
         *
         * @param protect_type login
         */
        @Override
        public void onProtect(String protect_type){
            dismissLoadingBar();
            // This activity is not finished here; the protection tips dialog is shown on top of
            // it.
            ConfirmDialog.showLoginProtectTipsDialog(WXEntryActivity.this, protect_type, "accguard_unprodevlogin");
        }

        @Override
        public void onMustVerifyPhone() {
            dismissLoadingBar();
            LoginFlow.WXLoginCall wxLoginCall = LoginFlow.get().getWxLoginCall();
            // The lite flow opens the lite verify-phone screen without the end broadcast. The full
            // flow broadcasts the end first and then opens the full account screen. Both then
            // finish.
            if (null != wxLoginCall && wxLoginCall.from == LoginFlow.WXLoginCall.FROM_LITELOGIN) {
                LiteAccountActivity.show(WXEntryActivity.this, IPassportAction.OpenUI.MUST_VERIFY_PHONE);
            }else{
                LocalBroadcastManager.getInstance(Passport.getApplicationContext())
                        .sendBroadcast(new Intent("IPassportAction.BroadCast.WX_LOGIN_END"));

                PassportHelper.toAccountActivity(WXEntryActivity.this, IPassportAction.OpenUI.MUST_VERIFY_PHONE, false, -1);
            }
            finish();
        }

        /**
         * 维护提示
         *
         * @param code ,维护码
         * @param reason , 用户提示原因
         */
        @Override
        public void onRemoteSwitchOff(String code, String reason) {
            dismissLoadingBar();
            // finish waits until the user dismisses the maintenance dialog, so the dialog keeps
            // its host activity until then.
            ConfirmDialog.showWhenRemoteSwiterOff(WXEntryActivity.this, reason, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }

        /**
         * 注册协议弹窗
         *
         * @param serviceTitle 弹框标题
         * @param serviceContent 弹框范围
         */
        @Override
        public void onShowRegisterDialog(String serviceTitle, String serviceContent) {
            dismissLoadingBar();
            // The first listener only finishes. The second confirms registration through
            // RegisterLoginHelper and broadcasts the end of the login.
            ConfirmDialog.showRegisterProtocolDialog(WXEntryActivity.this,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RegisterLoginHelper.getInstance().confirmRegister(WXEntryActivity.this);
                            LocalBroadcastManager.getInstance(Passport.getApplicationContext())
                                    .sendBroadcast(new Intent("IPassportAction.BroadCast.WX_LOGIN_END"));
                        }
                    });

        }
    };

    /**
     * handle the login event by result
     *
     * @param result the error code
     */
    @Override
    protected void handleLoginResp(int result) {
        // Maps the auth result code to a toast message. ERR_OK alone stays in this activity,
        // because the base class goes on to the code login. Every other code, including unknown
        // ones through default, leaves through toAccountActivity. For example, ERR_USER_CANCEL
        // picks the cancel text, finishes, and the toast is still shown after the switch.
        int tips;
        switch (result) {
            case BaseResp.ErrCode.ERR_OK:
                tips = R.string.psdk_auth_ok;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                tips = R.string.psdk_auth_canc;
                toAccountActivity();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                tips = R.string.psdk_auth_err;
                toAccountActivity();
                break;
            case BaseResp.ErrCode.ERR_BAN:
                tips = R.string.psdk_auth_package_sign_err;
                toAccountActivity();
                break;
            default:
                tips = R.string.psdk_auth_exc;
                toAccountActivity();
                break;
        }
        Passport.basecore().toast(this, tips);
    }

    @Override
    protected ThirdpartyLoginCallback getThirdpartyLoginCallback() {
        // The base class uses this both for beforeLogin and for the code login.
        return mThirdpartyLoginCallback;
    }

    private void toAccountActivity() {
        // In the lite flow the lite login screen is reopened so the user can choose again. In
        // every case this activity finishes.
        LoginFlow.WXLoginCall wxLoginCall = LoginFlow.get().getWxLoginCall();
        if (null != wxLoginCall && wxLoginCall.from == LoginFlow.WXLoginCall.FROM_LITELOGIN) {
            LiteAccountActivity.show(this, IPassportAction.OpenUI.LOGIN);
        }
        finish();
    }

    private void endLogin() {
        // The success broadcast lets waiting screens react before this activity closes.
        LocalBroadcastManager.getInstance(Passport.getApplicationContext())
                .sendBroadcast(new Intent("IPassportAction.BroadCast.WX_LOGIN_SUCCESS"));
        finish();
    }
}
