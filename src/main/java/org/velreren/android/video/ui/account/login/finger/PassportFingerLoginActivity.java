/*
 * Hosts the fingerprint registration guide as an activity whose behaviour depends on the
 * "key_action" extra. VALUE_GUIDE_REGISTER first asks the server whether a fingerprint is already
 * set, and shows the guide dialog only when that check fails.
 * VALUE_GUIDE_SHOW_DIALOG_REGISTER_AND_LOGOUT shows the dialog directly and logs the user out if
 * they cancel. Confirming hands off to FingerLoginHelper.guideSetLoginFinger, which finishes the
 * activity when it is done.
 */
package org.velreren.android.video.ui.account.login.finger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.passportsdk.thirdparty.finger.FingerSDKLoginHelper;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportPingback;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;

public class PassportFingerLoginActivity extends AccountBaseActivity {

    public final static String TAG = "PassportFingerLoginActivity: ";

    private final static String KEY_UAF_REQUEST = "key_uafRequest";

    private final static String kEY_IS_FIDO = "key_is_fido";

    /**
     * 引导用户设置指纹登录
     */
    public static final int VALUE_GUIDE_REGISTER = 1000;

    /**
     * 显示设置指纹登录的对话框，取消时退出登录
     */
    public static final int VALUE_GUIDE_SHOW_DIALOG_REGISTER_AND_LOGOUT = 1001;

    private final static String KEY_ACTION = "key_action";

    public static void start(Context context, String uafResponseStr, boolean isFidoSdk, int action) {
        Intent intent = new Intent(context, PassportFingerLoginActivity.class);
        intent.putExtra(KEY_UAF_REQUEST, uafResponseStr);
        intent.putExtra(kEY_IS_FIDO, isFidoSdk);
        intent.putExtra(KEY_ACTION, action);
        // A non-Activity context has no task to start into, so FLAG_ACTIVITY_NEW_TASK is required.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void start(Context context, int action) {
        Intent intent = new Intent(context, PassportFingerLoginActivity.class);
        intent.putExtra(KEY_ACTION, action);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PassportLog.d(TAG, "on create");
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // The default 0 matches neither constant, so a missing or unknown action starts
                // nothing and leaves the activity open.
                int action = intent.getIntExtra(KEY_ACTION, 0);

                if (action == VALUE_GUIDE_REGISTER) {
                    guideRegisterFinger(this);
                } else if (action == VALUE_GUIDE_SHOW_DIALOG_REGISTER_AND_LOGOUT) {
                    showRegisterFingerDialog(this, true);
                }

            }
        } catch (Exception e) {
            PassportLog.d(TAG, e.getMessage());
            finish();
        }
    }

    private void guideRegisterFinger(final AccountBaseActivity activity) {
        //1. 请求接口是否已经设置指纹：
        activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_wait));
        // The check type is 1 when FIDO is enabled and 2 otherwise.
        final int checkType = (RegisterManager.getInstance().isFidoEnable()) ? 1 : 2;
        RegisterManager.getInstance().checkIfSetFinger(checkType, new RequestCallback() {
            @Override
            public void onSuccess() {
                // Success means a fingerprint is already set, so the activity finishes and reports
                // success just as a fresh registration would.
                activity.dismissLoadingBar();
                activity.finish();
                FingerLoginHelper.sendBroadcastToSwitch(activity, "FINGER_SET_RESULT_SUCCESS");
            }

            @Override
            public void onFailed(String s, String msg) {
                activity.dismissLoadingBar();
                // Only a server failure leads to the guide dialog, and it is shown without logout
                // on cancel.
                showRegisterFingerDialog(activity);
            }

            @Override
            public void onNetworkError() {
                // A network error finishes the activity silently.
                activity.dismissLoadingBar();
                activity.finish();
            }
        });
    }

    private void showRegisterFingerDialog(final AccountBaseActivity activity) {
        showRegisterFingerDialog(activity, false);
    }

    private void showRegisterFingerDialog(final AccountBaseActivity activity, final boolean needLogout) {
        // Clearing the availability sign first makes matchFingerLogin refuse fingerprint login
        // until a successful registration or login sets it back to true.
        FingerSDKLoginHelper.saveFingerLoginAvailableSign(false);
        //显示对话框
        ConfirmDialog.showFingerRegisterGuideDialog(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportPingback.click("psprt_cncl", "open_finger");
                // Cancel finishes the activity. With needLogout, it also broadcasts the cancel
                // action and logs the user out.
                activity.finish();
                if (needLogout) {
                    //通知取消设置指纹，并退出登录
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("PASSPORT_FINGER_REGISTER_GUIDE_CANCEL"));
                    Passport.logout(false);
                }
                PassportLog.d(TAG, "user cancel register finger");
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming passes a null token, and the loading bar shown here is dismissed in
                // guideSetLoginFinger.
                activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_wait));
                PassportPingback.click("open_fingerbtn", "open_finger");
                //引导注册指纹
                FingerLoginHelper.guideSetLoginFinger(activity, null);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
