/*
 * Base fragment for profile-editing screens hosted by MultiEditInfoActivity: it keeps the host on
 * attach, applies view config once the view exists, and submits nickname, birthday and gender
 * through PassportApi.updatePersonalInfo. The reply string decides the outcome. A "success" reply
 * updates a cloned copy of the cached user and, once the loading bar finishes its success state,
 * calls the subclass's onSaved. Other replies end in a dialog or an error tip. Subclasses call
 * updateInfo and implement onSaved.
 */
package org.velreren.android.video.ui.account.editinfo;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.model.UserInfo;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.view.PViewConfig;
import org.velreren.basecore.widget.tips.ProgressLoadingDrawable;

public abstract class MultiEditinfoFragment extends Fragment {
    protected MultiEditInfoActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other host, so
        // this fragment can only be used inside MultiEditInfoActivity.
        mActivity = ((MultiEditInfoActivity) context);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PViewConfig.apply(mActivity);
    }

    protected void updateInfo(final String finalNickname, final String finalBirthday, final String finalGender) {
        mActivity.showLoadingBar(getString(R.string.psdk_tips_saving), false, true);
        // Only nickname, gender and birthday carry values; each other positional field is sent as
        // an empty string.
        PassportApi.updatePersonalInfo(finalNickname, "", finalGender, finalBirthday, "", "", "", "", "", "", "", new ICallback<String>() {
            @Override
            public void onSuccess(String s) {
                // Replies may arrive after the fragment is detached; returning early avoids
                // calling getString or touching the host once isAdded is false.
                if (!isAdded()) return;
                //success 表示成功，其他表示失败
                if (!TextUtils.isEmpty(s) && s.equals("success")) {
                    mActivity.dismissLoadingBar(true, "保存成功", new ProgressLoadingDrawable.LoadListener() {
                        @Override
                        public void onLoad(int progress, int state, boolean isShowSuccessTips) {
                            // onSaved runs only after the loading bar reports STATE_DONE with the
                            // success tip shown, not at the moment the reply arrives.
                            if (isShowSuccessTips && state == ProgressLoadingDrawable.STATE_DONE) {
                                onSaved();
                            }
                        }
                    });
                    // A clone is edited and then set back as the current user, so only non-empty
                    // submitted fields overwrite the cached login response; e.g. saving only a
                    // nickname leaves the cached birthday and gender as they were.
                    UserInfo userInfo = Passport.cloneUserInfo();

                    if (!TextUtils.isEmpty(finalNickname)) {
                        userInfo.getLoginResponse().uname = finalNickname;
                    }
                    if (!TextUtils.isEmpty(finalBirthday)) {
                        userInfo.getLoginResponse().birthday = finalBirthday;
                    }
                    if (!TextUtils.isEmpty(finalGender)) {
                        userInfo.getLoginResponse().gender = finalGender;
                    }
                    Passport.setCurrentUser(userInfo);
                } else if (s.startsWith("P00181")) {
                    // The text after the first '#' is shown in the dialog; with no '#', indexOf
                    // gives -1 and substring(0) shows the whole reply.
                    int index = s.indexOf("#");
                    mActivity.dismissLoadingBar();
                    ConfirmDialog.showWhenRemoteSwiterOff(mActivity, s.substring(index + 1), null);
                } else {
                    // Any other reply string is shown verbatim as the failure tip.
                    mActivity.dismissLoadingBar(false, s, null);
                }
            }

            @Override
            public void onFailed(Object o) {
                if (!isAdded()) return;
                mActivity.dismissLoadingBar(false, getString(R.string.psdk_tips_network_fail_and_try), null);
            }
        });
    }

    /**
     * Hook for subclasses, reached only through the success path of updateInfo.
     */
    protected abstract void onSaved();
}
