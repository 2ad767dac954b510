package com.iqiyi.lemon.ui.mycenter;

import android.Manifest;
import android.webkit.WebView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.service.netstate.NetstateService;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.ui.feed.FeedTestHost;
import com.iqiyi.lemon.utils.SchemeUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.PhoneAccountActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import standin.PassportServer;
import standin.StandIns;

/**
 * Settings, privacy setting, about and the in-app web page, each from its link: the cache is
 * cleared, the mobile-network switch is kept, logging out returns to the login from the home
 * page; the storage permission is asked for when off; the agreement opens in the web page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class SettingTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Test
    public void settingsClearTheCacheKeepTheSwitchAndLogOut() throws Exception {
        FeedTestHost host = new FeedTestHost();
        host.signIn("阿明");
        host.open(SchemeUtil.getHomePageScheme());
        host.open(SchemeUtil.getSettingScheme());

        assertTrue(host.tap("清除缓存"));
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("0MB", "缓存已清理")));

        boolean mobileDownload = NetstateService.isMobileNetDownloadEnable();
        host.click(R.id.setting_switch_net);
        assertEquals(!mobileDownload, NetstateService.isMobileNetDownloadEnable());

        String cookie = PassportService.getInstance().getAuthCookie();
        assertTrue(host.tap("退出登录"));
        assertTrue(host.texts().contains("确定要退出登录吗？"));
        // the dialog's own button, in front of the settings row of the same text
        assertTrue(host.tap("退出登录"));
        assertFalse(PassportService.getInstance().isLogin());
        assertFalse(PassportServer.signedIn(cookie));
        assertTrue(host.top() instanceof PhoneAccountActivity);
    }

    /** Leaving the settings while the cache is being cleared: the clearing still ends with its toast. */
    @Test
    public void leavingWhileTheCacheIsClearedStillEndsWithItsToast() throws Exception {
        FeedTestHost host = new FeedTestHost();
        host.signIn("阿明");
        host.open(SchemeUtil.getSettingScheme());
        // the clearing, in the background, ends only after the user has gone back
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        assertTrue(host.tap("清除缓存"));
        host.click(R.id.setting_btn_back);

        background.runAll();
        host.settle();
        assertEquals("缓存已清理", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyAsksForStorageAndAboutOpensTheAgreementInTheWebPage() throws Exception {
        FeedTestHost host = new FeedTestHost();
        host.signIn("阿明");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.open(SchemeUtil.PRIVACY_SETTING_SCHEME);
        // the device's user allows it when asked
        assertTrue(host.tap("去设置"));
        assertTrue(host.texts().contains("已开启"));

        host.open(SchemeUtil.getAboutUsScheme());
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("关于我们", "1.3.0")));
        assertTrue(host.tap("用户协议"));
        assertTrue(host.fragments().get(0).endsWith("WebviewFragment"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.user_agreement_url),
                shadowOf((WebView) host.view(R.id.webview_webview)).getLastLoadedUrl());
    }
}
