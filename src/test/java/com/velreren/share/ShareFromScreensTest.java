package com.velreren.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.widget.GridView;

import com.iqiyi.lemon.AppHost;
import com.iqiyi.lemon.service.mediascanner.MediaStoreProvider;
import com.iqiyi.lemon.common.activity.SchemeActivity;
import com.velreren.share.view.SharePanelActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.velreren.share.bean.ShareParams;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.StandIns;
import standin.StatisticsServers;

/**
 * Sharing from the app's screens, with the share library as SchemeActivity.initShare configures
 * it (the app's log, toast, image loader and keys).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareFromScreensTest {

    private File photo;

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    /**
     * From the viewer: its share panel, then WeChat. With the WeChat app on the device the
     * picture goes to it through the WeChat SDK (the viewer's local part shows the app's answer
     * without it), and the tap reaches the statistics.
     */
    @Test
    public void aPictureFromTheViewerGoesToWeChatThroughItsSdk() throws Exception {
        installWeChat();
        AppHost host = viewer();
        shareTo(host, com.iqiyi.lemon.R.id.imgView0);

        Intent request = host.outside().get(host.outside().size() - 1);
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        assertEquals(photo.getPath(), request.getStringExtra("_wximageobject_imagePath"));
        assertEquals(0, request.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertTrue(request.getByteArrayExtra("_wxobject_thumbdata").length <= 32 * 1024);
        for (int i = 0; i < 100 && !received("rseat", "sharewc"); i++) {
            Thread.sleep(100);
        }
        assertTrue(received("rseat", "sharewc"));
    }

    /** A link whose picture the server does not have goes to WeChat all the same, with the default picture. */
    @Test
    public void aLinkWhosePictureIsNotThereStillGoesToWeChat() throws Exception {
        installWeChat();
        AppHost host = new AppHost();
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("iqiyilemon://datademo")));
        ShareModule.showDialog(RuntimeEnvironment.getApplication(), new ShareParams.Builder().title("春游")
                .imgUrl("http://static.example/gone.png").url("https://lemon-api.example/share/1")
                .shareType("webpage").platfrom("wechat").build());
        for (int i = 0; i < 20 && host.outside().isEmpty(); i++) {
            host.settle();
        }
        assertEquals("https://lemon-api.example/share/1?social_platform=wechat_friend", host.outside().get(0).getStringExtra("_wxwebpageobject_webpageUrl"));
    }

    /** Puts the WeChat app on the device, of an API level that shares to friends and the timeline. */
    public static void installWeChat() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        wechat.signatures = new Signature[]{new Signature("00")};
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    /** Weibo and QQ, whose apps are not on the device: each share ends with the failure toast, back on the viewer. */
    @Test
    public void weiboAndQqWithoutTheirAppsEndWithTheFailureToast() throws Exception {
        AppHost host = viewer();
        for (int target : new int[]{com.iqiyi.lemon.R.id.imgView2, com.iqiyi.lemon.R.id.imgView3}) {
            ShadowToast.reset();
            shareTo(host, target);
            assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
            assertTrue(host.fragments().get(0).endsWith("MediaDetailFragment"));
        }
    }

    /** The viewer of a picture in the run's MediaStore, opened from its album on the home tab. */
    private AppHost viewer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreProvider.install();
        photo = MediaStoreProvider.addPicture("a.jpg", 0xff0000, MediaStoreProvider.JUNE_2019, null, null);
        AppHost host = new AppHost();
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("iqiyilemon://hometab")));
        assertTrue(host.tap("2019"));
        host.top().findViewById(com.iqiyi.lemon.R.id.imageView).performClick();
        host.settle();
        return host;
    }

    /** The viewer's share button, then a target of its panel. */
    private static void shareTo(AppHost host, int target) throws Exception {
        host.top().findViewById(com.iqiyi.lemon.R.id.iv_media_detail_share).performClick();
        host.settle();
        host.top().findViewById(target).performClick();
        host.settle();
    }

    private static boolean received(String key, String value) {
        for (StatisticsServers.Hit hit : StatisticsServers.received()) {
            for (Map<String, String> record : hit.records) {
                if (value.equals(record.get(key))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The data demo's picture share opens the panel with the one target it orders; the picture is
     * not on the disk, so the share shows the warning of a debug build (the app's share log says
     * it is one), and closing the warning closes the panel.
     */
    @Test
    public void aPictureThatIsNotThereGetsTheDebugWarning() throws Exception {
        AppHost host = new AppHost();
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("iqiyilemon://datademo")));
        assertTrue(host.tap("Share 1"));
        assertTrue(host.top() instanceof SharePanelActivity);
        assertEquals(Arrays.asList("分享到", "微信好友"), host.texts());

        GridView targets = host.dialogs().get(0).findViewById(R.id.gv_share);
        targets.performItemClick(targets.getChildAt(0), 0, 0);
        host.settle();
        List<Dialog> dialogs = host.dialogs();
        List<String> warning = host.texts();
        assertEquals("Debug模式下分享数据错误弹框，通知调用方检查数据", warning.get(0));
        assertTrue(warning.get(1).contains("图片：/sdcard/DCIM/Camera/sharetest.jpg"));

        dialogs.get(dialogs.size() - 1).onBackPressed();
        host.settle();
        assertTrue(host.top() instanceof SchemeActivity);
    }
}
