package com.iqiyi.lemon.common.widget.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/**
 * Pull to refresh and to load more on the list view that every list screen uses, driven by
 * touches: a pull past the header's height refreshes until the screen says it is done, a shorter
 * one or one in a disabled direction does nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PullRecyclerViewTest {

    private final int[] calls = new int[2];

    @Test
    public void pullsRefreshAndLoadOnlyWhenEnabledAndFarEnough() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullRecyclerView view = new PullRecyclerView(activity);
        view.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(view);
        view.setOnRefreshListener(new PullBaseView.OnRefreshListener() {
            @Override
            public void onHeaderRefresh(PullBaseView v) {
                calls[0]++;
            }

            @Override
            public void onFooterRefresh(PullBaseView v) {
                calls[1]++;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        drag(view, 600);
        assertEquals(0, calls[0]);

        view.setCanPullDown(true);
        drag(view, 60);
        assertEquals(0, calls[0]);
        drag(view, 600);
        assertEquals(1, calls[0]);
        drag(view, 600);
        assertEquals("no second refresh while one runs", 1, calls[0]);
        view.onHeaderRefreshComplete();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        drag(view, 600);
        assertEquals(2, calls[0]);
        view.onHeaderRefreshComplete();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        drag(view, -600);
        assertEquals(0, calls[1]);
        view.setCanPullUp(true);
        drag(view, -600);
        assertEquals(1, calls[1]);
    }

    /** Drags a finger over the view by dy pixels, down (dy > 0) from near its top or up from near its bottom. */
    public static void drag(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = dy > 0 ? 100 : view.getHeight() - 100;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
