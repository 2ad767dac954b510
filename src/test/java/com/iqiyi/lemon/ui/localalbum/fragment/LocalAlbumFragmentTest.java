/*
 * Each test gets a fake media store holding one picture dated June 2019 and opens the home tab on
 * a new AppHost. "2019" among the visible texts shows that the scan reached that picture. One test
 * grants storage access directly and creates an album; the other starts without access and grants
 * it through the home's prompt.
 */
package com.iqiyi.lemon.ui.localalbum.fragment;

import static com.iqiyi.lemon.service.mediascanner.MediaStoreProvider.JUNE_2019;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import com.iqiyi.lemon.AppHost;
import com.iqiyi.lemon.R;
import com.iqiyi.lemon.service.mediascanner.MediaStoreProvider;
import com.iqiyi.lemon.ui.localalbum.selector.fragment.LocalAlbumSelectFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/** The local albums home (home tab, page 1) and creating an album from it. */
@RunWith(RobolectricTestRunner.class)
public class LocalAlbumFragmentTest {
    /**
     * Shared by both tests; each starts it on its own host.
     */
    private static final Intent HOME = new Intent(Intent.ACTION_VIEW, Uri.parse("iqiyilemon://hometab"));

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    /**
     * Runs before every test, so each test starts from a fresh store holding only a.jpg.
     */
    @Before
    public void camera() throws Exception {
        MediaStoreProvider.install();
        MediaStoreProvider.addPicture("a.jpg", 0xff0000, JUNE_2019, null, null);
    }

    @Test
    public void createAlbumFromTheHomeOpensItForPicturesAndListsIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost host = new AppHost();
        host.start(HOME);
        assertTrue(host.texts().contains("2019"));

        assertTrue(host.touch("新建相册"));
        assertTrue(host.texts().contains("创建个人相册"));
        // with the name still empty, 创建 makes no album
        host.tap("创建");
        assertTrue(host.texts().contains("创建个人相册"));
        host.tap("填写相册名（必填）=旅行");
        host.tap("创建");
        // the new album's page, with the picker over it
        assertTrue(host.fragments().get(0).endsWith(LocalAlbumSelectFragment.class.getSimpleName()));
        assertTrue(host.texts().contains("相册创建成功，快上传照片吧"));

        // The first left button closes the picker and leaves the album page, whose title "旅行" is
        // its first text. The second returns home, where the album is listed.
        host.top().findViewById(R.id.tv_leftBtn).performClick();
        host.settle();
        assertEquals("旅行", host.texts().get(0));
        host.top().findViewById(R.id.tv_leftBtn).performClick();
        host.settle();
        assertTrue(host.texts().contains("旅行"));
    }

    @Test
    public void withoutStoragePermissionTheHomeAsksForItAndThenScans() throws Exception {
        AppHost host = new AppHost();
        host.start(HOME);
        assertTrue(host.texts().contains("需要访问相册的权限才能查看照片"));
        assertFalse(host.texts().contains("2019"));

        // The prompt's button grants the permission, and the home scans in place: the prompt text
        // goes and "2019" appears without a restart.
        host.tap("开启权限");
        assertFalse(host.texts().contains("需要访问相册的权限才能查看照片"));
        assertTrue(host.texts().contains("2019"));
    }
}
