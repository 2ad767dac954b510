/*
 * Drives GifEncoder the way the app feeds it, then reads the file back with the JDK's GIF reader.
 * One test gives it int frames in GL read-back order and checks the frame count, size, vertical
 * flip and colours. The other gives it bitmaps and checks which frames and calls after end() are
 * refused, and that only the accepted frame reaches the file. Both tests use decode and
 * assertNear, which compares each channel with a tolerance because GIF colours pass through a
 * palette.
 */
package com.iqiyi.lemon.giflib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifEncoderTest {
    /**
     * Gives each test a fresh folder, so every encoder writes a new file and the failing case can
     * point into a subfolder that was never made.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The recorder's way: frames read back from GL (RGBA bytes, rows bottom-up) become a GIF of
     * the same frame count and size, upright and in their colours; the delay given is in ms.
     */
    @Test
    public void glFramesBecomeAGifOfTheSameFramesAndSize() throws Exception {
        int width = 40, height = 30;
        File gif = new File(folder.getRoot(), "record.gif");
        GifEncoder encoder = new GifEncoder(gif.getPath(), width, height, 80);
        int[] colours = {0xff0000, 0x00ff00, 0x0000ff};
        for (int colour : colours) {
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // The last row read back is the top of the picture: white there.
                    int rgb = y == height - 1 ? 0xffffff : colour;
                    // Packs the colour as an int whose bytes, low to high, are R, G, B, A, the
                    // order GL read-back gives. For example, red 0xff0000 becomes 0xff0000ff, and
                    // alpha is always opaque.
                    pixels[y * width + x] = 0xff000000 | (rgb & 0xff) << 16 | (rgb & 0xff00) | (rgb >> 16 & 0xff);
                }
            }
            assertTrue(encoder.writeFrameABGRInvY(pixels));
        }
        assertTrue(encoder.end());

        BufferedImage[] frames = decode(gif, width, height);
        assertEquals(3, frames.length);
        for (int i = 0; i < colours.length; i++) {
            // After the flip, GIF row 0 must hold the white row written last, and the bottom row
            // must hold the frame's colour.
            assertNear(0xffffff, frames[i].getRGB(5, 0));
            assertNear(colours[i], frames[i].getRGB(5, height - 1));
        }
    }

    /** Bitmaps of the wrong size or shape, and writes after end(), are refused; the file still holds the good frames. */
    @Test
    public void refusesWrongFramesAndWritesAfterEnd() throws Exception {
        File gif = new File(folder.getRoot(), "burst.gif");
        GifEncoder encoder = new GifEncoder(gif.getPath(), 64, 48, 500, true);
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(200, 40, 40));
        assertTrue(encoder.writeFrameARGBBitmap(frame));
        // the watermark went onto the (mutable) frame, in the top-right corner
        assertTrue(frame.getPixel(60, 3) != frame.getPixel(3, 3));
        // Refused here: width 32 instead of 64, then the RGB_565 config, then an int array one row
        // short (64 × 47).
        assertFalse(encoder.writeFrameARGBBitmap(Bitmap.createBitmap(32, 48, Bitmap.Config.ARGB_8888)));
        assertFalse(encoder.writeFrameARGBBitmap(Bitmap.createBitmap(64, 48, Bitmap.Config.RGB_565)));
        assertFalse(encoder.writeFrameABGRInvY(new int[64 * 47]));
        assertTrue(encoder.end());
        // Once end() has run, both a further write and a second end() return false.
        assertFalse(encoder.writeFrameARGBBitmap(frame));
        assertFalse(encoder.end());

        BufferedImage[] frames = decode(gif, 64, 48);
        assertEquals(1, frames.length);
        // Pixel (3, 40) lies away from the top-right watermark, so it keeps rgb(200, 40, 40),
        // which is 0xc82828.
        assertNear(0xc82828, frames[0].getRGB(3, 40));
        // An encoder whose path lies in a directory that does not exist reports failure from
        // end().
        assertFalse(new GifEncoder(new File(folder.getRoot(), "no/dir.gif").getPath(), 8, 8, 80).end());
    }

    private static BufferedImage[] decode(File gif, int width, int height) throws Exception {
        Iterator<ImageReader> readers = ImageIO.getImageReadersBySuffix("gif");
        ImageReader reader = readers.next();
        try (ImageInputStream in = ImageIO.createImageInputStream(gif)) {
            reader.setInput(in);
            // Passing true to getNumImages scans the whole stream, so the count is exact; every
            // decoded frame must keep the encoder's width and height.
            BufferedImage[] frames = new BufferedImage[reader.getNumImages(true)];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = reader.read(i);
                assertEquals(width, frames[i].getWidth());
                assertEquals(height, frames[i].getHeight());
            }
            return frames;
        }
    }

    private static void assertNear(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            int e = expected >> shift & 0xff, a = actual >> shift & 0xff;
            // Each of the low three bytes (blue, green, red) may differ by at most 8, so 0xc82828
            // against 0xc52a27 passes; alpha is never compared.
            assertTrue(String.format("%06x vs %06x", expected, actual & 0xffffff), Math.abs(e - a) <= 8);
        }
    }
}
