/*
 * Tips view shown when a search fails. It runs the base tips view's setup, then sets the
 * search-error image and a message asking the user to tap the page to retry.
 */
package com.iqiyi.lemon.ui.search.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.ui.localalbum.view.BaseTipsView;

/**
 * 搜索出错时的提示
 **/
public class SearchErrorView extends BaseTipsView {
    public SearchErrorView(Context context, ViewGroup baseParent) {
        super(context, baseParent);
    }

    public SearchErrorView(BaseRvFragment baseRvFragment, ViewGroup baseParent) {
        super(baseRvFragment, baseParent);
    }

    @Override
    public void initView(Context context, View baseParent) {
        // Base initialisation runs first, so the image and text set below are applied after it.
        super.initView(context, baseParent);
        setImage(R.drawable.image_search_error);
        setText("出错了，点击页面重试一下？");
    }
}
