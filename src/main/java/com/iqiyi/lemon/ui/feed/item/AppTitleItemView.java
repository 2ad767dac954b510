/*
 * A recycler-view row that only inflates the item_app_title layout. Its initView and setView are
 * empty, so it binds no data, holds no views, and shows just what the layout defines.
 */
package com.iqiyi.lemon.ui.feed.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;

public class AppTitleItemView extends BaseRvItemView {
    public AppTitleItemView(BaseRvFragment baseRvFragment, ViewGroup parent) {
        super(baseRvFragment, parent);
    }

    public AppTitleItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected void initView(Context context, View view) {

    }

    @Override
    protected void setView() {

    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_app_title;
    }
}
