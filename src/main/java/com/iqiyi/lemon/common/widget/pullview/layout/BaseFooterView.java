/*
 * Holds the footer's pull state and calls the load listener when that state becomes loading.
 * PullRefreshLayout drives the state through setState as the content is pulled up, and stopLoad
 * hands the end of a load back to that layout. The states are BaseHeaderView's constants.
 */
package com.iqiyi.lemon.common.widget.pullview.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The footer of a PullRefreshLayout: the same states as BaseHeaderView, reached by pulling up
 * at the end of the content; a release past getSpanHeight() loads more until stopLoad().
 */
public abstract class BaseFooterView extends FrameLayout {

    public interface OnLoadListener {
        void onLoad(BaseFooterView footerView);
    }

    private int state = BaseHeaderView.STATE_NONE;
    private OnLoadListener onLoadListener;

    public BaseFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected abstract void onStateChange(int state);

    public abstract float getSpanHeight();

    public abstract int getLayoutType();

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public int getState() {
        return state;
    }

    /**
     * Setting the current state again does nothing, so onStateChange and onLoad fire once per
     * change and one load is announced only once.
     */
    void setState(int state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        onStateChange(state);
        if (state == BaseHeaderView.STATE_LOADING && onLoadListener != null) {
            onLoadListener.onLoad(this);
        }
    }

    /**
     * Inside a PullRefreshLayout the layout marks DONE and slides back, reaching NONE when the
     * offset returns to 0; anywhere else the state only becomes DONE.
     */
    public void stopLoad() {
        if (getParent() instanceof PullRefreshLayout) {
            ((PullRefreshLayout) getParent()).finish(this);
        } else {
            setState(BaseHeaderView.STATE_DONE);
        }
    }
}
