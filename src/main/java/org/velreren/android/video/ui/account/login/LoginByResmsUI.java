/*
 * Reuses the SMS login flow of LoginBySMSUI, but fills phoneNumber and area_code from the stored
 * user instead of from input, shows them formatted, and requests the code straight away on tap.
 * Its own page action, tag and rpage make the shared code request and the code page treat it as
 * the re-SMS login.
 */
package org.velreren.android.video.ui.account.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.model.UserInfo;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.util.FormatStringUtils;
import org.velreren.android.video.ui.account.util.RequestTypeMapper;

/**
 * SMS login again with the phone of the last login: only the masked number is shown, and another
 * account goes back to the plain SMS login.
 */
public class LoginByResmsUI extends LoginBySMSUI {
    public static final String PAGE_TAG = "LoginByResmsUI";

    @Override
    protected int getContentLayoutId() {
        // The page tag goes to LoginFlow when the layout is chosen, before the view is built.
        LoginFlow.get().setPageTag(getPageTag());
        return R.layout.psdk_login_resms;
    }

    /**
     * The phone saved at logout comes first; the area code is the last user's.
     */
    @Override
    protected void initView() {
        UserInfo info = Passport.getCurrentUser();
        phoneNumber = PassportUtil.getUserPhoneWhenLogout();
        if (TextUtils.isEmpty(phoneNumber)) {
            // With no phone saved at logout, the current user's account string is used as the
            // number.
            phoneNumber = info.getUserAccount();
        }
        // The area code always comes from the current user, never from a region choice, since this
        // page has no region picker.
        area_code = info.getAreaCode();
        TextView name = (TextView) includeView.findViewById(R.id.tv_relogin_name);
        name.setText(FormatStringUtils.getFormatNumber(area_code, phoneNumber));
        includeView.findViewById(R.id.tv_chg_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The change link swaps this page for the plain SMS login page.
                mActivity.replaceUIPage(PhoneAccountActivity.UiId.LOGIN_SMS.ordinal(), true, null);
            }
        });
    }

    @Override
    protected void onClickGetSms() {
        mActivity.showLoginLoadingBar(getString(R.string.psdk_loading_wait));
        // No field is read here; phoneNumber stays as initView set it.
        getSmsCode(null);
    }

    @Override
    protected int getPageAction() {
        return RequestTypeMapper.PAGE_ACTION_RESMSLOGIN;
    }

    @Override
    protected String getPageTag() {
        return PAGE_TAG;
    }

    @Override
    protected String getRpage() {
        return "re_sms_login";
    }
}
