/*
 * Wraps a native GIF encoder. The constructor opens the output through nativeBegin, frames are
 * written one by one as an int pixel array or an ARGB_8888 bitmap, and end() finishes the file.
 * The canWrite flag gates every write, so frames sent after a failed begin or after end() return
 * false. Bitmap frames can get a watermark in their top-right corner first, and a static entry
 * point compresses an existing GIF.
 */
package com.iqiyi.lemon.giflib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.NonNull;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;

public final class GifEncoder {
    private static final String TAG = "GifEncoder";
    /**
     * One-element array passed to every native call, so the native side can write a handle into it
     * and read it back later.
     */
    private final long[] nativePointer = new long[1];
    private final int width;
    private final int height;
    private final boolean withWatermark;
    private static Bitmap watermarkBitmap;
    /**
     * Set only from nativeBegin's result and cleared by end(), so it is true just between a
     * successful begin and the first end().
     */
    private boolean canWrite = false;


    static {
        System.loadLibrary("qiyigif");
    }

    public GifEncoder(String path, int width, int height, int fps) {
        this(path, width, height, fps, false);
    }

    public GifEncoder(String path, int width, int height, int fps, boolean watermark) {
        canWrite = nativeBegin(nativePointer, path, width, height, fps);
        this.width = width;
        this.height = height;
        this.withWatermark = watermark;
    }

    public boolean writeFrameABGRInvY(@NonNull int[] pixels) {
        if (!canWrite) {
            return canWrite;
        }

        // Arrays longer than width*height are accepted and passed on as is; only shorter ones are
        // rejected.
        if (pixels.length < width * height) {
            QiyiLog.e(TAG, "error pixels count");
            return false;
        }

        return nativeWriteFrameABGRInvY(nativePointer, pixels);
    }

    public boolean writeFrameARGBBitmap(@NonNull Bitmap bitmap) {
        if (!canWrite) {
            return canWrite;
        }

        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            QiyiLog.e(TAG, "error bitmap config");
            return false;
        }

        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            QiyiLog.e(TAG, "error bitmap size");
            return false;
        }

        Bitmap copyBitmap = null;
        Bitmap result = bitmap;

        if (withWatermark) {
            // Margins and watermark width all scale with the frame height; an 800x500 frame gives
            // margins of 10, a 110x60 watermark and the rect (680, 10, 790, 70).
            int margin_top = (int) (height * TOP);
            int margin_right = (int) (height * RIGHT);
            int width = (int) (height * WIDTH);
            int height = (int) (this.height * HEIGHT);

            Rect rect = new Rect();
            rect.left = this.width - margin_right - width;
            rect.top = margin_top;
            rect.right = this.width - margin_right;
            rect.bottom = margin_top + height;

            // An immutable bitmap cannot back a Canvas, so the watermark goes on a mutable copy; a
            // mutable bitmap is drawn on directly, which leaves the watermark in the caller's
            // bitmap.
            if (!bitmap.isMutable()) {
                copyBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                result = copyBitmap;
                Canvas canvas = new Canvas(result);
                canvas.drawBitmap(getWatermarkBitmap(), null, rect, null);
            } else {
                Canvas canvas = new Canvas(result);
                canvas.drawBitmap(getWatermarkBitmap(), null, rect, null);
            }
        }

        boolean rst = nativeWriteFrameARGBBitmap(nativePointer, result);
        // Only the copy made here is recycled, once the native call is done with it; the caller's
        // bitmap is left alone.
        if(copyBitmap != null) {
            copyBitmap.recycle();
        }

        return rst;
    }

    public boolean end() {
        if (!canWrite) {
            return canWrite;
        }
        // Cleared before the native call, so a second end() returns false even if nativeEnd
        // failed.
        canWrite =  false;
        return nativeEnd(nativePointer);
    }

    /**
     * The lock keeps concurrent first callers from decoding the resource twice, and all encoders
     * share the one decoded bitmap.
     */
    private static synchronized Bitmap getWatermarkBitmap() {
        if(watermarkBitmap == null) {
            watermarkBitmap = BitmapFactory.decodeResource(LemonApplication.getInstance().getResources(), R.drawable.gif_watermark);
        }

        return watermarkBitmap;
    }

    private native boolean nativeBegin(long [] pointer, String path, int width, int height, int fps);

    private native boolean nativeWriteFrameABGRInvY(long [] pointer, int[] pixels);

    private native boolean nativeWriteFrameARGBBitmap(long [] pointer, Bitmap bitmap);

    private native boolean nativeEnd(long [] pointer);

    private static native boolean nativeCompress(String inFile, String outFile);

    /**
     * The static lock lets only one compression run at a time across all threads.
     */
    public static synchronized boolean compressGif(String inFile, String outFile) {
        return nativeCompress(inFile, outFile);
    }


    public final static float RIGHT = 0.02f;
    public final static float TOP = 0.02f;
    public final static float WIDTH = 0.22f;
    public final static float HEIGHT = 0.12f;

}
