package com.iqiyi.lemon.ui.localalbum.fragment;

import static com.iqiyi.lemon.service.mediascanner.MediaStoreProvider.JUNE_2019;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import com.iqiyi.lemon.AppHost;
import com.iqiyi.lemon.service.mediascanner.MediaStoreProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.StandIns;

/**
 * The person list. The face models are stand-ins that find no face (README), so after a scan
 * the list, opened by its link, has its title and no person album, and the home shows no "人物" group.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonListFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Test
    public void personListAfterAScanWithoutFaces() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreProvider.install();
        MediaStoreProvider.addPicture("a.jpg", 0xff0000, JUNE_2019, null, null);
        AppHost host = new AppHost();
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("iqiyilemon://hometab")));
        assertTrue(host.texts().contains("2019"));
        assertTrue(!host.texts().contains("人物"));

        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("iqiyilemon://personlist")));
        assertEquals(Collections.singletonList("人物相册"), host.texts());
    }
}
