/*
 * Title row for a plate group. initView finds its single TextView once, and setView writes the
 * bound data's toString into it.
 */
package com.iqiyi.lemon.ui.plate.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;

public class PlateGroupTitleView extends BaseRvItemView {

    private TextView textView;

    public PlateGroupTitleView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public PlateGroupTitleView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_plate_group_title;
    }

    @Override
    protected void initView(Context context, View root) {
        // The view is looked up only here, once per inflated row, and reused on every later bind.
        textView = root.findViewById(R.id.textView);
    }

    @Override
    protected void setView() {
        // The check guards the toString call; null data leaves the earlier text in place.
        if (getData() != null) {
            textView.setText(getData().toString());
        }
    }
}
