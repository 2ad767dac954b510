/*
 * Shows a half-screen dialog fragment where the user sets an avatar and a nickname, either by hand
 * or by importing both from a QQ or Wx profile. An avatar comes from the launch argument, from
 * LitePhotoSelectUI (which replaces this dialog), or from a third-party picture that is
 * downloaded, saved to a temp file and sent by AvatarUploadThread. The upload result comes back
 * through uploadQQImgHandler, which updates the current user, mAvatarUrl and mIconSaved. Save is
 * enabled only when mIconSaved is true and the nickname field is non-empty. A successful save
 * leads to the gender or birth page, or finishes the activity.
 */
package org.velreren.android.video.ui.account.lite.info.page.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.constant.PassportConstants;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyApi;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportPingback;
import com.iqiyi.passportsdk.utils.PsdkUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.editinfo.AvatarUploadThread;
import org.velreren.android.video.ui.account.editinfo.EditInfoUtils;
import org.velreren.android.video.ui.account.editinfo.IEditInfoUI;
import org.velreren.android.video.ui.account.lite.LiteBaseFragment;
import org.velreren.android.video.ui.account.lite.info.page.helper.EditNicknameViewHolder;
import org.velreren.android.video.ui.account.lite.info.page.helper.LiteSelfInfoShowHelper;
import org.velreren.android.video.ui.account.util.PassportHelper;
import org.velreren.android.video.ui.account.view.PDraweeView;
import org.velreren.android.video.ui.account.view.PViewConfig;
import org.velreren.basecore.imageloader.AbstractImageLoader;
import org.velreren.basecore.utils.BitmapUtils;

/**
 * Implements IEditInfoUI so that onTextChanged and unfreezeSaveButton can re-check the save
 * button; several other callbacks are left empty here.
 */
public class LiteEditInfoUINew extends LiteBaseFragment implements IEditInfoUI {
    public static final String TAG = "LiteEditInfoUINew";
    public static final String ICON_SAVED = "icon_saved";
    public static final String NAME_SAVED = "name_saved";
    private PDraweeView mAvatarImg;
    /**
     * Current avatar URL, taken from the launch argument, restored state or a successful upload,
     * and passed on to LiteInfoDefaultUI when the user cancels.
     */
    private String mAvatarUrl;
    /**
     * True once an avatar exists, either from a non-empty launch URL or from a successful upload;
     * it is one of the two conditions unfreezeSaveButton checks.
     */
    private boolean mIconSaved;
    protected View mContentView;
    protected View mSaveTex;
    private ImageView mCloseImg;
    /**
     * Created and registered on the first Wx import only, so repeated taps do not register a
     * second receiver.
     */
    private GetWxCodeReceiver mReceiver;
    private EditNicknameViewHolder viewHolder;
    /**
     * Local paths of the temp files written from downloaded QQ and Wx pictures before they are
     * uploaded.
     */
    private String mQQImgPath;
    private String mWxImgPath;
    /**
     * Temp file names handed to EditInfoUtils to build those paths and to clear them in
     * onDestroyView.
     */
    private String tempFileName = "qqImgTemp";
    private String tempFileName_wx = "wxImgTemp";

    /**
     * Builds the fragment through newInstance and shows it under TAG; a null uri makes
     * onCreateDialog show the placeholder upload image.
     */
    public static void show(FragmentActivity activity, @Nullable String uri) {
        LiteEditInfoUINew infoUI = newInstance(uri);
        infoUI.show(activity.getSupportFragmentManager(), LiteEditInfoUINew.TAG);
    }

    /**
     * Stores uri under "lite_key_url", the same key that onCreate and onSaveInstanceState read and
     * write.
     */
    public static LiteEditInfoUINew newInstance(String uri) {
        LiteEditInfoUINew infoUI = new LiteEditInfoUINew();
        Bundle bundle = new Bundle();
        bundle.putString("lite_key_url", uri);
        infoUI.setArguments(bundle);
        return infoUI;
    }

    /**
     * Inflated without a parent, and onCreateDialog looks up fixed ids in it, so any override must
     * supply a layout with the same ids.
     */
    protected View getContentView() {
        return View.inflate(mActivity, R.layout.psdk_half_info_name_and_avater, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation only the argument URL is read; on recreation both the URL and
        // mIconSaved come from saved state, because an upload may have changed them after launch.
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                mAvatarUrl = bundle.getString("lite_key_url");
            }
        } else {
            mAvatarUrl = savedInstanceState.getString("lite_key_url");
            mIconSaved = savedInstanceState.getBoolean(ICON_SAVED);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("lite_key_url", mAvatarUrl);
        outState.putBoolean(ICON_SAVED, mIconSaved);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mContentView = getContentView();

        mCloseImg = (ImageView) mContentView.findViewById(R.id.psdk_half_info_close);
        mAvatarImg = (PDraweeView) mContentView.findViewById(R.id.psdk_half_info_avatar);
        mSaveTex = mContentView.findViewById(R.id.psdk_half_info_save);

        // INVISIBLE rather than GONE, so the view still takes its layout space.
        mContentView.findViewById(R.id.psdk_half_info_nickanme).setVisibility(View.INVISIBLE);
        mSaveTex.setOnClickListener(btClickListener);
        // Save starts disabled, and only unfreezeSaveButton turns it on.
        mSaveTex.setEnabled(false);

        viewHolder = new EditNicknameViewHolder(mActivity, this);

        // A non-empty launch URL counts as an already saved avatar, so only a nickname is still
        // needed before save can be enabled.
        if (!TextUtils.isEmpty(mAvatarUrl)) {
            mIconSaved = true;
            mAvatarImg.setImageURI(Uri.parse(mAvatarUrl));
        } else {
            mAvatarImg.setImageResource(R.drawable.psdk_half_info_upload_img);
        }

        mAvatarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses this dialog before opening LitePhotoSelectUI, so the two are never
                // shown together.
                dismiss();
                LitePhotoSelectUI.show(mActivity, 1000);
            }
        });

        // The holder's views must be assigned before initView runs below.
        viewHolder.mNumCountTex = (TextView) mContentView.findViewById(R.id.psdk_half_info_edit_count);
        viewHolder.mDelImg = (ImageView) mContentView.findViewById(R.id.psdk_half_info_edit_delete);
        viewHolder.mErrorTex = (TextView) mContentView.findViewById(R.id.psdk_half_info_nickname_already_used);
        viewHolder.mNicknameEdit = (EditText) mContentView.findViewById(R.id.psdk_half_info_edit_name);

        viewHolder.initView();

        viewHolder.mNicknameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportPingback.clickL("psprt_nkname", getRpage());
            }
        });
        viewHolder.mDelImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also hides the delete icon and the character count.
                viewHolder.mNicknameEdit.setText("");
                viewHolder.mDelImg.setVisibility(View.INVISIBLE);
                viewHolder.mNumCountTex.setVisibility(View.INVISIBLE);
            }
        });

        mCloseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportPingback.clickL("psprt_close", getRpage());
                onCancelAction();
            }
        });


        // The QQ entry gets a click listener only when the QQ SDK reports that it is enabled;
        // otherwise it is removed with GONE.
        if (Passport.client().sdkLogin().isQQSdkEnable(mActivity)) {
            mContentView.findViewById(R.id.psdk_half_qq).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PassportPingback.clickL("psprt_nkic_qq", getRpage());
                    onClickImportQQ();
                }
            });
        } else {
            mContentView.findViewById(R.id.psdk_half_qq).setVisibility(View.GONE);
        }

        boolean isWxLoginEnable = Passport.client().sdkLogin().isWxLoginEnable();
        String wxAppId = Passport.client().sdkLogin().getWeixinAppid();
        // The Wx entry is shown only when the app is installed and Wx login is enabled; for
        // example, an installed app with login disabled still hides it.
        IWXAPI api = WXAPIFactory.createWXAPI(mActivity, wxAppId, true);
        api.registerApp(wxAppId);
        boolean notShowWxLoginView = !api.isWXAppInstalled() || !isWxLoginEnable;
        if (notShowWxLoginView) {
            mContentView.findViewById(R.id.psdk_half_wx).setVisibility(View.GONE);
        } else {
            mContentView.findViewById(R.id.psdk_half_wx).setVisibility(View.VISIBLE);
            mContentView.findViewById(R.id.psdk_half_wx).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickImportWX();
                }
            });
        }

        // Runs after every view is configured; onCreateDialogEx then sends the show pingback
        // before the dialog is built.
        PViewConfig.apply(mContentView);
        onCreateDialogEx();
        return createDialog(mContentView);
    }

    private void onClickImportWX() {
        // With no network it returns before starting the login or registering the receiver.
        if (PsdkUtils.getAvailableNetWorkInfo(mActivity) == null) {
            Passport.basecore().toast(mActivity, R.string.psdk_toast_account_vip_net_failure);
            return;
        }
        // Starts a Wx login, whose code arrives later as a local broadcast on the action
        // registered below.
        LoginFlow.get().setWxLoginCall(
                LoginFlow.WXLoginCall.create(2));
        PassportHelper.doWeixinLogin(mActivity);
        if (mReceiver == null) {
            mReceiver = this.new GetWxCodeReceiver();
            LocalBroadcastManager.getInstance(Passport.getApplicationContext()).registerReceiver(mReceiver,
                    new IntentFilter("IPassportAction.BroadCast.GET_WX_CODE"));
        }
    }

    /**
     * Passes a "code" extra to getWxInfoByCode; a missing intent or code only logs and shows an
     * auth error toast.
     */
    private class GetWxCodeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String wxCode = intent.getStringExtra("code");
                if (wxCode != null) {
                    getWxInfoByCode(wxCode);
                    return;
                }
            }
            PassportLog.d(TAG, "intent is null or wxCode is null");
            Passport.basecore().toast(mActivity, R.string.psdk_auth_err);
        }

    }

    /**
     * Exchanges the code for a profile map whose "icon" and "nickname" entries feed
     * updateIconAndNickNameWithWxInfo; the loading bar covers the request.
     */
    private void getWxInfoByCode(String wxCode) {
        mActivity.showLoginLoadingBar(getString(R.string.psdk_loading_wait));
        ThirdpartyApi.getWxInfoBySdkCode(wxCode, new ICallback<HashMap<String, String>>() {

            @Override
            public void onSuccess(HashMap<String, String> obj) {
                mActivity.dismissLoadingBar();
                if (obj != null) {
                    String iconUrl = obj.get("icon");
                    String nickname = obj.get("nickname");
                    updateIconAndNickNameWithWxInfo(iconUrl, nickname);
                } else {
                    // A null map is treated as a failure, so the loading bar is dismissed and the
                    // network toast is shown.
                    onFailed(null);
                }
            }

            @Override
            public void onFailed(Object obj) {
                mActivity.dismissLoadingBar();
                Passport.basecore().toast(mActivity, R.string.psdk_tips_network_fail_and_try);
            }
        });
    }

    /**
     * The loading bar shown here stays up until uploadQQImgHandler or onErrorResponse dismisses
     * it.
     */
    private void updateIconAndNickNameWithWxInfo(String iconUrl, String nickname) {
        mActivity.showLoginLoadingBar(getString(R.string.psdk_loading_wait));
        viewHolder.mNicknameEdit.setText(nickname);
        // Moves the cursor to the end of the imported nickname.
        viewHolder.mNicknameEdit.setSelection(viewHolder.mNicknameEdit.length());
        Passport.basecore().getBitmapRawData(mActivity, iconUrl, true, new AbstractImageLoader.ImageListener() {

            @Override
            public void onSuccessResponse(Bitmap bitmap, String url) {
                // The downloaded bitmap is written to the Wx temp file, then uploaded with the
                // auth cookie; the result goes to the same handler the QQ path uses.
                mWxImgPath = EditInfoUtils.obtainImageSavePath(mActivity, tempFileName_wx);
                BitmapUtils.saveBitmap(mWxImgPath, bitmap);
                if (!PsdkUtils.isEmpty(mWxImgPath)) {
                    AvatarUploadThread uploadThread = new AvatarUploadThread();
                    uploadThread.setHandler(uploadQQImgHandler);
                    uploadThread.send(mWxImgPath, PassportUtil.getAuthcookie());
                }

            }

            @Override
            public void onErrorResponse(int code) {
                mActivity.dismissLoadingBar();
                Passport.basecore().toast(mActivity, R.string.psdk_tips_network_fail_and_try);

            }
        });
    }

    /**
     * showLoading blocks save clicks while the QQ profile is fetched.
     */
    private void onClickImportQQ() {
        showLoading();
        Passport.client().sdkLogin().getQQUserInfo(new GetQQInfoCallback(this));
    }

    /**
     * Holds the fragment through a WeakReference, so a pending SDK call does not keep it alive;
     * once it has been collected, results are ignored.
     */
    private static class GetQQInfoCallback implements ICallback<Bundle> {
        private WeakReference<LiteEditInfoUINew> ref;

        public GetQQInfoCallback(LiteEditInfoUINew ui) {
            ref = new WeakReference<>(ui);
        }

        @Override
        public void onSuccess(Bundle obj) {
            final LiteEditInfoUINew ui = ref.get();
            if (ui == null) {
                return;
            }

            // A null bundle is reported as an auth error rather than a network failure.
            if (obj == null) {
                ui.dismissLoading();
                Passport.basecore().toast(ui.mActivity, R.string.psdk_auth_err);
            } else {
                String name = obj.getString("nickname");
                final String imgPath = obj.getString("figureurl_qq_2");
                ui.viewHolder.mNicknameEdit.setText(name);
                ui.viewHolder.mNicknameEdit.setSelection(ui.viewHolder.mNicknameEdit.length());
                // Same download, save and upload path as the Wx import, but written to the QQ temp
                // file.
                Passport.basecore()
                        .getBitmapRawData(ui.mActivity, imgPath, true, new AbstractImageLoader.ImageListener() {

                            @Override
                            public void onSuccessResponse(Bitmap bitmap, String url) {
                                ui.mQQImgPath = EditInfoUtils.obtainImageSavePath(ui.mActivity,
                                        ui.tempFileName);
                                BitmapUtils.saveBitmap(ui.mQQImgPath, bitmap);
                                if (!PsdkUtils.isEmpty(ui.mQQImgPath)) {
                                    AvatarUploadThread uploadThread = new AvatarUploadThread();
                                    uploadThread.setHandler(ui.uploadQQImgHandler);
                                    uploadThread.send(ui.mQQImgPath, PassportUtil.getAuthcookie());
                                }
                            }

                            @Override
                            public void onErrorResponse(int code) {
                                ui.dismissLoading();
                                Passport.basecore().toast(ui.mActivity, R.string.psdk_auth_err);
                            }
                        });
            }
        }

        @Override
        public void onFailed(Object obj) {
            // On failure it only hides the loading bar, with no toast.
            LiteEditInfoUINew ui = ref.get();
            if (ui == null) {
                return;
            }
            ui.dismissLoading();
        }
    }

    /**
     * Bound to the main looper, so upload results are handled on the UI thread, where views and
     * the loading bar may be touched.
     */
    private Handler uploadQQImgHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive when mActivity is null are dropped.
            if (mActivity != null) {
                switch (msg.what) {
                    // avatar upload succeeded, obj holds the new icon url
                    case 1:
                        dismissLoading();
                        Passport.basecore().toast(mActivity, R.string.psdk_tips_upload_avator_success);
                        LiteSelfInfoShowHelper.setNeedIcon(false);
                        String iconUrl = (String) msg.obj;
                        // The icon is set on a clone, which then becomes the current user; without
                        // a login response the clone is stored unchanged.
                        UserInfo info = Passport.cloneUserInfo();
                        if (info.getLoginResponse() != null) {
                            info.getLoginResponse().icon = iconUrl;
                        }
                        Passport.setCurrentUser(info);
                        mAvatarImg.setImageURI(Uri.parse(iconUrl));
                        mAvatarUrl = iconUrl;
                        // Marks the avatar as saved, then re-checks save, which is enabled if the
                        // nickname field is non-empty.
                        mIconSaved = true;
                        unfreezeSaveButton();
                        break;

                    // avatar upload failed
                    case 2:
                        dismissLoading();
                        if (msg.obj instanceof String) {
                            String errorInfo = (String) msg.obj;
                            // For a string such as "P00181#Upload closed", indexOf finds '#' at 6
                            // and the dialog shows "Upload closed"; any other string or a
                            // non-string obj only gets the generic failure toast.
                            if (errorInfo.startsWith("P00181")) {
                                String errorMsg = (String) msg.obj;
                                int index = errorMsg.indexOf("#");
                                String message = errorMsg.substring(index + 1);
                                ConfirmDialog.showWhenRemoteSwiterOff(mActivity, message, null);
                                return;
                            }
                        }
                        Passport.basecore().toast(mActivity, R.string.psdk_tips_upload_avator_failure);
                        break;
                }
            }
        }
    };

    /**
     * Validates the nickname length, sends it, and routes the server result to the success,
     * dialog, inline-error or toast cases.
     */
    private View.OnClickListener btClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PassportPingback.clickL("psprt_nkic_ok", getRpage());

            String nickname = viewHolder.mNicknameEdit.getText().toString();
            boolean isLgealNickname = true;
            int nickNameLength = nickname.length();

            // Lengths below 4 or above MAX_NICKNAME_NUM are rejected; for example, "abc" has
            // length 3 and gets the toast without any request. Length counts UTF-16 chars.
            if (nickNameLength < 4 || nickNameLength > PassportConstants.MAX_NICKNAME_NUM) {
                isLgealNickname = false;
            }

            if (!isLgealNickname) {
                Passport.basecore().toast(mActivity, R.string.psdk_half_info_nickname_must_be_legal);
                return;
            }
            showLoading();
            // Only the nickname is sent; every other profile field is passed as an empty string.
            PassportApi.updatePersonalInfoNew(nickname, "", "", "", "", "", "", "", "", "", "",
                    new ICallback<String>() {

                        @Override
                        public void onFailed(Object obj) {
                            // Results that arrive after the fragment is detached are ignored, so
                            // no views or resources of a detached fragment are used.
                            if (!isAdded()) {
                                return;
                            }
                            dismissLoading();
                            Passport.basecore().toast(mActivity, R.string.psdk_tips_network_fail_and_try);
                        }

                        @Override
                        public void onSuccess(String result) {
                            if (!isAdded()) {
                                return;
                            }
                            dismissLoading();
                            // Only the exact string "success" counts as saved; it marks the
                            // holder's name as saved, stores the nickname on a cloned user and
                            // moves on.
                            if (!TextUtils.isEmpty(result) && result.equals("success")) {
                                viewHolder.setNameSaved(true);
                                UserInfo user = Passport.cloneUserInfo();
                                user.getLoginResponse().uname = nickname;
                                Passport.setCurrentUser(user);
                                Passport.basecore().toast(mActivity, R.string.psdk_half_info_save_success);
                                jumpToNextPage();
                            } else if (result != null && result.startsWith("P00181")) {
                                int index = result.indexOf("#");
                                String message = result.substring(index + 1);
                                ConfirmDialog.showWhenRemoteSwiterOff(mActivity, message, null);
                            } else if ("P00600".equals(result)) {
                                // "P00600" shows the inline error view under the field instead of
                                // a toast; any other non-empty result is shown as a toast as it
                                // is.
                                viewHolder.mErrorTex.setVisibility(View.VISIBLE);
                            } else if (TextUtils.isEmpty(result)) {
                                Passport.basecore().toast(mActivity, R.string.psdk_half_info_save_failed);
                            } else {
                                Passport.basecore().toast(mActivity, result);
                            }

                        }
                    });
        }
    };

    /**
     * Clears the need-nickname flag first, so the helper no longer reports the nickname as
     * missing.
     */
    private void jumpToNextPage() {
        LiteSelfInfoShowHelper.setNeedNickname(false);
        // When isSelfInfoGuideFromPaopao is true, the activity finishes with its callback;
        // otherwise the next missing item is shown in order, gender first, then birth.
        if (LoginFlow.get().isSelfInfoGuideFromPaopao()) {
            finishActivityAndCallback();
        } else {
            if (LiteSelfInfoShowHelper.isNeedGender()) {
                dismiss();
                LiteGenderUI.show(mActivity);
            } else if (LiteSelfInfoShowHelper.isNeedBirth()) {
                dismiss();
                LiteBirthUI.show(mActivity);
            } else {
                finishActivity();
            }
        }
    }

    /**
     * Hook run at the end of onCreateDialog; by default it sends the show pingback for getRpage.
     */
    protected void onCreateDialogEx() {
        PassportPingback.showL(getRpage());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the QQ temp file and unregisters the Wx code receiver when the view goes away.
        EditInfoUtils.clearTempFile(mActivity, tempFileName);
        LocalBroadcastManager.getInstance(Passport.getApplicationContext()).unregisterReceiver(mReceiver);
    }

    @Override
    protected void onKeybordShow() {
    }

    @Override
    protected void onKeybordHidden() {
    }

    @Override
    public void showLoading() {
        // Uses setClickable rather than setEnabled, so the enabled state chosen by
        // unfreezeSaveButton stays as it is.
        mSaveTex.setClickable(false);
        mActivity.showLoginLoadingBar(getString(R.string.psdk_tips_saving));
    }

    @Override
    public void dismissLoading() {
        // Re-setting the listener makes the view clickable again, which undoes showLoading.
        mSaveTex.setOnClickListener(btClickListener);
        mActivity.dismissLoadingBar();
    }

    @Override
    protected void onBackKeyEvent() {
        onCancelAction();
    }

    /**
     * Closes the whole activity once a nickname has been saved; otherwise it goes back to
     * LiteInfoDefaultUI with the current avatar URL.
     */
    private void onCancelAction() {
        hideKeyboard(viewHolder.mNicknameEdit);
        if (viewHolder.isNameSaved()) {
            finishActivity();
        } else {
            dismiss();
            LiteInfoDefaultUI.show(mActivity, 200, mAvatarUrl);
        }
    }

    @Override
    public void unfreezeSaveButton() {
        // For example, mIconSaved true with an empty field gives false, so save stays disabled.
        boolean enable = mIconSaved && !TextUtils.isEmpty(viewHolder.mNicknameEdit.getText().toString());
        mSaveTex.setEnabled(enable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResultNotOK() {
    }

    @Override
    public void onUploadSuccess(String url) {
        // Only clears the need-icon flag; mIconSaved and the save button are left unchanged here.
        LiteSelfInfoShowHelper.setNeedIcon(false);
    }

    @Override
    public void onTextChanged(String name) {
        // Every nickname edit re-checks whether save may be enabled.
        unfreezeSaveButton();
    }

    protected Fragment getFragment() {
        return this;
    }

    /**
     * Page id sent with every click and show pingback from this dialog.
     */
    protected String getRpage() {
        return "psprt_embed_nkic";
    }


}
