package com.velreren.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import com.iqiyi.lemon.AppHost;
import com.iqiyi.lemon.common.activity.SchemeActivity;
import com.velreren.share.view.SharePanelActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import standin.StandIns;

/**
 * Sharing from the app's screens, with the share library as SchemeActivity.initShare configures
 * it (the app's log, toast, image loader and keys).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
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
