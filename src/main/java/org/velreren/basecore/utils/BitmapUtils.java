package org.velreren.basecore.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Pictures of the base library; saving is done by com.velreren.baselib.utils.io.BitmapUtils.
 */
public class BitmapUtils {

    private static final int MAX_COMPRESSED_BYTES = 100 * 1024;

    public static boolean saveBitmap(String path, Bitmap bitmap) {
        return com.velreren.baselib.utils.io.BitmapUtils.saveBitmap(path, bitmap);
    }

    /**
     * The picture as JPEG of at most 100 KB, lowering the quality step by step (not below 10),
     * decoded again.
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > MAX_COMPRESSED_BYTES && quality > 10) {
            out.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] bytes = out.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
