/*
 * Base for detail screens that browse local media files. After the base class sets up the title
 * and bottom bars, it wraps each in a media-detail view and shows it. By default the title text
 * and right button are hidden, and subclasses override those hooks to change them.
 */
package com.iqiyi.lemon.ui.browsepage.fragment.framework;

import android.view.View;

import com.iqiyi.lemon.ui.browsepage.bean.BrowseMediaFile;
import com.iqiyi.lemon.ui.browsepage.view.LocalBottomBarViewMediaDetail;
import com.iqiyi.lemon.ui.browsepage.view.TitleBarViewMediaDetail;

abstract public class LocalMediaDetailFragment extends BaseMediaDetailFragmentV2 {

    protected LocalBottomBarViewMediaDetail bottomBarView;
    protected TitleBarViewMediaDetail titleBarView;

    @Override
    protected void setupTitleBar(View rootView) {
        super.setupTitleBar(rootView);
        // The wrapper must exist before setupTitleBarTitle and setupTitleBarRightBtn run, because
        // both reach it through getTitleBarView.
        titleBarView = new TitleBarViewMediaDetail(this, getTitleBar());

        setupTitleBarTitle();
        setupTitleBarRightBtn();

        titleBarView.show();
    }

    @Override
    protected void setupBottomBar(View rootView) {
        super.setupBottomBar(rootView);
        bottomBarView = new LocalBottomBarViewMediaDetail(this, getBottomBar());

        bottomBarView.show();
    }

    protected TitleBarViewMediaDetail getTitleBarView() {
        return titleBarView;
    }

    protected LocalBottomBarViewMediaDetail getBottomBarView() {
        return bottomBarView;
    }

    /**
     * No data manager is created here; subclasses that need one override this.
     */
    @Override
    protected void setBrowsePageDataManager() {

    }

    @Override
    protected String getShowPicPathWhenInstantiateItem(BrowseMediaFile browseMediaFile) {
        // Local media is shown straight from its file path, with no fallback lookup.
        return browseMediaFile.mediaItem.getFilePath();
    }

    protected void setupTitleBarTitle() {
        getTitleBarView().getTitle().setVisibility(View.GONE);
    }

    protected void setupTitleBarRightBtn() {
        getTitleBarView().getRightBtn().setVisibility(View.GONE);
    }
}
