/*
 * Loading indicator whose frame animation runs only while the view is shown: show starts it before
 * the base show, and dismiss stops it after the base dismiss. setBackgroundColor recolours the
 * body behind the spinner.
 */
package com.iqiyi.lemon.ui.localalbum.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseUiFragment;

public class LoadingView extends UiBaseView {
    private ImageView imageView;
    private AnimationDrawable loadingAnimation;
    private RelativeLayout rl_body;

    public LoadingView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    public LoadingView(BaseUiFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    @Override
    public void initView(Context context, View view) {
        imageView = (ImageView) view.findViewById(R.id.imageView);
        // The image's drawable must be an AnimationDrawable, or this cast throws.
        loadingAnimation = (AnimationDrawable) imageView.getDrawable();
        rl_body = (RelativeLayout) view.findViewById(R.id.rl_body);
    }


    /**
     * Works only after initView has set rl_body.
     */
    public void setBackgroundColor(int backgroundColor) {
        rl_body.setBackgroundColor(backgroundColor);
    }

    @Override
    public void show() {
        loadingAnimation.start();
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        loadingAnimation.stop();
    }

    @Override
    public int attachLayoutId() {
        return R.layout.layout_loading;
    }

    @Override
    protected String tag() {
        return "LoadingView";
    }

}
