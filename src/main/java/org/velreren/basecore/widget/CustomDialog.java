/*
 * Shows an AlertDialog with a message and an optional positive button in one step. The Builder
 * only records values, and showDialog creates a new dialog from them on each call.
 */
package org.velreren.basecore.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message dialog of the base library, made through its Builder.
 */
public class CustomDialog extends AlertDialog {

    protected CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;
        private String mMessage;
        private int mPositiveTextId;
        private DialogInterface.OnClickListener mPositiveListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            mPositiveTextId = textId;
            mPositiveListener = listener;
            return this;
        }

        /**
         * Builds the dialog, shows it and returns it.
         */
        public CustomDialog showDialog() {
            CustomDialog dialog = new CustomDialog(mContext);
            dialog.setMessage(mMessage);
            // A text id of 0 means setPositiveButton was never called or was given 0, and then the
            // dialog has no button at all.
            if (mPositiveTextId != 0) {
                dialog.setButton(BUTTON_POSITIVE, mContext.getString(mPositiveTextId), mPositiveListener);
            }
            // show happens here, so showDialog needs a context that can show windows and must run
            // on the main thread.
            dialog.show();
            return dialog;
        }
    }
}
