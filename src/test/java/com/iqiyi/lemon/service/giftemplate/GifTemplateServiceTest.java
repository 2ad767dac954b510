package com.iqiyi.lemon.service.giftemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.ui.gifrecord.template.TemplateItem;
import com.iqiyi.lemon.ui.gifrecord.template.TemplateLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandIns;
import standin.TemplateServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifTemplateServiceTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    /**
     * The template strip's way: the list comes from the backend behind the bundled template, and a
     * template downloads its thumbnail, preview and frames into the template folder, where its
     * frames then make the TemplateItem the camera plays, in their own order.
     */
    @Test
    public void listsDownloadsAndKeepsTemplatesOnDisk() throws Exception {
        int id = TemplateServer.add("测试", 4, 0, 3, 0x00ff00);
        GifTemplate template = listed(id);
        assertEquals(GifTemplateService.BUILD_IN_TEMPLATE_ID, list.get(0).getId());
        assertEquals(GifTemplate.DownloadStatus.NotDownload, template.getDownloadStatus());

        final AtomicReference<Uri> thumbnail = new AtomicReference<>();
        template.addThumbnailUriCallback(new ResultCallback<Uri>() {
            @Override
            public void onResult(Uri uri) {
                thumbnail.set(uri);
            }
        });
        final AtomicReference<Uri> downloaded = new AtomicReference<>();
        template.addDownloadListener(new SimpleGifTemplateDownloadListener() {
            @Override
            public void onSuccess(GifTemplate gifTemplate, Uri templateUri) {
                downloaded.set(templateUri);
            }
        });
        template.startDownload();
        await(thumbnail);
        await(downloaded);

        assertEquals(GifTemplate.DownloadStatus.Downloaded, template.getDownloadStatus());
        File root = new File(LemonApplication.getInstance().getGifTemplateDirPath());
        assertEquals(new File(root, "thumbnail/" + id + ".png").getPath(), thumbnail.get().getPath());
        assertTrue(new File(thumbnail.get().getPath()).length() > 0);
        File frames = new File(root, "template/" + id + ".zip");
        assertEquals(4, frames.list().length);
        // A phone's file system lists the folder out of order (ext4 and f2fs by name hash, tmpfs
        // newest first); where this one lists it in order, the frames are renamed in the order
        // 1, 0, 3, 2 under a new prefix until it does not.
        String[] names = frames.list();
        Arrays.sort(names);
        while (Arrays.equals(names, frames.list())) {
            for (int i = 0; i < names.length; i++) {
                assertTrue(new File(frames, names[i ^ 1]).renameTo(new File(frames, "x" + names[i ^ 1])));
            }
            for (int i = 0; i < names.length; i++) {
                names[i] = "x" + names[i];
            }
        }
        TemplateItem item = template.getTemplateItem();
        assertEquals(4, item.totalFrame);
        // the frames play in their own order, by file name
        assertEquals(new File(frames, names[1]).getAbsolutePath(), item.originImagePath);
        TemplateLoader loader = new TemplateLoader(item);
        for (String name : names) {
            assertTrue(loader.nextElement().sameAs(BitmapFactory.decodeFile(new File(frames, name).getPath())));
        }
        loader.release();

        final AtomicReference<Uri> preview = new AtomicReference<>();
        template.addPreviewUriCallback(new ResultCallback<Uri>() {
            @Override
            public void onResult(Uri uri) {
                preview.set(uri);
            }
        });
        await(preview);
        assertEquals(new File(root, "preview/" + id + ".gif").getPath(), preview.get().getPath());
        assertTrue(new File(preview.get().getPath()).length() > 0);
    }

    /** A template whose files the backend no longer has fails to download and can be tried again. */
    @Test
    public void aFailedDownloadCanBeTriedAgain() throws Exception {
        int id = TemplateServer.add("撤下", 2, 0, 1, 0xff0000);
        GifTemplate template = listed(id);
        TemplateServer.remove(id);
        final AtomicReference<GifTemplate> failed = new AtomicReference<>();
        template.addDownloadListener(new SimpleGifTemplateDownloadListener() {
            @Override
            public void onError(GifTemplate gifTemplate) {
                failed.set(gifTemplate);
            }
        });
        template.startDownload();
        await(failed);
        assertEquals(GifTemplate.DownloadStatus.NotDownload, template.getDownloadStatus());
        assertNull(template.getTemplateItem());

        // so can its thumbnail: a request after a failed one is answered too
        final AtomicReference<Boolean> failedThumbnail = new AtomicReference<>();
        ResultCallback<Uri> thumbnail = new ResultCallback<Uri>() {
            @Override
            public void onResult(Uri uri) {
                failedThumbnail.set(uri == null);
            }
        };
        template.addThumbnailUriCallback(thumbnail);
        await(failedThumbnail);
        failedThumbnail.set(null);
        template.addThumbnailUriCallback(thumbnail);
        await(failedThumbnail);
        assertTrue(failedThumbnail.get());
    }

    private List<GifTemplate> list;

    /** The app's template list, and in it the template of this id. */
    private GifTemplate listed(int id) throws InterruptedException {
        final AtomicReference<List<GifTemplate>> result = new AtomicReference<>();
        GifTemplateService.getInstance().getTemplates(new ResultCallback<List<GifTemplate>>() {
            @Override
            public void onResult(List<GifTemplate> templates) {
                result.set(templates);
            }
        });
        await(result);
        list = result.get();
        for (GifTemplate item : list) {
            if (item != null && item.getId() == id) {
                return item;
            }
        }
        throw new AssertionError("template " + id + " not listed");
    }

    private static void await(AtomicReference<?> value) throws InterruptedException {
        for (int i = 0; i < 200 && value.get() == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(value.get());
    }
}
