/*
 * A group view whose nested list is a two-column staggered layout with 11dp side margins.
 */
package com.iqiyi.lemon.ui.localalbum.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.utils.DensityUtil;

public class MyAlbumGroupView extends BaseGroupView {

    @Override
    protected RecyclerViewType recyclerViewType() {
        return RecyclerViewType.WATERFALL;
    }

    public MyAlbumGroupView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public MyAlbumGroupView(Context context, ViewGroup parent) {
        super(context, parent);
    }


    @Override
    protected void initView(Context context, View view) {
        super.initView(context, view);

        // The cast requires the recycler's layout params to be LinearLayout params; they are
        // edited in place during initView.
        int margin = DensityUtil.dip2px(getContext(), 11);
        ((LinearLayout.LayoutParams) getRecyclerView().getLayoutParams()).setMargins(margin, 0, margin, 0);
    }
}
