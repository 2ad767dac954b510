package com.iqiyi.lemon.common.widget.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * RecyclerView that reports taps on a floating header drawn by an IFloatingDecoration, and keeps
 * those taps away from the child views underneath.
 */
public class BaseRecyclerView extends RecyclerView {
    private View.OnTouchListener touchListener;
    /**
     * 构造函数
     */
    public BaseRecyclerView(Context context) {
        super(context);
    }

    public BaseRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public interface OnFlatingClickListener {
        /**
         * Called when a click occurs on the {@link IFloatingDecoration}.
         *
         * @param position The position.
         * @param x The x coordinate of the original click.
         * @param y The y coordinate of the original click.
         */
        void onFlatingClick(int position, float x, float y);
    }

    //点击事件监听
    private OnFlatingClickListener mFlatingClickListener;

    /**
     * Interface definition for a callback to be invoked when a click event is
     * dispatched on the header of this RecyclerView.
     *
     * @param listener The callback that will run
     */
    public void setOnFloatHeaderClickListener(OnFlatingClickListener listener) {
        // Replaces any earlier listener. Null turns off all header handling, leaving plain
        // RecyclerView behaviour.
        mFlatingClickListener = listener;
    }

    /**
     * Checks whether the click is not on the header. If the click is on the header, consume it and wait if the next
     * motion event is an {@link ACTION_UP}. When an {@link ACTION_UP} occurs, runs {@link OnFlatingClickListener}
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {

        // Intercepting a DOWN inside the floating rect sends the whole gesture to onTouchEvent
        // instead of the child under the header. This only happens when a click listener is set
        // and the decoration reports a position other than -1.
        if (e.getAction() == MotionEvent.ACTION_DOWN && mFlatingClickListener != null ) {
            IFloatingDecoration decor = getPinnedHeaderDecoration();
            if (decor != null) {
                Rect r = decor.getFloatingRect();
                int position = decor.getFloatingPosition();

                if (r != null && position != -1 && r.contains((int) e.getX(), (int) e.getY())) {
                    return true;
                }
            }
        }

        return super.onInterceptTouchEvent(e);
    }

    /**
     * 分发down，重写MotionEvent的Action，进行事件分发修改
     */
    private boolean mPinnedHeaderHandle;

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The touch listener sees every event before header handling, and its return value is
        // ignored.
        if (touchListener != null) {
            touchListener.onTouch(this,e);
        }
        if (mFlatingClickListener == null) {
            return super.onTouchEvent(e);
        }

        IFloatingDecoration decor = getPinnedHeaderDecoration();
        if (decor == null) {
            return super.onTouchEvent(e);
        }
        //这里返回floating的区域
        Rect r = decor.getFloatingRect();
        int position = decor.getFloatingPosition();

        if (r == null || position == -1) {
            return super.onTouchEvent(e);
        }

        switch(e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reset on every DOWN so a flag from an earlier gesture never carries over.
                mPinnedHeaderHandle = false;

                if (r.contains((int) e.getX(), (int) e.getY())) {
                    mPinnedHeaderHandle = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                float x = e.getX();
                float y = e.getY();

                // The click fires only when both the DOWN and the release landed inside the rect.
                // A CANCEL only clears the pressed state.
                if (e.getAction() == MotionEvent.ACTION_UP && mPinnedHeaderHandle && r.contains((int) x, (int) y)) {

                    mFlatingClickListener.onFlatingClick(position, x, y);
                    mPinnedHeaderHandle = false;

                    return true;
                } else {
                    mPinnedHeaderHandle = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPinnedHeaderHandle) {
                    // RecyclerView never saw the original DOWN of a header press. When the finger
                    // drags out of the rect, it gets a CANCEL and then a fresh DOWN at the current
                    // point, so scrolling starts from here.
                    if (!r.contains((int) e.getX(), (int) e.getY())) {
                        MotionEvent cancel = MotionEvent.obtain(e);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();

                        MotionEvent down = MotionEvent.obtain(e);
                        down.setAction(MotionEvent.ACTION_DOWN);

                        boolean handled = super.dispatchTouchEvent(down);
                        down.recycle();
                        return handled;
                    } else {
                        // Moves that stay inside the rect are consumed so the list does not scroll
                        // under the header.
                        return true;
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    /**
     * Gets the first suitable {@link IFloatingDecoration}. A view can only have one sticky header, so return as soon
     * as you get one.
     *
     * @return The first available {@link IFloatingDecoration} or null if one isn't found.
     */
    public IFloatingDecoration getPinnedHeaderDecoration() {
        try {
            // Only the first IFloatingDecoration found is used. The loop ends on a null decoration
            // or on an exception from getItemDecorationAt, and both cases return null.
            for (int index = 0; ; index++) {
                ItemDecoration decor = getItemDecorationAt(index);
                if (decor instanceof IFloatingDecoration) {
                    return (IFloatingDecoration) decor;
                }

                if (decor == null) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    //设置触摸事件监听
    public void addOnTouchListener(View.OnTouchListener mTouchListener) {
        // Only one listener is kept, and a later call replaces it.
        touchListener = mTouchListener;
    }
}
