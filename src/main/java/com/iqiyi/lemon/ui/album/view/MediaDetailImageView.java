/*
 * Image view in the media detail screen whose taps toggle the surrounding UI bars through an
 * OnUIVisibleListener; without a listener, taps do nothing here.
 */
package com.iqiyi.lemon.ui.album.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.iqiyi.lemon.common.QiyiLog;

/**
 * 详情图片预览界面
 */
public class MediaDetailImageView extends AppCompatImageView implements View.OnClickListener {
    private SimpleVideoView.OnUIVisibleListener onUIVisibleListener;

    public MediaDetailImageView(Context context) {
        super(context);
        init();
    }

    public MediaDetailImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public MediaDetailImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        setOnClickListener(this);
    }

    public void setOnUIVisibleListener(SimpleVideoView.OnUIVisibleListener onUIVisibleListener) {
        // Registers itself as click listener only when a listener is given, so passing null
        // removes tap handling.
        setOnClickListener(onUIVisibleListener != null ? this : null);
        this.onUIVisibleListener = onUIVisibleListener;
    }

    @Override
    public void onClick(View v) {
        QiyiLog.d("MediaDetailImageView", "$$$$$$ onClick : " + onUIVisibleListener);
        if(onUIVisibleListener != null) {
            // Asks the listener whether the UI is visible and requests the opposite, e.g. visible
            // leads to a hide request.
            setBarVisible(!onUIVisibleListener.isUIVisible());
        }
    }

    public void setBarVisible(boolean barVisible) {
        QiyiLog.d("MediaDetailImageView", ": setBarVisible : " + onUIVisibleListener);
        // Does nothing when no listener is set.
        if (onUIVisibleListener != null) {
            onUIVisibleListener.onUIVisible(barVisible);
        }
    }
}
