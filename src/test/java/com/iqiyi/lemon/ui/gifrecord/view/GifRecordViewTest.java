package com.iqiyi.lemon.ui.gifrecord.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.iqiyi.lemon.AppHost;
import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.giflib.GifEncoder;
import com.iqiyi.lemon.ui.gifrecord.fragment.PreviewFragment;
import com.iqiyi.lemon.ui.home.HomePageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import standin.FeedServer;
import standin.StandIns;
import standin.TemplateServer;

/**
 * Recording a GIF from the start: the camera page lists the templates of the backend, a tapped
 * one downloads and is chosen, the shutter records it once, the preview shows the GIF, saving
 * writes it into the generated-GIF folder and "首页" leads back to the homepage. The host has no
 * GL context: the test plays the GL thread's surface and vsync (onSurfaceCreated,
 * onSurfaceChanged, onDrawFrame, run on that thread like its queued events), so the frames are
 * black, and it advances the clock between frames; the cameras are Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GifRecordViewTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Test
    public void recordsATemplateIntoAGifThenSavesIt() throws Exception {
        TemplateServer.add("录制", 6, 0, 5, 0x00ff00);
        // the device's cameras, back and front
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo camera = new Camera.CameraInfo();
            camera.facing = facing;
            ShadowCamera.addCameraInfo(facing, camera);
        }
        AppHost host = new AppHost();
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("iqiyilemon://camera")));
        assertTrue(host.tap("录制"));
        assertTrue(host.tap("继续")); // on the mobile network: downloads
        assertTrue(host.tap("录制")); // chooses
        final GifRecordView view = host.top().findViewById(R.id.camera);
        onGlThread(view, new Runnable() {
            @Override
            public void run() {
                view.renderer.onSurfaceCreated(null, null);
                view.renderer.onSurfaceChanged(null, 320, 240);
            }
        });
        assertTrue(host.texts().contains("点击录制"));
        host.top().findViewById(R.id.camera_btn_take_pic).performClick(); // the shutter
        for (int i = 0; i < 40 && !host.fragments().get(0).endsWith("PreviewFragment"); i++) {
            onGlThread(view, new Runnable() {
                @Override
                public void run() {
                    view.renderer.onDrawFrame(null);
                }
            });
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            host.settle();
        }
        assertEquals(PreviewFragment.class.getName(), host.fragments().get(0));

        assertTrue(host.tap("保存"));
        File[] saved = new File(LemonApplication.getInstance().getGeneratedGifDirPath()).listFiles();
        assertEquals(1, saved.length);
        ImageReader reader = ImageIO.getImageReadersBySuffix("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(saved[0])) {
            reader.setInput(in);
            // the template's odd frames, at the view's size
            assertEquals(3, reader.getNumImages(true));
            assertEquals(320, reader.getWidth(0));
            assertEquals(240, reader.getHeight(0));
        }
        assertTrue(host.tap("首页"));
        assertTrue(host.top() instanceof HomePageActivity);
    }

    /**
     * The caption over the GIF: tapped, it opens the text dialog; a text the backend's check refuses
     * is cleared with the app's message, an accepted one becomes the caption.
     */
    @Test
    public void aCaptionGoesThroughTheTextCheck() throws Exception {
        FeedServer.bannedWord("坏话");
        File gif = new File(LemonApplication.getInstance().getTempDirPath(), "record_1.gif");
        GifEncoder encoder = new GifEncoder(gif.getPath(), 40, 30, 80);
        encoder.writeFrameABGRInvY(new int[40 * 30]);
        encoder.end();
        AppHost host = new AppHost();
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("iqiyilemon://preview?path=" + gif.getPath() + "&fontSize=40&fontColor=-1&text=录制")));
        GifTextView caption = host.top().findViewById(R.id.giftextview);
        TextView text = (TextView) caption.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        host.settle();

        assertTrue(host.tap("输入文字=说坏话"));
        assertTrue(host.tap("完成"));
        assertTrue(host.texts().contains("词汇违规，请重新输入"));
        assertEquals("录制", text.getText().toString());
        assertTrue(host.tap("输入文字=你好"));
        assertTrue(host.tap("完成"));
        assertTrue(host.dialogs().isEmpty());
        assertEquals("你好", text.getText().toString());
    }

    /** A caption with an ampersand, as the camera page sends it (encoded), shows whole. */
    @Test
    public void aCaptionWithAnAmpersandShowsWhole() throws Exception {
        File gif = new File(LemonApplication.getInstance().getTempDirPath(), "record_2.gif");
        GifEncoder encoder = new GifEncoder(gif.getPath(), 40, 30, 80);
        encoder.writeFrameABGRInvY(new int[40 * 30]);
        encoder.end();
        AppHost host = new AppHost();
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("iqiyilemon://preview?path=" + Uri.encode(gif.getPath())
                + "&fontSize=40&fontColor=-1&text=" + Uri.encode("猫&狗"))));
        GifTextView caption = host.top().findViewById(R.id.giftextview);

        assertEquals("猫&狗", ((TextView) caption.getChildAt(0)).getText().toString());
    }

    private static void onGlThread(GifRecordView view, final Runnable work) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                work.run();
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }
}
