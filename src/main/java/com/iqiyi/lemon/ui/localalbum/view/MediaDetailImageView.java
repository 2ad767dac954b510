/*
 * An image view with pinch and pan gestures that reports when a touch starts and ends, and toggles
 * the surrounding UI bars on a confirmed single tap. Every constructor runs init, which installs
 * one gesture listener on the controller. That listener sends press and release to
 * GestureDownLoosenListener, and on a confirmed single tap it asks OnUIVisibleListener for the
 * current visibility and passes the opposite to setBarVisible. Both listeners are fields filled by
 * setters; while either is null, its events are dropped.
 */
package com.iqiyi.lemon.ui.localalbum.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.iqiyi.lemon.common.QiyiLog;

/**
 * 图片类型
 */

public class MediaDetailImageView extends GestureImageView {

    /**
     * Both reads the current bar visibility and receives the new value, so one object drives the
     * toggle; null until setOnUIVisibleListener is called.
     */
    private SimpleVideoView.OnUIVisibleListener onUIVisibleListener;
    /**
     * Gets press and release notifications; null means they are ignored.
     */
    private GestureDownLoosenListener gestureDownLoosenListener;

    public MediaDetailImageView(Context context) {
        super(context);
        init();
    }


    /**
     * Passes a default style of 0 explicitly instead of going through the three-argument
     * constructor.
     */
    public MediaDetailImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public MediaDetailImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /**
     * Replaces any gesture listener already set on the controller; each boolean callback returns
     * false.
     */
    protected void init() {
        if (this instanceof GestureImageView) {
            getController().setOnGesturesListener(new GestureController.OnGestureListener() {
                @Override
                public void onDown(@NonNull MotionEvent event) {

                    if(gestureDownLoosenListener!=null){
                        gestureDownLoosenListener.onDown();
                    }
                }

                @Override
                public void onUpOrCancel(@NonNull MotionEvent event) {
                    // Up and cancel are both reported as a release, so the listener hears onLoosen
                    // even when the gesture is interrupted.
                    if(gestureDownLoosenListener!=null){
                        gestureDownLoosenListener.onLoosen();
                    }
                }

                @Override
                public boolean onSingleTapUp(@NonNull MotionEvent event) {
                    return false;
                }

                @Override
                public boolean onSingleTapConfirmed(@NonNull MotionEvent event) {
                    if (onUIVisibleListener != null) {
                        // Inverts the listener's own answer: if it reports visible as true,
                        // setBarVisible(false) is called and the bars are hidden.
                        setBarVisible(!onUIVisibleListener.isUIVisible());
                    }

                    return false;
                }

                @Override
                public boolean onDoubleTap(@NonNull MotionEvent event) {
                    return false;
                }

                @Override
                public void onLongPress(@NonNull MotionEvent event) {
                }
            });
        }
    }

    public void setOnUIVisibleListener(SimpleVideoView.OnUIVisibleListener onUIVisibleListener) {
        this.onUIVisibleListener = onUIVisibleListener;
    }

    /**
     * Logs, then forwards the value; does nothing when no visibility listener is set.
     */
    public void setBarVisible(boolean barVisible) {
        QiyiLog.d("MediaDetailImageView", ": setBarVisible : " + onUIVisibleListener);
        if (onUIVisibleListener != null) {
            onUIVisibleListener.onUIVisible(barVisible);
        }
    }

    /**
     * onDown fires on first touch, and onLoosen fires on lift or cancel.
     */
    public interface GestureDownLoosenListener {
        void onDown();

        void onLoosen();
    }

    public void setGestureDownLoosenListener(GestureDownLoosenListener gestureDownLoosenListener) {
        this.gestureDownLoosenListener = gestureDownLoosenListener;
    }
}
