/*
 * Shows a dimming overlay that fades its body in and out over 400 ms. A click handler can be
 * placed on the body, and removal is deferred until the fade-out finishes.
 */
package com.iqiyi.lemon.ui.albumshare.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.ui.album.view.UiBaseView;
import com.iqiyi.lemon.utils.AnimUtil;

public class ShadeView extends UiBaseView {

    private RelativeLayout rl_body;

    public ShadeView(Context context, ViewGroup uiContainer) {
        super(context, uiContainer);
    }

    public ShadeView(BaseRvFragment fragment, ViewGroup uiContainer) {
        super(fragment, uiContainer);
    }

    @Override
    public void initView(Context context, View view) {
        rl_body = (RelativeLayout) view.findViewById(R.id.rl_body);
        // The body starts with no handler; `setOnclickListener` adds one, and only works after
        // this has run, since `rl_body` is null before.
        rl_body.setOnClickListener(null);
    }

    public void setOnclickListener(View.OnClickListener listener){
        rl_body.setOnClickListener(listener);
    }

    @Override
    public void show() {
        super.show();
        // The base view is attached first so that the body is on screen when its fade-in starts.
        AnimUtil.showAlphaAnimation(rl_body,0,1, 400);
    }

    @Override
    public void dismiss() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(400);
        alphaAnimation.setRepeatCount(0);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Restores the root view's alpha to 1 at the start of the fade-out, so only the
                // body's fade shows.
                getView().setAlpha(1);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The overlay is detached only after the 400 ms fade ends; calling `dismiss` here
                // would just start another fade.
                ShadeView.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rl_body.startAnimation(alphaAnimation);
    }

    @Override
    public int attachLayoutId() {
        return R.layout.layout_shade;
    }

    @Override
    protected String tag() {
        return "ShadeView";
    }
}
