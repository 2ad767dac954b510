package com.iqiyi.lemon.ui.feedpublish;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.service.mediascanner.MediaStoreProvider;
import com.iqiyi.lemon.ui.feed.FeedTestHost;
import com.iqiyi.lemon.utils.SchemeUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.StandIns;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Publishing a post: from an album's feed tab the editor opens from the publish button, a post
 * without a title can't be sent, and a sent post shows in the album's feed; from the album choice a
 * picked picture is uploaded with the post.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class FeedPublishTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Test
    public void aPostWrittenInTheEditorIsPublishedToTheAlbum() throws Exception {
        FeedTestHost host = new FeedTestHost();
        host.signIn("阿明");
        host.completeInfo("王阿明");
        long album = host.album("三年二班", true);
        host.open(SchemeUtil.getAlbumFeedTabScheme(String.valueOf(album)));

        host.click(R.id.iv_publish);
        assertTrue(host.fragments().get(0).endsWith("FeedPublishFragment"));
        // no title yet: the publish button takes no click
        assertFalse(host.view(R.id.feed_publish_btn_publish).isClickable());
        assertTrue(host.tap("标题=新学期"));
        assertTrue(host.tap("说点什么吧=开学啦"));
        assertTrue(host.view(R.id.feed_publish_btn_publish).isClickable());
        assertTrue(host.tap("发布"));

        assertTrue(host.fragments().get(0).endsWith("FeedTabFragment"));
        assertTrue(host.texts().containsAll(Arrays.asList("新学期", "开学啦", "发布成功")));
    }

    /** The other way in: the album choice, then the device's pictures, picked, then the editor. */
    @Test
    public void fromTheAlbumChoiceAPostWithAPickedPictureIsPublished() throws Exception {
        MediaStoreProvider.install();
        MediaStoreProvider.addPicture("trip.jpg", 0x4682b4, MediaStoreProvider.JUNE_2019, null, null);
        FeedTestHost host = new FeedTestHost();
        host.signIn("阿明");
        host.completeInfo("王阿明");
        long album = host.album("三年二班", true);
        // the home tab scans the device's media
        host.open(SchemeUtil.getHomeTabScheme());
        host.open("iqiyilemon://selectalbumhost");
        assertTrue(host.texts().containsAll(Arrays.asList("选择相册", "新建相册", "三年二班")));

        assertTrue(host.tap("三年二班"));
        assertTrue(host.fragments().get(0).endsWith("SelectSystemMediaFragment"));
        // the device's picture, picked
        host.click(R.id.switch_select);
        assertTrue(host.tap("完成"));
        assertTrue(host.fragments().get(0).endsWith("FeedPublishFragment"));
        assertTrue(host.tap("标题=春游"));
        assertTrue(host.tap("发布"));

        assertTrue(host.fragments().get(0).endsWith("FeedTabFragment"));
        assertTrue(host.texts().containsAll(Arrays.asList("三年二班", "春游", "发布成功")));
        // the picture was uploaded with the post: the album opened again lists it from the server (a
        // post sent before this tab was built is not refreshed into it)
        host.open(SchemeUtil.getAlbumFeedTabScheme(String.valueOf(album)));
        assertTrue(host.tap("春游"));
        assertNotNull(host.view(R.id.feed_detail_pic_image));
    }
}
