package com.velreren.share.toast;

import android.content.Context;
import android.widget.Toast;

import com.velreren.share.delegate.IToast;
import com.velreren.share.delegate.ShareDelegate;

/**
 * Toasts of the share library, through the app's IToast.
 */
public class ToastUtils {

    public static void defaultToast(String text) {
        IToast toast = ShareDelegate.getInstance().getToast();
        if (toast != null) {
            toast.defaultToast(text);
        }
    }

    /**
     * Through the app's IToast when it has given one, else a short toast in the context.
     */
    public static void defaultToast(Context context, String text) {
        if (ShareDelegate.getInstance().getToast() != null) {
            defaultToast(text);
        } else if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
