/*
 * Answers the passport SDK's questions about look and features. Four account-feature switches read
 * SwitchApi on each call, and most colours come from TestUIConfig's static fields. A few colours
 * and the loading colour are literals, the logo is loaded from app resources, and the remaining
 * show/open switches are constants.
 */
package com.iqiyi.lemon.service.passport.passport;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.service.passport.test.TestUIConfig;
import com.iqiyi.passportsdk.external.IUIConfig;
import com.iqiyi.passportsdk.mdevice.SwitchApi;

import org.velreren.basecore.constant.ApplicationContext;

public class DemoUIConfig implements IUIConfig {
    @Override
    public boolean isOpenMasterDevice() {
        // This and the next three switches follow SwitchApi's current value on every call instead
        // of a fixed setting.
        return SwitchApi.isOpenMasterDevice();
    }

    @Override
    public boolean isOpenAccountProtect() {
        return SwitchApi.isOpenAccountProtect();
    }

    @Override
    public boolean isOpenEditPhone() {
        return SwitchApi.isOpenEditPhone();
    }

    @Override
    public boolean isOpenAppealSys() {
        return SwitchApi.isOpenAppealSys();
    }

    @Override
    public String getTextColorLevel1() {
        return TestUIConfig.textColorLevel1;
    }

    @Override
    public String getTextColorLevel2() {
        // Unlike the colours around it, this one is a literal rather than a TestUIConfig field, as
        // are the dark button text colour and the top bar background.
        return "#333333";
    }

    @Override
    public String getTextColorLevel3() {
        return TestUIConfig.textColorLevel3;
    }

    @Override
    public String getTextColorPrimary() {
        return TestUIConfig.textColorPrimary;
    }

    @Override
    public String getTextColorWarning() {
        return TestUIConfig.textColorWarning;
    }

    @Override
    public String getTitleTextColor() {
        return TestUIConfig.titleTextColor;
    }

    @Override
    public String getButtonTextColorLight() {
        return TestUIConfig.buttonTextColorLight;
    }

    @Override
    public String getButtonTextColorDark() {
        return "#ff136c";
    }

    @Override
    public String getDevideLineColorEntrance() {
        return TestUIConfig.devideLineColorEntrance;
    }

    @Override
    public String getDevideLineColorPage() {
        return TestUIConfig.devideLineColorPage;
    }

    @Override
    public String getDevideLineColorVertical() {
        return TestUIConfig.devideLineColorVertical;
    }

    @Override
    public String getPageBackgroudColor() {
        return TestUIConfig.pageBackgroudColor;
    }

    @Override
    public String getTopbarBackgroudColor() {
        return "#ffffff";
    }

    @Override
    public Drawable getLogoDrawable() {
        // Resolved on each call through ApplicationContext.app, which must already be set when the
        // SDK asks for the logo.
        return ContextCompat.getDrawable(ApplicationContext.app, R.drawable.psdk_iqiyi_logo);
    }

    @Override
    public int getLoadingCircleColor() {
        // An ARGB colour int with full alpha (0xFF) and RGB FF6600.
        return 0xFFFF6600;
    }

    /**
     * From here down, each method returns the same constant on every call, independent of device
     * or account state.
     */
    @Override
    public boolean isToModifyPersonalInfoAfterRegister() {
        return true;
    }

    @Override
    public boolean isShowFeedback() {
        return false;
    }

    @Override
    public boolean isShowHelpFeedback() {
        return false;
    }

    @Override
    public boolean isShowForgetPassword() {
        return true;
    }

    @Override
    public boolean isShowEditAvatar() {
        return true;
    }

    @Override
    public boolean isShowEditNickName() {
        return true;
    }

    @Override
    public boolean isShowEditSign() {
        return false;
    }

    @Override
    public boolean isShowEditGender() {
        return false;
    }

    @Override
    public boolean isShowEditBirthday() {
        return false;
    }

    @Override
    public boolean isOpenEditEmail() {
        return true;
    }

    @Override
    public boolean isOpenEditPwd() {
        return true;
    }

    @Override
    public boolean isShowSkipSetpassword() {
        return true;
    }

    @Override
    public boolean isShowRegisterProtocol() {
        return true;
    }

    @Override
    public boolean isShowSafePageLogout() {
        return true;
    }

    @Override
    public boolean showLoginProtect() {
        return false;
    }

    @Override
    public boolean isSmsLoginDefault() {
        return false;
    }
}
