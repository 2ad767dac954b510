/*
 * Records a GIF from OpenGL-rendered frames. On the caller's GL thread, generateFrame draws the
 * scene into an offscreen FrameBuffer through DrawSceneListener and reads the pixels back;
 * encoding then happens on the GifRecordWorker thread, so the GifEncoder is only touched there.
 * Normal-template frames are encoded directly, while other template types pass through FaceMerger
 * using temporary PNG files first. Frames are thinned to odd indices, each taken once. The
 * constructor queues encoder creation, start sets the state flags, stop queues end, optional
 * compression and the callback, cancel drops pending work and deletes the output, and release
 * quits the worker.
 */
package com.iqiyi.lemon.ui.gifrecord.recorder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.opengl.GLES20;

import com.iqiyi.aiclassifier.facemerge.FaceMerger;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.giflib.GifEncoder;
import com.iqiyi.lemon.ui.gifrecord.glrenderer.DrawSceneListener;
import com.iqiyi.lemon.ui.gifrecord.glrenderer.framebuffer.FrameBuffer;
import com.iqiyi.lemon.ui.gifrecord.template.TemplateItem;
import com.iqiyi.lemon.utils.FileUtil;
import com.iqiyi.lemon.utils.ImageUtil;
import com.iqiyi.lemon.utils.MD5Util;

import java.io.File;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class GifRecorder {

    private static final String TAG = "GifRecorder";
    private static final boolean DEBUG = false;

    private static final int FPS = 12;
    private static final int FRAME_DELAY = 80;
    /**
     * Starts at -1 so the first odd index is never mistaken for a repeat.
     */
    private long lastFrameIndex = -1;

    private boolean isRecording = false;
    /**
     * Atomic because stop clears it from the worker thread while callers read it elsewhere.
     */
    private AtomicBoolean isCompositing = new AtomicBoolean(false);

    private final GifRecordWorker gifRecordWorker;
    private final int width, height;
    private final String gifPath;
    private final DrawSceneListener drawSceneListener;
    private final FrameBuffer frameBuffer;
    private final boolean compressGif;

    private GifEncoder gifEncoder;

    public GifRecorder(int width, int height, String gifPath,
                       final DrawSceneListener drawSceneListener, boolean compressGif) {
        gifRecordWorker = new GifRecordWorker();
        this.width = width;
        this.height = height;
        this.frameBuffer = new FrameBuffer(this.width, this.height);
        this.gifPath = gifPath;
        this.drawSceneListener = drawSceneListener;
        this.compressGif = compressGif;
        // Created on the worker; because tasks run in order, frame tasks posted later find the
        // encoder already built.
        gifRecordWorker.run(new GifRecordWorker.WorkerRunnable() {
            @Override
            void doWork() {
                gifEncoder = new GifEncoder(gifPath, GifRecorder.this.width, GifRecorder.this.height, GifRecorder.FRAME_DELAY);
            }
        });
    }

    public String getGifPath() {
        return gifPath;
    }

    public void start() {
        isRecording = true;
        isCompositing.set(true);
    }

    /**
     * Encodes a ready bitmap instead of rendering the scene, under the same odd-index filter; the
     * bitmap is read later on the worker, so the caller must keep it alive until then.
     */
    public void updateSkippedFrame(final Bitmap bitmap, int currentEncodeFrameIndex) {
        if (!checkIfWantFrame(currentEncodeFrameIndex)) {
            return;
        }
        gifRecordWorker.run(new GifRecordWorker.WorkerRunnable() {
            @Override
            void doWork() {
                if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
                    gifEncoder.writeFrameARGBBitmap(bitmap);
                } else {
                    QiyiLog.i(TAG, "updateSkippedFrame size not eq, scale it");
                    Bitmap newBitmap = ImageUtil.scaleBitmap(bitmap, width, height);
                    gifEncoder.writeFrameARGBBitmap(newBitmap);
                    // Only the scaled copy is recycled; the caller's bitmap is left intact.
                    newBitmap.recycle();
                }
            }
        });
    }

    public void updateFrame(final Rect rect, final TemplateItem.TemplateType templateType, final String templateThumbnailPath,
                            final Bitmap templateBitmap, int currentEncodeFrameIndex) {
        if (!checkIfWantFrame(currentEncodeFrameIndex)) {
            return;
        }
        generateFrame(rect, templateType, templateThumbnailPath, templateBitmap);
    }

    // Only odd frame indices are encoded, each at most once
    private boolean checkIfWantFrame(int currentEncodeFrameIndex) {
        // Example: indices 1, 1, 2, 3 accept 1, reject the repeated 1 and the even 2, then accept
        // 3. Negative odd indices fail too, since -1 % 2 is -1.
        if (currentEncodeFrameIndex != lastFrameIndex && currentEncodeFrameIndex % 2 == 1) {
            lastFrameIndex = currentEncodeFrameIndex;
            return true;
        }
        return false;
    }

    /**
     * Queued behind any pending frame tasks, so the encoder ends only after the last frame;
     * isRecording turns false at once while isCompositing stays true until this task completes.
     */
    public void stop(final Runnable finishCallback) {
        gifRecordWorker.run(new GifRecordWorker.WorkerRunnable() {
            @Override
            void doWork() {
                gifEncoder.end();
                QiyiLog.i(TAG, "finish " + gifPath);
                if (compressGif) {
                    // The compressed output is written next to the GIF with a "_" suffix and then
                    // replaces it; if compression fails, the uncompressed GIF stays in place.
                    String compressPath = gifPath + "_";
                    if (GifEncoder.compressGif(gifPath, compressPath)) {
                        try {
                            File srcFile = new File(gifPath);
                            File compressFile = new File(compressPath);
                            QiyiLog.i(TAG, "srcSize " + (srcFile.length() / 1024f / 1024f) + " compressSize " +
                                    (compressFile.length() / 1024f / 1024f));
                            srcFile.delete();
                            compressFile.renameTo(srcFile);
                            QiyiLog.i(TAG, "finish compress");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        QiyiLog.e(TAG, "compress error");
                    }
                }
                // The callback runs on the worker thread, before isCompositing is cleared.
                if (finishCallback != null) {
                    finishCallback.run();
                }
                try {
                    // isCompositing therefore stays true for about 100 ms after the callback
                    // returns.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                isCompositing.set(false);
            }
        });
        isRecording = false;
    }

    public void cancel() {
        // Pending frame tasks are dropped before the end-and-delete task is queued; the flags are
        // cleared immediately, even though the deletion has not run yet.
        gifRecordWorker.removeAllWorkerRunnable();
        gifRecordWorker.run(new GifRecordWorker.WorkerRunnable() {
            @Override
            void doWork() {
                gifEncoder.end();
                File tempFile = new File(gifPath);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                QiyiLog.i(TAG, "cancel record " + gifPath);
            }
        });
        isRecording = false;
        isCompositing.set(false);
    }

    public void release() {
        gifRecordWorker.release();
    }

    public boolean isRecording() {
        return isRecording;
    }

    public boolean isCompositing() {
        return isCompositing.get();
    }

    /**
     * Must be called on a thread with a current GL context, since it binds the FBO and reads
     * pixels synchronously.
     */
    private void generateFrame(final Rect rect, final TemplateItem.TemplateType templateType,
                               final String templateThumbnailPath, final Bitmap templateBitmap) {

        // One int per RGBA pixel, e.g. 76800 ints for 320x240; a fresh buffer per frame, because
        // the worker reads it after this method returns.
        final IntBuffer intBuffer = IntBuffer.allocate(width * height);

        frameBuffer.bindFBO();

        drawSceneListener.onDrawBackground();
        // For other template types the template is not drawn here; FaceMerger applies it on the
        // worker instead.
        if (templateType == TemplateItem.TemplateType.Normal) {
            drawSceneListener.onDrawTemplate();
        }

        // The read must come before restoreFBO, while the offscreen buffer is still bound.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, intBuffer);

        frameBuffer.restoreFBO();

        gifRecordWorker.run(new GifRecordWorker.WorkerRunnable() {
            @Override
            void doWork() {
                if (templateType == TemplateItem.TemplateType.Normal) {
                    // The raw read-back array is handed over without flipping or conversion.
                    gifEncoder.writeFrameABGRInvY(intBuffer.array());
                } else {
                    generateFaceMergeFrame();
                }
            }

            private void generateFaceMergeFrame() {
                FaceMerger faceMerger = new FaceMerger();

                boolean isTemplateColor = false;
                // The colour path needs a Color type and an existing thumbnail file; everything
                // else, including Color with a missing thumbnail, uses the BW path.
                if (templateThumbnailPath != null && new File(templateThumbnailPath).exists() && templateType == TemplateItem.TemplateType.Color) {
                    isTemplateColor = true;
                }

                String scaledThumbnailPath = templateThumbnailPath;
                if (isTemplateColor) {
                    int[] widthHeight = ImageUtil.getImageWidthHeight(templateThumbnailPath);
                    if (widthHeight[0] != width || widthHeight[1] != height) {
                        QiyiLog.i(TAG, "scale " + templateThumbnailPath);
                        // The scaled copy is saved next to the thumbnail with a ".scale.png"
                        // suffix and used in its place.
                        scaledThumbnailPath = templateThumbnailPath + ".scale.png";
                        Bitmap thumbBitmap = BitmapFactory.decodeFile(templateThumbnailPath);
                        Bitmap thumbNewBitmap = ImageUtil.scaleBitmap(thumbBitmap, width, height);
                        ImageUtil.saveBitmapAsPNG(thumbNewBitmap, scaledThumbnailPath);
                        thumbBitmap.recycle();
                        thumbNewBitmap.recycle();
                    }
                }
                Bitmap newTemplateBitmap = templateBitmap;
                if (templateBitmap.getWidth() != width || templateBitmap.getHeight() != height) {
                    QiyiLog.i(TAG, "scale template bitmap");
                    newTemplateBitmap = ImageUtil.scaleBitmap(templateBitmap, width, height);
                }

                String tempDir = LemonApplication.getInstance().getTempDirPath();
                // The temporary template name comes from the MD5 of the GIF path, so recordings
                // with different paths write different files.
                String templatePath = MD5Util.string2MD5(gifPath) + ".png";
                File tempTemplateFile = new File(tempDir, templatePath);
                if (tempTemplateFile.exists()) {
                }
                ImageUtil.saveBitmapAsPNG(newTemplateBitmap, tempTemplateFile);
                // Only a scaled copy is recycled; the caller's templateBitmap is left intact.
                if (newTemplateBitmap != templateBitmap) {
                    newTemplateBitmap.recycle();
                }

                boolean setupSuccess = isTemplateColor ?
                        faceMerger.setupTemplateColor(tempTemplateFile.getAbsolutePath(), scaledThumbnailPath) :
                        faceMerger.setupTemplateBW(tempTemplateFile.getAbsolutePath());
                if (!setupSuccess) {
                    QiyiLog.e(TAG, "setupTemplateBW failed.");
                }

                // These fixed-name files are cleared first so output from an earlier frame does
                // not linger.
                File mergedFile = new File(tempDir, "mergedest.png");
                File mergeSrcFile = new File(tempDir, "mergesrc.png");
                FileUtil.deleteFileOrDir(mergedFile);
                FileUtil.deleteFileOrDir(mergeSrcFile);

                Bitmap mergedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                mergedBitmap.copyPixelsFromBuffer(intBuffer);
                // GL read-back is bottom-up, flip vertically
                Matrix matrix = new Matrix();
                matrix.preScale(1.0f, -1.0f);
                Bitmap invYbitmap = Bitmap.createBitmap(mergedBitmap, 0, 0, width, height, matrix, false);
                // With no rect, the whole flipped frame is used; otherwise the flipped frame is
                // drawn scaled into rect over the unflipped read-back. Example: rect (0,0,160,120)
                // on 320x240 puts the flipped image in the top-left quarter.
                if (rect == null) {
                    mergedBitmap.recycle();
                    mergedBitmap = invYbitmap;
                } else {
                    Canvas canvas = new Canvas(mergedBitmap);
                    canvas.drawBitmap(invYbitmap, null, rect, null);
                    invYbitmap.recycle();
                }
                ImageUtil.saveBitmapAsPNG(mergedBitmap, mergeSrcFile);
                mergedBitmap.recycle();
                boolean processSuccess = isTemplateColor ?
                        faceMerger.processColor(mergeSrcFile.getAbsolutePath(), mergedFile.getAbsolutePath()) :
                        faceMerger.processBW(mergeSrcFile.getAbsolutePath(), mergedFile.getAbsolutePath());
                // When merging fails, the frame is skipped and the GIF gets one frame fewer.
                if (processSuccess) {
                    Bitmap bitmap = BitmapFactory.decodeFile(mergedFile.getAbsolutePath());
                    gifEncoder.writeFrameARGBBitmap(bitmap);
                    bitmap.recycle();
                } else {
                    QiyiLog.e(TAG, "processBW failed");
                }
                // The merger and the temporary source and result files are released whether or not
                // processing succeeded.
                faceMerger.release();
                FileUtil.deleteFileOrDir(mergeSrcFile);
                FileUtil.deleteFileOrDir(mergedFile);
            }
        });
    }
}
