package com.iqiyi.lemon.service.mediascanner;

import static com.iqiyi.lemon.service.mediascanner.MediaStoreProvider.DAY;
import static com.iqiyi.lemon.service.mediascanner.MediaStoreProvider.JUNE_2019;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.iqiyi.lemon.AppHost;
import com.iqiyi.lemon.service.mediascanner.db.realm.SearchTagsInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.List;

import standin.StandIns;

/**
 * The home tab scans the device's pictures and videos from the MediaStore into the media
 * database and groups them into albums; a later scan picks up what the camera added and drops
 * what was deleted since (a burst becoming a GIF album entry: GifGenerateServiceTest).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaScannerServiceTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    /** The count shown under an album's name on the albums home. */
    static String count(AppHost host, String album) {
        List<String> texts = host.texts();
        return texts.get(texts.indexOf(album) + 1);
    }

    @Test
    public void homeTabGroupsTheMediaStoreByYearAndVideoAndARescanFollowsTheCamera() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreProvider.install();
        File a = MediaStoreProvider.addPicture("a.jpg", 0xff0000, JUNE_2019, null, null);
        MediaStoreProvider.addPicture("b.jpg", 0x00ff00, JUNE_2019 + 40 * DAY, null, null);
        MediaStoreProvider.addVideo("v.mp4", JUNE_2019 + 3 * DAY, 3000);
        Intent home = new Intent(Intent.ACTION_VIEW, Uri.parse("iqiyilemon://hometab"));
        AppHost host = new AppHost();
        host.start(home);
        assertEquals("3", count(host, "2019"));
        assertEquals("1", count(host, "视频"));
        // every picture went through the scene classifier: its albums are done, an empty one shows no count
        assertNotEquals("0", count(host, "聊天截图"));

        // a new picture from 2018; a.jpg deleted in another app
        MediaStoreProvider.addPicture("c.jpg", 0x0000ff, JUNE_2019 - 365 * DAY, null, null);
        RuntimeEnvironment.getApplication().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.MediaColumns.DATA + "=?", new String[]{a.getPath()});
        assertTrue(a.delete());
        host.start(home);
        assertEquals("1", count(host, "2018"));
        assertEquals("2", count(host, "2019"));

        // the albums and the face data of the files go to the app's own storage
        MediaInfoManager.getInstance().saveAlbumInfo();
        File files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "files.txt");
        for (int i = 0; i < 100 && !files.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(files.exists());
    }

    @Test
    public void aSearchTagWithSeparatorsReloadsAsOneTag() {
        SearchTagsInfo saved = new SearchTagsInfo();
        saved.addTag(SearchService.SearchCategoryType.POI, "外滩,陈毅广场;东", 0);
        SearchTagsInfo reloaded = new SearchTagsInfo();
        reloaded.fromDB(saved.toDB());
        List<SearchService.SearchCategory> categories = reloaded.getSearchCategory();
        assertEquals(1, categories.size());
        assertEquals(Collections.singletonList("外滩,陈毅广场;东"), categories.get(0).getCategoryItems());
    }
}
