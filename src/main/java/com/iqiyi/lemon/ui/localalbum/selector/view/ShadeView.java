/*
 * Dimming overlay that fades its body in when shown and fades it out before it is dismissed. Both
 * fades last 400 ms on rl_body. dismiss defers the base dismiss until its fade ends, so the
 * overlay stays in place while it fades. Clicks on the body go to a listener the owner sets after
 * initView has run.
 */
package com.iqiyi.lemon.ui.localalbum.selector.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.ui.localalbum.view.UiBaseView;
import com.iqiyi.lemon.utils.AnimUtil;

public class ShadeView extends UiBaseView {

    /**
     * Overlay body; it is null until initView runs, so setOnclickListener must not be called
     * earlier.
     */
    private RelativeLayout rl_body;

    public ShadeView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    public ShadeView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    @Override
    protected String tag() {
        return "ShadeView";
    }

    @Override
    public int attachLayoutId() {
        return R.layout.layout_shade;
    }

    @Override
    public void initView(Context context, View itemView) {
        rl_body = (RelativeLayout) itemView.findViewById(R.id.rl_body);
        // The body starts with no click listener until the owner supplies one.
        rl_body.setOnClickListener(null);
    }

    public void setOnclickListener(View.OnClickListener onclickListener) {
        rl_body.setOnClickListener(onclickListener);
    }

    @Override
    public void show() {
        super.show();
        // The base show runs first so the view is in place before its alpha goes from 0 to 1.
        AnimUtil.showAlphaAnimation(rl_body, 0f, 1f, 400);
    }

    @Override
    public void dismiss() {
        // Hand-built fade from 1 to 0 over 400 ms, run once, so the end callback can finish the
        // dismiss.
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(400);
        animation.setRepeatCount(0);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Resets the root view's alpha to 1 so the body's fade is what the user sees.
                getView().setAlpha(1f);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The base dismiss runs only when the fade ends; calling it at once would remove
                // the overlay before the fade shows.
                ShadeView.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rl_body.startAnimation(animation);
    }
}
