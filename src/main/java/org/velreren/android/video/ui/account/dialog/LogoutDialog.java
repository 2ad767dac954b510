/*
 * Dialog fragment with cancel and logout buttons; the caller sets a listener before showing it,
 * and the logout button passes null to it as the view.
 */
package org.velreren.android.video.ui.account.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import org.velreren.android.video.ui.account.R;

/**
 * Asks whether to log out; the logout button runs the listener set by the caller.
 */
public class LogoutDialog extends DialogFragment {

    /**
     * Read only when the logout button is clicked, so setting it any time before then takes
     * effect.
     */
    private View.OnClickListener mOnLogoutClickListener;

    public void setOnLogoutbtnClickListener(View.OnClickListener listener) {
        mOnLogoutClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.psdk_logout_confirm)
                .setNegativeButton(R.string.psdk_btn_cancel, null)
                .setPositiveButton(R.string.psdk_con_logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener set, logout just closes the dialog, like cancel.
                        if (mOnLogoutClickListener != null) {
                            mOnLogoutClickListener.onClick(null);
                        }
                    }
                })
                .create();
    }
}
