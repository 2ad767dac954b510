/*
 * Turns each passport SDK session callback into an event posted on the default EventBus. App code
 * that subscribes to PassportService's LoginEvent, LogoutEvent or UserInfoChangedEvent can then
 * react without depending on the SDK.
 */
package com.iqiyi.lemon.service.passport.passport;

import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.passportsdk.external.PassportCallback;

import org.greenrobot.eventbus.EventBus;

public class PassportCallbackImpl implements PassportCallback {

    @Override
    public void onLogin() {
        EventBus.getDefault().post(new com.iqiyi.lemon.service.passport.PassportService.LoginEvent());
    }

    @Override
    public void onLogout() {
        EventBus.getDefault().post(new com.iqiyi.lemon.service.passport.PassportService.LogoutEvent());
    }

    @Override
    public void onLoginUserInfoChanged() {
        EventBus.getDefault().post(new PassportService.UserInfoChangedEvent());
    }
}
