/*
 * Animated pull-to-load footer: construction inflates the footer layout and caches its image's
 * animation, which onStateChange starts while loading and, when done, stops and replaces with a
 * fresh copy of the loading image.
 */
package com.iqiyi.lemon.common.widget.pullview.layout;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.iqiyi.lemon.R;

public class NormalFooterView extends BaseFooterView {

    ImageView imageView;

    private AnimationDrawable animationDrawable;

    public NormalFooterView(Context context) {
        this(context, null);
    }

    public NormalFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NormalFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, true);
        imageView = (ImageView) findViewById(R.id.imageView);
        // The layout's image must hold an AnimationDrawable, or this cast throws
        // ClassCastException.
        animationDrawable = (AnimationDrawable) imageView.getDrawable();
    }


    @Override
    protected void onStateChange(int state) {
        // Every state makes the image visible. States other than loading and done change nothing else.
        imageView.setVisibility(VISIBLE);
        switch (state) {
            // These constants come from BaseHeaderView, so the footer and header share one state
            // numbering.
            case BaseHeaderView.STATE_LOADING:
                animationDrawable.start();
                break;
            case BaseHeaderView.STATE_DONE:
                animationDrawable.stop();
                imageView.clearAnimation();
                imageView.setImageResource(R.drawable.refresh_loading);
                // Re-read because setImageResource installs a new drawable; keeping the old
                // reference would make the next loading state animate an image that is no longer
                // shown.
                animationDrawable = (AnimationDrawable) imageView.getDrawable();
                break;
        }
    }

    //意思是这个View的屏距，Loading和刷新状态需要固定ListView的原始位置，固定说明绘制了多少像素，确认高度
    @Override
    public float getSpanHeight() {
        // Returns 0 until the view has been laid out.
        return getHeight();
    }

    //0是-loadingHeight不展示，1是空出展示
    @Override
    public int getLayoutType() {
        return 0;
    }


}
