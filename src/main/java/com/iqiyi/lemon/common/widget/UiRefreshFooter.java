/*
 * Provides the load-more footer for SmartRefreshLayout as a frame-by-frame loading animation. It
 * reuses the refresh_header layout. The animation starts when the state becomes Loading. onFinish
 * stops it, resets the image and asks the layout to wait before springing back. The other
 * callbacks do nothing.
 */
package com.iqiyi.lemon.common.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.QiyiLog;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class UiRefreshFooter extends LinearLayout implements RefreshFooter {


    private final String TAG = "UiRefreshFooter";

    private ImageView imageView;
    /**
     * This must always be the drawable currently inside imageView, or start and stop would act on
     * an animation that is not on screen.
     */
    private AnimationDrawable animationDrawable;

    public UiRefreshFooter(Context context)
    {
        super(context);
        init(context);
    }

    public UiRefreshFooter(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    /**
     * The layout is inflated with attachToRoot false and then added with addView, which keeps the
     * layout params taken from the XML.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View headView = inflater.inflate(R.layout.refresh_header,this,false);

        imageView = (ImageView)headView.findViewById(R.id.imageView);
        // This assumes the layout's image is an AnimationDrawable; any other drawable fails the
        // cast.
        animationDrawable = (AnimationDrawable)imageView.getDrawable();

        addView(headView);
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(@ColorInt int... colors) {
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        logDebug("onFinish:success = " + success);
        // After the image is reset, the drawable is read again. Otherwise the next Loading state
        // would start the old, detached animation instead of the one shown.
        animationDrawable.stop();
        imageView.clearAnimation();
        imageView.setImageResource(R.drawable.refresh_loading);
        animationDrawable = ((AnimationDrawable)imageView.getDrawable());
        return 500;//延迟500毫秒之后再弹回
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // Returning false tells the layout that this footer does not handle the no-more-data
        // state.
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        logDebug("newState = " + newState);
        // Only Loading acts here. Every other state is logged and ignored, and stopping is left to
        // onFinish.
        switch (newState) {
            case Loading:
                animationDrawable.start();
                break;
        }
    }

    private void logDebug(String msg) {
        QiyiLog.d(TAG, msg);
    }
}
