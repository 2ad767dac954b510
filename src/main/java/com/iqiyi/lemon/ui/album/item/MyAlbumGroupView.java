/*
 * Sets up a header group as a waterfall-style list with the right-hand button hidden, equal side
 * margins on its recycler view, and no action on header clicks.
 */
package com.iqiyi.lemon.ui.album.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.utils.DensityUtil;

public class MyAlbumGroupView extends HeadGroupView {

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
    protected void onClickListener() {

    }

    @Override
    protected void initView(Context context, View view) {
        super.initView(context, view);
        setRightBtnVisibility(View.GONE);
        // The cast requires the recycler view's layout params to be LinearLayout.LayoutParams. The
        // same pixel value is used for the left and right margins, and the top and bottom margins
        // stay zero.
        int px = DensityUtil.dip2px(getContext(), 11);
        ((LinearLayout.LayoutParams)getRecyclerView().getLayoutParams()).setMargins(px, 0, px, 0);
    }
}
