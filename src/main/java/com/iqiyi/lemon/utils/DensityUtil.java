package com.iqiyi.lemon.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Unit conversion and screen metrics. Sizes are in pixels.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Width of the usable display area.
     */
    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Full width of the screen, system bars included.
     */
    public static int getScreenOriginalWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    /**
     * Full height of the screen, system bars included.
     */
    public static int getScreenOriginalHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    public static int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Height of the navigation bar: the full screen height less the usable display height.
     */
    public static int getVirtualBarHeight(Context context) {
        int real = getRealMetrics(context).heightPixels;
        int usable = context.getResources().getDisplayMetrics().heightPixels;
        return Math.max(0, real - usable);
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm == null ? null : wm.getDefaultDisplay();
        if (display == null) {
            return context.getResources().getDisplayMetrics();
        }
        display.getRealMetrics(metrics);
        return metrics;
    }
}
