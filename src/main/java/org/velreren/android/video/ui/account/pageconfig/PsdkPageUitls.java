/*
 * Applies the controller's current page configuration to views of the login page. Each helper
 * fetches the configuration fresh on every call. A null drawable or a 0 size or margin counts as
 * unset and leaves the layout's value in place. Margins are written by casting the view's layout
 * params to MarginLayoutParams, so those views need a parent whose params support margins.
 */
package org.velreren.android.video.ui.account.pageconfig;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class PsdkPageUitls {
    public static void buildBgForPage(View view){
        PsdkPageConfigure configure = PsdkPageController.getInstance().getPageConfigure();
        if (configure != null) {
            if (configure.getBgDrawable() != null) {
                // setBackground exists only from API 16 (JELLY_BEAN). Older devices need the
                // deprecated setBackgroundDrawable, which does the same.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.setBackground(configure.getBgDrawable());
                } else {
                    view.setBackgroundDrawable(configure.getBgDrawable());
                }
            }
        }
    }

    public static void buildForTitleBar(){
    }

    /**
     * A hidden logo is set INVISIBLE, so it keeps its space and the views below do not move.
     * Otherwise the logo is shown with CENTER_INSIDE even with no configuration. Only nonzero
     * sizes and margin replace the layout's: width 120 with height 0 sets the width to 120 px and
     * keeps the layout height.
     */
    public static void buildImageForLogo(ImageView logoImg){
        PsdkPageConfigure configure = PsdkPageController.getInstance().getPageConfigure();
        if(configure != null && configure.isLogoDrawableHidden()){
            logoImg.setVisibility(View.INVISIBLE);
        } else {
            logoImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            logoImg.setVisibility(View.VISIBLE);
            if(configure != null){
                if(configure.getLogoWitdh() != 0 || configure.getLogoHeight() != 0){
                    // The layout params are edited in place and set back. setLayoutParams then
                    // requests a new layout pass, so the new size takes effect.
                    ViewGroup.LayoutParams lP = logoImg.getLayoutParams();
                    if(configure.getLogoWitdh() != 0){
                        lP.width = configure.getLogoWitdh();
                    }
                    if(configure.getLogoHeight() != 0){
                        lP.height = configure.getLogoHeight();
                    }
                    logoImg.setLayoutParams(lP);
                }
                if(configure.getLogoDrawable() != null){
                    logoImg.setImageDrawable(configure.getLogoDrawable());
                }
                if(configure.getLogoMarginTop() != 0){
                    // This is the same params object the size step just set back, so both edits
                    // end up together on the view.
                    ViewGroup.MarginLayoutParams mLP = (ViewGroup.MarginLayoutParams) logoImg.getLayoutParams();
                    mLP.topMargin = configure.getLogoMarginTop();
                    logoImg.setLayoutParams(mLP);
                }
            }
        }

    }

    public static void buildMarginForLoginArea(View view){
        PsdkPageConfigure configure = PsdkPageController.getInstance().getPageConfigure();
        if(configure != null){
            // A zero margin is skipped, leaving the layout's top margin in place.
            if(configure.getLoginMarginTop() != 0){
                ViewGroup.MarginLayoutParams mLP = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                mLP.topMargin = configure.getLoginMarginTop();
                view.setLayoutParams(mLP);
            }
        }
    }

    public static void buildMarginForOtherWay(View view){
        PsdkPageConfigure configure = PsdkPageController.getInstance().getPageConfigure();
        // Reads the params once and changes only the nonzero sides, so both margins are applied in
        // a single setLayoutParams call.
        if(configure != null && (configure.getOtherWayMarginTop() != 0 || configure.getOtherWayMarginBottom() != 0)){
            ViewGroup.MarginLayoutParams mLP = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if(configure.getOtherWayMarginTop() != 0){
                mLP.topMargin = configure.getOtherWayMarginTop();
            }
            if(configure.getOtherWayMarginBottom() != 0){
                mLP.bottomMargin = configure.getOtherWayMarginBottom();
            }
            view.setLayoutParams(mLP);

        }
    }
}
