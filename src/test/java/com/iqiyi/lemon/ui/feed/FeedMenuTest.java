package com.iqiyi.lemon.ui.feed;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.utils.SchemeUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import standin.AlbumServer;
import standin.FeedServer;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The feed detail's menu: the album's admin gets Delete even on a member's post, and the post is
 * gone; anyone else gets Report, which sends the checked reason, the first until another is picked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class FeedMenuTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Test
    public void theAdminDeletesAMembersPostAndAnotherUserReportsWithAReason() throws Exception {
        FeedTestHost host = new FeedTestHost();
        host.signIn("阿明");
        host.completeInfo("王阿明");
        long album = host.album("三年二班", true);
        AlbumServer.user(5401, "小红", "");
        // The second post survives the deletion, so the album tab check can tell a removed post
        // from a list that failed to load, and it is then the post being reported.
        long first = FeedServer.post(album, 5401, "周末出游", "去了公园");
        long second = FeedServer.post(album, 5401, "春游", "去了植物园");

        host.open(SchemeUtil.getFeedDetailScheme(album, first, "三年二班", true, false));
        host.click(R.id.btn_feed_detail_title_right);
        assertTrue(host.tapInPopup("删除投稿"));
        assertTrue(host.texts().contains("确定删除这条投稿吗？"));
        assertTrue(host.tap("删除"));
        assertTrue(host.texts().contains("删除成功"));
        host.open(SchemeUtil.getAlbumFeedTabScheme(String.valueOf(album)));
        assertFalse(host.texts().contains("周末出游"));
        assertTrue(host.texts().contains("春游"));

        // Signing in again replaces the current user, and this one did not create the album, so
        // the same menu offers Report instead of Delete.
        long reporter = host.signIn("小刚");
        host.completeInfo("李小刚");
        host.open(SchemeUtil.getFeedDetailScheme(album, second, "三年二班", true, false));
        host.click(R.id.btn_feed_detail_title_right);
        assertTrue(host.tapInPopup("举报"));
        // Reports are read by index from the count taken here, so reports stored earlier do not
        // shift the checks; the second submit lands at before + 1.
        int before = FeedServer.reports().size();
        assertTrue(host.tap("提交"));
        // No reason was tapped, so the checked first reason is sent, as reasonId 0.
        assertEquals(0L, FeedServer.reports().get(before).get("reasonId"));

        host.click(R.id.btn_feed_detail_title_right);
        assertTrue(host.tapInPopup("举报"));
        assertTrue(host.tap("垃圾广告"));
        assertTrue(host.tap("提交"));
        Map<String, Object> report = FeedServer.reports().get(before + 1);
        assertEquals(reporter, report.get("uid"));
        assertEquals(second, report.get("feedId"));
        // Picking another reason moves reasonId to 3, and that reason's label is sent as remarks.
        assertEquals(3L, report.get("reasonId"));
        assertEquals("垃圾广告", report.get("remarks"));
    }
}
