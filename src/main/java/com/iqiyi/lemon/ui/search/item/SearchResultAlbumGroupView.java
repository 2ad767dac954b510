/*
 * A horizontal group row for album search results: it builds its list through BaseGroupView, then
 * insets that list from the left.
 */
package com.iqiyi.lemon.ui.search.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.ui.localalbum.item.BaseGroupView;
import com.iqiyi.lemon.utils.DensityUtil;

public class SearchResultAlbumGroupView extends BaseGroupView {

    public SearchResultAlbumGroupView(BaseRvFragment fragment, ViewGroup container) {
        super(fragment, container);
    }

    public SearchResultAlbumGroupView(Context context, ViewGroup container) {
        super(context, container);
    }

    @Override
    protected RecyclerViewType recyclerViewType() {
        return RecyclerViewType.HORIZONTAL;
    }


    @Override
    protected void initView(Context context, View itemView) {
        super.initView(context, itemView);
        int itemMargin_left = DensityUtil.dip2px(getContext(), 11);
        getRecyclerView().setPadding(itemMargin_left, 0, 0, 0);
        // With clipToPadding off, the first item starts 11 (through dip2px) in from the left edge,
        // yet items scrolled left still draw over the padding instead of being cut off at it.
        getRecyclerView().setClipToPadding(false);
    }

}
