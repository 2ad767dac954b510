/*
 * Title row for the plate list. initView finds its single TextView once, and setView writes the
 * bound data's toString into it on each bind.
 */
package com.iqiyi.lemon.ui.plate.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;

public class PlateTitleItemView extends BaseRvItemView {

    private TextView textView;

    public PlateTitleItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public PlateTitleItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_plate_title;
    }

    @Override
    protected void initView(Context context, View root) {
        // The TextView is found once per inflated row and reused on every later bind.
        textView = root.findViewById(R.id.textView);
    }

    @Override
    protected void setView() {
        // Null data skips the update, so the row keeps its earlier text.
        if (getData() != null) {
            textView.setText(getData().toString());
        }
    }

}
