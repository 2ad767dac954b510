/*
 * Shows a date picker with a save button as the last lite profile dialog and saves the chosen day
 * as the birthday. The date goes through a text form to seconds since 1970 and is sent alone in
 * the profile update. On success it is copied into the local user before the flow ends. Back ends
 * the flow without a birthday.
 */
package org.velreren.android.video.ui.account.lite.info.page.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.model.UserInfo;

import java.util.Locale;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.editinfo.EditInfoUtils;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.android.video.ui.account.lite.LiteBaseFragment;
import org.velreren.android.video.ui.account.lite.info.page.helper.LiteSelfInfoShowHelper;

/**
 * Lite profile step: the birthday, the last one.
 */
public class LiteBirthUI extends LiteBaseFragment {
    public static final String TAG = "LiteBirthUI";

    public static void show(LiteAccountActivity activity) {
        new LiteBirthUI().show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(mActivity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundResource(R.color.psdk_page_bg);
        final DatePicker picker = new DatePicker(mActivity);
        // No day after today can be chosen.
        picker.setMaxDate(System.currentTimeMillis());
        TextView save = new TextView(mActivity);
        save.setText(R.string.psdk_save);
        save.setPadding(48, 36, 48, 36);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getMonth is 0-based, so picker month 2 becomes "03", and day 7 becomes "07",
                // giving the yyyy-MM-dd form that convertDateToTimestamp parses.
                String date = String.format(Locale.CHINA, "%d-%02d-%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
                // The birthday goes to the server as seconds in decimal text, not as the date
                // string.
                saveBirthday(String.valueOf(EditInfoUtils.convertDateToTimestamp(date)));
            }
        });
        content.addView(picker);
        content.addView(save);
        return createDialog(content);
    }

    private void saveBirthday(final String birthday) {
        showLoading();
        // Only the fourth value, the birthday, is filled; every other one is an empty string.
        PassportApi.updatePersonalInfo("", "", "", birthday, "", "", "", "", "", "", "", new ICallback<String>() {
            @Override
            public void onSuccess(String result) {
                dismissLoading();
                // Any answer other than "success" is shown as it is, and the dialog stays open for
                // another try.
                if (!"success".equals(result)) {
                    Passport.basecore().toast(mActivity, result);
                    return;
                }
                // The local user is changed on a copy and then replaced, with the same seconds
                // text that was sent; the cleared flag makes isNeedBirth false for later checks.
                UserInfo userInfo = Passport.cloneUserInfo();
                userInfo.getLoginResponse().birthday = birthday;
                Passport.setCurrentUser(userInfo);
                LiteSelfInfoShowHelper.setNeedBirth(false);
                finishActivityAndCallback();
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

    @Override
    protected void onBackKeyEvent() {
        finishActivityAndCallback();
    }
}
