/*
 * Generic tip panel with an image and a line of text, built from layout_tips. Callers fill it
 * through setImage and setText, which need initView to have found the views first. The layout's
 * button area is hidden at init, and show only passes through to the base class.
 */
package com.iqiyi.lemon.ui.localalbum.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;

public class BaseTipsView extends UiBaseView {

    private ImageView imageView;
    private TextView textView;
    private RelativeLayout rl_btn;

    public BaseTipsView(Context ctx, ViewGroup parent) {
        super(ctx, parent);
    }

    public BaseTipsView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    @Override
    protected String tag() {
        return "BaseTipsView";
    }

    @Override
    public void initView(Context ctx, View v) {
        imageView = (ImageView) v.findViewById(R.id.imageView);
        textView = (TextView) v.findViewById(R.id.textView);
        rl_btn = (RelativeLayout) v.findViewById(R.id.rl_btn);
        // Nothing in this class makes the button row visible again after this.
        setVisibility(rl_btn, View.GONE);
    }

    public void setImage(int resourceID) {
        imageView.setImageResource(resourceID);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public int attachLayoutId() {
        return R.layout.layout_tips;
    }
}
