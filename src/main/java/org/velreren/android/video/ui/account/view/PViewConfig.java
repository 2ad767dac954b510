package org.velreren.android.video.ui.account.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.external.IUIConfig;

/**
 * Applies the host app's UI config (page colours, logo) to the account pages.
 */
public class PViewConfig {

    private static AlphaAnimation sLogoAnimation;

    public static void apply(Activity activity) {
        apply(activity.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    /**
     * Gives the page the configured background colour; an unset colour keeps the layout's.
     */
    public static void apply(View root) {
        IUIConfig config = Passport.uiconfig();
        if (root == null || config == null) {
            return;
        }
        String pageColor = config.getPageBackgroudColor();
        if (!TextUtils.isEmpty(pageColor)) {
            root.setBackgroundColor(Color.parseColor(pageColor));
        }
    }

    /**
     * Fades the logo in; the configured logo, if any, replaces the layout's.
     */
    public static void startLogoAlphaIn(ImageView logo) {
        IUIConfig config = Passport.uiconfig();
        Drawable drawable = config == null ? null : config.getLogoDrawable();
        if (drawable != null) {
            logo.setImageDrawable(drawable);
        }
        if (sLogoAnimation == null) {
            sLogoAnimation = new AlphaAnimation(0f, 1f);
            sLogoAnimation.setDuration(500);
        }
        logo.startAnimation(sLogoAnimation);
    }

    public static void release() {
        if (sLogoAnimation != null) {
            sLogoAnimation.cancel();
            sLogoAnimation = null;
        }
    }
}
