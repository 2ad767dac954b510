/*
 * A horizontal rule row: it only supplies the item_separator layout, and its initView and setView
 * are empty because the row has no data to find or bind.
 */
package com.iqiyi.lemon.ui.search.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;

/**
 * 横线
 */
public class SeparatorItemView extends BaseRvItemView {

    public SeparatorItemView(BaseRvFragment fragment, ViewGroup container) {
        super(fragment, container);
    }

    public SeparatorItemView(Context context, ViewGroup container) {
        super(context, container);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_separator;
    }

    @Override
    protected void initView(Context context, View itemView) {

    }

    @Override
    protected void setView() {

    }
}
