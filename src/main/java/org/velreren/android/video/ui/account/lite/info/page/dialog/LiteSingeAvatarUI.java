/*
 * Shows a dialog with a locally chosen avatar image and uploads it when the user taps save. The
 * file path arrives in the fragment arguments and is read in onCreate, so it is ready when
 * onCreateDialog builds the views. An AvatarUploadThread does the upload and reports back through
 * a main-looper Handler. On success the cached user's icon is replaced and the flow moves to the
 * gender or birth page, as the LiteSelfInfoShowHelper flags decide. Tapping the image reopens
 * photo selection, and close or back finishes the host activity.
 */
package org.velreren.android.video.ui.account.lite.info.page.dialog;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.editinfo.AvatarUploadThread;
import org.velreren.android.video.ui.account.lite.LiteBaseFragment;
import org.velreren.android.video.ui.account.lite.info.page.helper.LiteSelfInfoShowHelper;
import org.velreren.android.video.ui.account.view.PDraweeView;
import org.velreren.video.module.icommunication.ModuleManager;

public class LiteSingeAvatarUI extends LiteBaseFragment {

    public static final String TAG = "LiteSingeAvatarUI";
    private ImageView mCloseImg;
    private PDraweeView mAvatarImg;
    private TextView mSaveTex;
    private View mContentView;
    private String mImgUrl;

    public static void show(FragmentActivity activity, String url) {
        newInstance(url).show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * The path goes into the arguments Bundle rather than a field, so it is restored if the
     * framework recreates the fragment.
     */
    public static LiteSingeAvatarUI newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("lite_key_url", url);

        LiteSingeAvatarUI ui = new LiteSingeAvatarUI();
        ui.setArguments(bundle);
        return ui;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments are null when the fragment is built with a plain constructor; mImgUrl then
        // stays null and the placeholder image is shown.
        if (bundle != null) {
            mImgUrl = bundle.getString("lite_key_url");
        }
    }

    private View getContentView() {
        return View.inflate(mActivity, R.layout.psdk_half_info_single_avatar, null);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mContentView = getContentView();
        mCloseImg = (ImageView) mContentView.findViewById(R.id.psdk_half_info_close);
        mAvatarImg = (PDraweeView) mContentView.findViewById(R.id.psdk_half_info_avatar);
        mSaveTex = (TextView) mContentView.findViewById(R.id.psdk_half_info_save);
        // With an empty path the placeholder is shown, and the save button keeps whatever enabled
        // state the layout gives it.
        if (!TextUtils.isEmpty(mImgUrl)) {
            mAvatarImg.setImageURI(Uri.parse("file://" + mImgUrl));
            mSaveTex.setEnabled(true);
        } else {
            mAvatarImg.setImageResource(R.drawable.psdk_half_info_upload_img);
        }

        mSaveTex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doUpLoadImage(mImgUrl);
            }
        });
        mAvatarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses this dialog before opening the photo picker, which is passed 102.
                jumpToSelectPhotoPage();
            }
        });
        mCloseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelAction();
            }
        });

        return createDialog(mContentView);
    }

    /**
     * Does nothing for an empty path. Otherwise it shows loading and reads the current UserInfo
     * from the passport module with request 101. It then hands the path and the login cookie to
     * the upload thread, whose result lands in uploadAvatarBackHandler.
     */
    private void doUpLoadImage(String url) {
        if (!PsdkUtils.isEmpty(url)) {
            AvatarUploadThread uploadThread = new AvatarUploadThread();
            uploadThread.setHandler(uploadAvatarBackHandler);
            if (!PsdkUtils.isEmpty(url)) {
                showLoading();
                UserInfo info = (UserInfo) ModuleManager.getInstance().getPassportModule()
                        .getDataFromModule(PassportExBean.obtain(101));
                uploadThread.send(url, info.getLoginResponse().cookie_qencry);
            }
        }
    }

    /**
     * Bound to the main looper, so the upload thread's results touch views on the UI thread.
     * Messages are dropped once mActivity is null. what 1 carries the new icon URL in obj, what 2
     * a failure, and any other value only clears loading.
     */
    private Handler uploadAvatarBackHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (mActivity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    dismissLoading();
                    Passport.basecore().toast(mActivity, R.string.psdk_tips_upload_avator_success);
                    String bitmapurl = (String) msg.obj;
                    setLoginBitmap(bitmapurl);
                    jumpToNextPage();
                    break;
                case 2:
                    dismissLoading();
                    // For a failure string starting with "P00181", the text after the first '#' is
                    // shown in a dialog. For example, "P00181#abc" has '#' at index 6, so
                    // substring(7) gives "abc". Without a '#', indexOf returns -1 and the whole
                    // string is shown.
                    if (msg.obj instanceof String && ((String) msg.obj).startsWith("P00181")) {
                        String response = (String) msg.obj;
                        int i = response.indexOf("#");
                        String message = response.substring(i + 1);
                        ConfirmDialog.showWhenRemoteSwiterOff(mActivity, message, null);
                    } else {
                        Passport.basecore().toast(mActivity, R.string.psdk_tips_upload_avator_failure);
                    }
                    break;
                default:
                    dismissLoading();
                    break;
            }
        }
    };

    /**
     * Works on a clone and then writes it back with setCurrentUser. The icon is only set when a
     * login response exists, but the clone is stored in either case.
     */
    public void setLoginBitmap(String url) {
        UserInfo userInfo = Passport.cloneUserInfo();
        if (userInfo.getLoginResponse() != null) {
            userInfo.getLoginResponse().icon = url;
        }
        Passport.setCurrentUser(userInfo);
    }

    private void jumpToSelectPhotoPage() {
        dismiss();
        LitePhotoSelectUIWithoutUpload.show(mActivity, 102);
    }

    private void jumpToNextPage() {
        // Clears the icon flag first so later pages do not ask for an avatar again. If no branch
        // matches, the dialog stays open.
        LiteSelfInfoShowHelper.setNeedIcon(false);
        if (LoginFlow.get().isSelfInfoGuideFromPaopao()) {
            finishActivityAndCallback();
        } else if (LiteSelfInfoShowHelper.isNeedGender()) {
            dismiss();
            LiteGenderUI.show(mActivity);
        } else if (LiteSelfInfoShowHelper.isNeedBirth()) {
            dismiss();
            LiteBirthUI.show(mActivity);
        }
    }

    @Override
    public void showLoading() {
        // Makes save unclickable while an upload runs, so a second tap cannot start a second
        // upload.
        mSaveTex.setClickable(false);
        mActivity.showLoginLoadingBar(getString(R.string.psdk_tips_saving));
    }

    @Override
    public void dismissLoading() {
        // Restores both clickability and the enabled state, whatever the upload result.
        mSaveTex.setClickable(true);
        mSaveTex.setEnabled(true);
        mActivity.dismissLoadingBar();
    }

    @Override
    protected void onBackKeyEvent() {
        onCancelAction();
    }

    private void onCancelAction() {
        // Close and back both end the whole host activity, not just this dialog.
        finishActivity();
    }

}
