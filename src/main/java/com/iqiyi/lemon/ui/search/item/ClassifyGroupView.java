/*
 * A HeadGroupView for the search screen. It keeps the parent's header-and-list grouping but picks
 * the DEAFAULT list type and uses the search type-title layout for its header. All other
 * behaviour, binding included, comes from HeadGroupView.
 */
package com.iqiyi.lemon.ui.search.item;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.ViewGroup;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.ui.localalbum.item.BaseGroupView;
import com.iqiyi.lemon.ui.localalbum.item.HeadGroupView;

public class ClassifyGroupView extends HeadGroupView {

    public ClassifyGroupView(BaseRvFragment fragment, ViewGroup container) {
        super(fragment, container);
    }

    public ClassifyGroupView(Context context, ViewGroup container) {
        super(context, container);
    }

    @Override
    protected BaseGroupView.RecyclerViewType recyclerViewType() {
        return BaseGroupView.RecyclerViewType.DEAFAULT;
    }

    @Override
    @LayoutRes
    protected int getHeaderLayoutId() {
        return R.layout.item_search_type_title;
    }

}
