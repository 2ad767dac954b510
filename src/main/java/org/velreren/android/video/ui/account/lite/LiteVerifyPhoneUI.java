/*
 * Shows a dialog where the user picks an area code and enters a phone number, then requests an SMS
 * code through RegisterManager. onCreateDialog binds the views and wires the listeners, then calls
 * initData to seed the area code. Submit stays disabled until isPhoneLengthValid passes for that
 * area code. getVerifyCodeNew shows loading and sends the request. needVcodeCallback ends loading,
 * then toasts, offers uplink SMS, starts slide verification, or hands phone and area code to
 * LiteSmsVerifyUI. onActivityResult handles both the area-code picker (request 0) and the slide
 * check, which retries the request with the returned token.
 */
package org.velreren.android.video.ui.account.lite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.register.GetSmsCodeCallback;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.utils.PassportPingback;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.areacode.AreaCodeListActivity;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.util.PassportHelper;
import org.velreren.android.video.ui.account.util.RequestTypeMapper;
import org.velreren.android.video.ui.account.util.UserBehavior;
import org.velreren.android.video.ui.account.view.PViewConfig;

public class LiteVerifyPhoneUI extends LiteBaseFragment {
    protected View mContentView;
    protected TextView tv_region;
    protected EditText et_phone;
    protected TextView tv_submit;
    /**
     * Digits only, without the leading "+"; isPhoneLengthValid compares it with "86" and "886".
     */
    protected String area_code;
    protected View rl_btl;
    protected TextView tv_submit2;
    protected View loading_view;
    /**
     * Captured when the request is sent, so the callbacks pass on that number even if the field is
     * edited afterwards.
     */
    protected String phoneNumber;
    /**
     * Keeps the slide-check result apart from the area-code picker, which uses request code 0.
     */
    private static final int SLIDE_REQUET_CODE = 1501;
    /**
     * Set only by a successful slide-check result, and null if that result carried no Intent.
     */
    private String mSlideToken;//滑块校验返回的token值

    public static void show(FragmentActivity activity) {
        LiteVerifyPhoneUI dialog = new LiteVerifyPhoneUI();
        dialog.show(activity.getSupportFragmentManager(), "LiteVerifyPhoneUI");
    }

    /**
     * Overridable hooks; getFragment is what PassportHelper gets, so the slide result comes back
     * to that fragment's onActivityResult.
     */
    protected View getContentView() {
        return View.inflate(mActivity, R.layout.psdk_lite_verify_phone, null);
    }

    protected Fragment getFragment() {
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // All views must be looked up before the listeners and initData run, since initData writes
        // to tv_region.
        mContentView = getContentView();
        loading_view = mContentView.findViewById(R.id.loading_view);
        rl_btl = mContentView.findViewById(R.id.rl_btl);
        tv_submit2 = (TextView) mContentView.findViewById(R.id.tv_submit2);
        tv_submit = (TextView) mContentView.findViewById(R.id.tv_submit);

        tv_region = (TextView) mContentView.findViewById(R.id.phone_my_account_region_choice);
        mContentView.findViewById(R.id.phone_my_account_region_choice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportPingback.clickL("psprt_region", getRpage());
                hideKeyboard(et_phone);
                Intent intent = new Intent(mActivity, AreaCodeListActivity.class);
                intent.putExtra("KEY_STYLE", 1);
                // Request code 0 is what onActivityResult matches to read the chosen Region.
                startActivityForResult(intent, 0);
            }
        });

        et_phone = (EditText) mContentView.findViewById(R.id.et_phone);
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated on every edit, so the buttons follow the length rule of the current
                // area code.
                tv_submit.setEnabled(isPhoneLengthValid());
                rl_btl.setEnabled(isPhoneLengthValid());
            }
        });
        // Only rl_btl receives clicks; tv_submit just mirrors the enabled state.
        rl_btl.setOnClickListener(btClickListener);
        // Both start disabled, and initData does not re-check, so they stay off until the text or
        // region changes.
        tv_submit.setEnabled(false);
        rl_btl.setEnabled(false);

        mContentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportPingback.clickL("psprt_close", getRpage());
                hideKeyboard(et_phone);
                // Finishes the whole host activity rather than only dismissing this dialog.
                mActivity.finish();
            }
        });
        PViewConfig.apply(mContentView);
        initData();
        // Hook for subclasses; the base version sends the page-show pingback.
        onCreateDialogEx();
        return createDialog(mContentView);
    }

    private View.OnClickListener btClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickSubmitBtn();
        }
    };

    /**
     * Subclasses may override; the default shows loading and sends a request without a slide
     * token.
     */
    protected void onClickSubmitBtn() {
        getVerifyCodeNew(true, false);
    }

    protected void onCreateDialogEx() {
        PassportPingback.showL(getRpage());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            Region region = (Region) data.getParcelableExtra("region");
            if (region != null) {
                area_code = region.regionCode;
                tv_region.setText("+" + area_code);
                // Re-checked because the length rule depends on the area code, e.g. 11 digits
                // entered passes for "86" but fails after switching to "886", which needs 10.
                tv_submit.setEnabled(isPhoneLengthValid());
                rl_btl.setEnabled(isPhoneLengthValid());
                // 保存最后一次选定的地区
                UserBehavior.setLastRegionCode(area_code);
                UserBehavior.setLastRegionName(region.regionName);
                showKeyboard(et_phone);
            }
        } else if (requestCode == SLIDE_REQUET_CODE && resultCode == Activity.RESULT_OK) {
            //滑块验证通过
            mSlideToken = data != null ? data.getStringExtra("token") : null;
            getVerifyCodeNew(true, true);
        }
    }

    /**
     * 需要子类重写
     */
    @Override
    protected int getPageAction() {
        return RequestTypeMapper.PAGE_ACTION_VERIFICATIONPHONE;
    }

    @Override
    protected void onBackKeyEvent() {
        finishActivity();
    }

    protected String getRpage() {
        return "ol_verification_phone";
    }

    protected void initData() {
        String lastRegion = UserBehavior.getLastRegionCode();
        if (!TextUtils.isEmpty(lastRegion)) {
            area_code = lastRegion;
        } else {
            // Used only when no region was saved earlier: "886" in Taiwan mode, otherwise "86".
            area_code = Passport.client().isTaiwanMode() ? "886" : "86";
        }
        tv_region.setText("+" + area_code);
    }

    /**
     * "86" needs exactly 11 characters, "886" exactly 10, and any other code just a non-empty
     * field.
     */
    private boolean isPhoneLengthValid() {
        if ("86".equals(area_code)) {
            return et_phone.length() == 11;
        } else if ("886".equals(area_code)) {
            return et_phone.length() == 10;
        } else {
            return et_phone.length() != 0;
        }
    }

    public void getVerifyCodeNew(boolean needSMS, boolean hasSlideToken) {
        // needSMS only decides whether the loading state is shown; the request is sent either way.
        if (needSMS) {
            showLoading();
        }
        //假如是Sms登录功能，就是sms_login_embed
        if ("LoginBySMSUI".equals(UserBehavior.getLastLoginWay()) && getRpage().equals("sms_login_embed")) {
            PassportPingback.clickL("sl_relogin", getRpage());
        } else {
            PassportPingback.clickL("sl_login", getRpage());
        }
        phoneNumber = et_phone.getText().toString();
        // hasSlideToken picks the request that carries mSlideToken; both report to
        // needVcodeCallback.
        if (hasSlideToken) {
            RegisterManager.getInstance().getSmsCodeWithSlideToken(getRequestType(), phoneNumber, area_code, mSlideToken, needVcodeCallback);
        } else {
            RegisterManager.getInstance().getSmsCode(getRequestType(), phoneNumber, area_code, needVcodeCallback);
        }
    }


    @Override
    protected void showLoading() {
        // Blocks repeat submits; dismissLoading restores clicks by setting the listener again,
        // which also makes the view clickable.
        rl_btl.setClickable(false);
        tv_submit.setVisibility(View.GONE);
        tv_submit2.setVisibility(View.VISIBLE);
        loading_view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void dismissLoading() {
        rl_btl.setOnClickListener(btClickListener);
        loading_view.setVisibility(View.GONE);
        tv_submit2.setVisibility(View.GONE);
        tv_submit.setVisibility(View.VISIBLE);
    }

    /**
     * Each outcome first calls dismissLoading so the submit button becomes usable again.
     */
    private GetSmsCodeCallback needVcodeCallback = new GetSmsCodeCallback() {
        @Override
        public void onNeedVcode(String msg) {
            dismissLoading();
            Passport.basecore().toast(mActivity, msg);
        }

        @Override
        public void onFailed(String code, String msg) {
            PassportPingback.appendL(getRpage(), code);
            dismissLoading();
            Passport.basecore().toast(mActivity, msg);
        }

        @Override
        public void onVerifyUpSMS() {
            dismissLoading();
            hideKeyboard(et_phone);
            PassportPingback.clickL("psprt_P00174", getRpage());
            // Offers a cancel option and an uplink-SMS option; only the second leaves this screen.
            ConfirmDialog.show(
                    mActivity,
                    getString(R.string.psdk_sms_over_limit_tips),
                    getString(R.string.psdk_btn_cancel),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PassportPingback.clickL("psprt_P00174_1/2", getRpage());
                        }
                    },
                    getString(R.string.psdk_sms_btn_use_up),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoginFlow.get().setThirdpartyLogin(false);
                            Intent intent = new Intent();
                            intent.setClass(mActivity, PhoneAccountActivity.class);
                            // Opens PhoneAccountActivity with action id 26 and the captured
                            // number, area code and page action, then finishes the current
                            // activity.
                            intent.putExtra("actionid", 26);
                            intent.putExtra("phoneNumber", phoneNumber);
                            intent.putExtra("areaCode", area_code);
                            intent.putExtra("page_action_vcode", getPageAction());
                            mActivity.startActivity(intent);
                            mActivity.finish();
                            PassportPingback.clickL("psprt_P00174_2/2", getRpage());
                        }
                    }
            );
        }

        @Override
        public void onSuccess() {
            dismissLoading();
            Passport.basecore().toast(mActivity, R.string.psdk_phone_email_register_vcodesuccess);
            hideKeyboard(et_phone);
            // The bundle carries what LiteSmsVerifyUI needs to verify the code; this dialog is
            // dismissed after the next one is shown.
            Bundle bundle = new Bundle();
            bundle.putString("phoneNumber", phoneNumber);
            bundle.putString("areaCode", area_code);
            bundle.putInt("page_action_vcode", getPageAction());
            LoginFlow.get().setThirdpartyLogin(false);
            LiteSmsVerifyUI.show(mActivity.getSupportFragmentManager(), "LiteSmsVerifyUI", bundle);
            dismiss();
        }

        @Override
        public void onNetworkError() {
            dismissLoading();
            PassportPingback.clickL("psprt_timeout", getRpage());
            Passport.basecore().toast(mActivity, R.string.psdk_net_err);
        }

        @Override
        public void onSlideVerification() {
            dismissLoading();
            // Starts slide verification under SLIDE_REQUET_CODE; success returns through
            // onActivityResult, which resends the request with the token.
            PassportHelper.toSlideVerification(mActivity, getFragment(), SLIDE_REQUET_CODE);
        }
    };
}
