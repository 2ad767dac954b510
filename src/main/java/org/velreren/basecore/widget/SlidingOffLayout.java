/*
 * Lets the user drag the first child straight down and, past a threshold, slide it fully below the
 * layout's bottom edge so the content drops out of view. A ViewDragHelper does the dragging.
 * onInterceptTouchEvent starts a capture by hand when the finger moves down and no nested
 * scrolling view can still scroll up. onLayout picks the content view and that scrolling view, and
 * onViewCaptured records the start position and the threshold. onViewReleased and the helper's
 * settling in computeScroll then either finish the slide-off or return the content. The Callback
 * can replace the scroll checks and is told of positions, state changes and the slide-off.
 */
package org.velreren.basecore.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.math.MathUtils;
import android.support.v4.widget.ListViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.velreren.widget.R;

/**
 * 上下拖拽布局，拖至底部可以使内容滑落隐藏
 */
public class SlidingOffLayout extends FrameLayout {

    private static final String TAG = "SlidingOffLayout";
    private boolean mEnable = true;

    /**
     * With this default, the content slides off once dragged down by a quarter of its own height.
     */
    private static final float DEFAULT_HEIGHT_FACTOR = 0.25F;
    private float mHeightFactor;

    private ViewDragHelper mViewDragHelper;

    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAGGING = 1;
    private static final int STATE_SETTING = 2;
    /**
     * The constants match ViewDragHelper's idle, dragging and settling values, because
     * onViewDragStateChanged passes the helper's state straight into setState.
     */
    private int mState = STATE_IDLE;

    private View mContentView;
    /**
     * This is the first vertically scrollable descendant found at layout time. While it can still
     * scroll up, downward moves are left to it instead of dragging the content.
     */
    private View mChildScrollingView;
    private int mContentViewInitialLeft;
    private int mContentViewInitialTop;
    /**
     * This is recomputed on every capture from the content height at that moment, so a factor
     * changed by setFactor applies from the next drag.
     */
    private int mThresholdHeight;

    private int mInitialMotionX;
    private int mInitialMotionY;

    private int mLastMotionY;
    private int mLastMotionX;

    private int mActivePointerId;
    private Callback mCallback;

    private final ViewDragHelper.Callback mDragCallback = new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Only the first child can be dragged. Before the first layout mContentView is null,
            // so nothing is captured.
            return mContentView != null && mContentView == child;
        }

        @Override
        public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
            if (mContentView != null && mContentView == capturedChild) {
                // The start position is fixed at capture. The vertical clamp and the release
                // decision both measure against it.
                mContentViewInitialTop = mContentView.getTop();
                mContentViewInitialLeft = mContentView.getLeft();
                mThresholdHeight = (int) (mContentView.getHeight() * mHeightFactor);
            }
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Returning the current left locks the drag to the vertical axis.
            return child.getLeft();
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            // The content can't go above where the drag began and can move down until its top
            // reaches the layout's bottom. For example, with a start top of 0 and a layout height
            // of 1200, a proposed top of -40 becomes 0 and 1500 becomes 1200.
            return MathUtils.clamp(top, mContentViewInitialTop, getHeight());
        }

        @Override
        public void onViewPositionChanged(@NonNull View capturedChild, int left, int top, int dx, int dy) {
            if (mCallback != null) {
                mCallback.onViewPositionChanged(capturedChild, left, top, dx, dy);
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            setState(state);
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            if (releasedChild == mContentView) {
                // Worked case: content height 800 and factor 0.25 give a threshold of 200. A
                // release with the top moved from 0 to 250 slides the content off, and a release
                // at 150 settles it back.
                if ((releasedChild.getTop() - mContentViewInitialTop) >= mThresholdHeight) {
                    // A target top equal to the layout height puts the content just below the
                    // visible area. The callback fires as the slide starts, not when it ends.
                    mViewDragHelper.smoothSlideViewTo(releasedChild, mContentViewInitialLeft, getHeight());
                    if (mCallback != null) {
                        mCallback.onViewReleased();
                    }
                } else {
                    mViewDragHelper.settleCapturedViewAt(mContentViewInitialLeft, mContentViewInitialTop);
                }

                // The invalidate starts the computeScroll loop that animates the slide or settle.
                invalidate();
            }
        }
    };

    public SlidingOffLayout(@NonNull Context context) {
        this(context, null);
    }

    public SlidingOffLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingOffLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SlidingOffLayout);
        if (ta != null) {
            // The factor can come from the XML attribute, falling back to 0.25.
            mHeightFactor = ta.getFloat(R.styleable.SlidingOffLayout_factor, DEFAULT_HEIGHT_FACTOR);
            ta.recycle();
        }
        mEnable = true;
        // A sensitivity of 1.0 keeps the helper's normal touch slop.
        mViewDragHelper = ViewDragHelper.create(this, 1.f, mDragCallback);
        // The layout draws nothing of its own, so its draw step can be skipped.
        setWillNotDraw(true);
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    /**
     * @param factor：设置拖拽阈值比例，当滑动high超过滚动视图整体高度*factor时，则滑落。
     */
    public void setFactor(float factor) {
        mHeightFactor = factor;
    }

    /**
     * 设置回调
     *
     * @param callback 由实现者确定是否的结束需要结束页面
     */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setState(int state) {
        // Listeners hear only real changes, not repeated reports of the same state.
        if (mState != state) {
            mState = state;
            if (mCallback != null) {
                mCallback.onViewStateChanged(mState);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() > 0) {
            mContentView = getChildAt(0);
            // The search starts at this layout itself and then goes depth first through its
            // children. It runs on every layout pass so replaced children are found.
            mChildScrollingView = findCanScrollVerticallyChild(SlidingOffLayout.this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, touches behave as in a plain FrameLayout.
        if (!mEnable) {
            return super.onInterceptTouchEvent(ev);
        }
        final int action = ev.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            // The previous gesture's coordinates and pointer are cleared before the new down is
            // recorded.
            reset();
        }

        boolean canScroll;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                /*
                * record new position
                */
                mLastMotionX = mInitialMotionX = (int) ev.getX();
                mLastMotionY = mInitialMotionY = (int) ev.getY();
                mActivePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the pointer that went down first is followed; the others are ignored.
                for (int i = 0; i < ev.getPointerCount(); i++) {
                    int index = i;
                    int id = ev.getPointerId(index);
                    if (id == mActivePointerId) {
                        /*
                         * record new position
                         */
                        final int x = (int) ev.getX(index);
                        final int y = (int) ev.getY(index);

                        final int dx = x - mLastMotionX;
                        // dy is the change since the previous move event, not since the down.
                        final int dy = y - mLastMotionY;

                        canScroll = mChildScrollingView != null && canChildScrollingViewScrollUp(mChildScrollingView);
                        // A positive dy means the finger is going down. The content is captured
                        // only if there is no scrolling child or that child is already at its top,
                        // so a list mid-scroll keeps the gesture.
                        if (dy > 0 && !canScroll) {
                            mViewDragHelper.captureChildView(mContentView, mActivePointerId);
                        }

                        mLastMotionX = x;
                        mLastMotionY = y;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                /*
                 * stop dragging
                 */
                reset();
                break;
            default:
                break;
        }

        // Every event also goes to the helper so its pointer tracking stays current. Once the drag
        // state is dragging, the rest of the gesture is taken from the children.
        if (mViewDragHelper.shouldInterceptTouchEvent(ev)) {
            return true;
        }
        return mState == STATE_DRAGGING;
    }

    private boolean canChildScrollingViewScrollUp(View childScrollingView) {
        if (mCallback != null) {
            // With a callback set, the child must both count as vertically scrollable and be able
            // to scroll up by the callback's own tests.
            return mCallback.canChildViewScrollVertically(childScrollingView) &&
                    mCallback.canChildScrollingViewScrollUp(childScrollingView);
        }
        if (childScrollingView instanceof ListView) {
            // Direction -1 asks whether the view can scroll toward its top.
            return ListViewCompat.canScrollList((ListView) childScrollingView, -1);
        }
        return childScrollingView.canScrollVertically(-1);
    }

    private boolean canChildViewScrollVertically(View view){
        if (mCallback != null){
            return mCallback.canChildViewScrollVertically(view);
        }
        // Without a callback, a view qualifies if it can scroll in either direction from where it
        // is now.
        return view.canScrollVertically(-1) || view.canScrollVertically(1);
    }

    private boolean isPointInScrollingChild(int x, int y) {
        if (mChildScrollingView == null) {
            return false;
        }

        final int left = mChildScrollingView.getLeft();
        final int top = mChildScrollingView.getTop();
        final int right = mChildScrollingView.getRight();
        final int bottom = mChildScrollingView.getBottom();
        return x >= left && x < right &&
                y >= top && y < bottom;
    }

    private void reset() {
        mInitialMotionX = mInitialMotionY = mLastMotionX = mLastMotionY = 0;
        // An id of -1 matches no pointer, so move events are ignored until the next down sets a
        // new one.
        mActivePointerId = -1;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnable) {
            return super.onTouchEvent(event);
        }
        final int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            reset();
        }

        // Returning true keeps the rest of the gesture coming here, so the helper can follow the
        // drag and see the release.
        mViewDragHelper.processTouchEvent(event);
        return true;
    }


    @Override
    public void computeScroll() {
        // continueSettling moves the view one frame closer to its target, and each invalidate
        // schedules the next frame until the settle ends.
        if (mViewDragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    /**
     * This is a pre-order search that returns the first match or null when no view in the tree
     * qualifies.
     */
    private View findCanScrollVerticallyChild(View content) {
        if (canChildViewScrollVertically(content)) {
            return content;
        } else {
            if (content instanceof ViewGroup) {
                ViewGroup group = ((ViewGroup) content);
                View res = null;
                for (int i = 0; i < group.getChildCount(); i++) {
                    res = findCanScrollVerticallyChild(group.getChildAt(i));
                    if (res != null) {
                        return res;
                    }
                }
                return res;
            } else {
                return null;
            }
        }
    }

    /**
     * Subclasses can override the scroll tests and must handle the slide-off. The other hooks are
     * optional no-ops.
     */
    public static abstract class Callback {

        public boolean canChildViewScrollVertically(View view) {
            return view.canScrollVertically(1) || view.canScrollVertically(-1);
        }
        public boolean canChildScrollingViewScrollUp(View view) {
            if (view instanceof ListView) {
                return ListViewCompat.canScrollList((ListView) view, -1);
            }
            return view.canScrollVertically(-1);
        }

        /**
         * SlideOffLayout所做的工作仅仅是在松手的时候将View滑落到视图底部
         */
        public abstract void onViewReleased();

        /**
         * Called for every position change, both while the finger drags and while the helper
         * settles.
         */
        public void onViewPositionChanged(View movingChild, int left, int top, int dx, int dy) {
        }

        public void onViewStateChanged(int state) {
        }
    }
}
