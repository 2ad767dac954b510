package com.iqiyi.lemon.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import com.iqiyi.lemon.AppHost;
import com.iqiyi.lemon.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class DemoScreensTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    /**
     * The scheme demo's button opens the demo home, whose tab bar holds the list, data, scheme and
     * debug demo pages; a tab shows its page.
     */
    @Test
    public void schemeDemoOpensTheDemoHomeAndItsPages() throws Exception {
        AppHost host = new AppHost();
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("iqiyilemon://schemedemo?level=0")));
        assertTrue(host.tap("Open demo home"));
        assertTrue(host.top() instanceof HomeActivity);
        List<String> pages = Arrays.asList("ListDemoFragment", "DataDemoFragment", "SchemeDemoFragment", "DebugDemoFragment");
        List<String> fragments = host.fragments();
        for (String page : pages) {
            assertTrue(fragments.contains("  " + HomeActivity.class.getPackage().getName() + "." + page));
        }
        ViewPager pager = host.top().findViewById(R.id.home_viewpager);
        assertTrue(host.tap("Debug"));
        assertEquals(3, pager.getCurrentItem());
    }
}
