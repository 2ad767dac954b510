/*
 * Adjusts an Activity window's status bar: its color, visibility, transparency and whether its
 * icons are drawn dark. setStatusBarIcon is the entry point: it first applies the platform
 * system-UI flags through setNativeStatusBarDarkIcon, then layers one ROM-specific adjustment on
 * top, chosen by RomUtil. The MIUI and Flyme variants reach vendor fields and methods by
 * reflection. The ROM step must run after the native one, because the native step overwrites the
 * decor view's whole system-UI visibility while the Oppo step reads and edits the current value.
 * The remaining methods are helpers that can also be called on their own.
 */
package com.iqiyi.lemon.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.QiyiLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 *  statusbar utilities
 */
public class StatusBarUtil {

    //设置状态栏图标为深色和魅族特定的文字风格

    public static void setStatusBarIcon(Activity activity){
        // Defaults to dark icons without a transparent bar.
        setStatusBarIcon(activity,true,false);
    }
    public static void setStatusBarIcon(Activity activity, boolean dark,boolean transparent){
        // A null activity is ignored silently.
        if (activity == null){
            return;
        }
        // Any exception from the native or vendor steps, including reflection failures, is caught
        // and printed, so the caller never sees it.
        try{
            setNativeStatusBarDarkIcon(activity,dark,transparent);

            // At most one vendor branch runs, and the checks are ordered, so a device matching
            // several RomUtil tests gets only the first one.
            if (RomUtil.isMiui()) {
                setMuiStatusBarBarIcon(activity, dark);
            } else  if (RomUtil.isOppo()) {
                setOppoLightStatusBarIcon(activity, dark);
            } else  if (RomUtil.isFlyme()) {
                setMeizuStatusBarIcon(activity, dark);
            } else if(RomUtil.isVivo()) {
                // Vivo gets no light-icon handling here: with dark false nothing vendor-specific
                // happens.
                if (dark) {
                    setVivoStatusBarIcon(activity);

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    // 设置状态栏的颜色
    public static void setStatusBarColor(Activity activity, int statusColor){
        // Below Android 6.0 the call does nothing; statusColor is a color int, not a resource id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            Window window = activity.getWindow();
            //添加Flag把状态栏设为可绘制
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusColor);
        }
    }
    public static void showStatusBar(Activity activity) {
        // Clearing FLAG_FULLSCREEN undoes hideStatusBar.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void hideStatusBar(Activity activity) {
        // The status bar stays hidden until showStatusBar clears this flag.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Runs only from Android 5.0 and sets the bar color from the app's R.color.white resource; it
     * never touches the icon flags.
     */
    public static void setVivoStatusBarIcon(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.white));
        }
    }

    public static void setOppoLightStatusBarIcon(Activity activity, boolean dark){
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Starts from the current system-UI flags, so bits set earlier (for example by
        // setNativeStatusBarDarkIcon) are kept and only one bit changes.
        int systemUIVisibility = window.getDecorView().getSystemUiVisibility();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(dark){
                systemUIVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }else{
                systemUIVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // Oppo-specific status bar flag before android 6.0
            if(!dark){
                // The pre-6.0 Oppo bit works the opposite way to the 6.0 flag: it is set for light
                // icons and cleared for dark ones.
                systemUIVisibility |= 0x10;
            }else{
                systemUIVisibility &= ~0x10;
            }
        }

        window.getDecorView().setSystemUiVisibility(systemUIVisibility);
    }

    @SuppressLint("InlinedApi")
    public static void setNativeStatusBarDarkIcon(Activity activity, boolean dark, boolean transparent){

        // On 6.0 and later, dark pairs a white bar with SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, and light
        // pairs a black bar with no flags; setSystemUiVisibility replaces every existing flag
        // rather than adding one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {           //android 6.0

            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (dark) {
                window.setStatusBarColor(activity.getResources().getColor(android.R.color.white));
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                window.setStatusBarColor(activity.getResources().getColor(android.R.color.black));
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }

        }
        // The transparent branch runs after the color step and overrides it: on 6.0 it replaces
        // the visibility flags again, adding LAYOUT_FULLSCREEN so content lays out under the bar,
        // and resets the color to transparent.
        if (transparent) {
            Window window = activity.getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {           //android 6.0
                window.setBackgroundDrawable(activity.getDrawable(R.color.transparent));
                if (dark) {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
                window.setStatusBarColor(Color.TRANSPARENT);


            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  //android 5.0
                // On 5.0 only the status and navigation bar colors become transparent; icon color
                // is left alone because the light-status-bar flag needs 6.0.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Returns true only when the vendor field lookups and the write-back succeed; a null window or
     * any reflection failure yields false and logs an error instead of throwing.
     */
    public static boolean setMeizuStatusBarIcon(Activity a, boolean dark){
        boolean result = false;
        Window window = a.getWindow();
        if(window != null){
            try{
                WindowManager.LayoutParams params = a.getWindow().getAttributes();
                Class<?> classType = WindowManager.LayoutParams.class;
                Field darkFlag = classType.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = classType.getDeclaredField("meizuFlags");

                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag constant is static, so it is read with a null receiver; the per-window
                // flags are read from the params instance.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(params);
                if(dark){
                    value |= bit;
                }else{
                    value &= ~bit;
                }
                meizuFlags.setInt(params,value);
                // The edited params are set back on the window so the window picks up the change.
                a.getWindow().setAttributes(params);
                result = true;
            } catch (Exception e) {
                QiyiLog.e("MeiZu","setStatusBarDarkIcon: failed");
            }
        }
        return result;
    }

    public static void setMuiStatusBarBarIcon(Activity a, boolean dark){
        Class<? extends Window> clazz = a.getWindow().getClass();
        // If the MIUI class, field or method is missing, the exception is printed and the window
        // is left unchanged.
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The field is static, so the object passed to getInt is ignored.
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // Dark passes the flag as the first argument and light passes 0, with the flag as the
            // second argument in both cases.
            extraFlagField.invoke(a.getWindow(), dark ? darkModeFlag : 0, darkModeFlag);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    // 给高版本的手机设置透明状态栏 ，背景颜色由DecorView里面的view提供
    public static void setStatusBarTransparent(Activity activity, boolean dark){
        Window window = activity.getWindow();
        // With dark false this method changes nothing on any version; with dark true it makes the
        // bar transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){ //android 6.0

            if (dark) {
                window.setBackgroundDrawable(activity.getDrawable(R.color.transparent));
                // This replaces all system-UI flags, so any light-status-bar flag set earlier is
                // cleared and icons draw in the default style.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                // 把状态栏设置为透明
                window.setStatusBarColor(Color.TRANSPARENT);
            }

        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){  //android 5.0
            if (dark) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor(Color.TRANSPARENT);
            }
        }
    }
}
