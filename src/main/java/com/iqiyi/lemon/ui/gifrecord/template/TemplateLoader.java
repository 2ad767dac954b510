/*
 * Decodes a template's frames on a background thread and hands them out in order to one consumer.
 * A Producer fills a shared bitmap list, guarded by that list's own monitor, from either a
 * directory of image files or a zip stream opened from the uri. getBitmap waits on the same
 * monitor until the requested index exists. The loader keeps its position as remainFrame counting
 * down from frameCount. reset rewinds without decoding again, because decoded bitmaps stay in the
 * list until release stops the producer and the producer recycles them.
 */
package com.iqiyi.lemon.ui.gifrecord.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.utils.IOUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class TemplateLoader {
    private static final String TAG = "TemplateLoader";
    private final Context context;
    /**
     * One thread runs the single Producer for the loader's lifetime; release shuts it down once
     * run returns.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final TemplateItem templateItem;
    private Producer producer;

    private final int frameCount;    //保存帧数,考虑单图素材的情况
    /**
     * Counts down from frameCount; the next index to hand out is frameCount - remainFrame.
     */
    private int remainFrame;

    private class Producer implements Runnable {
        /**
         * Cleared only by exit(); the producer's loops and a waiting getBitmap both check it.
         */
        private final AtomicBoolean keepRun = new AtomicBoolean(true);
        private final List<Bitmap> bitmapList = new ArrayList<>();
        // Guarded by bitmapList. Set once no more frames will be added.
        private boolean produceFinished = false;

        /**
         * The notifyAll wakes a consumer blocked in getBitmap, which then returns null. It also
         * wakes the producer parked at the end of run, whose next checkIfExit recycles the list.
         */
        public void exit() {
            this.keepRun.set(false);
            synchronized (bitmapList) {
                bitmapList.notifyAll();
            }
        }

        public Bitmap getBitmap(int frameIndex) {
            synchronized (bitmapList) {
                // Loops because notifyAll fires on every added frame, not only the one this caller
                // needs. It blocks until that index exists, production ends or exit() is called.
                while (bitmapList.size() <= frameIndex) {
                    if (produceFinished) {
                        // Fewer frames than the template counts: the last decoded one is repeated.
                        return bitmapList.isEmpty() ? null : bitmapList.get(bitmapList.size() - 1);
                    }
                    try {
                        QiyiLog.d(TAG, "size <= frameIndex, wait bitmap");
                        bitmapList.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Once exit() has run, null is returned even if the wanted frame arrived
                    // meanwhile.
                    if (!keepRun.get()) {
                        return null;
                    }
                }
                return bitmapList.get(frameIndex);
            }
        }

        @Override
        public void run() {
            Thread current = Thread.currentThread();
            current.setName(TAG + current.getName());
            String path = templateItem.uri.getPath();

            // A uri whose path is a directory is read file by file; anything else is opened
            // through the content resolver and read as a zip.
            if (path != null && (new File(path).isDirectory())) {
                produceBitmapFromSdcard(path);
            } else {
                produceBitmap();
            }

            // Lets getBitmap stop waiting for indices that will never be filled, so it can fall
            // back to the last frame.
            synchronized (bitmapList) {
                produceFinished = true;
                bitmapList.notifyAll();
            }

            // 在完成所有图片读取后，等待外部退出对应的线程，用于清理资源
            while (!checkIfExit()) {
                // Each pass wakes any waiter and parks again. The loop ends only when exit()
                // clears keepRun, and then checkIfExit recycles the frames.
                synchronized (bitmapList) {
                    bitmapList.notifyAll();
                    try {
                        bitmapList.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            synchronized (bitmapList) {
                bitmapList.notifyAll();
            }
            QiyiLog.i(TAG, "producer end");
        }

        private void produceBitmapFromSdcard(String path) {

            try {
                File fileDir = new File(path);
                // If listFiles returns null, Arrays.sort throws and the catch below ends
                // production with no frames.
                File[] files = fileDir.listFiles();
                Arrays.sort(files);

                // Frames follow their file names (000.png, 001.png, ...), whatever order listFiles
                // returns. An undecodable file becomes a 2x2 placeholder, so each file still takes
                // one index.
                for (File file : files) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (bitmap == null) {
                        bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
                    }

                    // Checked after decoding: this bitmap is not in the list yet, so it is
                    // recycled here, while checkIfExit has already recycled the listed ones.
                    if (checkIfExit()) {
                        bitmap.recycle();
                        return;
                    }

                    synchronized (bitmapList) {
                        bitmapList.add(bitmap);
                        bitmapList.notifyAll();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void produceBitmap() {
            InputStream is = null;
            try {
                is = context.getContentResolver().openInputStream(templateItem.uri);
                ZipInputStream zis = new ZipInputStream(is);

                ZipEntry ze = zis.getNextEntry();

                while (ze != null) {
                    // entry遍历是按照文件顺序的
                    if (!ze.isDirectory()) {
                        // ZipInputStream stops reading at the end of the current entry, so each
                        // decode sees only that entry's bytes. A failed decode throws and ends
                        // production, but the frames already added stay usable.
                        Bitmap bitmap = BitmapFactory.decodeStream(zis);
                        if (bitmap == null) {
                            throw new Exception("decode error");
                        }

                        if (checkIfExit()) {
                            bitmap.recycle();
                            break;
                        }

                        synchronized (bitmapList) {
                            bitmapList.add(bitmap);
                            bitmapList.notifyAll();
                        }
                        // Checked again after publishing, so an exit during the add stops the loop
                        // before the next entry is read.
                        if (checkIfExit()) {
                            break;
                        }
                    }
                    ze = zis.getNextEntry();
                }
                zis.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Also runs when decoding threw before zis.close, so the underlying stream is
                // closed on every path.
                IOUtil.closeQuietly(is);
            }
        }

        /**
         * Besides reporting exit, it recycles and empties the whole list on the first call after
         * exit(). Bitmaps handed out earlier are recycled too.
         */
        private boolean checkIfExit() {
            if (!keepRun.get()) {
                synchronized (bitmapList) {
                    for (Bitmap bitmap : bitmapList) {
                        bitmap.recycle();
                    }
                    bitmapList.clear();
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Decoding starts right here, so frames are already being produced before the first
     * nextElement call.
     */
    public TemplateLoader(TemplateItem templateItem) {
        this.context = LemonApplication.getInstance();
        this.templateItem = templateItem;
        // 纯色模板且总帧数为2时，采用单帧处理
        if (templateItem.templateType == TemplateItem.TemplateType.Color && templateItem.totalFrame == 2) {
            this.frameCount = 1;
        } else {
            this.frameCount = templateItem.totalFrame;
        }
        this.remainFrame = frameCount;
        this.producer = new Producer();
        executor.execute(producer);
    }

    public TemplateItem getTemplateItem() {
        return templateItem;
    }

    /**
     * Only rewinds the index; the producer and its decoded frames are reused as they are.
     */
    public void reset() {
        remainFrame = frameCount;
    }

    /**
     * exit() must come before shutdown: it is what lets the producer's final wait loop end, so the
     * executor thread can finish.
     */
    public void release() {
        if (producer != null) {
            producer.exit();
            producer = null;
        }

        executor.shutdown();
    }

    public boolean hasMoreElements() {
        return remainFrame > 0;
    }

    public Bitmap nextElement() {
        // Blocks until this frame is decoded; a frame that will never be decoded gives the last
        // decoded one. Returns null if the loader was released first or no frame was decoded.
        Bitmap bitmap = producer.getBitmap(getCurrentFrame());
        remainFrame--;
        return bitmap;
    }

    public int getSkipStartIndex() {
        return templateItem.skipStartIndex;
    }

    public int getSkipEndIndex() {
        return templateItem.skipEndIndex;
    }

    /**
     * For example, frameCount 48 with remainFrame 45 after three nextElement calls gives index 3.
     * A negative value can only occur if remainFrame exceeds frameCount, and it is clamped to 0.
     */
    public int getCurrentFrame() {
        int currentFrame = frameCount - remainFrame;
        if (currentFrame < 0) {
            QiyiLog.e(TAG, "current frame < 0");
            return 0;
        }
        return currentFrame;
    }

    public int getFrameCount() {
        return frameCount;
    }
}
