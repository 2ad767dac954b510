/*
 * Gives PageTitleView a real layout, item_titlebar, with a single text view for the title.
 * initView binds that TextView from the inflated root, and setTitle writes to it.
 */
package com.iqiyi.lemon.ui.plate.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;

public class PlatePageTitleView extends PageTitleView {
    private TextView textView;

    public PlatePageTitleView(BaseRvFragment attachedFragment, ViewGroup container) {
        super(attachedFragment, container);
    }

    public PlatePageTitleView(Context context, ViewGroup container) {
        super(context, container);
    }

    @Override
    public void initView(Context context, View root) {
        textView = (TextView) root.findViewById(R.id.textView);
    }

    /**
     * Needs initView to have run first; before that, textView is still null.
     */
    public void setTitle(String title) {
        textView.setText(title);
    }

    @Override
    public int attachLayoutId() {
        return R.layout.item_titlebar;
    }

    @Override
    protected String tag() {
        return "PageTitleView";
    }
}
