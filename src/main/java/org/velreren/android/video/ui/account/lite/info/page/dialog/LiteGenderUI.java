/*
 * Offers two gender choices as a lite profile dialog, saves the tapped one and moves on. A tap
 * sends the gender alone in the profile update. On success the local user is updated and the
 * gender flag cleared. The flow then goes on to LiteBirthUI if a birthday is still needed, or
 * ends. Back ends the flow without a gender.
 */
package org.velreren.android.video.ui.account.lite.info.page.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.model.UserInfo;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.android.video.ui.account.lite.LiteBaseFragment;
import org.velreren.android.video.ui.account.lite.info.page.helper.LiteSelfInfoShowHelper;

/**
 * Lite profile step: the gender ("1" male, "0" female), then the birthday if still missing.
 */
public class LiteGenderUI extends LiteBaseFragment {
    public static final String TAG = "LiteGenderUI";

    public static void show(LiteAccountActivity activity) {
        new LiteGenderUI().show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(mActivity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundResource(R.color.psdk_page_bg);
        // The value sent and stored is "1" for the boy label and "0" for the girl label.
        addChoice(content, R.string.psdk_gender_boy, "1");
        addChoice(content, R.string.psdk_gender_girl, "0");
        return createDialog(content);
    }

    private void addChoice(LinearLayout content, int textId, final String gender) {
        TextView choice = new TextView(mActivity);
        choice.setText(textId);
        choice.setPadding(48, 36, 48, 36);
        choice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveGender(gender);
            }
        });
        content.addView(choice);
    }

    private void saveGender(final String gender) {
        showLoading();
        // Only the third value, the gender, is filled; every other one is an empty string.
        PassportApi.updatePersonalInfo("", "", gender, "", "", "", "", "", "", "", "", new ICallback<String>() {
            @Override
            public void onSuccess(String result) {
                dismissLoading();
                // A refusal shows the server's text and leaves the choices open for another tap.
                if (!"success".equals(result)) {
                    Passport.basecore().toast(mActivity, result);
                    return;
                }
                UserInfo userInfo = Passport.cloneUserInfo();
                userInfo.getLoginResponse().gender = gender;
                Passport.setCurrentUser(userInfo);
                LiteSelfInfoShowHelper.setNeedGender(false);
                // This dialog is closed before the next one is shown, so only one step is on
                // screen.
                dismiss();
                // The need flag is read at this point, so a user who already has a birthday skips
                // that step.
                if (LiteSelfInfoShowHelper.isNeedBirth()) {
                    LiteBirthUI.show(mActivity);
                } else {
                    finishActivityAndCallback();
                }
            }

            @Override
            public void onFailed(Object error) {
                dismissLoading();
                Passport.basecore().toast(mActivity, R.string.psdk_tips_network_fail_and_try);
            }
        });
    }

    @Override
    protected void showLoading() {
        mActivity.showLoginLoadingBar(mActivity.getString(R.string.psdk_tips_saving));
    }

    @Override
    protected void dismissLoading() {
        mActivity.dismissLoadingBar();
    }

    /**
     * Leaving here also skips the birthday step.
     */
    @Override
    protected void onBackKeyEvent() {
        finishActivityAndCallback();
    }
}
