/*
 * Scroller for a pager that doubles the duration of any scroll whose start offset or distance is
 * exactly the screen width. A whole-page change therefore runs twice as long, while other scrolls
 * keep their requested duration. The single-argument constructor supplies a quintic ease-out curve
 * and turns flywheel on.
 */
package com.iqiyi.lemon.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * <pre>
 *     desc  : A ViewPager's {@link Scroller} helper to control the scroll speed between two pages
 * </pre>
 */

class HookViewPagerScroller extends Scroller {
    /**
     * Read once per instance from the system display metrics: the full screen width in pixels, not
     * the width of any particular view.
     */
    private final int width = Resources.getSystem().getDisplayMetrics().widthPixels;

    public HookViewPagerScroller(Context context) {
        this(context, new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                // Computes (t-1)^5 + 1. At t=0 it gives 0, at t=0.5 it gives 0.96875 and at t=1 it
                // gives 1, so motion is fast at first and slows near the end.
                input -= 1.0f;
                return input * input * input * input * input + 1.0f;
            }
        }, true);
    }

    public HookViewPagerScroller(Context context, Interpolator interpolator,
                                 boolean flywheel) {
        super(context, interpolator, flywheel);
    }

    public HookViewPagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The match must be exact. On a 1080-pixel screen, a dx of -1080 turns a 250 ms scroll
        // into 500 ms, while a dx of 1079 keeps 250 ms.
        if (Math.abs(startX) == width || Math.abs(dx) == width) {
            super.startScroll(startX, startY, dx, dy, duration*2); //2 times slower
        } else {
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }
}
