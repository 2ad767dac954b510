/*
 * Edits the user's nickname in a dialog. An EditNicknameViewHolder manages the text field,
 * character counter, delete icon and error text. It reports edits back through the IEditInfoUI
 * callbacks, which enable or disable save. Save checks the length and sends only the nickname to
 * PassportApi.updatePersonalInfoNew. On "success" it updates the cached user and moves on to
 * gender, birth, or finishes the activity. Closing depends on the holder's saved flag: after a
 * save the activity finishes, otherwise the dialog returns to the default info page.
 */
package org.velreren.android.video.ui.account.lite.info.page.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.constant.PassportConstants;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.model.UserInfo;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.editinfo.IEditInfoUI;
import org.velreren.android.video.ui.account.lite.LiteBaseFragment;
import org.velreren.android.video.ui.account.lite.info.page.helper.EditNicknameViewHolder;
import org.velreren.android.video.ui.account.lite.info.page.helper.LiteSelfInfoShowHelper;

public class LiteSingleNicknameUI extends LiteBaseFragment implements IEditInfoUI {

    public static final String TAG = "LiteSingleNicknameUI";
    private ImageView mCloseImg;
    private TextView mSaveTex;
    private View mContentView;
    /**
     * Created in onCreateDialog. The save listener, cancel action and unfreezeSaveButton all
     * dereference it, so they rely on the dialog having been built.
     */
    private EditNicknameViewHolder viewHolder;

    public static void show(FragmentActivity activity) {
        LiteSingleNicknameUI ui = new LiteSingleNicknameUI();
        ui.show(activity.getSupportFragmentManager(), TAG);
    }

    private View getContentView() {
        return View.inflate(mActivity, R.layout.psdk_half_info_single_nickname, null);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mContentView = getContentView();
        mCloseImg = (ImageView) mContentView.findViewById(R.id.psdk_half_info_close);
        mSaveTex = (TextView) mContentView.findViewById(R.id.psdk_half_info_save);
        mSaveTex.setOnClickListener(saveClickListener);
        mCloseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelAction();
            }
        });

        // The holder receives this fragment as its IEditInfoUI, and its view fields are filled
        // from this dialog's layout before initView runs.
        viewHolder = new EditNicknameViewHolder(mActivity, this);
        viewHolder.mNumCountTex = (TextView) mContentView.findViewById(R.id.psdk_half_info_edit_count);
        viewHolder.mDelImg = (ImageView) mContentView.findViewById(R.id.psdk_half_info_edit_delete);
        viewHolder.mErrorTex = (TextView) mContentView.findViewById(R.id.psdk_half_info_nickname_already_used);
        viewHolder.mNicknameEdit = (EditText) mContentView.findViewById(R.id.psdk_half_info_edit_name);

        viewHolder.initView();

        viewHolder.mNicknameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Clears the text and hides the delete icon and the counter together.
        viewHolder.mDelImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.mNicknameEdit.setText("");
                viewHolder.mDelImg.setVisibility(View.INVISIBLE);
                viewHolder.mNumCountTex.setVisibility(View.INVISIBLE);
            }
        });

        return createDialog(mContentView);
    }

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String nickname = viewHolder.mNicknameEdit.getText().toString();

            boolean validValue = true;
            int count = nickname.length();
            // Length is counted in chars. "abc" (3) is rejected with a toast, while "abcd" (4) up
            // to MAX_NICKNAME_NUM passes.
            if (count < 4 || count > PassportConstants.MAX_NICKNAME_NUM) {
                Passport.basecore().toast(mActivity, R.string.psdk_half_info_nickname_must_be_legal);
                validValue = false;
            }

            if (!validValue) {
                return;
            }

            showLoading();
            // Only the first parameter carries a value; the other ten are empty strings.
            PassportApi.updatePersonalInfoNew(nickname, "", "", "", "", "", "",
                    "", "", "", "", new ICallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            // The callback can arrive after the dialog has been removed, so it
                            // returns before touching views or mActivity.
                            if (!isAdded())
                                return;
                            dismissLoading();
                            // Only the exact text "success" counts as saved. The holder's saved
                            // flag then changes what close and back do.
                            if (!TextUtils.isEmpty(response) && response.equals("success")) {
                                //昵称保存成功
                                viewHolder.setNameSaved(true);

                                UserInfo userInfo = Passport.cloneUserInfo();
                                userInfo.getLoginResponse().uname = nickname;
                                Passport.setCurrentUser(userInfo);
                                Passport.basecore().toast(mActivity, R.string.psdk_half_info_save_success);
                                jumpToNextPage();
                            } else if ("P00600".equals(response)) {
                                viewHolder.mErrorTex.setVisibility(View.VISIBLE);
                            } else if (response != null && response.startsWith("P00181")) {
                                // Takes the text after the first '#'. For example, "P00181#abc"
                                // gives "abc", and a string with no '#' is shown whole because
                                // indexOf returns -1.
                                int i = response.indexOf("#");
                                String msg = response.substring(i + 1);
                                ConfirmDialog.showWhenRemoteSwiterOff(mActivity, msg, null);
                            } else if (TextUtils.isEmpty(response)) {
                                Passport.basecore().toast(mActivity, R.string.psdk_half_info_save_failed);
                            } else {
                                // Any other non-empty response is itself shown as the toast text.
                                Passport.basecore().toast(mActivity, response);
                            }
                        }

                        @Override
                        public void onFailed(Object o) {
                            // Transport failures get a generic network toast after the same
                            // added-check.
                            if (!isAdded())
                                return;
                            dismissLoading();
                            Passport.basecore().toast(mActivity, R.string.psdk_tips_network_fail_and_try);
                        }
                    });
        }
    };

    private void jumpToNextPage() {
        // Clears the nickname flag before choosing the next page. If no gender or birth step is
        // pending, the activity finishes.
        LiteSelfInfoShowHelper.setNeedNickname(false);
        if (LoginFlow.get().isSelfInfoGuideFromPaopao()) {
            finishActivityAndCallback();
        } else if (LiteSelfInfoShowHelper.isNeedGender()) {
            dismiss();
            LiteGenderUI.show(mActivity);
        } else if (LiteSelfInfoShowHelper.isNeedBirth()) {
            dismiss();
            LiteBirthUI.show(mActivity);
        } else {
            finishActivity();
        }
    }

    private void onCancelAction() {
        // After a successful save, leaving ends the activity; otherwise the user goes back to the
        // default info page with code 201.
        if (viewHolder.isNameSaved()) {
            finishActivity();
        } else {
            dismiss();
            LiteInfoDefaultUI.show(mActivity, 201);
        }
    }

    @Override
    public void showLoading() {
        mSaveTex.setClickable(false);
        mActivity.showLoginLoadingBar(getString(R.string.psdk_tips_saving));
    }

    @Override
    public void dismissLoading() {
        mSaveTex.setClickable(true);
        mSaveTex.setEnabled(true);
        mActivity.dismissLoadingBar();
    }

    @Override
    protected void onBackKeyEvent() {
        onCancelAction();
    }

    @Override
    public void unfreezeSaveButton() {
        // Save is enabled for any non-empty text, so "ab" enables it even though the length check
        // on tap still rejects it.
        mSaveTex.setEnabled(!TextUtils.isEmpty(viewHolder.mNicknameEdit.getText().toString()));
    }

    @Override
    protected void onKeybordHidden() {

    }

    @Override
    protected void onKeybordShow() {

    }

    @Override
    public void onResultNotOK() {

    }

    @Override
    public void onUploadSuccess(String url) {

    }

    @Override
    public void onTextChanged(String text) {
        // Called by the holder on each edit, so the save button tracks the current text.
        unfreezeSaveButton();
    }
}
