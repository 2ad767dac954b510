/*
 * Pulls are caught only by intercepting touch events, with none of the nested scrolling that the
 * library supports.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout (not served): a layout holding a header, one content view and a
 * footer, given as its children in XML. Pulling the content down past the header's height and
 * letting go refreshes; pulling it up past the footer's height loads more. The header and footer
 * move with the content and are told of each move and state; finishRefresh/finishLoadMore end it.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout, RefreshKernel {
    private static final float DRAG_RATE = 0.5f;

    protected RefreshInternal mRefreshHeader;
    protected RefreshInternal mRefreshFooter;
    protected View mRefreshContent;

    private boolean enableRefresh = true;
    private boolean enableLoadMore = false;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private RefreshState state = RefreshState.None;
    private int spinner;
    private float downY;
    private int downSpinner;
    private boolean dragging;
    private final int touchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && mRefreshHeader == null) {
                mRefreshHeader = (RefreshHeader) child;
            } else if (child instanceof RefreshFooter && mRefreshFooter == null) {
                mRefreshFooter = (RefreshFooter) child;
            } else if (mRefreshContent == null) {
                mRefreshContent = child;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mRefreshContent) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                contentHeight = child.getMeasuredHeight();
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = contentHeight;
        }
        setMeasuredDimension(width, height);
        initInternal(mRefreshHeader);
        initInternal(mRefreshFooter);
    }

    private void initInternal(RefreshInternal internal) {
        if (internal != null) {
            int height = internal.getView().getMeasuredHeight();
            internal.onInitialized(this, height, maxDrag(height));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childHeight = child.getMeasuredHeight();
            if (child == mRefreshContent) {
                child.layout(0, 0, child.getMeasuredWidth(), childHeight);
            } else if (mRefreshHeader != null && child == mRefreshHeader.getView()) {
                child.layout(0, -childHeight, width, 0);
            } else if (mRefreshFooter != null && child == mRefreshFooter.getView()) {
                child.layout(0, height, width, height + childHeight);
            }
        }
        moveSpinner(spinner, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downSpinner = spinner;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (state == RefreshState.None && Math.abs(dy) > touchSlop) {
                    dragging = dy > 0 ? canPullDown() : canPullUp();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    onDrag((int) ((ev.getY() - downY) * DRAG_RATE) + downSpinner);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    onRelease();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private boolean canPullDown() {
        return enableRefresh && mRefreshHeader != null
                && (mRefreshContent == null || !mRefreshContent.canScrollVertically(-1));
    }

    private boolean canPullUp() {
        return enableLoadMore && mRefreshFooter != null
                && (mRefreshContent == null || !mRefreshContent.canScrollVertically(1));
    }

    private void onDrag(int offset) {
        if (offset > 0 && canPullDown()) {
            moveSpinner(Math.min(offset, maxDrag(headerHeight())), true);
            setState(spinner >= headerHeight() ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
        } else if (offset < 0 && canPullUp()) {
            moveSpinner(Math.max(offset, -maxDrag(footerHeight())), true);
            setState(-spinner >= footerHeight() ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
        } else {
            moveSpinner(0, true);
            setState(RefreshState.None);
        }
    }

    /**
     * Jumps straight to the header or footer height, or back to zero, where the library animates
     * the spinner there.
     */
    private void onRelease() {
        if (state == RefreshState.ReleaseToRefresh) {
            mRefreshHeader.onReleased(this, headerHeight(), maxDrag(headerHeight()));
            moveSpinner(headerHeight(), false);
            setState(RefreshState.Refreshing);
            mRefreshHeader.onStartAnimator(this, headerHeight(), maxDrag(headerHeight()));
            if (refreshListener != null) {
                refreshListener.onRefresh(this);
            }
        } else if (state == RefreshState.ReleaseToLoad) {
            mRefreshFooter.onReleased(this, footerHeight(), maxDrag(footerHeight()));
            moveSpinner(-footerHeight(), false);
            setState(RefreshState.Loading);
            mRefreshFooter.onStartAnimator(this, footerHeight(), maxDrag(footerHeight()));
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore(this);
            }
        } else {
            moveSpinner(0, false);
            setState(RefreshState.None);
        }
    }

    private void moveSpinner(int offset, boolean isDragging) {
        spinner = offset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
        if (offset >= 0 && mRefreshHeader != null) {
            mRefreshHeader.onMoving(isDragging, percent(offset, headerHeight()), offset, headerHeight(), maxDrag(headerHeight()));
        }
        if (offset <= 0 && mRefreshFooter != null) {
            mRefreshFooter.onMoving(isDragging, percent(-offset, footerHeight()), -offset, footerHeight(), maxDrag(footerHeight()));
        }
    }

    private void setState(RefreshState newState) {
        RefreshState oldState = state;
        if (oldState == newState) {
            return;
        }
        state = newState;
        if (mRefreshHeader != null) {
            mRefreshHeader.onStateChanged(this, oldState, newState);
        }
        if (mRefreshFooter != null) {
            mRefreshFooter.onStateChanged(this, oldState, newState);
        }
    }

    /**
     * After the header's or footer's onFinish wait, the content snaps back to zero in one step,
     * where the library animates it back.
     */
    private void finish(final RefreshState running, final RefreshState finished, final RefreshInternal internal, int delayed, final boolean success) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state != running) {
                    return;
                }
                int wait = internal.onFinish(SmartRefreshLayout.this, success);
                setState(finished);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (state == finished) {
                            moveSpinner(0, false);
                            setState(RefreshState.None);
                        }
                    }
                }, Math.max(wait, 0));
            }
        }, Math.max(delayed, 0));
    }

    private int headerHeight() {
        return mRefreshHeader == null ? 0 : mRefreshHeader.getView().getMeasuredHeight();
    }

    private int footerHeight() {
        return mRefreshFooter == null ? 0 : mRefreshFooter.getView().getMeasuredHeight();
    }

    private static int maxDrag(int height) {
        return height * 5 / 2;
    }

    private static float percent(int offset, int height) {
        return height == 0 ? 0 : 1f * offset / height;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    /**
     * Only stores the listener. The library also turns load-more on when a listener is set and
     * setEnableLoadMore was never called, but here it stays off until setEnableLoadMore(true).
     */
    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed, boolean success) {
        if (mRefreshHeader != null) {
            finish(RefreshState.Refreshing, RefreshState.RefreshFinish, mRefreshHeader, delayed, success);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed) {
        if (mRefreshFooter != null) {
            finish(RefreshState.Loading, RefreshState.LoadFinish, mRefreshFooter, delayed, true);
        }
        return this;
    }
}
