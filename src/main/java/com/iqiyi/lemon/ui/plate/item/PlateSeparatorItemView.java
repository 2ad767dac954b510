/*
 * Separator row in the plate list. It only inflates item_plate_separator, and both initView and
 * setView are empty, so the bound data is ignored and the row looks the same on every bind.
 */
package com.iqiyi.lemon.ui.plate.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;

public class PlateSeparatorItemView extends BaseRvItemView {

    private TextView textView;

    public PlateSeparatorItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public PlateSeparatorItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_plate_separator;
    }

    /**
     * The layout is static, so there are no views to look up.
     */
    @Override
    protected void initView(Context context, View root) {

    }

    @Override
    protected void setView() {
    }

}
