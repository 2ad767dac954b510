/*
 * Thin static wrappers that pass straight through to DensityUtil, View and ContextCompat for pixel
 * sizes, view ids, drawables and the status bar height.
 */
package com.iqiyi.lemon.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

public class UiUtil {

    public static int dip2px(Context context, float dpValue) {
        return DensityUtil.dip2px(context, dpValue);
    }

    public static int generateViewId() {
        // View.generateViewId requires API level 17 or later.
        return View.generateViewId();
    }

    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    public static int getStatusBarHeight(Context context) {
        return DensityUtil.getStatusHeight(context);
    }
}
