package com.iqiyi.lemon.ui.localalbum.fragment;

import static com.iqiyi.lemon.service.mediascanner.MediaStoreProvider.DAY;
import static com.iqiyi.lemon.service.mediascanner.MediaStoreProvider.JUNE_2019;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.iqiyi.lemon.AppHost;
import com.iqiyi.lemon.R;
import com.iqiyi.lemon.service.mediascanner.MediaStoreProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.AlbumServer;
import standin.StandIns;

/** An album's page: its timeline by date and place, deleting chosen pictures, renaming, a cover. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class LocalAlbumDetailFragmentTest {
    /** Mid-June 2016: this test deletes from its year's album, which no other test uses. */
    private static final long JUNE_2016 = JUNE_2019 - 3 * 365 * DAY;
    /**
     * Assigned anew by each test; click dereferences it, so calling click before the assignment
     * throws a NullPointerException.
     */
    private AppHost host;

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
        // These coordinates match a.jpg and x.jpg below (and 外滩 matches y.jpg and z.jpg), so
        // pictures taken there get place headers such as "天安门 · 北京市东城区" in the timeline.
        AlbumServer.place("天安门", 39.9087, 116.3975, "中国", "北京市", "北京市", "东城区", "");
        AlbumServer.place("外滩", 31.2400, 121.4900, "中国", "上海市", "上海市", "黄浦区", "");
    }

    /**
     * Settling after the click runs the queued main-thread work, such as fragment changes and
     * dialogs, so the next assertion sees the result.
     */
    private void click(int id) throws Exception {
        host.top().findViewById(id).performClick();
        host.settle();
    }

    @Test
    public void timelineByDateAndPlaceChooseCoverDeleteChosenPictureAndRename() throws Exception {
        // Granted up front so the home tab scans at once instead of showing its permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreProvider.install();
        MediaStoreProvider.addPicture("a.jpg", 0xff0000, JUNE_2016, 39.9087, 116.3975);
        // Ten days after a.jpg and without coordinates, so its day gets no place header.
        MediaStoreProvider.addPicture("b.jpg", 0x00ff00, JUNE_2016 + 10 * DAY, null, null);
        host = new AppHost();
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("iqiyilemon://hometab")));
        host.tap("2016");
        List<String> texts = host.texts();
        // The entry after the album's title is its picture count: 2 here, and 1 after the deletion
        // below.
        assertEquals("2", texts.get(texts.indexOf("2016") + 1));
        // Later days come first: b.jpg's "06  25" is listed above a.jpg's "06  15".
        assertTrue(texts.indexOf("06  25") < texts.indexOf("06  15"));
        assertTrue(texts.contains("天安门 · 北京市东城区"));

        // the cover picker of person albums, for this album
        Activity chooser = host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("iqiyilemon://choosePic?albumid=2016")));
        assertTrue(host.texts().contains("选择人物头像"));
        // findViewById hits the first picture; choosing it finishes the picker with RESULT_OK and
        // a non-empty fileId.
        click(R.id.imageView);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertFalse(shadowOf(chooser).getResultIntent().getStringExtra("fileId").isEmpty());

        click(R.id.tv_rightBtn);
        host.tap("选择照片");
        // The first checkbox in the view tree belongs to the newest day, so b.jpg is chosen; its
        // "06  25" header is gone after the deletion.
        click(R.id.checkbox);
        click(R.id.iv_delete);
        assertTrue(host.texts().contains("确定删除这张照片吗？"));
        host.tap("移除");
        assertTrue(host.texts().contains("删除成功"));
        texts = host.texts();
        assertEquals("1", texts.get(texts.indexOf("2016") + 1));
        assertFalse(texts.contains("06  25"));

        host.tap("完成");
        click(R.id.tv_rightBtn);
        host.tap("编辑相册信息");
        // a date album keeps its name; one the user created takes a new name typed into its field
        click(R.id.et_name);
        assertTrue(host.texts().contains("默认相册不可编辑相册名"));
        // The home tab is opened again to create a user album; the left button then closes the
        // picker shown over the new album.
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("iqiyilemon://hometab")));
        host.touch("新建相册");
        host.tap("填写相册名（必填）=海边");
        host.tap("创建");
        click(R.id.tv_leftBtn);
        click(R.id.tv_rightBtn);
        host.tap("编辑相册信息");
        EditText name = host.top().findViewById(R.id.et_name);
        name.performClick();
        // The name field must take focus on click, unlike the date album's field, which only shows
        // the refusal message.
        assertTrue(name.isFocused());
        name.setText("夏天");
        host.tap("完成");
        // The album page's title is its first text, so the rename shows there.
        assertEquals("夏天", host.texts().get(0));
    }

    @Test
    public void anEmptyAlbumOffersToUploadPictures() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreProvider.install();
        MediaStoreProvider.addPicture("a.jpg", 0xff0000, JUNE_2019, null, null);
        host = new AppHost();
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("iqiyilemon://hometab")));
        host.touch("新建相册");
        host.tap("填写相册名（必填）=野餐");
        host.tap("创建");
        click(R.id.tv_leftBtn);
        // a.jpg is on the device but not in this new album, so the album shows its empty state
        // with the upload offer.
        assertTrue(host.texts().contains("这个相册还没有任何内容哦~"));
        assertTrue(host.texts().contains("上传照片"));
    }

    /** A day with two places: both pictures chosen under the second place's header are chosen. */
    @Test
    public void picturesChosenUnderADaysSecondPlaceStayChosen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreProvider.install();
        long june2015 = JUNE_2019 - 4 * 365 * DAY;
        // Same day, one minute apart and newest first: x (天安门, +2 min), then y (外滩, +1 min), then
        // z (外滩, +0).
        MediaStoreProvider.addPicture("x.jpg", 0xff0000, june2015 + 120000, 39.9087, 116.3975);
        MediaStoreProvider.addPicture("y.jpg", 0x00ff00, june2015 + 60000, 31.2400, 121.4900);
        MediaStoreProvider.addPicture("z.jpg", 0x0000ff, june2015, 31.2400, 121.4900);
        host = new AppHost();
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("iqiyilemon://hometab")));
        host.tap("2015");
        assertTrue(host.texts().contains("外滩 · 上海市黄浦区"));
        click(R.id.tv_rightBtn);
        host.tap("选择照片");
        List<View> boxes = new ArrayList<>();
        // Depth-first from the decor view, so the list follows the on-screen order of the timeline
        // rows.
        findAll(host.top().getWindow().getDecorView(), R.id.checkbox, boxes);
        // x under the day's header, then y and z under the header of the second place
        boxes.get(1).performClick();
        host.settle();
        // With y and z chosen, the delete dialog counts both: "确定删除2张照片吗？".
        boxes.get(2).performClick();
        host.settle();
        click(R.id.iv_delete);
        assertTrue(host.texts().contains("确定删除2张照片吗？"));
    }

    /**
     * Pre-order walk; isShown also checks every ancestor, so checkboxes in hidden rows are left
     * out and the indexes count only what is on screen.
     */
    private static void findAll(View view, int id, List<View> found) {
        if (view.getId() == id && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findAll(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }
}
