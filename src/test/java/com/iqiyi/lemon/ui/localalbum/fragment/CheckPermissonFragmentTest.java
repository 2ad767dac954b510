package com.iqiyi.lemon.ui.localalbum.fragment;

import static com.iqiyi.lemon.service.mediascanner.MediaStoreProvider.JUNE_2019;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import com.iqiyi.lemon.AppHost;
import com.iqiyi.lemon.service.mediascanner.MediaStoreProvider;
import com.iqiyi.lemon.ui.home.HomePageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.android.video.ui.account.PhoneAccountActivity;

import standin.StandIns;

/**
 * The storage-permission gate, the start's second screen: it asks for the permission, sends
 * a signed-out user to the login, and after the login leads to the home, whose albums scan the
 * pictures the permission opened.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckPermissonFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Test
    public void gateAsksForStorageThenLoginThenTheHomeShowsTheAlbums() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreProvider.install();
        MediaStoreProvider.addPicture("a.jpg", 0xff0000, JUNE_2019, null, null);
        AppHost host = new AppHost();
        host.start(host.launcher());
        assertEquals(PackageManager.PERMISSION_DENIED, app.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        host.tap("同意并继续");
        assertEquals(PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertTrue(host.top() instanceof PhoneAccountActivity);

        host.tap("请输入手机号=13800138000");
        host.tap("请输入密码=lemon123");
        host.tap("登录");
        // the new user's profile pages, skipped
        host.tap("稍后再说");
        host.tap("稍后再说");
        assertTrue(host.top() instanceof HomePageActivity);
        assertTrue(host.texts().contains("2019"));
    }
}
