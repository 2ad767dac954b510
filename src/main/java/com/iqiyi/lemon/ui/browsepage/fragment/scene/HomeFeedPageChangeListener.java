/*
 * Turns a drag from the second-to-last page toward the last page into opening the album feed tab.
 * During that drag it hides the title and bottom bars once per scroll and updates the slide hint.
 * It starts the album feed activity when the finger is already released, the offset reaches the
 * fragment's slide width, and no activity was started in this gesture. Selecting the last page
 * snaps the pager back to count - 2.
 */
package com.iqiyi.lemon.ui.browsepage.fragment.scene;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.iqiyi.lemon.utils.SchemeUtil;

@SuppressWarnings("all")
class HomeFeedPageChangeListener implements ViewPager.OnPageChangeListener {

    final HomeFeedMediaDetailFragment fragment;

    HomeFeedPageChangeListener(HomeFeedMediaDetailFragment fragment) {
        this.fragment = fragment;
    }

    //scroll process
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only the scroll from page count - 2 toward the last page is handled.
        if (position == fragment.getCount() - 2) {
            if (positionOffsetPixels > 0
                    && fragment.getTitleBar().getVisibility() == View.VISIBLE
                    && fragment.singleTimeEnterPerGestureLoosenOp) {
                fragment.singleTimeEnterPerGestureLoosenOp = false;
                {
                    fragment.gestureLoosenUiInVisiableFlag = true;
                    fragment.getTitleBar().startAnimation(fragment.animTitleBarOut);
                    fragment.getBottomBar().startAnimation(fragment.animBottomBarOut);
                }
            }

           
            boolean vi = fragment.isExceedSlideWidth(positionOffsetPixels);
            fragment.getSlideHintView().setSlideHint(vi);
            if (fragment.isGestureLoosen() && vi && !fragment.isAlbumDetailStarted()) {
                fragment.setAlbumDetailStarted(true);
                fragment.startActivity(SchemeUtil.getAlbumFeedTabScheme(fragment.getCurAlbumId()));
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (position == fragment.getCount() - 1) {
            fragment.getViewPager().setCurrentItem(fragment.getCount() - 2);
        }
    }

    //scroll state
    @Override
    public void onPageScrollStateChanged(int state) {
        //0: PAGE_SCROLL_STATE_IDLE;1: PAGE_SCROLL_STATE_DRAGGING;2: PAGE_SCROLL_STATE_SETTLING
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Resetting at idle lets the next scroll hide the bars again.
            fragment.singleTimeEnterPerGestureLoosenOp = true;
        }
    }
}
