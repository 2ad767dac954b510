package com.iqiyi.lemon.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import com.iqiyi.lemon.AppHost;
import com.iqiyi.lemon.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShownTextureView.class)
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

    /**
     * The player demo plays a video of the device in its play view (through the play controller's
     * stages) and, with "Play", the file it was opened with in its own player, which "Pause" pauses.
     */
    @Test
    public void thePlayerDemoPlaysLocalVideos() throws Exception {
        String camera = "/sdcard/dcim/Camera/VID_20181016_113129.mp4";
        String opened = "/sdcard/Movies/clip.mp4";
        List<MediaPlayer> players = createdPlayers();

        AppHost host = new AppHost();
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("iqiyilemon://playerdemo?filepath=" + Uri.encode(opened))));
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(camera), shadow(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());

        assertTrue(host.tap("Play"));
        assertEquals(2, players.size());
        assertEquals(DataSource.toDataSource(opened), shadow(players.get(1)).getDataSource());
        assertTrue(players.get(1).isPlaying());
        assertTrue(host.tap("Pause"));
        assertFalse(players.get(1).isPlaying());
    }

    /**
     * Leaving the player demo while the video of its play view is still loading releases that
     * video's player.
     */
    @Test
    public void leavingThePlayerDemoReleasesItsPlayView() throws Exception {
        List<MediaPlayer> players = createdPlayers();

        AppHost host = new AppHost();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource video) {
                return new ShadowMediaPlayer.MediaInfo(10000, -1);
            }
        });
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("iqiyilemon://playerdemo?filepath=" + Uri.encode("/sdcard/Movies/clip.mp4"))));
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadow(players.get(0)).getState());
        host.top().finish();
        host.settle();
        assertEquals(ShadowMediaPlayer.State.END, shadow(players.get(0)).getState());
    }

    /**
     * Online playback goes to the video platform's native player, which is not available here: its
     * service answers the demo's initialisation with false, and "Play" makes a player that plays
     * nothing, without an error.
     */
    @Test
    public void thePlayerDemoHearsThatOnlinePlaybackIsNotAvailable() throws Exception {
        AppHost host = new AppHost();
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("iqiyilemon://playerdemo?url=" + Uri.encode("https://video.example/clip.m3u8"))));
        assertTrue(host.tap("Player service"));
        assertEquals("initPlayerService Qiyi : false", ShadowToast.getTextOfLatestToast());
        assertTrue(host.tap("Play"));
    }

    /** The MediaPlayers the app creates from now on, in order. */
    private static List<MediaPlayer> createdPlayers() {
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        return players;
    }

    private static ShadowMediaPlayer shadow(MediaPlayer player) {
        return Shadow.extract(player);
    }
}
