/*
 * Runs the SMS-code entry step of the lite account flow as a dialog fragment. onCreateDialog
 * inflates the layout, reads the phone number, area code and page action from the arguments,
 * builds the code boxes and shows the formatted number. When every box is filled, onSmsCodeFill
 * joins the digits into authCode and, by page action, logs in or registers, runs a fingerprint
 * step or verifies the code; with page action 9 a passed check goes on to handleVerifyPhone.
 * Resends go through getVerifyCodeRetry and the shared needVcodeCallback, which can send the user
 * to slide verification and resume in onActivityResult with its token. Each asynchronous callback
 * checks isAdded before it touches views or the activity.
 */
package org.velreren.android.video.ui.account.lite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.bean.VerifyPhoneResult;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.register.GetSmsCodeCallback;
import com.iqiyi.passportsdk.register.LoginOrRegisterCallback;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportPingback;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.dialog.LoadingProgressDialog;
import org.velreren.android.video.ui.account.editinfo.EditInfoUtils;
import org.velreren.android.video.ui.account.lite.info.page.helper.LiteSelfInfoShowHelper;
import org.velreren.android.video.ui.account.login.finger.FingerLoginHelper;
import org.velreren.android.video.ui.account.util.FormatStringUtils;
import org.velreren.android.video.ui.account.util.PassportHelper;
import org.velreren.android.video.ui.account.util.UserBehavior;
import org.velreren.android.video.ui.account.verify.ReceiveSmsHandler;
import org.velreren.android.video.ui.account.view.PViewConfig;

public class LiteSmsVerifyUI extends LiteBaseFragment implements ISmsCodeUI, ReceiveSmsHandler.IUI
{
    /**
     * Click tag sent on every network-error path of each request, always paired with getRpage() as
     * the page.
     */
    private final static String REEAT_PSPRT_TIMEOUT = "psprt_timeout";
    private View includeView = null;

    /**
     * Starts empty; overwritten from the arguments in getTransformData or from saved state in
     * initViews.
     */
    private String areaCode = "";
    /**
     * Stays null until getTransformData or initViews sets it; it is passed as-is to every request.
     */
    private String phoneNumber;
    /**
     * Built in findViews from includeView, so it exists only after onCreateDialog has run.
     */
    private SmsCodeViewHolder smsView;
    /**
     * Rebuilt in onSmsCodeFill from the box contents; handleVerifyPhone and requestBindPhoneTask
     * read this field later, so a new fill replaces the code they send.
     */
    private String authCode;
    //页面动作行为
    private int page_action_vcode;
    /**
     * Created lazily by showLoading and reused for every later request.
     */
    private LoadingProgressDialog loadingProgressDialog;
    /**
     * Bound to this fragment as its IUI. Message 1 is sent when the page opens and on each resend
     * and is removed in onDestroyView; message 2 is sent after most request results.
     */
    private ReceiveSmsHandler handler = new ReceiveSmsHandler(this);
    /**
     * Token returned by slide verification; only getVerifyCodeRetry(true) sends it.
     */
    private String mSlideToken;
    /**
     * Passed to toSlideVerification and matched in onActivityResult so only that result triggers a
     * resend.
     */
    private static final int SLIDE_REQUET_CODE_GETSMS = 1505;

    //获取短信验证码的请求回调
    private GetSmsCodeCallback needVcodeCallback = new GetSmsCodeCallback()
    {
        // On a sent code, all boxes are emptied and the input index reset to 0 with the keyboard
        // on the first box, so the new code is typed from the start.
        @Override
        public void onSuccess()
        {
            // Results arrive asynchronously and the fragment may have been detached, so views and
            // mActivity are left untouched when it is not added.
            if (!isAdded())
            {
                return;
            }
            //请求发送短信验证码成功
            dismissLoading();
            Passport.basecore().toast(mActivity, R.string.psdk_phone_email_register_vcodesuccess);
            smsView.currentInput = 0;
            showKeyboard(smsView.getFocus());
            for (TextView et : smsView.editTexts)
            {
                et.setText(null);
            }
        }

        @Override
        public void onFailed(String code, String error)
        {
            // The error code is recorded before the isAdded check, so it is logged even when the
            // UI is gone.
            PassportPingback.appendL(getRpage(), code);
            if (!isAdded())
            {
                return;
            }
            //请求发送短信验证码失败
            dismissLoading();
            handler.sendEmptyMessage(2);
            Passport.basecore().toast(mActivity, error);
        }

        @Override
        public void onNetworkError()
        {
            if (!isAdded())
            {
                return;
            }
            //请求发送短信验证码网络错误
            PassportPingback.clickL(REEAT_PSPRT_TIMEOUT, getRpage());
            dismissLoading();
            handler.sendEmptyMessage(2);
            Passport.basecore().toast(mActivity, R.string.psdk_net_err);
        }

        /**
         * UI: 弹出服务端返回的提示
         */
        @Override
        public void onNeedVcode(String errorMsg)
        {
            if (!isAdded())
            {
                return;
            }
            dismissLoading();
            Passport.basecore().toast(mActivity, errorMsg);
        }

        /**
         * 短信验证码超限：可上行短信验证的页面弹出确认框，否则只提示
         */
        @Override
        public void onVerifyUpSMS()
        {
            if (!isAdded())
            {
                return;
            }
            //验证码使用超限
            dismissLoading();
            // Only page actions 2, 3, 4 and 5 get the confirm dialog; any other action gets the
            // same message as a toast.
            if (canVerifyUpSMS())
            {
                hideKeyboard(smsView.getFocus());
                ConfirmDialog.show(mActivity, getString(R.string.psdk_sms_over_limit_tips), getString(R.string.psdk_btn_cancel), new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                            }
                        }, getString(R.string.psdk_sms_btn_use_up), new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // On confirm, the third-party login flag is cleared, then
                                // PhoneAccountActivity opens with actionid 26, the phone, area
                                // code and current page action, and the host activity finishes.
                                LoginFlow.get().setThirdpartyLogin(false);
                                Intent intent = new Intent();
                                intent.setClass(mActivity, PhoneAccountActivity.class);
                                intent.putExtra("actionid", 26);
                                intent.putExtra("phoneNumber", phoneNumber);
                                intent.putExtra("areaCode", areaCode);
                                intent.putExtra("page_action_vcode", getPageAction());
                                mActivity.startActivity(intent);
                                mActivity.finish();
                            }
                        });
            }
            else
            {
                Passport.basecore().toast(mActivity, R.string.psdk_sms_over_limit_tips);
            }
        }

        @Override
        public void onSlideVerification(){
            if (!isAdded()) {
                return;
            }
            dismissLoading();
            // Loading is dismissed first because the flow leaves for the slide activity; its
            // result comes back through onActivityResult with SLIDE_REQUET_CODE_GETSMS.
            PassportHelper.toSlideVerification(mActivity,LiteSmsVerifyUI.this,SLIDE_REQUET_CODE_GETSMS);
        }
    };

    /*************************
     * 验证码倒计时回调UI，参考接口ISmsCodeUI
     *************************/
    @Override
    public void countDown(int sec)
    {
        // Shows the seconds left and disables the label so no resend can be tapped mid-countdown;
        // reCount restores the label and enables it again.
        smsView.tv_verify_code.setText(mActivity.getString(R.string.psdk_bind_phone_number_remain_counter, sec));
        smsView.tv_verify_code.setEnabled(false);
    }

    @Override
    public void reCount()
    {
        smsView.tv_verify_code.setText(R.string.psdk_bind_phone_number_get_verify_code);
        smsView.tv_verify_code.setEnabled(true);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a RESULT_OK for the slide request code resends; a null intent leaves mSlideToken
        // null and the request is still sent with it.
        super.onActivityResult(requestCode, resultCode, data);
        //滑动验证页面返回后
        if(requestCode == SLIDE_REQUET_CODE_GETSMS && resultCode == Activity.RESULT_OK){
            //拿到返回的token,再次请求服务器获取验证码
            mSlideToken = (data!=null?data.getStringExtra("token"):null);
            // Resends through the slide-token path, which also shows loading and posts message 1
            // again.
            getVerifyCodeRetry(true);
        }

    }

    /**
     * The bundle should hold phoneNumber, areaCode and page_action_vcode, the keys
     * getTransformData reads.
     */
    public static void show(FragmentManager fragmentManager, String TAG, Bundle bundle){
        LiteSmsVerifyUI ui = new LiteSmsVerifyUI();
        ui.setArguments(bundle);
        ui.show(fragmentManager,TAG);
    }




    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Drops any pending message 1 so the handler does not call back into views after they are
        // gone.
        handler.removeMessages(1);
    }

    private void findViews()
    {
        // The holder is given this fragment along with the inflated view.
        smsView = new SmsCodeViewHolder(includeView, this);
        includeView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PassportPingback.clickL("psprt_back", getRpage());
                // Logged-in users leave the activity; others go back to the SMS login page.
                // onBackKeyEvent uses the same rule once the keyboard is hidden.
                if (Passport.isLogin()) {
                    finishActivity();
                } else {
                    LiteSmsLoginUI.show(mActivity);
                }
            }
        });
        includeView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PassportPingback.clickL("psprt_close", getRpage());
                // The keyboard is hidden before finishing so it is not left open over the next
                // screen.
                hideKeyboard(smsView.getFocus());
                mActivity.finish();
            }
        });
    }

    /**
     * UI: 弹出错误提示; 输入框变红, 清除当前全部输入; 输入焦点重置到第一位。
     * 850ms以后执行清除的Runnable
     */
    public void onVcodeError(String failReason, String errorCode)
    {
        // A stale pasted code is dropped so it cannot be applied again after the error.
        smsView.mPasteCode = null;

        // Every underline is enabled and selected to mark the error state before the boxes are
        // emptied.
        for (View vLine : smsView.vcode_lines)
        {
            vLine.setEnabled(true);
            vLine.setSelected(true);
        }
        Passport.basecore().toast(mActivity, failReason);
        smsView.currentInput = 0;//重新输入，光标从第一个开始
        smsView.getFocus().requestFocus();
        for (TextView et : smsView.editTexts)
        {
            et.setText(null);
        }
        // The pending flag is set before posting, so the holder's clearRunnable, run 850 ms later,
        // sees the error state.
        smsView.isErrorPending = true;
        smsView.clearHandler.postDelayed(smsView.clearRunnable, 850);
    }

    private void initViews(Bundle savedInstanceState)
    {
        // 状态恢复，取保存的手机号码
        if (TextUtils.isEmpty(phoneNumber) && savedInstanceState != null)
        {
            // Reached only when the arguments gave no number; restores the phone and area code
            // from the saved bundle, and getString yields null for a missing key.
            phoneNumber = savedInstanceState.getString("phoneNumber");
            areaCode = savedInstanceState.getString("areaCode");
        }
        // Area code and number are combined by FormatStringUtils for display.
        smsView.tv_sms_phone.setText(getFormatPhone());
        // Posted each time the dialog is built, the same message a resend posts.
        handler.sendEmptyMessage(1);
        //清空上次粘贴的验证码
        smsView.mPasteCode = null;
    }

    private String getFormatPhone()
    {
        return FormatStringUtils.getFormatNumber(areaCode, phoneNumber);
    }

    // 根据验证手机号的结果决定绑定、验证、切换登录或绑定登录
    private void handleVerifyPhone()
    {
        // Reads the result stored in LoginFlow before this page; it must be non-null. Example:
        // newUser 0 and toBind 1 binds the phone with toVerifyOldPhone true, while newUser 1 and
        // toBind 1 runs bindLogin. Flag pairs other than 0/1 send nothing.
        VerifyPhoneResult verifyPhoneResult = LoginFlow.get().getVerifyPhoneResult();
        if (verifyPhoneResult.newUser == 0 && verifyPhoneResult.toBind == 1)
        {
            requestBindPhoneTask(true);
        }
        else if (verifyPhoneResult.newUser == 0 && verifyPhoneResult.toBind == 0)
        {
            // VerificationRequsetCb supplies the failure and network handling, so only success is
            // written here.
            RegisterManager.getInstance().verifyAccount(areaCode, phoneNumber, authCode, new VerificationRequsetCb()
            {
                @Override
                public void onSuccess()
                {
                    PassportPingback.showL("ol_verification_ok");
                    if (!isAdded())
                    {
                        return;
                    }
                    hideKeyboard(smsView.getFocus());
                    dismissLoading();
                    mActivity.finish();
                }
            });
        }
        else if (verifyPhoneResult.newUser == 1 && verifyPhoneResult.toBind == 0)
        {
            RegisterManager.getInstance().switchLogin(areaCode, phoneNumber, authCode, new VerificationRequsetCb()
            {
                @Override
                public void onSuccess()
                {
                    PassportPingback.clickL("login_account", getRpage());
                    if (!isAdded())
                    {
                        return;
                    }
                    hideKeyboard(smsView.getFocus());
                    dismissLoading();
                    mActivity.finish();
                }
            });
        }
        else if (verifyPhoneResult.newUser == 1 && verifyPhoneResult.toBind == 1)
        {
            // Login state is captured before the call, so the bind-success toast depends on
            // whether the user was logged in when the request started.
            final boolean cacheLoginState = Passport.isLogin();
            RegisterManager.getInstance().bindLogin(areaCode, phoneNumber, authCode, new VerificationRequsetCb()
            {
                @Override
                public void onSuccess()
                {
                    PassportPingback.showL("ol_verification_setpwd");
                    if (!isAdded())
                    {
                        return;
                    }
                    hideKeyboard(smsView.getFocus());
                    dismissLoading();
                    if (cacheLoginState)
                    {
                        Passport.basecore().toast(mActivity, R.string.psdk_phone_my_account_bind_success);
                    }
                    mActivity.finish();
                }
            });
        }
    }

    @Override
    public void showKeyboard(View et){
        super.showKeyboard(et);
    }


    @Override
    public void onSmsCodeFill()
    {
        // Loading is shown before dispatch, so every branch below must lead to a dismissLoading
        // call or leave the dialog up.
        PassportPingback.clickL("iv_sent", getRpage());
        // 清空粘贴的验证码
        smsView.mPasteCode = null;
        showLoading();

        // Reset before joining, e.g. boxes 1,2,3,4,5,6 give "123456"; without the reset the
        // previous code would be prefixed.
        authCode = "";
        for (EditText et : smsView.editTexts)
        {
            authCode = authCode + et.getText().toString();
        }
        // Actions 1, 4 and 5 log in or register; 13 and 14 hand the code to FingerLoginHelper, 14
        // with the device id held by RegisterManager; every other action, including 9, only
        // verifies the code.
        switch (page_action_vcode)
        {
            case 1:
            case 4:
            case 5:
                loginOrRegisterBySms();
                break;
            case 13:
                FingerLoginHelper.guideSetLoginFinger(mActivity, authCode);
                break;
            case 14:
                String deviceId = RegisterManager.getInstance().getLoginFingerResult();
                FingerLoginHelper.confirmLoginByFinger(mActivity, deviceId, authCode);
                break;
            default:
                verifySmsCode();
                break;
        }
    }


    /**
     * 重新获取验证码
     */
    @Override
    public void onClickRetry()
    {
        getVerifyCodeRetry(false);
    }

    /**
     * Page name for every pingback here: "ol_verification_sms" for action 9, otherwise
     * "sl_input_verification".
     */
    private String getRpage(){
        if(page_action_vcode == 9){
            return "ol_verification_sms";
        }
        return  "sl_input_verification";
    }

    /**
     * 验证验证码是否有误
     */
    private void verifySmsCode()
    {
        // The argument order here is area code, code, then phone number, unlike the other
        // RegisterManager calls.
        RegisterManager.getInstance().verifySmsCode(areaCode, authCode, phoneNumber, getRequestType(), new RequestCallback()
        {
            @Override
            public void onSuccess()
            {
                if (!isAdded())
                {
                    return;
                }
                // Message 2 is posted as soon as the code passes, before the action-9 follow-up
                // starts.
                handler.sendEmptyMessage(2);
				//验证码校验通过
                Passport.basecore().toast(mActivity, R.string.psdk_phone_my_account_vcode_success);
                {
                    // For action 9 loading stays up because handleVerifyPhone starts another
                    // request that dismisses it; other actions stop here.
                    if (page_action_vcode == 9)
                    {
                        handleVerifyPhone();
                    }
                    else
                    {
                        dismissLoading();
                    }
                }
            }

            @Override
            public void onFailed(String errCode, String error)
            {
                PassportPingback.appendL(getRpage(), errCode);
                if (!isAdded())
                {
                    return;
                }
                //验证码校验失败
                dismissLoading();
                handler.sendEmptyMessage(2);
                onVcodeError(error, errCode);
            }

            @Override
            public void onNetworkError()
            {
                if (!isAdded())
                {
                    return;
                }
                //验证码校验网络错误;
                PassportPingback.clickL(REEAT_PSPRT_TIMEOUT, getRpage());
                dismissLoading();
                handler.sendEmptyMessage(2);
                //网络不可用
                onVcodeError(getString(R.string.psdk_net_err), null);
            }

        });
    }

    private void loginOrRegisterBySms()
    {
        // Two steps: this call trades the code for an auth token, and smsLoginByAuth then logs in
        // with it.
        Passport.loginOrRegisterBySms(getRequestType(), areaCode, phoneNumber, authCode, new LoginOrRegisterCallback()
        {
            @Override
            public void onSuccess(String authToken, boolean isNewUser)
            {
                // No isAdded check here because smsLoginByAuth's own callbacks check before
                // touching the UI.
                smsLoginByAuth(authToken, isNewUser);
            }

            @Override
            public void onFailed(String error)
            {
                if (!isAdded())
                {
                    return;
                }
                dismissLoading();
                handler.sendEmptyMessage(2);
                // Errors starting with P00182 or P00180 show the text after "#" in a dialog, e.g.
                // "P00180#msg" gives index 6 and shows "msg"; with no "#" indexOf is -1 and
                // substring(0) shows the whole string.
                if(!TextUtils.isEmpty(error) && (error.startsWith("P00182") || error.startsWith("P00180"))){
                    //显示"#"之后的服务端提示
                    int index = error.indexOf("#");
                    ConfirmDialog.showWhenRemoteSwiterOff(mActivity,error.substring(index+1),null);
                }else
                {
                    onVcodeError(error, null);
                }
            }

            @Override
            public void onLoginProtect(final String error)
            {
                if (!isAdded())
                {
                    return;
                }
                dismissLoading();
                handler.sendEmptyMessage(2);
                // The login-protect dialog gets the raw error and the page name instead of the
                // box-error display.
                ConfirmDialog.showLoginProtectTipsDialog(mActivity, error, getRpage());
            }

            @Override
            public void onNetworkError()
            {
                if (!isAdded())
                {
                    return;
                }
                dismissLoading();
                PassportPingback.clickL(REEAT_PSPRT_TIMEOUT, getRpage());
                handler.sendEmptyMessage(2);
                onVcodeError(getString(R.string.psdk_net_err), null);
            }
        });
    }

    private void smsLoginByAuth(String authToken, final boolean isNewUser)
    {
        Passport.loginByAuth(areaCode, phoneNumber, authToken, new RequestCallback()
        {
            @Override
            public void onFailed(String errCode, String error)
            {
                PassportPingback.appendL(getRpage(), errCode);
                if (!isAdded())
                {
                    return;
                }
                dismissLoading();
                handler.sendEmptyMessage(2);
                onVcodeError(error, errCode);
            }

            @Override
            public void onSuccess()
            {
                // Success pingback and last login way are recorded before the isAdded check, so
                // they hold even if the UI is gone.
                PassportPingback.showL("mbasmslgnok");//短信登录-成功
                UserBehavior.setLastLoginWay("LoginBySMSUI");
                if (!isAdded())
                {
                    return;
                }
                hideKeyboard(smsView.getFocus());
                dismissLoading();
                // Every path ends in the fingerprint guide; new users first get either the
                // multi-field profile setup or a registration-success toast.
                if (isNewUser)
                {
                    if (EditInfoUtils.isGotoMultiEditInfoLite())
                    {
                        LiteSelfInfoShowHelper.initAllInfoWhenRegister(mActivity);
                        checkIfNeedGuideRegisterFinger();
                    }
                    else
                    {
                        //注册成功
                        Passport.basecore().toast(mActivity, getString(R.string.psdk_phone_my_account_reg_success));

                        checkIfNeedGuideRegisterFinger();
                    }
                }
                else
                {
                    checkIfNeedGuideRegisterFinger();
                }
            }

            @Override
            public void onNetworkError()
            {
                if (!isAdded())
                {
                    return;
                }
                PassportPingback.clickL(REEAT_PSPRT_TIMEOUT, getRpage());
                dismissLoading();
                handler.sendEmptyMessage(2);
                onVcodeError(getString(R.string.psdk_net_err), null);
            }
        });
    }

    //弹出指纹登录引导dialog
    private void checkIfNeedGuideRegisterFinger()
    {
        // Hands the activity to FingerLoginHelper, which decides what the guide shows.
        FingerLoginHelper.showFingerGuideDialog(mActivity);
    }

    /**
     * Base for verify, switch and bind-login callbacks: subclasses write only onSuccess, and
     * failures here log the code, dismiss loading, hide the keyboard, post message 2 and show the
     * box error.
     */
    private abstract class VerificationRequsetCb implements RequestCallback
    {
        @Override
        public void onFailed(String errCode, String error)
        {
            PassportPingback.appendL(getRpage(), errCode);
            if (!isAdded())
            {
                return;
            }
            dismissLoading();
            hideKeyboard(smsView.getFocus());
            handler.sendEmptyMessage(2);
            onVcodeError(error, errCode);
        }

        @Override
        public void onNetworkError()
        {
            if (!isAdded())
            {
                return;
            }
            PassportPingback.clickL(REEAT_PSPRT_TIMEOUT, getRpage());
            dismissLoading();
            hideKeyboard(smsView.getFocus());
            handler.sendEmptyMessage(2);
            onVcodeError(getString(R.string.psdk_net_err), null);
        }
    }

    private void requestBindPhoneTask(boolean toVerifyOldPhone){
        // toVerifyOldPhone comes from the caller, true from handleVerifyPhone; an empty string is
        // passed as the fifth argument.
        RegisterManager.getInstance().bindPhone(toVerifyOldPhone,areaCode,phoneNumber,authCode,"",new RequestCallback(){
            @Override
            public void onSuccess()
            {
                //成功
                PassportPingback.showL("ol_verification_setpwd");
                if (!isAdded()) {
                    return;
                }
                hideKeyboard(smsView.getFocus());
                dismissLoading();
                Passport.basecore().toast(mActivity, R.string.psdk_phone_my_account_bind_success);
                mActivity.finish();
            }

            @Override
            public void onFailed(String errCode, String error)
            {
                PassportPingback.appendL(getRpage(), errCode);
                if (!isAdded())
                {
                    return;
                }
                dismissLoading();
                hideKeyboard(smsView.getFocus());
                handler.sendEmptyMessage(2);
                // Error P00183 shows the server text in a dialog instead of marking the boxes.
                if ("P00183".equals(errCode)){
                    ConfirmDialog.showWhenRemoteSwiterOff(mActivity,error,null);
                }else{
                    onVcodeError(error, errCode);
                }
            }

            @Override
            public void onNetworkError()
            {
                if (!isAdded()) {
                    return;
                }
                //网络错误
                PassportPingback.clickL(REEAT_PSPRT_TIMEOUT, getRpage());
                dismissLoading();
                hideKeyboard(smsView.getFocus());
                handler.sendEmptyMessage(2);
                onVcodeError(getString(R.string.psdk_net_err), null);
            }
        });
    }

    /**
     * 重新获取验证码，hasSlideToken为true时带上滑动验证的token
     */
    private void getVerifyCodeRetry(boolean hasSlideToken)
    {
        // Loading, the "iv_resent" pingback and message 1 happen for both plain and slide-token
        // resends before the request goes out.
        showLoading();
        PassportPingback.clickL("iv_resent", getRpage());
        handler.sendEmptyMessage(1);
        int requstType = getRequestType();
        // The token path is taken only when onActivityResult asked for it; a plain tap on retry
        // never sends mSlideToken.
        if(hasSlideToken){
            RegisterManager.getInstance().getSmsCodeWithSlideToken(requstType,phoneNumber,areaCode,mSlideToken,needVcodeCallback);
        }else{
            RegisterManager.getInstance().getSmsCode(requstType,phoneNumber,areaCode,needVcodeCallback);
        }
    }

    @Override
    protected int getPageAction()
    {
        return page_action_vcode;
    }

    @Override
    protected void showLoading()
    {
        // The dialog is built once with centered gravity, cancelable by back but not by outside
        // touch; any exception while building or showing is only logged, so loading may not
        // appear.
        String showText = mActivity.getString(R.string.psdk_loading_wait);
        try
        {
            if (loadingProgressDialog == null)
            {
                loadingProgressDialog = new LoadingProgressDialog(mActivity);
                loadingProgressDialog.getWindow().setGravity(Gravity.CENTER);
                loadingProgressDialog.setMessage(showText);
                loadingProgressDialog.setCancelable(true);
                loadingProgressDialog.setCanceledOnTouchOutside(false);
                loadingProgressDialog.setIsLoginStyle(true);
            }

            // The text is reapplied on each show, but only when non-empty.
            if (!PsdkUtils.isEmpty(showText))
            {
                loadingProgressDialog.setDisplayedText(showText);
            }
            loadingProgressDialog.show();
        }
        catch (Exception e)
        {
            PassportLog.d("showLoading", e.toString());
        }
    }

    @Override
    protected void dismissLoading()
    {
        // May run before any showLoading, when the dialog is still null.
        if (loadingProgressDialog != null)
        {
            loadingProgressDialog.dismiss();
        }
    }

    @Override
    protected void onBackKeyEvent() {
        PassportPingback.clickL("psprt_back", getRpage());
        // With the keyboard open the first back press only hides it; navigation happens on a later
        // press.
        if (isKeyboardShowing) {
            hideKeyboard(smsView.getFocus());
        } else {
            if (Passport.isLogin()) {
                finishActivity();
            } else {
                LiteSmsLoginUI.show(mActivity);
            }
        }
    }

    /**
     * True only for page actions 2, 3, 4 and 5.
     */
    private boolean canVerifyUpSMS()
    {
        if (page_action_vcode == 4
                || page_action_vcode == 5
                || page_action_vcode == 3)
        {
            return true;
        }
        else if (page_action_vcode == 2)
        {
            return true;
        }
        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Order matters: arguments must be read before findViews and initViews use the phone data,
        // and page_action_vcode must be set before getRpage names the page.
        includeView = View.inflate(mActivity, R.layout.psdk_lite_verify_sms, null);
        getTransformData();
        findViews();
        initViews(savedInstanceState);
        // 应用皮肤配置
        PViewConfig.apply(mActivity);
        PassportPingback.showL(getRpage());
        return createDialog(includeView);
    }

    private void getTransformData()
    {
        // Without a bundle the fields keep their defaults: areaCode "", phoneNumber null and page
        // action 0, which falls to plain code verification.
        Bundle bundle = getArguments();
        if(bundle != null){
            phoneNumber = bundle.getString("phoneNumber","");
            areaCode = bundle.getString("areaCode","");
            page_action_vcode = bundle.getInt("page_action_vcode");
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Focus and keyboard go to the current box on every resume, including a return from slide
        // verification.
        showKeyboard(smsView.getFocus());
    }

    @Override
    public void onPasteSms(String code) {
        // A pasted code is handed straight to the holder, which owns the box contents and
        // mPasteCode.
        smsView.onPasteSms(code);
    }
}
