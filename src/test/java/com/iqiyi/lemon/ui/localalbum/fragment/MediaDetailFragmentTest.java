/*
 * Two pictures and a video dated in 2017 make up that year's album, and the test opens the first
 * item in a ViewPager viewer. It then drives the viewer by dispatched touch events, page changes
 * and button clicks. Two helpers inspect only the pager's attached child views: pages counts
 * children of a type, and zoom reads the gesture state of picture pages. Deleting is checked
 * through the adapter's count falling from three to two.
 */
package com.iqiyi.lemon.ui.localalbum.fragment;

import static com.iqiyi.lemon.service.mediascanner.MediaStoreProvider.DAY;
import static com.iqiyi.lemon.service.mediascanner.MediaStoreProvider.JUNE_2019;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.alexvasilkov.gestures.GestureController;
import com.iqiyi.lemon.AppHost;
import com.iqiyi.lemon.R;
import com.iqiyi.lemon.service.mediascanner.MediaStoreProvider;
import com.iqiyi.lemon.ui.localalbum.view.MediaDetailImageView;
import com.iqiyi.lemon.ui.localalbum.view.SimpleVideoView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/** The photo and video viewer opened from an album: zoom, pages, share panel, delete. */
@RunWith(RobolectricTestRunner.class)
public class MediaDetailFragmentTest {
    /** Mid-June 2017, this test's year. */
    private static final long JUNE_2017 = JUNE_2019 - 2 * 365 * DAY;

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Test
    public void viewerZoomsPagesToTheVideoSharesAndDeletes() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreProvider.install();
        MediaStoreProvider.addPicture("a.jpg", 0xff0000, JUNE_2017, null, null);
        // Dated between the two pictures, so the video is page 1 whichever way the album sorts by
        // date.
        MediaStoreProvider.addVideo("v.mp4", JUNE_2017 + 5 * DAY, 3000);
        MediaStoreProvider.addPicture("b.jpg", 0x00ff00, JUNE_2017 + 10 * DAY, null, null);
        AppHost host = new AppHost();
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("iqiyilemon://hometab")));
        host.tap("2017");
        // findViewById returns the first thumbnail, which opens the viewer on page 0.
        host.top().findViewById(R.id.imageView).performClick();
        host.settle();
        ViewPager pager = host.top().findViewById(R.id.media_detail_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        View share = host.top().findViewById(R.id.iv_media_detail_share);
        assertEquals(View.VISIBLE, share.getVisibility());

        // a double tap in the middle zooms the picture in
        View decor = host.top().getWindow().getDecorView();
        float x = decor.getWidth() / 2f;
        float y = decor.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Two down/up pairs at the same point, 100 ms apart with 20 ms presses, form a double tap.
        for (long at : new long[]{t, t + 100}) {
            decor.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
            decor.dispatchTouchEvent(MotionEvent.obtain(at, at + 20, MotionEvent.ACTION_UP, x, y, 0));
        }
        host.settle();
        // Above 1 means zoomed past the picture's fit-to-screen scale.
        assertTrue(zoom(pager) > 1f);

        // the video's page plays it in a video view; local videos have no share
        pager.setCurrentItem(1);
        host.settle();
        // Exactly one attached child is a video view, the one for the current page.
        assertTrue(pages(pager, SimpleVideoView.class) == 1);
        assertEquals(View.INVISIBLE, share.getVisibility());
        // Back to a picture page, where the share button is visible again for the panel below.
        pager.setCurrentItem(0);
        host.settle();

        share.performClick();
        host.settle();
        // The first share target reports that its app is not installed on the device; 取消 closes
        // the panel.
        host.top().findViewById(R.id.imgView0).performClick();
        host.settle();
        assertTrue(host.texts().contains("您还没有安装微信"));
        host.tap("取消");

        host.top().findViewById(R.id.iv_media_detail_delete).performClick();
        host.settle();
        host.tap("删除");
        assertTrue(host.texts().contains("删除成功"));
        // The deleted picture's page leaves the adapter: three pages become two.
        assertEquals(2, pager.getAdapter().getCount());
    }

    /**
     * Counts attached children only; the pager attaches just the current page and its neighbours,
     * not every page of the adapter.
     */
    private static int pages(ViewPager pager, Class<?> type) {
        int count = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            count += type.isInstance(pager.getChildAt(i)) ? 1 : 0;
        }
        return count;
    }

    /** The largest zoom of a picture page, relative to the picture fitting the screen. */
    private static float zoom(ViewPager pager) {
        // Stays 0 when no picture page is attached, which fails the caller's "> 1" check.
        float zoom = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof MediaDetailImageView) {
                GestureController controller = ((MediaDetailImageView) pager.getChildAt(i)).getController();
                // Dividing by the fit zoom makes 1 mean "fits the screen" for any picture size: a
                // zoom of 0.5 with a fit zoom of 0.25 gives 2.
                zoom = Math.max(zoom, controller.getState().getZoom() / controller.getStateController().getFitZoom(controller.getState()));
            }
        }
        return zoom;
    }
}
