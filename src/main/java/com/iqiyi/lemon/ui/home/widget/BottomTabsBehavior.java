/*
 * A CoordinatorLayout behavior that slides its child view down out of sight while a vertical
 * nested scroll reports a positive dy, and back into place when dy is zero or negative or the
 * scroll stops. The nested-scroll callbacks push HIDE or SHOW flags into a PublishSubject, and
 * distinctUntilChanged drops repeats, so an animation starts only when the direction flips. The
 * child view is only known after the first pre-scroll event, so hide and show do nothing before
 * that.
 */
package com.iqiyi.lemon.ui.home.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

public class BottomTabsBehavior extends CoordinatorLayout.Behavior<View> {

    /**
     * HIDE is TRUE and SHOW is FALSE to match the subscriber's if: a true value hides and a false
     * value shows.
     */
    private static final Boolean HIDE = Boolean.TRUE;
    private static final Boolean SHOW = Boolean.FALSE;

    /**
     * Pushed on every pre-scroll event, but the constructor's subscription filters out equal
     * values.
     */
    private final PublishSubject<Boolean> showHideObservable = PublishSubject.create();

    /**
     * Captured in onNestedPreScroll and null until then, which the null checks in hide and show
     * guard against.
     */
    private View childView;

    @SuppressLint("CheckResult")
    public BottomTabsBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);

        // With distinctUntilChanged, the sequence SHOW, HIDE, HIDE, HIDE, SHOW triggers only three
        // animations: show, hide, show.
        showHideObservable.distinctUntilChanged()
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            hide();
                        } else {
                            show();
                        }
                    }
                });
    }

    private void hide() {
        if (childView != null) {
            // Translating by the view's own height moves it fully below its laid-out position, and
            // the ViewPropertyAnimator starts the animation without an explicit start call.
            childView.animate().translationY(childView.getHeight());
        }
    }

    private void show() {
        if (childView != null) {
            childView.animate().translationY(0);
        }
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                  @NonNull View child, @NonNull View target, int dx, int dy,
                                  @NonNull int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        // Stored before onNext, so the synchronous subscriber already sees the view when it
        // animates.
        childView = child;
        // For example, dy = 12 hides, while dy = -5 and dy = 0 both show.
        showHideObservable.onNext(dy > 0 ? HIDE : SHOW);
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                   @NonNull View child, @NonNull View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, child, target, type);

        // Ending a scroll re-shows the tabs, so they don't stay hidden once the scroll finishes.
        showHideObservable.onNext(SHOW);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                       @NonNull View child, @NonNull View directTargetChild,
                                       @NonNull View target, int axes, int type) {
        // The check is exact equality, so a scroll that reports both axes is declined. For a
        // declined scroll, the pre-scroll and stop callbacks above are not delivered.
        if (axes == ViewCompat.SCROLL_AXIS_VERTICAL) {
            // descendant is about to start a vertical nested scroll
            return true;
        } else {
            return false;
        }
    }

}
