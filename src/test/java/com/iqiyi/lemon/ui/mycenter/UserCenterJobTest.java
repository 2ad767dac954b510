package com.iqiyi.lemon.ui.mycenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.ui.cert.manager.InfoAuthManager;
import com.iqiyi.lemon.ui.feed.FeedTestHost;
import com.iqiyi.lemon.utils.SchemeUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.AlbumServer;
import standin.FeedServer;
import standin.StandIns;

import static com.iqiyi.pushsdk.UniPushMessageReceiverTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user center from its link: your own shows your real name, your work, the tabs with your
 * counts and the settings button; another user's center has no favourites tab and no settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class UserCenterJobTest {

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
     * The avatar editor crops the picked picture to a square and hands back its path, and that file
     * becomes the user's avatar through the upload the center makes with it.
     */
    @Test
    public void anAvatarIsCroppedToASquareAndBecomesTheUsersAvatar() throws Exception {
        FeedTestHost host = new FeedTestHost();
        host.signIn("阿明");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        host.open(SchemeUtil.getEditAvatarScheme(photo.getAbsolutePath()));
        Activity editor = host.top();
        assertTrue(host.tap("使用"));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        String cropped = shadowOf(editor).getResultIntent().getStringExtra("avatar_path");
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped, size);
        // the square window of the editor, out of the picture filling the screen's height
        assertEquals(size.outWidth, size.outHeight);
        assertTrue(size.outWidth > 0 && size.outWidth < 100);

        AtomicReference<String> url = new AtomicReference<>();
        LemonApi.getInstance().updateUserAvatar(cropped).subscribe(url::set, Throwable::printStackTrace);
        waitFor(() -> {
            host.settle();
            return url.get() != null;
        });
        host.open(SchemeUtil.getMyCenterScheme(PassportService.getInstance().getUserIdAsLong()));
        assertEquals(url.get(), InfoAuthManager.getInstance().getRealAvatar());
    }
}
