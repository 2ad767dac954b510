/*
 * Shows a feed-based media pager whose title reports the position inside the current feed, not
 * across all pages. When a page is selected, it asks the feed data manager whether the feed
 * changed. If it did, it rebuilds the bottom bar and the like, comment and favorite functions for
 * the new feed. After setup and after every selection, it asks the data manager to expand the page
 * list around the current item, and the adapter is refreshed when the manager calls back.
 */
package com.iqiyi.lemon.ui.browsepage.fragment.scene;

import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.ui.browsepage.fragment.framework.FeedWebMediaDetailFragment;
import com.iqiyi.lemon.ui.browsepage.manager.scene.FeedWebBrowsePageDataManager;

public class AlbumFeedMediaDetailFragment extends FeedWebMediaDetailFragment {

    private boolean mIsScrolled;

    @Override
    protected void setupViewPager(View view) {
        super.setupViewPager(view);

        if (getViewPager() != null) {
            getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    FeedWebBrowsePageDataManager feedWebBrowsePageDataManager = (FeedWebBrowsePageDataManager)getBrowsePageDataManager();
                    // checkFeedId runs before any refresh, so getCurFeedId and the feed-bound bars
                    // below reflect the feed of the newly selected page.
                    boolean isFeedIdChanged = feedWebBrowsePageDataManager.checkFeedId(position);
                    QiyiLog.d(tag(), "onPageSelected : " + position + ", " + isFeedIdChanged
                        + ", " + feedWebBrowsePageDataManager.getCurFeedId());

                    if (isFeedIdChanged) {
                        updateBottomBar();
                        setupLikeFunction();
                        setupCommentFunction();
                        setupFavoriteFunction();
                    }

                    setTitleBarTitleGlobal(position);

                    checkExpanding(feedWebBrowsePageDataManager);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
        });
        }

        FeedWebBrowsePageDataManager feedWebBrowsePageDataManager = (FeedWebBrowsePageDataManager)getBrowsePageDataManager();
        // Also run once at setup, so the list can grow before the user swipes at all.
        checkExpanding(feedWebBrowsePageDataManager);
    }

    @Override
    protected void setTitleBarTitle(int position) {
        // The index inside the current feed plus one is shown over the feed size. For example,
        // first = 4 with second = 6 gives "5/6".
        Pair<Integer, Integer> posData = ((FeedWebBrowsePageDataManager)getBrowsePageDataManager()).getCurPositionInFeed(position);
        getTitleBarView().getTitle().setText(String.format("%d/%d", posData.first + 1, posData.second));
    }

    /**
     * Uses the same in-feed formula as setTitleBarTitle, but is called directly from
     * onPageSelected.
     */
    protected void setTitleBarTitleGlobal(int position) {
        Pair<Integer, Integer> posData = ((FeedWebBrowsePageDataManager)getBrowsePageDataManager()).getCurPositionInFeed(position);
        getTitleBarView().getTitle().setText(String.format("%d/%d", posData.first + 1, posData.second));
    }

    private void checkExpanding(final FeedWebBrowsePageDataManager feedWebBrowsePageDataManager) {
        // The page count is captured before the request, so the callback can tell whether any
        // pages were added.
        final int itemCount = getCount();
        feedWebBrowsePageDataManager.checkExpanding(getViewPager().getCurrentItem(), new FeedWebBrowsePageDataManager.AddFeedCallback() {
            @Override
            public void onFinish(boolean posChanged, boolean needMore) {
                getPagerAdapter().notifyDataSetChanged();
                // When the manager still needs more but the count is unchanged, the check is
                // issued again with a fresh count. If pages were added, it stops after the
                // refresh.
                if (itemCount == getCount() && needMore) { //Can't add any new feed
                    checkExpanding(feedWebBrowsePageDataManager);
                    return;
                }
            }
        });
    }

    @Override
    protected String tag() {
        return "AlbumFeedMediaDetailFragment";
    }
}
