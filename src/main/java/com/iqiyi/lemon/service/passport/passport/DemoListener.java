/*
 * Implements the passport SDK's listener callbacks as no-ops, except for the two never-ask-again
 * permission events, which each show a toast pointing the user to settings.
 */
package com.iqiyi.lemon.service.passport.passport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.iqiyi.passportsdk.external.IClient;

import org.velreren.basecore.widget.ToastUtils;

public class DemoListener implements IClient.IListener {
    @Override
    public void onPwdLoginSuccess() {

    }

    @Override
    public void onLoginUiCreated(Intent intent, String source) {

    }

    @Override
    public void onAccountActvityCreate(Activity activity) {

    }

    @Override
    public void onRequestPermissionsResult_camera(Context context, boolean always, boolean denied) {

    }

    @Override
    public void onRequestPermissionsResult_storage(Context context, boolean always, boolean denied) {

    }

    @Override
    public void onNeverAskAgainChecked_camera(Context context, boolean always, boolean denied) {
        // The toast appears only when both flags are false; if either flag is true, nothing is
        // shown. The storage variant below follows the same rule.
        if(!always && !denied){
            ToastUtils.defaultToast(context, "因相机权限未开启，该功能尚无法使用，去设置中开启。");
        }
    }

    @Override
    public void onNeverAskAgainChecked_storage(Context context, boolean always, boolean denied) {
        if(!always && !denied){
            ToastUtils.defaultToast(context, "因查看存储空间权限未开启，无法扫描您的存储空间来获取信息，去设置中开启。");
        }
    }

    @Override
    public void onActivityResume(Context context) {

    }

    @Override
    public void onActivityPause(Context context) {

    }
}
