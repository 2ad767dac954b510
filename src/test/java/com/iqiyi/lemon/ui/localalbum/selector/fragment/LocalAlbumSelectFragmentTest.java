/*
 * Drives the album picker through AppHost under Robolectric. Each test grants the storage
 * permission, fills MediaStoreProvider with pictures, opens screens by their iqiyilemon links and
 * then clicks views. After every click that moves to another fragment it calls host.settle(), so
 * the next assertion sees the new front screen. One test creates a local album, chooses one
 * picture in the preview and adds it. The other opens the picker for a shared album and chooses a
 * whole day of 20 pictures at once.
 */
package com.iqiyi.lemon.ui.localalbum.selector.fragment;

import static com.iqiyi.lemon.service.mediascanner.MediaStoreProvider.DAY;
import static com.iqiyi.lemon.service.mediascanner.MediaStoreProvider.JUNE_2019;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;

import com.iqiyi.lemon.AppHost;
import com.iqiyi.lemon.R;
import com.iqiyi.lemon.service.mediascanner.MediaStoreProvider;
import com.iqiyi.lemon.ui.localalbum.fragment.LocalAlbumDetailFragment;
import com.iqiyi.lemon.ui.localalbum.fragment.SelectPreviewMediaDetailFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.StandIns;

/** The file picker that a new album opens, with its preview, adding the chosen pictures. */
@RunWith(RobolectricTestRunner.class)
public class LocalAlbumSelectFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once, before any test of the class, so the app's network calls find their servers
        // from the first test on.
        StandIns.start();
    }

    @Test
    public void pictureChosenInThePreviewIsAddedToTheNewAlbum() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreProvider.install();
        MediaStoreProvider.addPicture("a.jpg", 0xff0000, JUNE_2019, null, null);
        // Ten days after a.jpg, so the two pictures fall on separate dates.
        MediaStoreProvider.addPicture("b.jpg", 0x00ff00, JUNE_2019 + 10 * DAY, null, null);
        AppHost host = new AppHost();
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("iqiyilemon://hometab")));
        host.touch("新建相册");
        host.tap("填写相册名（必填）=郊游");
        host.tap("创建");
        // fragments().get(0) is read as the front fragment: creating the album must land on the
        // picker, not on the new album.
        assertTrue(host.fragments().get(0).endsWith(LocalAlbumSelectFragment.class.getSimpleName()));

        // findViewById returns the first R.id.imageView in the top window, so this opens the
        // preview of a single picture.
        host.top().findViewById(R.id.imageView).performClick();
        host.settle();
        // The preview has replaced the picker at the front; its title-bar box then chooses the
        // shown picture.
        assertTrue(host.fragments().get(0).endsWith(SelectPreviewMediaDetailFragment.class.getSimpleName()));
        ((CheckBox) host.top().findViewById(R.id.cb_media_detail_titlebar_select)).performClick();
        // Going back leaves the preview. The picker keeps the choice made there, which "添加" then
        // adds.
        host.top().findViewById(R.id.media_detail_titlebar_back).performClick();
        host.settle();

        host.tap("添加");
        assertTrue(host.fragments().get(0).endsWith(LocalAlbumDetailFragment.class.getSimpleName()));
        List<String> texts = host.texts();
        // The detail page's first text is the name typed at creation, and its second text is the
        // file count.
        assertEquals("郊游", texts.get(0));
        // The count is 1 because only the picture chosen in the preview was added, though b.jpg
        // was also listed.
        assertEquals("1", texts.get(1));
    }

    /** Into a shared album: a day of 20 pictures chosen by its date box stays 20 chosen, the limit. */
    @Test
    public void aDayOfTwentyPicturesChosenForASharedAlbumStaysChosen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreProvider.install();
        for (int i = 0; i < 20; i++) {
            // The pictures are 60000 ms apart, so all 20 fall in one 20-minute span of the same
            // day. That day's single date box therefore covers all of them.
            MediaStoreProvider.addPicture(i + ".jpg", i % 2 == 0 ? 0xff0000 : 0x0000ff, JUNE_2019 + i * 60000, null, null);
        }
        AppHost host = new AppHost();
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("iqiyilemon://hometab")));
        // ablumid and from_type are passed as the link's query; per the test's own note, this
        // opens the picker for a shared album.
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("iqiyilemon://localalbumselect?ablumid=9&&from_type=1")));
        // The first cb_date in the window belongs to the one day that holds all 20 pictures.
        host.top().findViewById(R.id.cb_date).performClick();
        host.settle();
        List<String> texts = host.texts();
        // "20" is shown and the limit message is not, so choosing exactly the limit counts as
        // allowed rather than over it.
        assertTrue(texts.contains("20"));
        assertFalse(texts.contains("一次最多勾选20个"));
    }
}
