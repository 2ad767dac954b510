/*
 * Adjusts the local media detail page for feed publishing: the title bar's right button is forced
 * visible after the base setup, page switches trigger nothing, and the other setup steps defer to
 * the base class.
 */
package com.iqiyi.lemon.ui.browsepage.fragment.framework;

import android.view.View;

public abstract class FeedPublishLocalMediaDetailFragment extends LocalMediaDetailFragment {

    @Override
    protected void setupTitleBar(View rootView) {
        super.setupTitleBar(rootView);
    }

    @Override
    protected void setupBottomBar(View view) {
        super.setupBottomBar(view);
    }

    @Override
    protected void setupTitleBarTitle() {
        super.setupTitleBarTitle();
    }

    @Override
    protected void setupTitleBarRightBtn() {
        super.setupTitleBarRightBtn();
        // Set after the base setup so this visibility wins over whatever the base class chose.
        getTitleBarView().getRightBtn().setVisibility(View.VISIBLE);
    }

    // 切换页面时不做处理
    @Override
    protected void onSetPrimaryItem(int position, Object object) {
    }


}
