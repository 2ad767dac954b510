/*
 * Hosts the lite, dialog-style login pages and picks which one to show from the "actionid" extra.
 * Action 16 opens phone verification, 32 and 34 open self-intro dialogs, and any other value
 * either finishes at once when already logged in or chooses a login page. For a fresh login it
 * prefetches the device phone number through the passport module while racing a TimeCountDown. The
 * two prefetch flags let only the first of those two outcomes open the SMS login page. finish()
 * sends a local LITE_FINISH broadcast so other components learn the lite flow closed.
 */
package org.velreren.android.video.ui.account.lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.constant.PassportConstants;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.thirdparty.finger.FingerSDKLoginHelper;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportPingback;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.lite.info.page.helper.LiteSelfInfoShowHelper;
import org.velreren.android.video.ui.account.login.finger.FingerLoginHelper;
import org.velreren.android.video.ui.account.util.FormatStringUtils;
import org.velreren.android.video.ui.account.util.PassportHelper;
import org.velreren.android.video.ui.account.util.TimeCountDown;
import org.velreren.android.video.ui.account.util.UserBehavior;
import org.velreren.basecore.uiutils.ImmersionBar;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.router.annotation.RouterMap;

@RouterMap("iqiyi://router/passport/lite")
public class LiteAccountActivity extends AccountBaseActivity {

    /**
     * Set by the timer when the prefetch timeout elapses. Prefetch results arriving afterwards
     * only send a pingback instead of opening a page.
     */
    private boolean isPrefetchMobilePhoneOver = false;
    /**
     * Set by a prefetch callback that beat the timeout, so the timer's onFinish does not open a
     * second page.
     */
    private boolean isPrefetchMobilePhoneEnd = false;

    public static void show(Activity activity, int actionId) {
        Intent intent = new Intent(activity, LiteAccountActivity.class);
        intent.putExtra("actionid", actionId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the "finger dialog already shown" flag each time the activity is created.
        FingerSDKLoginHelper.saveShowFingerDialogAlready(false);
        FingerLoginHelper.checkIfMatchFingerLogin();
        ImmersionBar.with(this).init();

        // A missing extra defaults to 1, which falls into the login branch below.
        int actionid = PsdkUtils.getIntExtra(getIntent(), "actionid", 1);
        // The login-success listener is kept only for action 17 and cleared for every other
        // action.
        if (actionid != 17) {
            LoginFlow.get().setOnLoginSuccessListener(null);
        }

        // The paopao self-info guide state and listener are kept only for action 34 and reset
        // otherwise.
        if (actionid != 34) {
            LoginFlow.get().setSelfInfoGuideFromPaopao(false);
            LoginFlow.get().setOnSelfInfoGuideListener(null);
        }

        if (actionid == 16) {
            LiteVerifyPhoneUI.show(this);
        } else if (actionid == 32) {
            LiteSelfInfoShowHelper.showSelfIntroDialog(this);
        } else if (actionid == 34) {
            LiteSelfInfoShowHelper.showSelfIntroDialogForPaopao(this);
        } else {
            if (Passport.isLogin()) {
                // 进入已经登录的状态,直接finish掉activity
                finish();
            } else {
                // 进入登录的场景
                if (UserBehavior.isLiteReThirdLoginLast()) {
                    if (FingerLoginHelper.matchFingerLogin()) {
                        LiteReSmsLoginUI.show(this);
                    } else {
                        LiteReSnsLoginUI.show(this);
                    }
                } else {
                    prefetchPhone();
                }
            }
        }
    }

    private void prefetchPhone() {
        if (Passport.client().sdkLogin().isMobileSdkEnable(this)) {
            // A prefetch that already succeeded earlier skips the loading bar, timer and module
            // request.
            if (LoginFlow.get().isMobilePrefechSuccess()) {
                initSmsLoginUI(true);
                return;
            }

            showLoginLoadingBar(getString(R.string.psdk_on_loading));

            final long startTime = System.currentTimeMillis();
            // The timer starts before the request is sent, so it bounds the whole round trip.
            countDown();
            PassportExBean bean = PassportExBean.obtain(311);
            bean.context = this;
            ModuleManager.getInstance().getPassportModule().sendDataToModule(bean,
                    new org.velreren.video.module.icommunication.Callback<Object>() {
                @Override
                public void onSuccess(Object o) {
                    // Race example: if the module answers before PREFETCH_PHONE_TIMEOUT, End
                    // becomes true and the timer's onFinish does nothing. If the timer fires
                    // first, Over is true and this callback only records the pingback.
                    if (!isPrefetchMobilePhoneOver) {
                        isPrefetchMobilePhoneEnd = true;
                        PassportLog.d("AccountBaseActivity", "prefetch phone success time is %d", System.currentTimeMillis() - startTime);
                        initSmsLoginUI(true);
                    } else {
                        PassportPingback.show("quick_getphoneex");
                    }
                }

                @Override
                public void onFail(Object o) {
                    if (!isPrefetchMobilePhoneOver) {
                        isPrefetchMobilePhoneEnd = true;
                        PassportLog.d("AccountBaseActivity", "prefetch phone fail time is %d", System.currentTimeMillis() - startTime);
                        initSmsLoginUI(false);
                    } else {
                        PassportPingback.show("quick_getphoneex");
                    }
                }
            });
        } else {
            // When the mobile SDK is disabled, the SMS login page opens directly and no prefetch
            // is made.
            initSmsLoginUI(false);
        }
    }

    private void countDown() {
        // Ticks every 1000 ms, but only onFinish is handled.
        TimeCountDown countDown = new TimeCountDown(PassportConstants.PREFETCH_PHONE_TIMEOUT, 1000);
        countDown.setmCallback(new TimeCountDown.TimeCountCallback() {
            @Override
            public void onFinish() {
                PassportLog.d("AccountBaseActivity", "prefetch phone is over 2s");
                isPrefetchMobilePhoneOver = true;
                if (!isPrefetchMobilePhoneEnd) {
                    initSmsLoginUI(false);
                }
            }
        });
        countDown.start();
    }

    /**
     * Reached from the cached prefetch, either prefetch callback, or the timer, so it first
     * dismisses the loading bar. It then picks LiteMobileLoginUI, LiteReSmsLoginUI or
     * LiteSmsLoginUI from the current user's stored account and area code.
     */
    private void initSmsLoginUI(boolean prefetchPhoneSuccess) {
        dismissLoadingBar();
        UserInfo userInfo =  Passport.getCurrentUser();
        String phoneNum = userInfo.getUserAccount();
        if (prefetchPhoneSuccess) {
            // A stored account that is not a phone number goes straight to the mobile login page.
            if (PsdkUtils.isNotPhoneNum(phoneNum)) {
                LiteMobileLoginUI.show(this);
            } else {
                // The stored number, formatted with its area code, is compared with the security
                // phone from the prefetch. A match, or an account containing "@", selects mobile
                // login.
                String formatStr = FormatStringUtils.getFormatNumber(userInfo.getAreaCode(), phoneNum);
                String securityPhoneNum = LoginFlow.get().getSecurityphone();
                if (securityPhoneNum.contains(formatStr)
                        || formatStr.equals(securityPhoneNum) || phoneNum.contains("@")) {
                    // 本机号正好和用户名相等，这里直接用户名走三网登录
                    LiteMobileLoginUI.show(this);
                } else if (!TextUtils.isEmpty(userInfo.getAreaCode())) {
                    LiteReSmsLoginUI.show(this);
                } else {
                    LiteSmsLoginUI.show(this);
                }
            }
        } else {
            // Prefetch failed or timed out: LiteReSmsLoginUI is used only with an area code and an
            // account without "@".
            if (!TextUtils.isEmpty(userInfo.getAreaCode()) && !phoneNum.contains("@")) {
                LiteReSmsLoginUI.show(this);
            } else {
                LiteSmsLoginUI.show(this);
            }
        }
    }

    @Override
    public void jumpToPageId(int toPageId) {
        // Only page ids 6000 and 6001 are handled; any other id is ignored.
        switch (toPageId) {
            case 6000:
                jumpToVerifyPhonePage();
                break;
            case 6001:
                jumpToNewDevicePage();
                break;
        }
    }

    private void jumpToVerifyPhonePage() {
        // Marks the flow as a third-party login rather than a password login before opening phone
        // verification.
        LoginFlow.get().setThirdpartyLogin(true);
        LoginFlow.get().setPwdLogin(false);
        LiteVerifyPhoneUI.show(this);
    }

    private void jumpToNewDevicePage() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSetPrimaryDevice", false);
        // Hands over to the full account activity with page 9 and closes this lite activity.
        PassportHelper.toAccountActivity(this, 9, false, -1);
        finish();
    }

    @Override
    public void jumpToSmsVerifyPage(Context mContext, int WHAT_ACTION, boolean needAudioCode, Bundle args) {
        // Only args reaches the SMS verify dialog; the context, action and audio-code parameters
        // are not used here.
        LiteSmsVerifyUI.show(getSupportFragmentManager(), "LiteSmsVerifyUI", args);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Passport.client().listener().onActivityResume(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Disables the exit animation.
        overridePendingTransition(0, 0);
        // Sent on every finish, including the early exit in onCreate when already logged in.
        Intent intent = new Intent("IPassportAction.BroadCast.LITE_FINISH");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Passport.client().listener().onActivityPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar set up in onCreate.
        ImmersionBar.with(this).destroy();
    }
}
