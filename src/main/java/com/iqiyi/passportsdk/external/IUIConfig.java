/*
 * Supplies host-chosen styling and feature switches for the account pages. Colors come back as
 * strings, except the loading circle color, which is an int, and the logo, which is a Drawable.
 * Each boolean method turns one page entry or behavior on or off, covering profile editing,
 * password and phone changes, feedback, registration protocol, logout and login protection.
 */
package com.iqiyi.passportsdk.external;

import android.graphics.drawable.Drawable;

/**
 * 接入方对账号页面的配置：颜色、开关和默认登录方式
 */
public interface IUIConfig {

    String getTextColorLevel1();

    String getTextColorLevel2();

    String getTextColorLevel3();

    String getTextColorPrimary();

    String getTextColorWarning();

    String getTitleTextColor();

    String getButtonTextColorLight();

    String getButtonTextColorDark();

    String getDevideLineColorEntrance();

    String getDevideLineColorPage();

    String getDevideLineColorVertical();

    String getPageBackgroudColor();

    String getTopbarBackgroudColor();

    Drawable getLogoDrawable();

    int getLoadingCircleColor();

    boolean isOpenMasterDevice();

    boolean isOpenAccountProtect();

    boolean isOpenEditPhone();

    boolean isOpenAppealSys();

    boolean isToModifyPersonalInfoAfterRegister();

    boolean isShowFeedback();

    boolean isShowHelpFeedback();

    boolean isShowForgetPassword();

    boolean isShowEditAvatar();

    boolean isShowEditNickName();

    boolean isShowEditSign();

    boolean isShowEditGender();

    boolean isShowEditBirthday();

    boolean isOpenEditEmail();

    boolean isOpenEditPwd();

    boolean isShowSkipSetpassword();

    boolean isShowRegisterProtocol();

    boolean isShowSafePageLogout();

    boolean showLoginProtect();

    /**
     * 默认登录页是否为短信登录（否则为密码登录）
     */
    boolean isSmsLoginDefault();
}
