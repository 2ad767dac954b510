/*
 * First screen of the edit sequence: the user sets a nickname and an avatar, either by hand
 * through EditNameIconViewHolder or by importing them from a QQ or WeChat account. Both imports
 * fill the nickname field, download the remote picture, write it to a temp file and upload it with
 * AvatarUploadThread. The upload result comes back to uploadQQImgHandler on the main looper, which
 * stores the icon in the current user and re-evaluates the save button. The WeChat import has two
 * steps: a login request goes out, then a local broadcast carrying the auth code starts the
 * profile fetch. Saving checks the nickname length, and onSaved moves on to MultiEditInfoGenderUI.
 */
package org.velreren.android.video.ui.account.editinfo;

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
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.passportsdk.Passport;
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
import org.velreren.android.video.ui.account.lite.info.page.helper.LiteSelfInfoShowHelper;
import org.velreren.android.video.ui.account.util.PassportHelper;
import org.velreren.basecore.imageloader.AbstractImageLoader;
import org.velreren.basecore.utils.BitmapUtils;

/**
 * Acts as the IEditInfoUI that the view holder reports back to, covering the loading bar, the save
 * button state, text changes and upload outcomes.
 */
public class MultiEditInfoNameIconUI extends MultiEditinfoFragment implements View.OnClickListener, IEditInfoUI {
    private static final String TAG = "MultiEditInfoNameIconUI--> ";

    /**
     * Holds the avatar and nickname views. It also receives activity results, saved state and view
     * teardown from this fragment.
     */
    private EditNameIconViewHolder viewHolder;

    private View rl_importqq;
    private View rl_importwx;
    private TextView bt_save;
    /**
     * Temp file names passed to EditInfoUtils.obtainImageSavePath for the downloaded QQ and WeChat
     * pictures.
     */
    private String tempFileName = "qqImgTemp";
    private String tempFileName_wx = "wxImgTemp";
    private String mQQImgPath;
    private String mWxImgPath;
    /**
     * Created and registered on the first WeChat import and reused on later taps.
     */
    private GetWxCodeReceiver mReceiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.psdk_multieditinfo_nameicon, null);

        // The holder gets this fragment twice, as click listener and as IEditInfoUI, along with
        // savedInstanceState; the avatar and nickname views are set on it before initView runs.
        viewHolder = new EditNameIconViewHolder(mActivity, this, this, v, savedInstanceState);
        viewHolder.iv_avatar = v.findViewById(R.id.iv_avatar);
        viewHolder.et_nickname = v.findViewById(R.id.et_nickname);
        viewHolder.initView();
        viewHolder.iv_avatar.setOnClickListener(this);
        viewHolder.et_nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportPingback.click("psprt_nkname", getRpage());
            }
        });
        v.findViewById(R.id.phoneTopMyAccountBack).setOnClickListener(this);
        rl_importqq = v.findViewById(R.id.rl_importqq);
        rl_importwx = v.findViewById(R.id.rl_importwx);
        bt_save = v.findViewById(R.id.tv_save);
        bt_save.setOnClickListener(this);
        // The QQ row gets a click listener only when the QQ SDK is usable; otherwise it is hidden.
        if (Passport.client().sdkLogin().isQQSdkEnable(mActivity)) {
            rl_importqq.setOnClickListener(this);
        } else {
            rl_importqq.setVisibility(View.GONE);
        }

        boolean invalidWX;
        boolean wxLoginEnable = Passport.client().sdkLogin().isWxLoginEnable();
        String weixinAppid = Passport.client().sdkLogin().getWeixinAppid();
        // The WeChat row is shown only if the WeChat app is installed and WeChat login is enabled;
        // the API object is created and registered with the app id before that check.
        final IWXAPI api = WXAPIFactory.createWXAPI(mActivity, weixinAppid, true);
        api.registerApp(weixinAppid);

        invalidWX = !api.isWXAppInstalled() || !wxLoginEnable;
        if (invalidWX) {
            rl_importwx.setVisibility(View.GONE);
        } else {
            rl_importwx.setVisibility(View.VISIBLE);
            rl_importwx.setOnClickListener(this);
        }

        return v;
    }

    /**
     * Checks the length of the raw text in chars: "abc" (3) is rejected, "abcd" (4) passes, and
     * anything over PassportConstants.MAX_NICKNAME_NUM is rejected too. Only the nickname is sent
     * here, because the avatar is uploaded on its own.
     */
    private void onClickSave() {
        PassportPingback.click("psprt_nkic_ok", getRpage());
        boolean isCheckAllLegal = true;
        String text = viewHolder.et_nickname.getText().toString();
        int validLength = text.length();
        String tips = "";
        if (validLength < 4 || validLength > PassportConstants.MAX_NICKNAME_NUM) {
            isCheckAllLegal = false;
            tips = "昵称不合法，昵称必须是4~30位字符";
        }
        if (!isCheckAllLegal) {
            Passport.basecore().toast(mActivity, tips);
        } else {
            //保存用户名
            updateInfo(text, "", "");
        }
    }

    @Override
    protected void onSaved() {
        // Clears the nickname flag, marks the name as saved in the holder and pushes the gender
        // screen.
        LiteSelfInfoShowHelper.setNeedNickname(false);
        viewHolder.setNameSaved(true);
        mActivity.addFragment(new MultiEditInfoGenderUI(), "MultiEditInfoGenderUI", true);
    }

    @Override
    public void onClick(View v) {
        // Single dispatcher for the avatar, QQ, WeChat, save and back views registered in
        // onCreateView. The nickname field has its own listener, which only records a ping.
        int id = v.getId();
        if (id == R.id.iv_avatar) {
            // Hides the soft keyboard before handing the avatar click to the holder.
            PassportHelper.hideSoftkeyboard(mActivity);
            //点击头像
            PassportPingback.click("psprt_icon", getRpage());
            viewHolder.onClickAvatar();
        } else if (id == R.id.rl_importqq) {
            //使用第三方头像
            PassportPingback.click("psprt_nkic_qq", getRpage());
            onClickImportQQ();
        } else if (id == R.id.tv_save) {
            onClickSave();
        } else if (id == R.id.phoneTopMyAccountBack) {
            onBackPress();
        } else if (id == R.id.rl_importwx) {
            PassportPingback.click("psprt_nkic_wx", getRpage());
            onClickImportWX();
        }
    }

    private void onClickImportQQ() {
        // The loading bar stays up until GetQQInfoCallback or the later upload result dismisses
        // it.
        mActivity.showLoginLoadingBar(getString(R.string.psdk_loading_wait));
        Passport.client().sdkLogin().getQQUserInfo(new GetQQInfoCallback(this));
    }

    private void onClickImportWX() {
        // With no available network the import stops before any login request is made.
        if (PsdkUtils.getAvailableNetWorkInfo(mActivity) == null) {
            Passport.basecore().toast(mActivity, R.string.psdk_toast_account_vip_net_failure);
            return;
        }
        // Sets the pending WeChat login call with create(2) before starting the login; the code
        // arrives later through the GET_WX_CODE local broadcast, which GetWxCodeReceiver handles.
        LoginFlow.get().setWxLoginCall(LoginFlow.WXLoginCall.create(2));
        PassportHelper.doWeixinLogin(mActivity);
        if (mReceiver == null) {
            mReceiver = new GetWxCodeReceiver();
            LocalBroadcastManager.getInstance(Passport.getApplicationContext()).registerReceiver(mReceiver, new IntentFilter("IPassportAction.BroadCast.GET_WX_CODE"));
        }
    }

    /**
     * Exchanges the WeChat auth code for a map holding "icon" and "nickname"; a null map is
     * handled as a failure through onFailed.
     */
    private void getWxInfoByCode(String code) {
        mActivity.showLoginLoadingBar(mActivity.getString(R.string.psdk_loading_wait));
        ThirdpartyApi.getWxInfoBySdkCode(code, new ICallback<HashMap<String, String>>() {
            @Override
            public void onSuccess(HashMap<String, String> map) {
                mActivity.dismissLoadingBar();
                if (map != null) {
                    String icon = map.get("icon");
                    String nickname = map.get("nickname");
                    updateIconAndNickNameWithWxInfo(icon, nickname);
                } else {
                    onFailed(null);
                }
            }

            @Override
            public void onFailed(Object obj) {
                mActivity.dismissLoadingBar();
                Passport.basecore().toast(mActivity, mActivity.getString(R.string.psdk_tips_network_fail_and_try));
            }
        });
    }

    private void updateIconAndNickNameWithWxInfo(String icon, String nickname) {
        // A second loading bar covers the download and upload. It is dismissed on an empty icon,
        // on a download error or by uploadQQImgHandler.
        mActivity.showLoginLoadingBar(mActivity.getString(R.string.psdk_loading_wait));
        // The cursor is moved to the end of the imported nickname.
        viewHolder.et_nickname.setText(nickname);
        viewHolder.et_nickname.setSelection(viewHolder.et_nickname.length());

        // With no icon URL the nickname stays filled in, but the user is asked to upload an avatar
        // instead.
        if (PsdkUtils.isEmpty(icon)) {
            mActivity.dismissLoadingBar();
            Passport.basecore().toast(mActivity, mActivity.getString(R.string.psdk_need_upload_avatar));
            return;
        }
        // Downloads the picture, saves it to the WeChat temp path and uploads it; the result goes
        // to the same handler the QQ import uses.
        Passport.basecore().getBitmapRawData(mActivity, icon, true, new AbstractImageLoader.ImageListener() {
            @Override
            public void onSuccessResponse(Bitmap bitmap, String url) {
                mWxImgPath = EditInfoUtils.obtainImageSavePath(mActivity, tempFileName_wx);
                BitmapUtils.saveBitmap(mWxImgPath, bitmap);
                if (!PsdkUtils.isEmpty(mWxImgPath)) {
                    AvatarUploadThread thread = new AvatarUploadThread();
                    thread.setHandler(uploadQQImgHandler);
                    thread.send(mWxImgPath, PassportUtil.getAuthcookie());
                }
            }

            @Override
            public void onErrorResponse(int errorCode) {
                mActivity.dismissLoadingBar();
                Passport.basecore().toast(mActivity, mActivity.getString(R.string.psdk_tips_network_fail_and_try));
            }
        });
    }
    @Override
    public void showLoading() {
        mActivity.showLoginLoadingBar(getString(R.string.psdk_tips_upload_avator_going));
    }

    @Override
    public void dismissLoading() {
        mActivity.dismissLoadingBar();
    }

    @Override
    public void unfreezeSaveButton() {
        // Save is enabled only when the avatar upload has been recorded and the trimmed nickname
        // is not empty, so a nickname of three spaces keeps it disabled.
        bt_save.setEnabled(viewHolder.isIconSaved() && !TextUtils.isEmpty(viewHolder.et_nickname.getText().toString().trim()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the holder after the default handling.
        viewHolder.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResultNotOK() {
        PassportLog.d(TAG, "onResultNotOK");
    }

    @Override
    public void onUploadSuccess(String avatar) {
        PassportLog.d(TAG, "onUploadSuccess");
    }

    @Override
    public void onTextChanged(String str) {
        // Every nickname change re-evaluates the save button.
        unfreezeSaveButton();
    }

    /**
     * Bound to the main looper, so the view updates below run on the UI thread whichever thread
     * posts the message.
     */
    private Handler uploadQQImgHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Returns when there is no host activity reference, since every branch uses it.
            if (mActivity == null) {
                return;
            }
            switch (msg.what) {
                // what 1 carries the uploaded avatar URL in obj.
                case 1:
                    viewHolder.setIconSaved(true);
                    mActivity.dismissLoadingBar();
                    Passport.basecore().toast(mActivity, R.string.psdk_tips_upload_avator_success);
                    String url = (String) msg.obj;
                    // Works on a copy of the user info, setting the icon on it when a login
                    // response exists, then stores the copy as the current user.
                    UserInfo userInfo = Passport.cloneUserInfo();
                    if (userInfo.getLoginResponse() != null) {
                        userInfo.getLoginResponse().icon = url;
                    }
                    LiteSelfInfoShowHelper.setNeedIcon(false);
                    Passport.setCurrentUser(userInfo);
                    viewHolder.iv_avatar.setImageURI(Uri.parse(url));
                    unfreezeSaveButton();
                    break;
                // what 2 means failure. An obj string starting with "P00181" is shown in a dialog
                // instead of the generic toast.
                case 2:
                    mActivity.dismissLoadingBar();
                    if (msg.obj instanceof String && ((String) msg.obj).startsWith("P00181")) {
                        String fullMessage = (String) msg.obj;
                        // Keeps the text after the first "#": "P00181#text" yields "text". With no
                        // "#", indexOf gives -1, so the whole string is kept.
                        String showMessage = fullMessage.substring(fullMessage.indexOf("#") + 1);
                        ConfirmDialog.showWhenRemoteSwiterOff(mActivity, showMessage, null);
                    } else {
                        Passport.basecore().toast(mActivity, R.string.psdk_tips_upload_avator_failure);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void onBackPress() {
        PassportHelper.hideSoftkeyboard(mActivity);
        // If the holder consumes back by returning true, nothing else happens; otherwise a confirm
        // dialog offers to leave.
        if (viewHolder.onBackPress()) {
            return;
        }

        String userName = PassportUtil.getUserName();
        // A null user name is shown as an empty string in the exit prompt.
        String name = userName == null ? "" : userName;
        String format = String.format(getString(R.string.psdk_multieditinfo_exit), name);
        // Only the confirm button has an action, which finishes the activity with the success
        // toast; the other button gets a null listener.
        ConfirmDialog.show(mActivity, format, getString(R.string.psdk_multieditinfo_exit_y), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Passport.basecore().toast(mActivity, R.string.psdk_phone_my_account_reg_success);
                mActivity.finish();
            }
        }, getString(R.string.psdk_multieditinfo_exit_n), null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the holder add its own state to the bundle that comes back as savedInstanceState in
        // onCreateView.
        viewHolder.onSaveInstanceState(outState);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PassportHelper.hideSoftkeyboard(mActivity);
        viewHolder.onDestroyView();
        // Removes the QQ temp picture and unregisters the WeChat code receiver along with the
        // view.
        EditInfoUtils.clearTempFile(mActivity, tempFileName);
        LocalBroadcastManager.getInstance(Passport.getApplicationContext()).unregisterReceiver(mReceiver);
    }

    /**
     * Static and holding the fragment weakly, so a pending QQ SDK callback does not keep a
     * destroyed fragment alive; each callback returns early if the fragment has been collected.
     */
    private static class GetQQInfoCallback implements ICallback<Bundle> {

        private WeakReference<MultiEditInfoNameIconUI> ref;

        public GetQQInfoCallback(MultiEditInfoNameIconUI editInfoUI) {
            ref = new WeakReference<>(editInfoUI);
        }

        @Override
        public void onSuccess(final Bundle bundle) {
            final MultiEditInfoNameIconUI ui = ref.get();
            if (ui == null) {
                return;
            }
            if (bundle != null) {
                // Reads the nickname and the "figureurl_qq_2" picture URL from the QQ result
                // bundle.
                String nickname = bundle.getString("nickname");
                String figureurl_qq_2 = bundle.getString("figureurl_qq_2");
                ui.viewHolder.et_nickname.setText(nickname);
                ui.viewHolder.et_nickname.setSelection(ui.viewHolder.et_nickname.length());

                Passport.basecore().getBitmapRawData(ui.mActivity, figureurl_qq_2, true, new AbstractImageLoader.ImageListener() {
                    @Override
                    public void onSuccessResponse(Bitmap bitmap, String url) {
                        // Same save-and-upload steps as the WeChat import, using the QQ temp file
                        // name.
                        ui.mQQImgPath = EditInfoUtils.obtainImageSavePath(ui.mActivity, ui.tempFileName);
                        BitmapUtils.saveBitmap(ui.mQQImgPath, bitmap);
                        if (!PsdkUtils.isEmpty(ui.mQQImgPath)) {
                            AvatarUploadThread thread = new AvatarUploadThread();
                            thread.setHandler(ui.uploadQQImgHandler);
                            thread.send(ui.mQQImgPath, PassportUtil.getAuthcookie());
                        }
                    }

                    @Override
                    public void onErrorResponse(int errorCode) {
                        ui.mActivity.dismissLoadingBar();
                        Passport.basecore().toast(ui.mActivity, R.string.psdk_auth_err);
                    }
                });
            } else {
                // A null bundle is handled as an auth error.
                ui.mActivity.dismissLoadingBar();
                Passport.basecore().toast(ui.mActivity, R.string.psdk_auth_err);
            }
        }

        @Override
        public void onFailed(Object object) {
            MultiEditInfoNameIconUI ui = ref.get();
            if (ui == null) {
                return;
            }
            // A failure only removes the loading bar and shows no message.
            ui.mActivity.dismissLoadingBar();
        }
    }

    /**
     * Inner and non-static, so it can call getWxInfoByCode on this fragment.
     */
    private class GetWxCodeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String wxCode = intent.getStringExtra("code");
                // Any intent without a "code" extra ends in the auth error toast below.
                if (wxCode != null) {
                    getWxInfoByCode(wxCode);
                    return;
                }
            }
            PassportLog.d("MultiEditInfoNameIconUI", "intent is null or wxCode is null");
            Passport.basecore().toast(mActivity, R.string.psdk_auth_err);
        }
    }

    /**
     * Page name sent with every ping on this screen.
     */
    private String getRpage() {
        return "psprt_nkic";
    }
}
