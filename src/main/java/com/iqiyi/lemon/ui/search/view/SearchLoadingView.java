/*
 * Gives the search pages their own loading view type, which adds nothing to LoadingView and passes
 * its arguments straight to it.
 */
package com.iqiyi.lemon.ui.search.view;

import android.view.ViewGroup;

import com.iqiyi.lemon.common.fragment.BaseUiFragment;
import com.iqiyi.lemon.ui.localalbum.view.LoadingView;

/**
 * 搜索中的加载提示，即 LoadingView
 **/
public class SearchLoadingView extends LoadingView {
    public SearchLoadingView(BaseUiFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }
}
