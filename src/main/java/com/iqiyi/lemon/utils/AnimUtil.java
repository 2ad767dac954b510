/*
 * Fire-and-forget animation helpers for views. Each effect has short overloads that fill in the
 * 300 ms default duration and a null listener, then delegate to the fullest overload, which does
 * nothing for a null view. The fade uses a property animator that really changes the view's alpha.
 * Translate and rotate use view animations that only change where the view is drawn.
 */
package com.iqiyi.lemon.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class AnimUtil {
    /**
     * Duration in milliseconds, used by every overload that takes no duration argument.
     */
    private static int DEFAULT_DURATION = 300;
    public static void showAlphaAnimation(View v, float startAlpha, float endAlpha) {
        showAlphaAnimation(v, startAlpha, endAlpha, DEFAULT_DURATION);
    }

    public static void showAlphaAnimation(View v, float startAlpha, float endAlpha,
                                          int duration){
        showAlphaAnimation(v, startAlpha, endAlpha, duration, null);
    }

    public static void showAlphaAnimation(View v, float startAlpha, float endAlpha,
                                          int duration, Animator.AnimatorListener a){
        if (v == null){
            return;
        }
        ObjectAnimator alpha;
        // Animates the "alpha" property by name, so the view ends at endAlpha and stays there; 0f
        // to 1f over 300 ms fades it in.
        alpha = ObjectAnimator.ofFloat(v, "alpha", startAlpha, endAlpha);
        alpha.setDuration(duration);
        if (a!=null) {
            alpha.addListener(a);
        }
        alpha.start();
    }

    public static void showTranslateAnimation(View v, float fromX, float toX, float fromY, float toY) {
        showTranslateAnimation(v, fromX, toX, fromY, toY, DEFAULT_DURATION);
    }

    public static void showTranslateAnimation(View v, float fromX, float toX, float fromY, float toY,
                                              int duration){
        showTranslateAnimation(v, fromX, toX, fromY, toY, duration, null);
    }

    public static void showTranslateAnimation(View v, float fromX, float toX, float fromY, float toY,
                                              int duration, Animation.AnimationListener al){
        if (v == null){
            return;
        }
        // Values are fractions of the view's own size, so fromX 0 and toX 1 slides the view right
        // by exactly its width.
        TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        translate.setDuration(duration);
        // Keeps the view drawn at its end position after the animation; its layout position and
        // touch area stay where they were.
        translate.setFillAfter(true);
        if (al != null){
            translate.setAnimationListener(al);
        }
        v.startAnimation(translate);
    }

    public static void showRotateAnimation(View v) {
        showRotateAnimation(v, DEFAULT_DURATION);
    }

    public static void showRotateAnimation(View v, int duration) {
        if (v == null){
            return;
        }
        // One full turn about the view's center, with the pivot at 0.5 of its width and height, at
        // constant speed because of the linear interpolator.
        RotateAnimation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        animation.setDuration(duration);
        animation.setRepeatCount(99999);
        animation.setFillAfter(true);
        // Attaches the animation rather than starting it; the platform begins an attached,
        // unstarted animation the next time the view is drawn.
        v.setAnimation(animation);
    }
}
