package com.iqiyi.lemon.ui.feed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.common.widget.pullview.layout.BaseHeaderView;
import com.iqiyi.lemon.ui.feed.fragment.AlbumPicFragment;
import com.iqiyi.lemon.ui.feed.view.FeedAddBtnView;
import com.iqiyi.lemon.utils.SchemeUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

import standin.AlbumServer;
import standin.FeedServer;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The feed screens from their links, against the backend stand-in: the home feed, an album's feed tab
 * and a user's own feeds; the album's pictures and their deletion; a feed's detail with like, favourite and comments, and
 * pulled offline; the message list; the publish button's slides.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class FeedScreensTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Test
    public void homeAlbumAndOwnFeedListsShowThePosts() throws Exception {
        FeedTestHost host = new FeedTestHost();
        long me = host.signIn("阿明");
        long album = host.album("三年二班", true);
        AlbumServer.user(5101, "小红", "");
        FeedServer.post(album, me, "我的投稿", "今天天气不错");
        FeedServer.post(album, 5101, "周末出游", "去了公园");

        host.open(SchemeUtil.FEED_LIST_SCHEME);
        List<String> home = host.texts();
        assertTrue(home.containsAll(java.util.Arrays.asList("周末出游", "去了公园", "小红", "我的投稿")));
        // newest first
        assertTrue(home.indexOf("周末出游") < home.indexOf("我的投稿"));

        host.open(SchemeUtil.getAlbumFeedTabScheme(String.valueOf(album)));
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("三年二班", "1位成员", "周末出游", "我的投稿")));

        host.open(SchemeUtil.getMyFeedListScheme(me));
        assertTrue(host.texts().contains("我的投稿"));
        assertFalse(host.texts().contains("周末出游"));
    }

    /**
     * The feed tab's pictures page (its tab bar stays hidden, as the code has it) lists the post's
     * photo; the delete page (reached by its link) deletes it from the album on the server.
     */
    @Test
    public void albumPicturesListThePhotoAndTheDeletePageRemovesIt() throws Exception {
        FeedTestHost host = new FeedTestHost();
        host.signIn("阿明");
        long album = host.album("三年二班", true);
        host.postWithPhoto(album, "合影");
        host.open(SchemeUtil.getAlbumFeedTabScheme(String.valueOf(album)));
        assertTrue(picturesPage(host).findViewById(R.id.imageView) instanceof RoundImageView);

        host.open(SchemeUtil.getAlbumPicDeleteScheme(String.valueOf(album)));
        host.click(R.id.imageView);
        assertEquals("1", ((android.widget.TextView) host.view(R.id.tv_count)).getText().toString());
        host.click(R.id.iv_delete);
        assertTrue(host.tap("删除"));

        // the album again from the server: the post stays, without its photo
        host.open(SchemeUtil.getAlbumFeedTabScheme(String.valueOf(album)));
        assertTrue(host.texts().contains("合影"));
        assertFalse(picturesPage(host).findViewById(R.id.imageView) instanceof RoundImageView);
    }

    private static View picturesPage(FeedTestHost host) {
        for (Fragment tab : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
            for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                if (page instanceof AlbumPicFragment) {
                    return page.getView();
                }
            }
        }
        return null;
    }

    @Test
    public void detailLikesFavouritesAndCommentsAndAnEmptyCommentCannotBeSent() throws Exception {
        FeedTestHost host = new FeedTestHost();
        long me = host.signIn("阿明");
        host.completeInfo("王阿明");
        long album = host.album("三年二班", true);
        AlbumServer.user(5102, "小红", "");
        long feed = FeedServer.post(album, 5102, "周末出游", "去了公园");
        FeedServer.comment(feed, 5102, "第一条评论");

        host.open(SchemeUtil.getFeedDetailScheme(album, feed, "三年二班", true, false));
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("周末出游", "去了公园", "小红", "第一条评论")));

        host.click(R.id.feed_detail_item_like);
        host.click(R.id.feed_detail_item_favorite);
        assertEquals("1", ((android.widget.TextView) host.view(R.id.feed_detail_item_like_count)).getText().toString());

        host.click(R.id.feed_detail_bottom_comment_input);
        assertFalse(host.view(R.id.feed_replay_reply).isEnabled());
        host.type(R.id.feed_replay_input, "真好看");
        assertTrue(host.view(R.id.feed_replay_reply).isEnabled());
        host.click(R.id.feed_replay_reply);
        assertTrue(host.texts().contains("真好看"));

        // the author hears of the like and the comment
        List<Map<String, Object>> messages = FeedServer.messages(5102);
        assertEquals(2, messages.size());
        // the favourite is in the user's favourites
        host.open(SchemeUtil.MY_FAVORITES_LIST_SCHEME);
        assertTrue(host.texts().contains("周末出游"));
    }

    /**
     * A comment taken off the server while the detail is open does not hide the ones after it: the
     * quiet reload after the user's own comment shows the newer comment of someone else and the
     * user's own, once each.
     */
    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void theDetailShowsNewCommentsAfterOneRemovedOnTheServer() throws Exception {
        FeedTestHost host = new FeedTestHost();
        long me = host.signIn("阿明");
        host.completeInfo("王阿明");
        long album = host.album("三年二班", true);
        AlbumServer.user(5105, "小红", "");
        long feed = FeedServer.post(album, me, "周末出游", "去了公园");
        FeedServer.comment(feed, 5105, "评论一");
        long second = FeedServer.comment(feed, 5105, "评论二");
        FeedServer.comment(feed, 5105, "评论三");
        host.open(SchemeUtil.getFeedDetailScheme(album, feed, "三年二班", true, false));

        // meanwhile the user takes the second comment off on another device, and 小红 comments again
        host.removeComment(second);
        FeedServer.comment(feed, 5105, "评论四");
        host.click(R.id.feed_detail_bottom_comment_input);
        host.type(R.id.feed_replay_input, "真好看");
        host.click(R.id.feed_replay_reply);

        List<String> texts = host.texts();
        assertTrue(texts.containsAll(java.util.Arrays.asList("评论一", "评论三", "评论四", "真好看")));
        assertEquals(1, java.util.Collections.frequency(texts, "评论三"));
        assertEquals(1, java.util.Collections.frequency(texts, "真好看"));
    }

    /** Offline, a pull on the loaded detail ends at once instead of spinning on. */
    @Test
    public void anOfflinePullOnTheDetailEnds() throws Exception {
        FeedTestHost host = new FeedTestHost();
        long me = host.signIn("阿明");
        long album = host.album("三年二班", true);
        long feed = FeedServer.post(album, me, "周末出游", "去了公园");
        host.open(SchemeUtil.getFeedDetailScheme(album, feed, "三年二班", true, false));

        host.offline();
        host.pull(R.id.pullRefreshLayout, 600);
        assertEquals(BaseHeaderView.STATE_NONE, ((BaseHeaderView) host.view(R.id.header)).getState());
    }

    /** The publish button follows the last show or hide though it comes while the button slides. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePublishButtonTurnsBackWhileItSlides() {
        FeedTestHost.turnBackWhileSliding(window -> new FeedAddBtnView(window.getContext(), window),
                button -> button.getView().findViewById(R.id.imageView));
    }

    @Test
    public void messageListShowsWhatOthersDidToMyPosts() throws Exception {
        FeedTestHost host = new FeedTestHost();
        long me = host.signIn("阿明");
        long album = host.album("三年二班", true);
        AlbumServer.user(5103, "小红", "");
        long feed = FeedServer.post(album, me, "我的投稿", "今天天气不错");
        FeedServer.comment(feed, 5103, "好看");

        host.open(SchemeUtil.FEED_MESSAGE_LIST_SCHEME);
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("小红", "评论了你的投稿", "好看", "我的投稿")));
        assertTrue(host.tap("好看"));
        assertTrue(host.fragments().get(0).endsWith("FeedCommentDetailFragment") || host.fragments().get(0).endsWith("FeedDetailFragment"));
    }

    /** Tapping someone else's comment replies to it (not to the feed), and they hear of it. */
    @Test
    public void aReplyToSomeonesCommentReachesThem() throws Exception {
        FeedTestHost host = new FeedTestHost();
        host.signIn("阿明");
        host.completeInfo("王阿明");
        long album = host.album("三年二班", true);
        AlbumServer.user(5104, "小红", "");
        long feed = FeedServer.post(album, 5104, "周末出游", "去了公园");
        FeedServer.comment(feed, 5104, "第一条评论");
        host.open(SchemeUtil.getFeedDetailScheme(album, feed, "三年二班", true, false));

        host.click(R.id.feed_detail_item_click_area);
        assertEquals("回复小红：", ((android.widget.TextView) host.view(R.id.feed_replay_input)).getHint().toString());
        host.type(R.id.feed_replay_input, "谢谢");
        host.click(R.id.feed_replay_reply);
        assertTrue(host.texts().contains("王阿明：谢谢"));
        Map<String, Object> message = FeedServer.messages(5104).get(0);
        assertEquals(2, ((Map<?, ?>) message.get("msg")).get("messageType"));
    }
}
