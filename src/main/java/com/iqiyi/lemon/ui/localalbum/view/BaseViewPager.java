/*
 * Keeps a ViewPager from taking a one-finger drag away from a zoomed page, and lets paging be
 * switched off. onInterceptTouchEvent counts pointers across a gesture and, on each move, asks the
 * adapter for its primary item; when that view is scaled up, it returns false so the page keeps
 * the drag. setScrollable(false) blocks interception on moves and also installs a listener that
 * consumes the pager's own touches.
 */
package com.iqiyi.lemon.ui.localalbum.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.iqiyi.lemon.ui.browsepage.fragment.framework.BaseMediaDetailFragmentV2;
import com.iqiyi.lemon.ui.localalbum.fragment.BaseMediaDetailFragment;

public class BaseViewPager extends ViewPager {

    /**
     * Unscaled size; a page counts as zoomed only when either scale is strictly above this.
     */
    private static final float SCALE_ORIGIN = 1.0f;

    /**
     * Pointers down in the current gesture: 1 on down, raised and lowered as extra fingers land
     * and lift, and back to 0 on up or cancel. Two fingers give 2, so a pinch never takes the zoom
     * branch and goes to the default handling.
     */
    private int point_num = 0;

    private boolean scrollable = true;

    /**
     * Returning true consumes every touch on the pager, so its own onTouchEvent no longer runs and
     * pages cannot be dragged.
     */
    private View.OnTouchListener noScrollTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }
    };

    public BaseViewPager(Context context) {
        super(context);
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;// true: the pager does not intercept, the event is left to the child
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                point_num = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                point_num ++;
                break;
            case MotionEvent.ACTION_MOVE:
                if (scrollable) {
                    if(point_num == 1) {
                        Object obj = null;
                        PagerAdapter adapter = getAdapter();
                        // Only these two adapter types provide getPrimaryItem; any other adapter
                        // leaves obj null, and the move goes to the default handling.
                        if (adapter instanceof BaseMediaDetailFragment.MediaDetailAdapter) {
                            obj = ((BaseMediaDetailFragment.MediaDetailAdapter) getAdapter()).getPrimaryItem();
                        } else if (adapter instanceof BaseMediaDetailFragmentV2.MediaDetailPageAdapter) {
                            obj = ((BaseMediaDetailFragmentV2.MediaDetailPageAdapter) getAdapter()).getPrimaryItem();
                        }

                        if (obj == null) {
                            break;
                        }
                        View primary = (View) obj;
                        if (checkIsZoomIn(primary)) {
                            int width = primary.getWidth();
                            float pivotX = primary.getPivotX();

                            // The pivot must lie strictly inside the view: with a width of 1080, a
                            // pivot of 540 keeps the drag for the page, while 0 or 1080 lets the
                            // pager decide.
                            if (pivotX > 0 && pivotX < width) {
                                intercept = true;
                            }
                        }
                    }
                } else {
                    intercept = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                point_num= 0;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                point_num--;
                break;
            case MotionEvent.ACTION_CANCEL:
                point_num= 0;
                break;
        }
        if (intercept) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    private boolean checkIsZoomIn(View v) {
        float scaleX = v.getScaleX();
        float scaleY = v.getScaleY();
        if (scaleX > SCALE_ORIGIN) {
            return true;
        }
        if (scaleY > SCALE_ORIGIN) {
            return true;
        }
        return false;
    }

    public boolean getScrollable() {
        return scrollable;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
        // Setting true again removes the listener set here.
        if (!scrollable) {
            setOnTouchListener(noScrollTouchListener);
        } else {
            setOnTouchListener(null);
        }
    }
}
