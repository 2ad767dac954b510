package org.velreren.android.video.ui.account.editinfo;

/**
 * A profile editing page, as its helpers (nickname field, photo picker) report to it.
 */
public interface IEditInfoUI {
    void showLoading();

    void dismissLoading();

    /**
     * The cropped avatar is ready at the given path.
     */
    void onUploadSuccess(String avatar);

    /**
     * The camera or gallery came back without a picture.
     */
    void onResultNotOK();

    void onTextChanged(String text);

    void unfreezeSaveButton();
}
