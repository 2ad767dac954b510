/*
 * Supplies a status bar view inflated from layout_statusbar. It binds no widgets and adds no
 * behaviour beyond what UiBaseView provides for showing it.
 */
package com.iqiyi.lemon.ui.feed.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.ui.localalbum.view.UiBaseView;

public class StatusBarView extends UiBaseView {

    public StatusBarView(BaseRvFragment fragment, ViewGroup uiContainer) {
        super(fragment, uiContainer);
    }

    public StatusBarView(Context context, ViewGroup uiContainer) {
        super(context, uiContainer);
    }

    @Override
    public int attachLayoutId() {
        return R.layout.layout_statusbar;
    }

    /**
     * Delegates unchanged to the base show, synchronized on this view.
     */
    @Override
    public synchronized void show() {
        super.show();
    }

    @Override
    public void initView(Context context, View view) {
    }

    @Override
    protected String tag() {
        return "StatusBarView";
    }

}
