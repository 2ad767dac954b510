/*
 * Provides the pull-to-refresh header for SmartRefreshLayout. The image starts invisible and fades
 * in as the content is pulled down. Its frame animation runs from the Refreshing state until
 * onFinish, which stops it and resets it. Subclasses can supply another layout through
 * attachLayoutId, and callers can swap the animation with setImageResId.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.utils.DensityUtil;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class UiRefreshHeader extends LinearLayout implements RefreshHeader {


    private final String TAG = "UiRefreshHeader";

    private ImageView imageView;
    private View headerView;
    private AnimationDrawable animationDrawable;
    /**
     * Used both in init and when onFinish resets the image, so a value set by setImageResId
     * survives later refreshes.
     */
    private int imageResId = R.drawable.refresh_loading;

    public UiRefreshHeader(Context context)
    {
        super(context);
        init(context);
    }

    public UiRefreshHeader(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    /**
     * Runs from the constructor, so an overriding attachLayoutId runs before the subclass's own
     * fields are initialized. It should return a constant.
     */
    private void init(Context context) {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        headerView = inflater.inflate(attachLayoutId(), this, false);

        imageView = (ImageView)headerView.findViewById(R.id.imageView);
        imageView.setImageResource(imageResId);
        animationDrawable = (AnimationDrawable)imageView.getDrawable();
        // Fully transparent until onMoving raises the alpha.
        imageView.setAlpha(0f);
        addView(headerView);
    }

    protected int attachLayoutId() {
        return R.layout.refresh_header;
    }

    /**
     * The new resource must be an AnimationDrawable. The drawable is read again so that start and
     * stop act on the new animation.
     */
    public void setImageResId(int resId){
        imageResId = resId;
        imageView.setImageResource(imageResId);
        animationDrawable = (AnimationDrawable)imageView.getDrawable();
    }

    public View getHeaderView(){
        return headerView;
    }

    @NonNull
    @Override
    public ViewGroup getView() {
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
        logDebug("onMoving isDragging= " + isDragging + ",percent = " + percent + ",offset = " + offset + ",height = " + height + ",maxDragHeight = " + maxDragHeight);
        // The fade ends at 44dp converted to pixels. For example, at density 3 that is 132 px, and
        // an offset of 66 px gives alpha 0.5. Offsets of 132 px or more, and negative offsets,
        // leave the alpha as it was, so a fast pull can stop below 1.
        float atalpha = DensityUtil.dip2px(getContext(),44);
        if (offset < atalpha && offset >= 0) {
            float alpha = offset / atalpha;
            logDebug("onMoving:alpha = " + alpha);
            imageView.setAlpha(alpha);
        }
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
        animationDrawable.stop();
        imageView.clearAnimation();
        // Resetting the resource and reading the drawable again puts the animation back at its
        // first frame for the next refresh. The alpha is not reset here; later onMoving calls
        // lower it.
        imageView.setImageResource(imageResId);
        animationDrawable = ((AnimationDrawable)imageView.getDrawable());

        return 500;//延迟500毫秒之后再弹回
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        logDebug("newState = " + newState);
        // Only Refreshing starts the animation; all other states are logged and ignored.
        switch (newState) {
            case Refreshing:
                animationDrawable.start();
                break;
        }
    }

    private void logDebug(String msg) {
        QiyiLog.d(TAG, msg);
    }
}
