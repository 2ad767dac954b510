package com.iqiyi.lemon.common.widget.pullview.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The header of a PullRefreshLayout. The layout moves it through the states below as the user
 * pulls down; a release past getSpanHeight() starts a refresh, which lasts until stopRefresh().
 */
public abstract class BaseHeaderView extends FrameLayout {

    public static final int STATE_NONE = 0;
    public static final int STATE_PULL = 1;
    public static final int STATE_RELEASE = 2;
    public static final int STATE_LOADING = 3;
    public static final int STATE_DONE = 4;

    public interface OnRefreshListener {
        void onRefresh(BaseHeaderView headerView);
    }

    private int state = STATE_NONE;
    private OnRefreshListener onRefreshListener;

    public BaseHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected abstract void onStateChange(int state);

    /**
     * How far the header must be pulled to refresh, and how much of it shows while refreshing.
     */
    public abstract float getSpanHeight();

    /**
     * 0: while refreshing the header lies over the content; 1: the content moves down to make room.
     */
    public abstract int getLayoutType();

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public int getState() {
        return state;
    }

    void setState(int state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        onStateChange(state);
        if (state == STATE_LOADING && onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    public void stopRefresh() {
        if (getParent() instanceof PullRefreshLayout) {
            ((PullRefreshLayout) getParent()).finish(this);
        } else {
            setState(STATE_DONE);
        }
    }
}
