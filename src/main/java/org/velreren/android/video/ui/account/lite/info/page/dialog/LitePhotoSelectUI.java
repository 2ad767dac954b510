/*
 * Runs the avatar step of the lite nickname and avatar dialog: two choices, a photo helper that
 * handles them, and an upload of the result. The helper is built with this fragment as both its
 * host and its IEditInfoUI, so it reports back through onUploadSuccess with the file path. The
 * upload reports on the main thread. Success closes this dialog and reopens LiteEditInfoUINew with
 * the new url. The lifecycle calls the helper needs are forwarded to it.
 */
package org.velreren.android.video.ui.account.lite.info.page.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.editinfo.AvatarUploadThread;
import org.velreren.android.video.ui.account.editinfo.IEditInfoUI;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.android.video.ui.account.lite.LiteBaseFragment;
import org.velreren.android.video.ui.account.lite.info.page.helper.LiteSelectPhotoHelperHolder;

/**
 * Takes or picks an avatar for the nickname and avatar dialog, uploads it and goes back there
 * with its url. The number given to show is the page that asked.
 */
public class LitePhotoSelectUI extends LiteBaseFragment implements IEditInfoUI {
    public static final String TAG = "LitePhotoSelectUI";

    private LiteSelectPhotoHelperHolder mPhotoHelper;

    public static void show(LiteAccountActivity activity, int from) {
        show(activity, new LitePhotoSelectUI(), from);
    }

    /**
     * Package-level so a caller in this package can pass an instance of its own.
     */
    static void show(LiteAccountActivity activity, LitePhotoSelectUI ui, int from) {
        Bundle args = new Bundle();
        args.putInt("from", from);
        ui.setArguments(args);
        ui.show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(mActivity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundResource(R.color.psdk_page_bg);
        // Must run before the choice clicks and the forwarded calls below, which all use the
        // helper.
        mPhotoHelper = new LiteSelectPhotoHelperHolder(mActivity, this, this, content, savedInstanceState);
        addChoice(content, R.id.psdk_half_info_images_left, R.string.psdk_take_photo);
        addChoice(content, R.id.psdk_half_info_images_right, R.string.psdk_pick_photo);
        return createDialog(content);
    }

    private void addChoice(LinearLayout content, int id, int textId) {
        TextView choice = new TextView(mActivity);
        // The view id is what the helper's onClickRadioButton uses to tell the camera choice
        // (left) from the gallery choice (right).
        choice.setId(id);
        choice.setText(textId);
        choice.setPadding(48, 36, 48, 36);
        choice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhotoHelper.onClickRadioButton(v.getId());
            }
        });
        content.addView(choice);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera or gallery result arrives at this fragment and must be passed on, or the
        // helper never sees the picture.
        mPhotoHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mPhotoHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPhotoHelper.onDestroyView();
    }

    /**
     * The cropped avatar at path is uploaded; its url goes back to the dialog.
     */
    @Override
    public void onUploadSuccess(String path) {
        showLoading();
        AvatarUploadThread upload = new AvatarUploadThread();
        // A main-looper handler makes the upload result run on the UI thread, whatever thread the
        // upload callback uses.
        upload.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                dismissLoading();
                // Message 1 carries the icon url. Message 2, a refusal or a network failure, only
                // shows a toast and leaves this dialog open to try again.
                if (msg.what == 1) {
                    dismiss();
                    LiteEditInfoUINew.show(mActivity, (String) msg.obj);
                } else {
                    Passport.basecore().toast(mActivity, R.string.psdk_tips_upload_avator_failure);
                }
            }
        });
        upload.send(path, PassportUtil.getAuthcookie());
    }

    /**
     * Without a picture there is nothing to do; the choices stay on screen.
     */
    @Override
    public void onResultNotOK() {
    }

    @Override
    public void onTextChanged(String text) {
    }

    @Override
    public void unfreezeSaveButton() {
    }

    @Override
    public void showLoading() {
        mActivity.showLoginLoadingBar(mActivity.getString(R.string.psdk_tips_upload_avator_going));
    }

    @Override
    public void dismissLoading() {
        mActivity.dismissLoadingBar();
    }

    /**
     * Back returns to the nickname and avatar dialog with no new avatar url.
     */
    @Override
    protected void onBackKeyEvent() {
        dismiss();
        LiteEditInfoUINew.show(mActivity, null);
    }
}
