/*
 * Shows home-feed media in a pager titled "index/total" over all pages, backed by
 * HomeFeedWebBrowsePageDataManager. It keeps per-gesture state: whether the finger was released,
 * whether the album detail was already opened, and a one-shot bar-hiding flag.
 * HomeFeedPageChangeListener reads and writes this state to turn a slide past the last media page
 * into opening the album feed. That listener is attached only when isGestureLoosenEnabled is true.
 */
package com.iqiyi.lemon.ui.browsepage.fragment.scene;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.iqiyi.lemon.ui.browsepage.fragment.framework.FeedWebMediaDetailFragment;
import com.iqiyi.lemon.ui.browsepage.manager.scene.HomeFeedWebBrowsePageDataManager;
import com.iqiyi.lemon.ui.browsepage.view.MediaDetailViewManager.MediaDetailViewType;
import com.iqiyi.lemon.ui.localalbum.view.MediaDetailSlideHintView;

public class HomeFeedMediaDetailFragment extends FeedWebMediaDetailFragment {

    public static final boolean isGestureLoosenEnabled = false;
    private boolean isGestureLoosen = true;
    private boolean isAlbumDetailStarted = false;
    private final int MAX_SLIDE_WIDTH = 300;

    @Override
    protected void setBrowsePageDataManager() {
        browsePageDataManager = new HomeFeedWebBrowsePageDataManager(this, albumId, feedId, mediaIndex);
    }


    @Override
    protected void setTitleBarTitle(int position) {
        int totals = getCount();
        int index = position + 1;
        // Example: position 4 with 5 pages shows "5/5"; a position outside 0 to count - 1 clears
        // the title.
        if (index > 0 && index <= getCount()) {
            getTitleBarView().getTitle().setText(String.format("%d/%d", index, totals));
        } else {
            getTitleBarView().getTitle().setText("");
        }
    }

    @Override
    protected void setupViewPager(View view) {
        super.setupViewPager(view);
        ViewPager viewPager = getViewPager();
        if (isGestureLoosenEnabled) {
            viewPager.addOnPageChangeListener(new HomeFeedPageChangeListener(this));
        }
    }

    final MediaDetailSlideHintView getSlideHintView() {
        // The slide hint is looked up as the view registered for the last page, index count - 1.
        return (MediaDetailSlideHintView)getMediaDetailViewManager().getViewFromViewMap(MediaDetailViewType.VIEW_SLIDE_HINT, getCount() - 1);
    }

    @Override
    protected void onGestureDown() {
        // A new touch clears both flags, so each gesture can open the album detail at most once.
        setGestureLoosen(false);
        setAlbumDetailStarted(false);
    }

    @Override
    protected void onGestureLoosen() {
        //松手才算一次事件
        setGestureLoosen(true);
    }

    protected boolean isGestureLoosen() {
        return isGestureLoosen;
    }

    protected void setGestureLoosen(boolean gestureLoosen) {
        isGestureLoosen = gestureLoosen;
    }

    protected boolean isAlbumDetailStarted() {
        return isAlbumDetailStarted;
    }

    protected void setAlbumDetailStarted(boolean albumDetailStarted) {
        isAlbumDetailStarted = albumDetailStarted;
    }

    final boolean isExceedSlideWidth(int distanceX) {
        // Compared against the page offset in pixels; 300 or more counts as a full slide.
        return distanceX >= MAX_SLIDE_WIDTH ? true : false;
    }

    /**
     * Shared with the listener: the first flag allows the bars to be hidden once per scroll, and
     * the second records that the listener hid them.
     */
    boolean singleTimeEnterPerGestureLoosenOp = true;
    boolean gestureLoosenUiInVisiableFlag = false;

}
