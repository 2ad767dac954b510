/*
 * Makes an activity's status bar transparent and lays the content under it. It saves the previous
 * bar color and system UI flags so that destroy can restore them. with returns one instance per
 * activity from a static map. init saves whatever is current, so calling it twice saves the
 * transparent state, and destroy then restores that state.
 */
package org.velreren.basecore.uiutils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Lays an activity's content under a transparent status bar; destroy gives the bar back as it
 * was.
 */
public class ImmersionBar {

    private static final Map<Activity, ImmersionBar> sBars = new WeakHashMap<>();

    private final Activity mActivity;
    private int mOldStatusBarColor;
    private int mOldSystemUiVisibility;

    private ImmersionBar(Activity activity) {
        mActivity = activity;
    }

    /**
     * One bar per activity, kept from with() until destroy().
     */
    public static synchronized ImmersionBar with(Activity activity) {
        ImmersionBar bar = sBars.get(activity);
        if (bar == null) {
            bar = new ImmersionBar(activity);
            sBars.put(activity, bar);
        }
        return bar;
    }

    public void init() {
        Window window = mActivity.getWindow();
        View decor = window.getDecorView();
        mOldSystemUiVisibility = decor.getSystemUiVisibility();
        // From Lollipop on, the window draws the bar background itself in transparent, and the
        // LAYOUT flags extend the content behind the bar while keeping insets stable. Older
        // versions only get the translucent flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mOldStatusBarColor = window.getStatusBarColor();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            decor.setSystemUiVisibility(mOldSystemUiVisibility
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void destroy() {
        synchronized (ImmersionBar.class) {
            // Removed first, so a later with() for the same activity builds a fresh bar.
            sBars.remove(mActivity);
        }
        Window window = mActivity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(mOldStatusBarColor);
        } else {
            // This takes off the translucent flag init added on versions before Lollipop.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        window.getDecorView().setSystemUiVisibility(mOldSystemUiVisibility);
    }
}
