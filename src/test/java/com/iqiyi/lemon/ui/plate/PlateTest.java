package com.iqiyi.lemon.ui.plate;

import com.iqiyi.lemon.ui.feed.FeedTestHost;
import com.iqiyi.lemon.ui.plate.view.PlatePageTitleView;
import com.iqiyi.lemon.utils.SchemeUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import standin.StandIns;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The plate lists: all plates shows the public albums under their category, not the private ones,
 * and an album there opens its feed tab; my plates are the albums one is in, public or not. The
 * list's title bar follows the last show or hide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class PlateTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Test
    public void platesListThePublicAlbumsByCategory() throws Exception {
        FeedTestHost host = new FeedTestHost();
        host.signIn("阿明");
        host.album("三年二班", true);
        host.album("私密小组", false);

        host.open(SchemeUtil.PLATE_LIST_SCHEME);
        List<String> texts = host.texts();
        assertTrue(texts.indexOf("班级相册") >= 0 && texts.indexOf("班级相册") < texts.indexOf("三年二班"));
        assertFalse(texts.contains("私密小组"));

        assertTrue(host.tap("三年二班"));
        assertTrue(host.fragments().get(0).endsWith("FeedTabFragment"));
        assertTrue(host.texts().contains("1位成员"));

        // the plates one is in, public or not
        host.open(SchemeUtil.MY_PLATE_LIST_SCHEME);
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("我加入的食堂", "三年二班", "私密小组")));
    }

    /** The plates' title bar follows the last show or hide though it comes while the bar slides. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTitleBarTurnsBackWhileItSlides() {
        FeedTestHost.turnBackWhileSliding(window -> new PlatePageTitleView(window.getContext(), window), PlatePageTitleView::getView);
    }
}
