/*
 * Fills the avatar and nickname widgets from the current user and offers camera or gallery for a
 * new avatar. The two choices map to the view ids that the photo helper this class extends takes
 * in onClickRadioButton, so the photo work happens there. isIconSaved lets the page know whether a
 * logged-in user already has an avatar, until setIconSaved changes it.
 */
package org.velreren.android.video.ui.account.editinfo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.info.page.helper.LiteSelectPhotoHelperHolder;
import org.velreren.android.video.ui.account.view.PDraweeView;

/**
 * Avatar and nickname of the name page of the profile editing: the avatar is taken with the
 * camera or picked from the gallery, and the page saves both.
 */
public class EditNameIconViewHolder extends LiteSelectPhotoHelperHolder {

    /**
     * Both widgets are public and are not assigned in this class; they must be set before initView
     * runs.
     */
    public PDraweeView iv_avatar;
    public EditText et_nickname;
    private final MultiEditInfoActivity mActivity;
    private AlertDialog mChoiceDialog;
    private boolean mIconSaved;
    private boolean mNameSaved;

    public EditNameIconViewHolder(MultiEditInfoActivity activity, Fragment fragment, IEditInfoUI editInfoUI,
                                  View view, Bundle savedInstanceState) {
        super(activity, fragment, editInfoUI, view, savedInstanceState);
        mActivity = activity;
    }

    /**
     * Shows the current user's avatar and nickname.
     */
    public void initView() {
        String icon = PassportUtil.getUserIcon();
        if (icon != null && icon.length() > 0) {
            iv_avatar.setImageURI(android.net.Uri.parse(icon));
        } else {
            iv_avatar.setImageResource(R.drawable.psdk_half_info_upload_img);
        }
        String name = PassportUtil.getUserName();
        if (name != null) {
            et_nickname.setText(name);
        }
        // Only a logged-in user with a non-empty icon url counts as having a saved avatar; the
        // placeholder image does not.
        mIconSaved = Passport.isLogin() && icon != null && icon.length() > 0;
    }

    public void onClickAvatar() {
        // The dialog is kept so onBackPress can close it; each tap builds a new one.
        mChoiceDialog = new AlertDialog.Builder(mActivity)
                .setItems(new String[]{mActivity.getString(R.string.psdk_take_photo), mActivity.getString(R.string.psdk_pick_photo)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Item 0 (take photo) maps to the left image id and item 1 (pick
                                // photo) to the right one, the same pairing LitePhotoSelectUI
                                // uses.
                                onClickRadioButton(which == 0 ? R.id.psdk_half_info_images_left : R.id.psdk_half_info_images_right);
                            }
                        })
                .show();
    }

    /**
     * Back closes the avatar choice first, if it is open.
     */
    public boolean onBackPress() {
        // True tells the caller that the back press was used up here.
        if (mChoiceDialog != null && mChoiceDialog.isShowing()) {
            mChoiceDialog.dismiss();
            return true;
        }
        return false;
    }

    public boolean isIconSaved() {
        return mIconSaved;
    }

    public void setIconSaved(boolean iconSaved) {
        mIconSaved = iconSaved;
    }

    public void setNameSaved(boolean nameSaved) {
        mNameSaved = nameSaved;
    }
}
