/*
 * Provides a password login page keyed by phone number or email, with a selectable region. It
 * builds on AbsPwdLoginUI, which supplies et_pwd, tv_login and img_delete_b, and feeds that class
 * the account name, area code and region name through overridden getters. Two text watchers keep
 * the login button enabled only while the password is non-empty and the account passes
 * isPhoneLengthValid. The region starts from the last saved region or the Taiwan/mainland default.
 * Picking a new one in AreaCodeListActivity (request code 0) updates the page and persists the
 * choice through UserBehavior.
 */
package org.velreren.android.video.ui.account.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.utils.PassportPingback;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.areacode.AreaCodeListActivity;
import org.velreren.android.video.ui.account.pageconfig.PsdkPageUitls;
import org.velreren.android.video.ui.account.util.PassportHelper;
import org.velreren.android.video.ui.account.util.UserBehavior;
import org.velreren.android.video.ui.account.view.PViewConfig;

public class LoginByPhoneUI extends AbsPwdLoginUI {
	public final static String PAGE_TAG = "LoginByPhoneUI";
    private EditText et_phone;
    private TextView mAreaNameTv;
    private ImageView  img_delete_t;
    /**
     * Set by setRegion in onViewCreated and replaced when a new region is picked;
     * isPhoneLengthValid reads it.
     */
    private String area_code;
    /**
     * Cached by the password watcher, so the phone watcher and region change can recompute the
     * button state without reading et_pwd. It starts false, so the button stays disabled until a
     * password is typed.
     */
    private boolean isPwdNotEmpty;

    @Override
    protected int getContentLayoutId() {
        LoginFlow.get().setPageTag(getPageTag());
        return R.layout.psdk_login_phone;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before setRegion, which writes into mAreaNameTv.
        initView();
        setRegion();
        ImageView iv_icon = (ImageView) includeView.findViewById(R.id.iv_icon_logo);
        PsdkPageUitls.buildImageForLogo(iv_icon);
        PViewConfig.startLogoAlphaIn(iv_icon);
		onUICreated();
    }
    public void initView() {

        PsdkPageUitls.buildBgForPage(includeView);
        mAreaNameTv = (TextView) includeView.findViewById(R.id.phone_my_account_region_choice);
        mAreaNameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportPingback.click("psprt_region", getRpage());
                //区域
                PassportHelper.hideSoftkeyboard(mActivity);
                Intent intent = new Intent(mActivity, AreaCodeListActivity.class);
                // Request code 0 matches the check in onActivityResult.
                startActivityForResult(intent, 0);
            }
        });
        img_delete_t = (ImageView) includeView.findViewById(R.id.img_delete_t);
        img_delete_t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the phone watcher, which hides this icon and disables
                // the login button.
                et_phone.setText(null);
            }
        });
        TextView mProtocolTv = (TextView) includeView.findViewById(R.id.psdk_tv_protocol);
        PassportHelper.buildDefaultProtocolText(mActivity, mProtocolTv);

        et_phone = (EditText) includeView.findViewById(R.id.et_phone);

        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    img_delete_t.setVisibility(View.VISIBLE);
                } else {
                    img_delete_t.setVisibility(View.GONE);
                }
                // Uses the cached password state, so editing the phone alone cannot enable login
                // until a password exists.
                tv_login.setEnabled(isPwdNotEmpty && isPhoneLengthValid());
            }
        });

        et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s != null && s.length() > 0) {
                    img_delete_b.setVisibility(View.VISIBLE);
                } else {
                    img_delete_b.setVisibility(View.GONE);
                }
                // A null Editable leaves isPwdNotEmpty and the button state unchanged.
                if (s == null) return;

                isPwdNotEmpty = s.toString().length() != 0;

                tv_login.setEnabled(isPwdNotEmpty && isPhoneLengthValid());
            }
        });

        PsdkPageUitls.buildMarginForLoginArea(includeView.findViewById(R.id.phone_my_account_edit_phone_layout));

        initTopRightButton();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The top-right button is rebuilt each time the fragment becomes visible again, not
            // only on creation.
            initTopRightButton();
        }
    }
    private boolean isPhoneLengthValid() {
        // Any non-empty text that PsdkUtils.isEmail accepts passes regardless of region.
        if (et_phone.length() != 0 && PsdkUtils.isEmail(et_phone.getText().toString())) {
            return true;
        }
        // Otherwise length depends on the area code: 86 needs exactly 11 characters and 886
        // exactly 10. Any other code, including null, only needs non-empty text. For example, a
        // 10-digit entry fails under 86 but passes under 886.
        if ("86".equals(area_code)) {
            return et_phone.length() == 11;
        } else if ("886".equals(area_code)) {
            return et_phone.length() == 10;
        } else {
            return et_phone.length() != 0;
        }
    }

    /**
     * 初始化地区名称，区号
     */
    private void setRegion() {
        String regionCode = UserBehavior.getLastRegionCode();
        String regionName = UserBehavior.getLastRegionName();
        // Both saved values must be non-empty; if either is missing, the mode-based default is
        // used.
        if (!TextUtils.isEmpty(regionCode) && !TextUtils.isEmpty(regionName)) {
            area_code = regionCode;
            mAreaNameTv.setText(regionName);
        } else {
            boolean isTaiwan = Passport.client().isTaiwanMode();
            mAreaNameTv.setText(isTaiwan ? R.string.psdk_phone_my_setting_region_taiwan : R.string.psdk_phone_my_setting_region_mainland);
            // The default code matches the region name shown just above: 886 for Taiwan mode, 86
            // otherwise.
            area_code = isTaiwan ? "886" : "86";
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // data is only dereferenced when the picker returned RESULT_OK for request code 0.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            Region regionItem = data.getParcelableExtra("region");
            if (regionItem != null) {
                area_code = regionItem.regionCode;
                // Recomputed because the length rule depends on area_code, so an unchanged phone
                // number can become valid or invalid.
                tv_login.setEnabled(isPwdNotEmpty && isPhoneLengthValid());
                mAreaNameTv.setText(regionItem.regionName);
                //缓存区域信息
                UserBehavior.setLastRegionCode(area_code);
                UserBehavior.setLastRegionName(regionItem.regionName);
            }
        }
    }

    @Override
    protected String getAreaCode() {
        return area_code;
    }

    @Override
    protected String getAreaName() {
        // Returns the displayed region text, which is either the saved name, the default string or
        // the name just picked.
        return mAreaNameTv.getText().toString();
    }

    @Override
    protected String getName() {
        return et_phone.getText().toString();
    }

    @Override
    protected Fragment getCurrentFragment() {
        return this;
    }

    @Override
    protected String getRpage() {
        return "account_login";
    }

    @Override
    protected String getPageTag() {
        return PAGE_TAG;
    }
}
