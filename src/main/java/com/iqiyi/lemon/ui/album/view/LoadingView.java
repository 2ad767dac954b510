/*
 * Loading indicator whose frame animation runs only around the view being shown: show starts it
 * before displaying, and dismiss stops it after hiding.
 */
package com.iqiyi.lemon.ui.album.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;

public class LoadingView extends UiBaseView {

    private AnimationDrawable loadingAnimation;
    private RelativeLayout rl_body;
    private ImageView imageView;

    @Override
    protected String tag() {
        return "LoadingView";
    }

    public LoadingView(Context context, ViewGroup container) {
        super(context, container);
    }

    public LoadingView(BaseRvFragment fragment, ViewGroup container) {
        super(fragment, container);
    }

    @Override
    public void initView(Context context, View rootView) {
        imageView = (ImageView) rootView.findViewById(R.id.imageView);
        // The layout's image must be a frame-animation drawable, or this cast throws
        // ClassCastException.
        loadingAnimation = (AnimationDrawable) imageView.getDrawable();
        rl_body = (RelativeLayout) rootView.findViewById(R.id.rl_body);
    }

    @Override
    public void show() {
        // Each show restarts the frames, and each dismiss stops them, so repeated show and dismiss
        // calls stay paired.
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
}
