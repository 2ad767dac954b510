/*
 * Collects a region code and phone number, asks RegisterManager for an SMS code, and once the code
 * is sent opens the code page with the number, area code and page action in a bundle. The server
 * may first ask for an image code, a slide check or an upstream SMS; each answer arrives in
 * getSmsCodeCallback and, where more input is needed, the request is sent again with the extra
 * proof, using the phoneNumber and area_code saved at the tap. Subclasses change how the number is
 * obtained and which request type is used by overriding initView, onClickGetSms and getPageAction.
 */
package org.velreren.android.video.ui.account.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import org.velreren.android.video.ui.account.base.AccountBaseUIPage;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.dialog.VcodeEnterDialog;
import org.velreren.android.video.ui.account.util.PassportHelper;
import org.velreren.android.video.ui.account.util.RequestTypeMapper;
import org.velreren.android.video.ui.account.util.UserBehavior;

/**
 * SMS login (or register) page: a phone number gets a code by SMS, and the code page logs in.
 */
public class LoginBySMSUI extends AccountBaseUIPage implements VcodeEnterDialog.IVcodeGetter {
    public static final String PAGE_TAG = "LoginBySMSUI";
    /**
     * Both request codes share onActivityResult: 0 for the region list, 1 for the slide check.
     */
    private static final int REQUEST_CODE_REGION = 0;
    private static final int REQUEST_CODE_SLIDE = 1;

    /**
     * Shared with subclasses; both hold the values of the last request and go into the code page's
     * bundle.
     */
    protected String area_code;
    protected String phoneNumber;
    private EditText et_phone;
    private TextView tv_region;
    private TextView tv_get_sms;
    private VcodeEnterDialog mVcodeEnterDialog;

    @Override
    protected int getContentLayoutId() {
        // LoginFlow learns the page tag when the layout is chosen, which happens before
        // onViewCreated.
        LoginFlow.get().setPageTag(getPageTag());
        return R.layout.psdk_login_sms;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // includeView is assigned before initView because subclasses look up their own views
        // through it.
        includeView = view;
        tv_get_sms = (TextView) includeView.findViewById(R.id.tv_get_sms);
        tv_get_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportHelper.hideSoftkeyboard(mActivity);
                onClickGetSms();
            }
        });
        TextView protocol = (TextView) includeView.findViewById(R.id.psdk_tv_protocol);
        PassportHelper.buildDefaultProtocolText(mActivity, protocol);
        // initView runs first so area_code and the subclass's views exist before the title button
        // and onUICreated.
        initView();
        initTopRightButton();
        onUICreated();
    }

    protected void initView() {
        tv_region = (TextView) includeView.findViewById(R.id.phone_my_account_region_choice);
        tv_region.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportPingback.click("psprt_region", getRpage());
                PassportHelper.hideSoftkeyboard(mActivity);
                startActivityForResult(new Intent(mActivity, AreaCodeListActivity.class), REQUEST_CODE_REGION);
            }
        });
        String lastRegion = UserBehavior.getLastRegionCode();
        // The area code falls back from the last chosen region to 886 in Taiwan mode and 86
        // otherwise; a first run outside that mode shows +86.
        area_code = !TextUtils.isEmpty(lastRegion) ? lastRegion : (Passport.client().isTaiwanMode() ? "886" : "86");
        tv_region.setText("+" + area_code);
        et_phone = (EditText) includeView.findViewById(R.id.et_phone);
    }

    /**
     * The title bar's right button switches to the password login page.
     */
    protected void initTopRightButton() {
        TextView topRight = ((PhoneAccountActivity) mActivity).getTopRightButton();
        topRight.setText(R.string.psdk_login_by_password);
        topRight.setVisibility(View.VISIBLE);
        topRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportHelper.hideSoftkeyboard(mActivity);
                mActivity.replaceUIPage(PhoneAccountActivity.UiId.LOGIN_PHONE.ordinal(), true, null);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The title bar button is shared between pages, so it is set up again each time this
            // page is shown.
            initTopRightButton();
        }
    }

    /**
     * A number the server does not know gets a new account with the code login.
     */
    protected void onClickGetSms() {
        // The number is read once per tap; later resends with an image code or a slide token use
        // this saved value.
        phoneNumber = et_phone.getText().toString();
        mActivity.showLoginLoadingBar(getString(R.string.psdk_loading_wait));
        getSmsCode(null);
    }

    protected void getSmsCode(String slideToken) {
        PassportPingback.click("sl_login", getRpage());
        int requestType = RequestTypeMapper.getRequestType(getPageAction());
        // A non-null token picks the request that carries it; null sends the plain request.
        if (slideToken != null) {
            RegisterManager.getInstance().getSmsCodeWithSlideToken(requestType, phoneNumber, area_code, slideToken, getSmsCodeCallback);
        } else {
            RegisterManager.getInstance().getSmsCode(requestType, phoneNumber, area_code, getSmsCodeCallback);
        }
    }

    @Override
    public void onVcodeGet(String vcode) {
        mActivity.showLoginLoadingBar(getString(R.string.psdk_loading_wait));
        // The loading bar comes back because onNeedVcode hid it; the image code goes with the same
        // number and area code.
        RegisterManager.getInstance().getSmsCodeWithVcode(RequestTypeMapper.getRequestType(getPageAction()),
                phoneNumber, area_code, vcode, null, getSmsCodeCallback);
    }

    private Bundle getVerifyBundle() {
        // Handed to the code page with keys phoneNumber, areaCode and page_action_vcode.
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("areaCode", area_code);
        bundle.putInt("page_action_vcode", getPageAction());
        return bundle;
    }

    /**
     * One callback serves the plain, image-code and slide-token requests. Each handler returns
     * first when the page is no longer added, so a late answer after leaving does not touch the
     * activity.
     */
    private final GetSmsCodeCallback getSmsCodeCallback = new GetSmsCodeCallback() {
        @Override
        public void onSuccess() {
            if (!isAdded()) {
                return;
            }
            // Success closes any image-code dialog before leaving for the code page.
            dismissVcodeDialog();
            mActivity.dismissLoadingBar();
            Passport.basecore().toast(mActivity, R.string.psdk_phone_email_register_vcodesuccess);
            // The flow is marked as not third-party before the code page opens.
            LoginFlow.get().setThirdpartyLogin(false);
            mActivity.openUIPage(PhoneAccountActivity.UiId.VERIFY_SMS_CODE.ordinal(), getVerifyBundle());
        }

        @Override
        public void onFailed(String code, String msg) {
            if (!isAdded()) {
                return;
            }
            dismissVcodeDialog();
            mActivity.dismissLoadingBar();
            PassportPingback.append(getRpage(), code);
            ConfirmDialog.show(mActivity, msg, code, getRpage());
        }

        @Override
        public void onNeedVcode(String msg) {
            if (!isAdded()) {
                return;
            }
            // A new dialog is made when none exists or the old one is no longer added; otherwise
            // the open one shows the message, and it stays open so the user can retry.
            mActivity.dismissLoadingBar();
            if (mVcodeEnterDialog == null || !mVcodeEnterDialog.isAdded()) {
                mVcodeEnterDialog = VcodeEnterDialog.newInstance(getPageTag(), getRpage());
                mVcodeEnterDialog.show(mActivity.getSupportFragmentManager(), getPageTag());
            } else {
                mVcodeEnterDialog.onVcodeError(msg);
            }
        }

        @Override
        public void onVerifyUpSMS() {
            if (!isAdded()) {
                return;
            }
            dismissVcodeDialog();
            mActivity.dismissLoadingBar();
            PassportPingback.click("psprt_P00174", getRpage());
            // The over-limit prompt offers cancel, which does nothing, or the upstream SMS page
            // with the same bundle.
            ConfirmDialog.show(mActivity, getString(R.string.psdk_sms_over_limit_tips),
                    getString(R.string.psdk_btn_cancel), null,
                    getString(R.string.psdk_sms_btn_use_up), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoginFlow.get().setThirdpartyLogin(false);
                            mActivity.openUIPage(PhoneAccountActivity.UiId.VERIFY_UP_SMS.ordinal(), getVerifyBundle());
                        }
                    });
        }

        @Override
        public void onSlideVerification() {
            if (!isAdded()) {
                return;
            }
            mActivity.dismissLoadingBar();
            // The slide result returns to this fragment's onActivityResult under
            // REQUEST_CODE_SLIDE.
            PassportHelper.toSlideVerification(mActivity, LoginBySMSUI.this, REQUEST_CODE_SLIDE);
        }

        @Override
        public void onNetworkError() {
            if (!isAdded()) {
                return;
            }
            dismissVcodeDialog();
            mActivity.dismissLoadingBar();
            PassportPingback.click("psprt_timeout", getRpage());
            Passport.basecore().toast(mActivity, R.string.psdk_tips_network_fail_and_try);
        }
    };

    private void dismissVcodeDialog() {
        if (mVcodeEnterDialog != null) {
            mVcodeEnterDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that is not RESULT_OK, from the region list or the slide check, is ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_REGION && data != null) {
            Region region = data.getParcelableExtra("region");
            if (region != null) {
                // A chosen region replaces area_code, the shown prefix and the stored last region,
                // so the next visit starts with it.
                area_code = region.regionCode;
                tv_region.setText("+" + area_code);
                UserBehavior.setLastRegionCode(area_code);
                UserBehavior.setLastRegionName(region.regionName);
            }
        } else if (requestCode == REQUEST_CODE_SLIDE) {
            mActivity.showLoginLoadingBar(getString(R.string.psdk_loading_wait));
            // A slide result with no intent resends with an empty token, which still takes the
            // token branch of getSmsCode.
            getSmsCode(data != null ? data.getStringExtra("token") : "");
        }
    }

    /**
     * Passed to the code page as page_action_vcode: 4 is the SMS login.
     */
    protected int getPageAction() {
        return RequestTypeMapper.PAGE_ACTION_SMSLOGIN;
    }

    @Override
    protected String getPageTag() {
        return PAGE_TAG;
    }

    @Override
    protected String getRpage() {
        return "sms_login";
    }
}
