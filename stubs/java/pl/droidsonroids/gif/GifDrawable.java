// Stand-in for android-gif-drawable's GifDrawable: the library is served but decodes through Android natives that the
// JVM host lacks. This small replacement decodes with glide 3's pure-Java gifdecoder, draws the current frame
// (with rounded corners when set) and advances the frames by their delays while running.
package pl.droidsonroids.gif;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;

import com.bumptech.glide.gifdecoder.GifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable implements Animatable, Runnable {
    private final GifDecoder decoder;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap frame;
    private float cornerRadius;
    private boolean running = true;
    private boolean scheduled;
    private boolean recycled;

    public GifDrawable(String filePath) throws IOException {
        this(new FileInputStream(filePath));
    }

    public GifDrawable(ContentResolver resolver, Uri uri) throws IOException {
        this(resolver.openInputStream(uri));
    }

    private GifDrawable(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("No input");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        decoder = new GifDecoder(new GifDecoder.BitmapProvider() {
            @Override
            public Bitmap obtain(int width, int height, Bitmap.Config config) {
                return Bitmap.createBitmap(width, height, config);
            }

            @Override
            public void release(Bitmap bitmap) {
            }
        });
        int status = decoder.read(bytes.toByteArray());
        if (status != GifDecoder.STATUS_OK || decoder.getFrameCount() == 0) {
            throw new IOException("Not a GIF, or a broken one (status " + status + ")");
        }
        decoder.advance();
        frame = decoder.getNextFrame();
    }

    public int getNumberOfFrames() {
        return decoder.getFrameCount();
    }

    public int getFrameDuration(int index) {
        return decoder.getDelay(index);
    }

    /** Decodes the frames from the first up to the given one and returns that frame. */
    public Bitmap seekToFrameAndGet(int index) {
        decoder.resetFrameIndex();
        Bitmap bitmap = null;
        for (int i = 0; i <= index; i++) {
            decoder.advance();
            bitmap = decoder.getNextFrame();
        }
        frame = bitmap;
        invalidateSelf();
        return bitmap;
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidateSelf();
    }

    public void recycle() {
        stop();
        recycled = true;
        if (frame != null) {
            frame.recycle();
        }
        decoder.clear();
    }

    public boolean isRecycled() {
        return recycled;
    }

    public void pause() {
        stop();
    }

    @Override
    public void start() {
        running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
        scheduled = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public boolean isPlaying() {
        return running;
    }

    /** Shows the next frame. */
    @Override
    public void run() {
        scheduled = false;
        if (!running || recycled) {
            return;
        }
        // The GIF's loop count is never read, so frames keep advancing for as long as the drawable
        // runs; android-gif-drawable stops after that many loops.
        decoder.advance();
        frame = decoder.getNextFrame();
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (recycled || frame == null) {
            return;
        }
        RectF bounds = new RectF(getBounds());
        if (cornerRadius > 0) {
            BitmapShader shader = new BitmapShader(frame, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            matrix.setRectToRect(new RectF(0, 0, frame.getWidth(), frame.getHeight()), bounds, Matrix.ScaleToFit.FILL);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
            paint.setShader(null);
        } else {
            canvas.drawBitmap(frame, null, bounds, paint);
        }
        if (running && !scheduled && decoder.getFrameCount() > 1) {
            scheduled = true;
            scheduleSelf(this, SystemClock.uptimeMillis() + Math.max(decoder.getNextDelay(), 20));
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return decoder.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return decoder.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
