/*
 * Inflates the blank item layout and does nothing else: it looks up no child views and binds no
 * data, so its appearance comes from the layout alone.
 */
package com.iqiyi.lemon.ui.album.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;

public class BlankItemView extends BaseRvItemView {

    public BlankItemView(BaseRvFragment fragment, ViewGroup parentView) {
        super(fragment, parentView);
    }

    public BlankItemView(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    @Override
    protected String tag() {
        return "BlankItemView";
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_blank;
    }

    @Override
    protected void initView(Context context, View view) {

    }

    @Override
    protected void setView() {

    }
}
