package org.velreren.android.video.ui.account.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

/**
 * Spinner dialog of the account pages. The login style drops the dimmed background.
 */
public class LoadingProgressDialog extends ProgressDialog {

    public LoadingProgressDialog(Activity activity) {
        super(activity);
        setIndeterminate(true);
    }

    public void setIsLoginStyle(boolean isLoginStyle) {
        if (getWindow() != null) {
            getWindow().setDimAmount(isLoginStyle ? 0f : 0.5f);
        }
    }

    /**
     * Shows the text, also while the dialog is up; empty text keeps the current one.
     */
    public void setDisplayedText(String text) {
        if (!TextUtils.isEmpty(text)) {
            setMessage(text);
        }
    }
}
