package com.iqiyi.lemon.ui.mycenter;

import android.view.View;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.service.mediascanner.MediaStoreProvider;
import com.iqiyi.lemon.ui.cert.manager.InfoAuthManager;
import com.iqiyi.lemon.ui.feed.FeedTestHost;
import com.iqiyi.lemon.utils.SchemeUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import standin.AlbumServer;
import standin.FeedServer;
import standin.StandIns;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The user center from its link: your own shows your real name, your work, the tabs with your
 * counts and the settings button; another user's center has no favourites tab and no settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class UserCenterTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Test
    public void ownCenterShowsProfileExperienceAndPostsAndAnothersHasNoFavourites() throws Exception {
        FeedTestHost host = new FeedTestHost();
        long me = host.signIn("阿明");
        host.completeInfo("王阿明");
        long album = host.album("三年二班", true);
        FeedServer.post(album, me, "我的投稿", "今天天气不错");

        host.open(SchemeUtil.getMyCenterScheme(me));
        List<String> mine = host.texts();
        assertTrue(mine.containsAll(Arrays.asList("王阿明", "示例科技 · 工程师", "资料", "投稿 1", "收藏 0", "设置",
                "示例科技", "工程师  2018年入职", "我的投稿")));

        AlbumServer.user(5201, "小红", "");
        host.open(SchemeUtil.getMyCenterScheme(5201));
        List<String> hers = host.texts();
        assertTrue(hers.containsAll(Arrays.asList("小红", "投稿 0", "TA还没有填写经历")));
        assertFalse(hers.contains("收藏 0"));
        assertFalse(hers.contains("设置"));
    }

    @Test
    public void aNameChangedWithinSixMonthsCanNotBeChangedAgain() throws Exception {
        FeedTestHost host = new FeedTestHost();
        long me = host.signIn("阿明");
        host.completeInfo("王阿明");
        host.open(SchemeUtil.getMyCenterScheme(me));
        assertTrue(host.tap("王阿明"));
        assertTrue(host.texts().contains("暂时还不能修改你的名字哦"));
        assertTrue(host.fragments().get(0).endsWith("UserCenterFragment"));
    }

    /**
     * The avatar: tapping it on your own center opens the picker for one picture (from the
     * device's scanned media), then the editor; the cropped picture is uploaded and becomes yours.
     */
    @Test
    public void aPickedAndCroppedPictureBecomesTheAvatar() throws Exception {
        MediaStoreProvider.install();
        MediaStoreProvider.addPicture("me.jpg", 0x4682b4, MediaStoreProvider.JUNE_2019, null, null);
        FeedTestHost host = new FeedTestHost();
        long me = host.signIn("阿明");
        // the home tab scans the device's media
        host.open(SchemeUtil.getHomeTabScheme());
        host.open(SchemeUtil.getMyCenterScheme(me));

        host.click(R.id.mycenter_img_header);
        assertTrue(host.texts().contains("选择头像"));
        ((View) host.view(R.id.iv_media).getParent()).performClick();
        host.settle();
        assertTrue(host.fragments().get(0).endsWith("EditAvatarFragment"));
        assertTrue(host.tap("使用"));

        assertTrue(host.fragments().get(0).endsWith("UserCenterFragment"));
        assertTrue(InfoAuthManager.getInstance().getRealAvatar().startsWith("https://hypermedia.example/files/"));
    }
}
