/*
 * Implementations get the host activity, the text, and a listener to run when the dialog is
 * dismissed.
 */
package com.iqiyi.passportsdk.utils;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * SDK需要弹框时由账号页面提供的实现
 */
public interface IPassportUI {

    void showDialog(Activity activity, String message, DialogInterface.OnDismissListener onDismissListener);
}
