/*
 * Tests search as reached from the home tab, with everything driven through AppHost. The class
 * registers one named place at fixed coordinates with AlbumServer. Before each test, openSearch
 * adds one picture at that place and one without a location ten days later, then clicks the home
 * tab's search box, which brings up the search screen. The search screen's own box is kept in the
 * field box. search() types text, settles, fires the keyboard's search action and settles again,
 * and the tests then read the visible texts or click results.
 */
package com.iqiyi.lemon.ui.search.fragment;

import static com.iqiyi.lemon.service.mediascanner.MediaStoreProvider.DAY;
import static com.iqiyi.lemon.service.mediascanner.MediaStoreProvider.JUNE_2019;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.iqiyi.lemon.AppHost;
import com.iqiyi.lemon.R;
import com.iqiyi.lemon.service.mediascanner.MediaStoreProvider;
import com.iqiyi.lemon.ui.localalbum.fragment.LocalAlbumDetailFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.AlbumServer;
import standin.StandIns;

/** Search from the albums home: categories, live tips, results that open an album, no result. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    /**
     * Made again before each test by openSearch, so no screen state carries over between tests.
     */
    private AppHost host;
    /**
     * Looked up again by searchFromHome after each click on the home box, because that click puts
     * a different screen in front.
     */
    private EditText box;

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
        // Its coordinates equal those given to a.jpg in openSearch, so that picture resolves to
        // this place and its city.
        AlbumServer.place("天安门", 39.9087, 116.3975, "中国", "北京市", "北京市", "东城区", "");
    }

    @Before
    public void openSearch() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreProvider.install();
        // The only geotagged picture in the common setup; b.jpg has null coordinates.
        MediaStoreProvider.addPicture("a.jpg", 0xff0000, JUNE_2019, 39.9087, 116.3975);
        MediaStoreProvider.addPicture("b.jpg", 0x00ff00, JUNE_2019 + 10 * DAY, null, null);
        host = new AppHost();
        searchFromHome();
    }

    private void searchFromHome() throws Exception {
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("iqiyilemon://hometab")));
        // Clicking the home tab's box opens the search screen. After settle, et_search in the top
        // window is that screen's box.
        host.top().findViewById(R.id.et_search).performClick();
        host.settle();
        box = host.top().findViewById(R.id.et_search);
    }

    private void search(String text) throws Exception {
        box.setText(text);
        // Settling between typing and the search action lets the tips for the typed text arrive
        // first. The no-result test skips this step to cover the other order.
        host.settle();
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.settle();
    }

    @Test
    public void tipOfTypedTextFindsItsPicturesAndAYearFindsItsAlbum() throws Exception {
        List<String> texts = host.texts();
        assertTrue(texts.containsAll(java.util.Arrays.asList("地点", "天安门", "北京市", "年份", "2019")));

        box.setText("北");
        host.settle();
        // The third visible text is the first live tip for "北", which is the city of the
        // registered place.
        assertEquals("北京市", host.texts().get(2));
        host.tap("北京市");
        texts = host.texts();
        assertTrue(texts.contains("天安门 · 北京市东城区"));
        // By this file's own date labels, a.jpg is 06 15, b.jpg is 06 25 and c.jpg is 07 05. So no
        // "06  25" means the picture without a location is left out of the city's results.
        assertFalse(texts.contains("06  25"));

        search("2019");
        View album = host.top().findViewById(R.id.tv_name);
        assertEquals("2019", ((android.widget.TextView) album).getText().toString());
        // Climbs up from the name text to its first clickable ancestor, which is the view that
        // takes the click that opens the album.
        while (!album.isClickable()) {
            album = (View) album.getParent();
        }
        album.performClick();
        host.settle();
        assertTrue(host.fragments().get(0).endsWith(LocalAlbumDetailFragment.class.getSimpleName()));
        // The 2019 album holds "2" pictures: both a.jpg and b.jpg carry 2019 dates.
        assertEquals("2", host.texts().get(1));
    }

    @Test
    public void unknownWordShowsNoResultAndAnEmptySearchTakesTheHint() throws Exception {
        search("xyz");
        assertTrue(host.texts().contains("没有找到与“xyz”相关的照片"));
        // The year category is still listed beside the no-result message.
        assertTrue(host.texts().contains("年份"));
        // typed and searched at once, before its tips come back
        box.setText("abc");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.settle();
        assertTrue(host.texts().contains("没有找到与“abc”相关的照片"));

        // The box's hint is read before the empty search, which must then put exactly this text
        // into the box.
        String hint = box.getHint().toString();
        assertFalse(hint.isEmpty());
        search("");
        assertEquals(hint, box.getText().toString());
        assertFalse(host.texts().toString().contains("没有找到"));
    }

    @Test
    public void aPlaceWhoseNameHasACommaFindsItsPicture() throws Exception {
        // A place whose name contains a comma is registered only in this test, with its own
        // coordinates.
        AlbumServer.place("花城广场,南广场", 23.1190, 113.3210, "中国", "广东省", "广州市", "天河区", "");
        MediaStoreProvider.addPicture("c.jpg", 0x0000ff, JUNE_2019 + 20 * DAY, 23.1190, 113.3210);
        // Opening the home tab again lets the new picture c.jpg, added after openSearch, be taken
        // in before searching.
        searchFromHome();
        search("花城广场,南广场");
        assertTrue(host.texts().contains("07  05"));
    }

    @Test
    public void aMonthWrittenBeforeItsYearFindsThatMonthsPictures() throws Exception {
        // The month comes before the year. Both June pictures, 06 15 and 06 25, must be found.
        search("06/2019");
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("06  15", "06  25")));
    }
}
