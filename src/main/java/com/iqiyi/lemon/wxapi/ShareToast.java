/*
 * Shows share library messages as short toasts, with the application instance as context so that
 * no activity is needed.
 */
package com.iqiyi.lemon.wxapi;

import android.widget.Toast;

import com.iqiyi.lemon.app.LemonApplication;
import com.velreren.share.delegate.IToast;

public class ShareToast implements IToast {
    @Override
    public void defaultToast(String text) {
        Toast.makeText(LemonApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
