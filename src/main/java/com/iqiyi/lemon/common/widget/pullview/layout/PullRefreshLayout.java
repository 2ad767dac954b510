package com.iqiyi.lemon.common.widget.pullview.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pull to refresh and pull to load more around one scrolling child. The header child (a
 * BaseHeaderView, laid out at the top) comes in from above when the content, already at its top,
 * is pulled down; the footer child (a BaseFooterView, laid out at the bottom) from below when the
 * content, at its end, is pulled up. Both directions are off until enabled.
 */
public class PullRefreshLayout extends FrameLayout {

    /** The finger moves the content twice as far as the content moves. */
    private static final float DRAG_RATE = 0.5f;
    private static final int ANIMATION_MS = 250;

    private BaseHeaderView header;
    private BaseFooterView footer;
    private View content;

    private boolean hasHeader = false;
    private boolean hasFooter = false;
    private boolean headCanPullDown = false;

    private final int touchSlop;
    private float downY;
    private float lastY;
    private boolean dragging = false;
    private boolean pullDown = false;
    /** Positive: pulled down by that many pixels; negative: pulled up. */
    private float offset = 0;
    private ValueAnimator animator;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }

    public void setHeadCanPullDown(boolean headCanPullDown) {
        this.headCanPullDown = headCanPullDown;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BaseHeaderView) {
                header = (BaseHeaderView) child;
            } else if (child instanceof BaseFooterView) {
                footer = (BaseFooterView) child;
            } else if (content == null) {
                content = child;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyOffset();
    }

    private boolean canPullDown() {
        return hasHeader && headCanPullDown && header != null && !busy()
                && content != null && !content.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        return hasFooter && footer != null && !busy() && content != null && !content.canScrollVertically(1);
    }

    /** A refresh or load is running or ending: no new pull until it is over. */
    private boolean busy() {
        return (header != null && header.getState() != BaseHeaderView.STATE_NONE)
                || (footer != null && footer.getState() != BaseHeaderView.STATE_NONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if ((dy > touchSlop && canPullDown()) || (dy < -touchSlop && canPullUp())) {
                    dragging = true;
                    pullDown = dy > 0;
                    lastY = ev.getY();
                    if (animator != null) {
                        animator.cancel();
                    }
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
                downY = lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    onInterceptTouchEvent(ev);
                    return true;
                }
                boolean down = offset > 0 || (offset == 0 && pullDown);
                offset += (ev.getY() - lastY) * DRAG_RATE;
                // A pull never crosses over into the other direction.
                offset = down ? Math.max(0, offset) : Math.min(0, offset);
                lastY = ev.getY();
                if (offset > 0) {
                    header.setState(offset >= header.getSpanHeight() ? BaseHeaderView.STATE_RELEASE : BaseHeaderView.STATE_PULL);
                } else if (offset < 0) {
                    footer.setState(-offset >= footer.getSpanHeight() ? BaseHeaderView.STATE_RELEASE : BaseHeaderView.STATE_PULL);
                }
                applyOffset();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * The finger has left: past the span the refresh or load starts and the layout holds the
     * header or footer in view; short of it everything slides back.
     */
    private void release() {
        if (offset > 0 && header.getState() == BaseHeaderView.STATE_RELEASE) {
            animateTo(header.getSpanHeight());
            header.setState(BaseHeaderView.STATE_LOADING);
        } else if (offset < 0 && footer.getState() == BaseHeaderView.STATE_RELEASE) {
            animateTo(-footer.getSpanHeight());
            footer.setState(BaseHeaderView.STATE_LOADING);
        } else {
            animateTo(0);
            resetStates();
        }
    }

    void finish(BaseHeaderView view) {
        view.setState(BaseHeaderView.STATE_DONE);
        animateTo(0);
    }

    void finish(BaseFooterView view) {
        view.setState(BaseHeaderView.STATE_DONE);
        animateTo(0);
    }

    private void resetStates() {
        if (header != null) {
            header.setState(BaseHeaderView.STATE_NONE);
        }
        if (footer != null) {
            footer.setState(BaseHeaderView.STATE_NONE);
        }
    }

    private void animateTo(final float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                applyOffset();
                if (offset == 0 && target == 0 && !dragging) {
                    resetStates();
                }
            }
        });
        animator.start();
    }

    /**
     * Places header, content and footer for the current offset. While refreshing, a header of
     * layout type 0 lies over the content instead of pushing it down; the same for the footer.
     */
    private void applyOffset() {
        float contentOffset = offset;
        if (header != null) {
            header.setTranslationY(Math.max(0, offset) - header.getHeight());
            if (offset > 0 && header.getLayoutType() == 0 && header.getState() >= BaseHeaderView.STATE_LOADING) {
                contentOffset = 0;
            }
        }
        if (footer != null) {
            footer.setTranslationY(Math.min(0, offset) + footer.getHeight());
            if (offset < 0 && footer.getLayoutType() == 0 && footer.getState() >= BaseHeaderView.STATE_LOADING) {
                contentOffset = 0;
            }
        }
        if (content != null) {
            content.setTranslationY(contentOffset);
        }
    }
}
