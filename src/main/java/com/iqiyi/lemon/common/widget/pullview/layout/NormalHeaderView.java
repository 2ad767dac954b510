/*
 * Animated pull-to-refresh header that mirrors the footer: it inflates the header layout and
 * caches its image's animation, starts it while loading, and on done stops it and swaps in the
 * image chosen through setImageResource, which defaults to the loading drawable.
 */
package com.iqiyi.lemon.common.widget.pullview.layout;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.iqiyi.lemon.R;

public class NormalHeaderView extends BaseHeaderView {

    private ImageView imageView;

    private AnimationDrawable animationDrawable;

    /**
     * Read only at STATE_DONE; the first image shown comes from the layout, not from this field.
     */
    private int imageResId = R.drawable.refresh_loading;

    public NormalHeaderView(Context context) {
        this(context, null);
    }

    public NormalHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NormalHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation happens in init, after the superclass constructor, so the layout attaches to
        // this view as its parent.
        init();
    }

    /**
     * This takes effect only at the next STATE_DONE. It leaves the image shown now unchanged.
     */
    public void setImageResource(int imageResId){
        this.imageResId = imageResId;
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.refresh_header, this, true);
        imageView = (ImageView) findViewById(R.id.imageView);
        animationDrawable = (AnimationDrawable) imageView.getDrawable();
        }

        @Override
        protected void onStateChange(int state) {
        imageView.setVisibility(VISIBLE);
        switch (state) {
        case STATE_LOADING:
        animationDrawable.start();
        break;
        case STATE_DONE:
        animationDrawable.stop();
        imageView.clearAnimation();
        // A resource set here that is not an AnimationDrawable makes the cast on the next line
        // throw ClassCastException.
        imageView.setImageResource(imageResId);
        // Kept so that the next STATE_LOADING starts the animation actually on screen.
        animationDrawable = (AnimationDrawable) imageView.getDrawable();
        break;
        }
        }

        //意思是这个View的屏距，Loading和刷新状态需要固定ListView的原始位置，固定说明绘制了多少像素，确认高度
        @Override
        public float getSpanHeight() {
        return getHeight();
        }

     /*
*0是-loadingHeight不展示，1是空出展示
*/
     @Override
     public int getLayoutType() {
     return 0;
     }

}
