package org.velreren.android.video.ui.account.lite.info.page.dialog;

import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

/**
 * Takes or picks an avatar for the avatar dialog, which uploads it when the user saves.
 */
public class LitePhotoSelectUIWithoutUpload extends LitePhotoSelectUI {

    public static void show(LiteAccountActivity activity, int from) {
        show(activity, new LitePhotoSelectUIWithoutUpload(), from);
    }

    @Override
    public void onUploadSuccess(String path) {
        dismiss();
        LiteSingeAvatarUI.show(mActivity, path);
    }

    @Override
    protected void onBackKeyEvent() {
        dismiss();
        LiteSingeAvatarUI.show(mActivity, null);
    }
}
