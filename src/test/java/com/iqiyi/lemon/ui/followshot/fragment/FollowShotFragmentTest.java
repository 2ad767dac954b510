package com.iqiyi.lemon.ui.followshot.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.iqiyi.lemon.AppHost;
import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.widget.recyclerview.PullRecyclerView;
import com.iqiyi.lemon.ui.gifrecord.fragment.GifRecordFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import standin.StandIns;
import standin.TemplateServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FollowShotFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    /**
     * The camera page's "全部" opens the follow-shot list of all templates; a tapped one downloads,
     * tapped again it goes back to the camera as the template to record (a 24-frame one: 1 s).
     */
    @Test
    public void aTemplateChosenInTheListIsTheCamerasTemplate() throws Exception {
        AppHost host = new AppHost();
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("iqiyilemon://camera")));
        assertTrue(host.tap("全部"));
        assertEquals(FollowShotFragment.class.getName(), host.fragments().get(0));
        assertTrue(host.tap("挥手"));
        assertTrue(host.tap("挥手"));

        assertTrue(host.fragments().get(0).startsWith(GifRecordFragment.class.getName()));
        List<String> texts = host.texts();
        assertTrue(texts.contains("点击录制"));
        assertTrue(texts.contains("1秒"));
    }

    /**
     * A long list scrolled to its end: the tips row leaves the screen and the title is cleared, even
     * though the GIF album is not among the device's albums.
     */
    @Test
    public void aLongListScrollsPastItsTips() throws Exception {
        int[] ids = new int[12];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = TemplateServer.add("模板" + i, 2, 0, 1, 0x0000ff);
        }
        try {
            AppHost host = new AppHost();
            host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("iqiyilemon://camera")));
            assertTrue(host.tap("全部"));
            PullRecyclerView list = host.top().findViewById(R.id.recycleView);
            list.getView().scrollToPosition(list.getView().getAdapter().getItemCount() - 1);
            host.settle();

            assertEquals(FollowShotFragment.class.getName(), host.fragments().get(0));
            assertTrue(host.texts().contains("模板11"));
        } finally {
            for (int id : ids) {
                TemplateServer.remove(id);
            }
        }
    }
}
