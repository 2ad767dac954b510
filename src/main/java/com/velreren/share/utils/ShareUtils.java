/*
 * Static helpers for the share targets: editing link queries, checking files and pictures, looking
 * up installed apps, and turning pictures into JPEG bytes under a size limit. The picture methods
 * all end in compress, which first lowers JPEG quality and then halves the picture until the bytes
 * fit. getReqImageBytesFromPath first decodes a file at a power-of-two sample size, then
 * getReqImageBytes scales it into the requested box.
 */
package com.velreren.share.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Helpers of the share targets: links, files and the picture bytes the platforms take. A size
 * limit is in kilobytes.
 */
public class ShareUtils {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String SINA_PACKAGE = "com.sina.weibo";

    /**
     * Adds one query parameter ("name=value") to the link.
     */
    public static String append(String url, String param) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // The parameter goes before any #fragment and is joined with & when a query exists:
        // "a?x=1#top" with "y=2" gives "a?x=1&y=2#top".
        int hash = url.indexOf('#');
        String base = hash < 0 ? url : url.substring(0, hash);
        String fragment = hash < 0 ? "" : url.substring(hash);
        return base + (base.contains("?") ? "&" : "?") + param + fragment;
    }

    public static boolean checkFilePathAvaliable(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * A link is needed; a picture may be missing (a default one is used) but not wrong.
     */
    public static boolean checkUrlAndBitmapUrl(String url, String bitmapUrl) {
        return !TextUtils.isEmpty(url) && isBitmapAvailable(bitmapUrl);
    }

    /**
     * No picture (a default one is used), a web address, or a file that exists.
     */
    public static boolean isBitmapAvailable(String bitmapUrl) {
        return TextUtils.isEmpty(bitmapUrl) || bitmapUrl.startsWith("http://") || bitmapUrl.startsWith("https://")
                || checkFilePathAvaliable(bitmapUrl);
    }

    public static Bitmap drawable2Bitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1; clamping to 1 keeps createBitmap from
        // getting a zero or negative size.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The picture as JPEG of at most maxKb; without a picture the default one. needRecycle
     * recycles the given picture afterwards.
     */
    public static byte[] getBitmapBytes(Context context, int defaultRes, Bitmap bitmap, double maxKb, boolean needRecycle) {
        Bitmap source = bitmap;
        if (source == null || source.isRecycled()) {
            source = drawable2Bitmap(context.getResources().getDrawable(defaultRes));
        }
        byte[] bytes = compress(source, maxKb);
        // Only the caller's bitmap is recycled, never the one made from defaultRes, and only after
        // compress has read it.
        if (needRecycle && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return bytes;
    }

    /**
     * The picture scaled to fit width × height, as JPEG of at most maxKb.
     */
    public static byte[] getReqImageBytes(Bitmap bitmap, int width, int height, double maxKb) {
        // The scale never exceeds 1, so small pictures are not enlarged; 1000×750 into 500×500
        // gives min(0.5, 0.667) = 0.5, hence 500×375.
        float scale = Math.min(1f, Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight()));
        Bitmap scaled = scale < 1f ? Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true)
                : bitmap;
        return compress(scaled, maxKb);
    }

    public static byte[] getReqImageBytesFromPath(String path, int width, int height, double maxKb) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, without decoding pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles while the halved picture still covers the request: 4000×3000 for
        // 500×500 goes 1, 2, 4 and stops, since 3000/8 = 375 is below 500, so about 1000×750 is
        // decoded.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            // A file that cannot be decoded ends in an exception rather than empty bytes, so
            // callers must check the path first.
            throw new IllegalArgumentException("not a picture: " + path);
        }
        return getReqImageBytes(bitmap, width, height, maxKb);
    }

    public static boolean isMobileQQSupportShare(Context context) {
        return isInstalled(context, QQ_PACKAGE);
    }

    public static boolean isSinaAppInstalled(Context context) {
        return isInstalled(context, SINA_PACKAGE);
    }

    private static boolean isInstalled(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which gives
            // the not-installed answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * JPEG at falling quality, then at halved size, until it fits maxKb.
     */
    private static byte[] compress(Bitmap bitmap, double maxKb) {
        // Converts kilobytes to bytes: maxKb 32 gives 32768.
        long max = (long) (maxKb * 1024);
        Bitmap current = bitmap;
        while (true) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int quality = 90;
            current.compress(Bitmap.CompressFormat.JPEG, quality, out);
            // The qualities tried are 90, 70, 50, 30 and 10; the loop stops at 10 or once the
            // bytes fit.
            while (out.size() > max && quality > 10) {
                out.reset();
                quality -= 20;
                current.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            // A side of 1 pixel ends the loop, so the result can still exceed maxKb.
            if (out.size() <= max || current.getWidth() <= 1 || current.getHeight() <= 1) {
                return out.toByteArray();
            }
            // Each round halves both sides of the current picture and restarts at quality 90.
            current = Bitmap.createScaledBitmap(current, Math.max(1, current.getWidth() / 2),
                    Math.max(1, current.getHeight() / 2), true);
        }
    }
}
