package com.iqiyi.lemon.ui.browsepage;

import android.view.View;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.ui.feed.FeedTestHost;
import com.iqiyi.lemon.ui.localalbum.bean.UiFeedInfo;
import com.iqiyi.lemon.ui.sharedalbum.model.SharedAlbumDataManager;
import com.iqiyi.lemon.utils.SchemeUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The media browser of a post: a post's photo, uploaded through the app, opens from the feed detail
 * in the home-feed browser with its author and time, and a like there reaches the backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class MediaBrowserTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Test
    public void aPostsPhotoOpensInTheBrowserAndTakesALike() throws Exception {
        FeedTestHost host = new FeedTestHost();
        host.signIn("阿明");
        host.completeInfo("王阿明");
        long album = host.album("三年二班", true);
        host.postWithPhoto(album, "合影");
        host.open(SchemeUtil.FEED_LIST_SCHEME);
        assertTrue(host.tap("合影"));

        ((View) host.view(R.id.feed_detail_pic_image).getParent()).performClick();
        host.settle();
        assertTrue(host.fragments().get(0).endsWith("HomeFeedMediaDetailFragment"));
        assertTrue(host.texts().containsAll(Arrays.asList("1/1", "王阿明 刚刚")));

        host.click(R.id.feed_media_detail_bottom_like_area);
        assertEquals("1", ((TextView) host.view(R.id.tv_like_num)).getText().toString());
        // the app's copy of the post is liked, not made a favourite
        UiFeedInfo cached = SharedAlbumDataManager.getInstance().getHomeFeedListFromCache().get(0);
        assertTrue(cached.liked);
        assertFalse(cached.favorite);
        // back on the detail, the like is the backend's
        host.top().finish();
        host.open(SchemeUtil.FEED_LIST_SCHEME);
        assertTrue(host.tap("合影"));
        assertEquals("1", ((TextView) host.view(R.id.feed_detail_item_like_count)).getText().toString());
    }

    /** The album's browser counts the pictures of the post shown, not its place in the whole album. */
    @Test
    public void theAlbumsBrowserCountsWithinThePostShown() throws Exception {
        FeedTestHost host = new FeedTestHost();
        host.signIn("阿明");
        host.completeInfo("王阿明");
        long album = host.album("三年二班", true);
        host.postWithPhoto(album, "合影");
        host.postWithPhoto(album, "春游");
        host.open(SchemeUtil.getAlbumFeedTabScheme(String.valueOf(album)));
        List<UiFeedInfo> feeds = SharedAlbumDataManager.getInstance().getAlbumByIdFromCache(String.valueOf(album)).getFeedList();

        host.open(SchemeUtil.getAlbumFeedMediaDetailScheme(String.valueOf(album), feeds.get(feeds.size() - 1).feedId, 0));
        assertTrue(host.fragments().get(0).endsWith("AlbumFeedMediaDetailFragment"));
        assertTrue(host.texts().contains("1/1"));
    }
}
