/*
 * Animates a title bar in and out on top of UiBaseView's show and dismiss. Showing clears any
 * running animation, restores full opacity, calls the base showWithAnimation, then slides the view
 * in over 300 and ends in the base show. Dismissing works the same way with a slide out.
 * dismissWithAlphaAnimation instead fades the view to transparent over 200, and either way ends in
 * the base dismiss. Each entry point returns early when the status already heads the same way, so
 * repeated calls don't restart an animation.
 */
package com.iqiyi.lemon.ui.plate.view;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.ui.localalbum.view.UiBaseView;
import com.iqiyi.lemon.utils.AnimUtil;

public class PageTitleView extends UiBaseView {

    public PageTitleView(BaseRvFragment attachedFragment, ViewGroup container) {
        super(attachedFragment, container);
    }

    public PageTitleView(Context context, ViewGroup container) {
        super(context, container);
    }

    @Override
    public void showWithAnimation() {
        logInfo("showWithAnimation:status = " + getStatus());
        if (getStatus() == Status.Shown || getStatus() == Status.Showing) {
            return;
        }

        getView().clearAnimation();
        // A fade-out leaves alpha at 0, so without this reset a slide-in after
        // dismissWithAlphaAnimation would move an invisible view.
        getView().setAlpha(1);
        super.showWithAnimation();
        showTransAnimation();
    }

    @Override
    public void dismissWithAnimation() {
        logInfo("dismissWithAnimation:status = " + getStatus());
        if (getStatus() == Status.Hiding || getStatus() == Status.Hiden) {
            return;
        }
        getView().clearAnimation();
        getView().setAlpha(1);
        super.dismissWithAnimation();
        showHideTransAnimation();
    }

    /**
     * Unlike dismissWithAnimation, this leaves alpha as it is, since the fade itself animates from
     * 1.0 to 0.0.
     */
    public void dismissWithAlphaAnimation() {
        logInfo("dismissWithAnimation:status = " + getStatus());
        if (getStatus() == Status.Hiding || getStatus() == Status.Hiden) {
            return;
        }

        getView().clearAnimation();
        super.dismissWithAnimation();
        showHideAlphaAnimation();
    }

    private void showHideAlphaAnimation() {
        // Both the end and the cancel of the fade call the base dismiss, so a fade that is cut
        // short still leaves the view dismissed.
        AnimUtil.showAlphaAnimation(getView(), 1.0f, 0.0f, 200, new Animator.AnimatorListener() {


            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                PageTitleView.super.dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                PageTitleView.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void showHideTransAnimation() {
        // The offsets 0, 0, 0, -1 are the show slide's 0, 0, -1, 0 with the last two swapped, so
        // the view leaves the way it came in.
        AnimUtil.showTranslateAnimation(getView(), 0, 0, 0, -1, 300, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing a running slide ends it too. One cut short by a later show leaves the
                // view as that show has it.
                if (getStatus() == Status.Hiding) {
                    PageTitleView.super.dismiss();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void showTransAnimation() {
        AnimUtil.showTranslateAnimation(getView(), 0, 0, -1, 0, 300, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The base show runs again when the 300 ms slide finishes, unless a dismiss cut
                // the slide short.
                if (getStatus() != Status.Hiding) {
                    PageTitleView.super.show();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public int attachLayoutId() {
        // Returns 0, and initView does nothing, so subclasses supply the layout and bind its
        // views, as PlatePageTitleView does.
        return 0;
    }

    @Override
    public void initView(Context context, View root) {

    }

    @Override
    protected String tag() {
        return "PageTitleView";
    }
}
