package com.velreren.share.anim;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.GridLayoutAnimationController;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.Toast;

/**
 * The entrance of the share panel's targets: one after another they spring up from below.
 */
public class SpringChainAnimator {

    private static final long DURATION = 400;
    private final GridView mGridView;
    private float mItemDelay = 0.15f;

    public SpringChainAnimator(GridView gridView) {
        mGridView = gridView;
    }

    public void start() {
        TranslateAnimation rise = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0);
        rise.setDuration(DURATION);
        rise.setInterpolator(new OvershootInterpolator());
        GridLayoutAnimationController controller = new GridLayoutAnimationController(rise, mItemDelay, mItemDelay);
        controller.setDirection(GridLayoutAnimationController.DIRECTION_LEFT_TO_RIGHT);
        mGridView.setLayoutAnimation(controller);
        mGridView.scheduleLayoutAnimation();
    }

    public void release() {
        mGridView.clearAnimation();
        mGridView.setLayoutAnimation(null);
    }

    /**
     * For tuning: each tap on the handle doubles the delay between the targets (back to the
     * smallest after a second) and plays the entrance again.
     */
    public void debugSetting(final Activity activity, Dialog dialog, View handle) {
        handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemDelay = mItemDelay >= 1f ? 0.05f : mItemDelay * 2;
                Toast.makeText(activity, "item delay " + mItemDelay, Toast.LENGTH_SHORT).show();
                start();
            }
        });
    }
}
