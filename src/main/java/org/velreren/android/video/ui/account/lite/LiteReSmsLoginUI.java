/*
 * Sends an SMS login code to the phone number of the last or current user and shows that number in
 * a dialog. initData resolves the number and area code. A tap on submit sends the request, and
 * needVcodeCallback routes the result. On success the dialog is replaced by LiteSmsVerifyUI, which
 * gets the number, area code and page action. When the server asks for slide verification, a slide
 * page is started with SLIDE_REQUET_CODE, and onActivityResult resends the request with the
 * returned token. When the SMS send limit is hit, the user can move to PhoneAccountActivity, which
 * gets the same details.
 */
package org.velreren.android.video.ui.account.lite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.constant.PassportConstants;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.register.GetSmsCodeCallback;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.utils.PassportPingback;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.login.finger.FingerLoginHelper;
import org.velreren.android.video.ui.account.util.FormatStringUtils;
import org.velreren.android.video.ui.account.util.PassportHelper;
import org.velreren.android.video.ui.account.util.RequestTypeMapper;
import org.velreren.android.video.ui.account.util.UserBehavior;
import org.velreren.android.video.ui.account.view.PViewConfig;

/**
 * 发送验证码, 重新接收短信获取验证码
 *
 */
public class LiteReSmsLoginUI extends LiteBaseFragment implements View.OnClickListener {
    /**
     * Tag under which both show() overloads add the dialog.
     */
    public static final String TAG = "LiteReSmsLoginUI";

    protected View rl_submit;
    protected TextView tv_submit;
    protected TextView tv_relogin_name;

    /**
     * Filled by initData and then read by the SMS request, the verify-page bundle and the
     * over-limit intent.
     */
    protected String phoneNumber;
    protected String area_code;

    protected View mContentView;

    public static final String KEY_CHECK_FINGER = "key_check_finger";
    /**
     * Must match in the slide-verification launch and in onActivityResult, or the token would
     * never be picked up.
     */
    private static final int SLIDE_REQUET_CODE = 2501;

    /**
     * Stays false unless the arguments mark the fingerprint as already checked; onCreateDialog
     * reads it only after initData has set it.
     */
    private boolean isAlreadyCheckFinger;


    public static void show(FragmentActivity frgActivity) {
        LiteReSmsLoginUI frg = new LiteReSmsLoginUI();
        frg.show(frgActivity.getSupportFragmentManager(), TAG);
    }

    /**
     * The bundle becomes the fragment arguments, which initData reads for "KEY_FINGER_FROM".
     */
    public static void show(FragmentActivity frgActivity, Bundle bundle) {
        LiteReSmsLoginUI frg = new LiteReSmsLoginUI();
        frg.setArguments(bundle);
        frg.show(frgActivity.getSupportFragmentManager(), TAG);
    }

    @Override
    protected int getPageAction() {
        // The page action is forwarded to the verify page as page_action_vcode.
        return RequestTypeMapper.PAGE_ACTION_SMSLOGIN;
    }

    /**
     * Page id for all pingbacks here; getVerifyCodeNew also compares it.
     */
    protected String getRpage() {
        return "re_sms_login";
    }

    protected View getContentView() {
        return View.inflate(mActivity, R.layout.psdk_lite_login_resms, null);
    }


    /**
     * initData must run before checkFingerLogin, because it sets both phoneNumber and
     * isAlreadyCheckFinger. The close icon finishes the whole host activity, not just this dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mContentView = getContentView();

        TextView tv_protocol = (TextView) mContentView.findViewById(R.id.psdk_tv_protocol);
        PassportHelper.buildDefaultProtocolText(mActivity, tv_protocol);

        initTopLeftTex(mContentView, getRpage());
        TextView tvTitle = (TextView) mContentView.findViewById(R.id.tv_title);
        String title = PsdkUtils.getStringExtra(mActivity.getIntent(), "title");
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }

        rl_submit = mContentView.findViewById(R.id.rl_submit);
        tv_relogin_name = (TextView) mContentView.findViewById(R.id.tv_relogin_name);

        rl_submit.setOnClickListener(this);
        mContentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportPingback.clickL("psprt_close", getRpage());
                mActivity.finish();
            }
        });

        initData();

        PassportPingback.showL(getRpage());
        PViewConfig.apply(mContentView);

        checkFingerLogin(mActivity, isAlreadyCheckFinger);

        return createDialog(mContentView);
    }

    @Override
    public void checkFingerLogin(AccountBaseActivity activity, boolean fingerLogin) {
        if (fingerLogin) {
            FingerLoginHelper.showRequestFingerLoginDialog(activity, phoneNumber);
        } else {
            FingerLoginHelper.requestFingerLogin(mActivity, true);
        }
    }

    /**
     * Set only by a successful slide-verification result and sent only when withTicket is true.
     */
    private String mSlideToken;

    /**
     * Shows loading before the request, and every callback branch dismisses it. "sl_relogin" is
     * logged only if the last login way is "LoginBySMSUI" and the page is "sms_login_embed". This
     * class returns "re_sms_login", so "sl_login" is sent unless a subclass changes the page.
     */
    private void getVerifyCodeNew(boolean withTicket) {
        showLoading();
        if ("LoginBySMSUI".equals(UserBehavior.getLastLoginWay()) && getRpage().equals("sms_login_embed")) {
            PassportPingback.clickL("sl_relogin", getRpage());
        } else {
            PassportPingback.clickL("sl_login", getRpage());
        }

        if(withTicket) {
            RegisterManager.getInstance().getSmsCodeWithSlideToken(getRequestType(), phoneNumber, area_code,
                    mSlideToken, needVcodeCallback);
        } else {
            RegisterManager.getInstance().getSmsCode(getRequestType(), phoneNumber, area_code, needVcodeCallback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SLIDE_REQUET_CODE) {
            // On any other result nothing is resent. A null intent still
            // resends, but with a null token.
            if (resultCode == Activity.RESULT_OK) {
                mSlideToken = data != null ? data.getStringExtra("token") : null;
                getVerifyCodeNew(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.rl_submit == id) {
            getVerifyCodeNew(false);
        }
    }

    /**
     * Every branch dismisses loading first, so the bar never outlives the request.
     */
    private GetSmsCodeCallback needVcodeCallback = new GetSmsCodeCallback() {

        @Override
        public void onSuccess() {
            dismissLoading();
            Passport.basecore().toast(mActivity, R.string.psdk_phone_email_register_vcodesuccess);
            Bundle bundle = new Bundle();
            bundle.putString("phoneNumber", phoneNumber);
            bundle.putString("areaCode", area_code);
            bundle.putInt("page_action_vcode", getPageAction());
            LoginFlow.get().setThirdpartyLogin(false);
            LiteSmsVerifyUI.show(mActivity.getSupportFragmentManager(), "LiteSmsVerifyUI", bundle);
            dismiss();
        }

        @Override
        public void onFailed(String code, String message) {
            PassportPingback.appendL(getRpage(), code);
            dismissLoading();
            Passport.basecore().toast(mActivity, message);
        }

        @Override
        public void onNetworkError() {
            dismissLoading();
            PassportPingback.clickL("psprt_timeout", getRpage());
            Passport.basecore().toast(mActivity, R.string.psdk_net_err);
        }

        @Override
        public void onNeedVcode(String message) {
            dismissLoading();
            Passport.basecore().toast(mActivity, message);
        }

        @Override
        public void onVerifyUpSMS() {
            dismissLoading();
            PassportPingback.clickL("psprt_P00174", getRpage());
            ConfirmDialog.show(mActivity, getString(R.string.psdk_sms_over_limit_tips),
                    getString(R.string.psdk_btn_cancel),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PassportPingback.clickL("psprt_P00174_1/2", getRpage());
                        }
                    }, getString(R.string.psdk_sms_btn_use_up),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoginFlow.get().setThirdpartyLogin(false);
                            Intent mIntent = new Intent();
                            mIntent.setClass(mActivity, PhoneAccountActivity.class);
                            mIntent.putExtra("actionid", 26);
                            mIntent.putExtra("phoneNumber", phoneNumber);
                            mIntent.putExtra("areaCode", area_code);
                            mIntent.putExtra("page_action_vcode", getPageAction());
                            mActivity.startActivity(mIntent);
                            mActivity.finish();
                            PassportPingback.clickL("psprt_P00174_2/2", getRpage());
                        }
                    });
        }

        @Override
        public void onSlideVerification() {
            dismissLoading();
            PassportHelper.toSlideVerification(mActivity, getFragment(), SLIDE_REQUET_CODE);
        }
    };

    /**
     * With null arguments the fingerprint flag keeps its default of false. An empty logout phone
     * falls back to the current user's account, but the area code always comes from the current
     * user.
     */
    protected void initData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            isAlreadyCheckFinger = arguments.getInt("KEY_FINGER_FROM") == PassportConstants.VALUE_FINGER_ALREDY_CHECKED;
        }
        UserInfo info = Passport.getCurrentUser();
        phoneNumber = PassportUtil.getUserPhoneWhenLogout();
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = info.getUserAccount();
        }
        area_code = info.getAreaCode();
        String usrname = FormatStringUtils.getFormatNumber(area_code, phoneNumber);
        tv_relogin_name.setText(usrname);
    }

    @Override
    public void showLoading() {
        mActivity.showLoginLoadingBar(mActivity.getString(R.string.psdk_loading_login));
    }

    @Override
    public void dismissLoading() {
        mActivity.dismissLoadingBar();
    }

    @Override
    protected void onBackKeyEvent() {
        finishActivity();
    }

    /**
     * Fragment that receives the slide-verification result.
     */
    protected Fragment getFragment() {
        return this;
    }


}
