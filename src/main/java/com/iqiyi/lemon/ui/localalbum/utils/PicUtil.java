/*
 * Loads images into ImageViews through Glide, and builds cropped face images that are cached on
 * disk. Plain loads use a placeholder and error drawable, a center crop and a fade-in animation,
 * and they use the result disk cache only for non-video paths. The face overload works on a
 * background thread. getScaledBoundingBox enlarges the face box by the shared static
 * faceRangeScale, getHumanFaceBitmap decodes with power-of-two subsampling, applies the EXIF
 * rotation and crops, and saveBitmap writes the result as a PNG. The PNG is named by the MD5 of
 * the path plus the range JSON and is shown on the owning activity's UI thread.
 */
package com.iqiyi.lemon.ui.localalbum.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.FileUtil;
import com.iqiyi.lemon.utils.IOUtil;
import com.iqiyi.lemon.utils.ImageUtil;
import com.iqiyi.lemon.utils.JsonUtil;
import com.iqiyi.lemon.utils.MD5Util;
import com.iqiyi.lemon.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class PicUtil {

    private static final String TAG = "PicUtil";

    /**
     * Resolved once, when the class is initialised, so the application instance must already exist
     * before any PicUtil member is first touched.
     */
    private static final String CACHE_PATH = LemonApplication.getInstance().getPicDirPath();

    //裁剪人脸图的范围缩放倍数
    private static float faceRangeScale = 2.0f;

    /**
     * Replaces the enlargement factor for all later face crops; a value of 1 or less makes
     * getScaledBoundingBox return the face box unchanged.
     */
    public static void setFaceRangeScale(float faceRangeScale) {
        PicUtil.faceRangeScale = faceRangeScale;
    }

    /**
     * Uses the app's default photo drawable both as the placeholder and as the error image.
     */
    public static void setImage(Context context, ImageView imageView, String filePath) {

        setImage(context, imageView, filePath, R.drawable.default_photo);
    }

    /**
     * Looks up a string resource and treats its text as the path to load.
     */
    public static void setImage(Context context, ImageView imageView, int filePathId, int defaultImage) {
        String filePathIdStr = context.getResources().getString(filePathId);

        setImage(context, imageView, filePathIdStr, defaultImage);
    }

    /**
     * PREFER_RGB_565 asks Glide for 2 bytes per pixel instead of 4, halving memory for opaque
     * photos.
     */
    public static void setImage(Context context, ImageView imageView, String filePath, int defaultImage) {
        logDebug("setImage:filePath = " + filePath);
        BitmapRequestBuilder<String, Bitmap> bitmapRequestBuilder = Glide.with(context)//
                .load(filePath)//
                .asBitmap()//
                .format(DecodeFormat.PREFER_RGB_565)//
                .placeholder(defaultImage)//
                .error(defaultImage)//
                .centerCrop()//
                .animate(R.anim.photo_in);

        // Paths that FileUtil classes as video keep Glide's default disk caching, and only other
        // files cache the transformed result.
        if(!FileUtil.isVideo(filePath)){
            bitmapRequestBuilder = bitmapRequestBuilder.diskCacheStrategy(DiskCacheStrategy.RESULT);
        }

        bitmapRequestBuilder.into(imageView);
    }
    
    /**
     * Same as the path overload, but Glide resizes to the given width and height before the center
     * crop, and no RGB_565 format is requested.
     */
    public static void setImage(Context context, ImageView imageView, int width, int height, String filePath, int defaultImage) {
        logDebug("setImage:filePath = " + filePath);
        BitmapRequestBuilder<String, Bitmap> bitmapRequestBuilder = Glide.with(context)//
                .load(filePath)//
                .asBitmap()//
                .placeholder(defaultImage)//
                .override(width, height)//
                .error(defaultImage)//
                .centerCrop()//
                .animate(R.anim.photo_in);

        if(!FileUtil.isVideo(filePath)){
            bitmapRequestBuilder = bitmapRequestBuilder.diskCacheStrategy(DiskCacheStrategy.RESULT);
        }

        bitmapRequestBuilder.into(imageView);
    }
    
    public static void setThumb(Context context, ImageView imageView, int resId, int defaultImage) {
    	// The thumbnail is square, a quarter of the screen's original width per side; a
    	// 1080-pixel-wide screen gives 270x270.
    	int width = DensityUtil.getScreenOriginalWidth(context)/4;
    	int height = width;

        Glide.with(context)//
                .load(resId)//
                .asBitmap()//
                .placeholder(defaultImage)//
                .format(DecodeFormat.PREFER_RGB_565)//
                .animate(R.anim.photo_in)//
                .override(width, height)//
                .error(defaultImage)//
                .diskCacheStrategy(DiskCacheStrategy.RESULT)//
                .centerCrop()//
                .into(imageView);
    }
    
    /**
     * Path-based version of the square thumbnail, again skipping the result disk cache for video
     * files.
     */
    public static void setThumb(Context context, ImageView imageView, String filePath, int defaultImage) {
    	int width = DensityUtil.getScreenOriginalWidth(context)/4;
    	int height = width;

        BitmapRequestBuilder<String, Bitmap> bitmapRequestBuilder = Glide.with(context)//
                .load(filePath)//
                .asBitmap()//
                .format(DecodeFormat.PREFER_RGB_565)//
                .animate(R.anim.photo_in)//
                .placeholder(defaultImage)//
                .override(width, height)//
                .error(defaultImage)//
                .centerCrop();

        if(!FileUtil.isVideo(filePath)){
            bitmapRequestBuilder = bitmapRequestBuilder.diskCacheStrategy(DiskCacheStrategy.RESULT);
        }

        bitmapRequestBuilder.into(imageView);
    }

    //按人脸范围裁剪后设置ImageView, 裁剪结果缓存到文件
    public static void setImage(final Context context, final ImageView imageView, final String filePath, final int[] range, final int defaultImage) {

        // Inputs: range is {x, y, width, height} in original image pixels.
        logDebug("setImage:filePath = " + filePath + ",range = " + JsonUtil.toJsonStringForDebug(range) + ",faceRangeScale = " + faceRangeScale);

        // Nothing is shown unless range has at least four entries, with non-negative x and y and
        // positive width and height.
        if (context == null || imageView == null || !StringUtil.isValid(filePath) //
                || range == null || range.length < 4 || range[0] < 0 || range[1] < 0 || range[2] <= 0 || range[3] <= 0) {
            return;
        }

        // The context is cast, so it must be an Activity; the weak reference lets the worker
        // thread skip UI work once the activity is gone.
        final WeakReference<Activity> weakActivity = new WeakReference<>((Activity) context);

        // Decoding, cropping and PNG encoding run off the main thread, and every view update is
        // posted back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The crop target size is read from the view's layout params, which must be
                // RelativeLayout params; it steers the subsampling in getHumanFaceBitmap.
                int width = ((RelativeLayout.LayoutParams) imageView.getLayoutParams()).width;
                int height = ((RelativeLayout.LayoutParams) imageView.getLayoutParams()).height;
                // The cache key depends on the full file path and the range values, hashed
                // with MD5.
                String fileName = filePath + JsonUtil.toJsonString(range);
                // Any change to the path or to one range value yields a different cache file, so
                // stale crops are never reused for a new box.
                final String cacheFilePath = getFilePath(MD5Util.string2MD5(fileName));
                // When the file already exists, all cropping is skipped and control falls through
                // to loading the cached file.
                if (!new File(cacheFilePath).exists()) {
                    logDebug("setImage:file is not exist! cacheFilePath = " + cacheFilePath);
                    //两次裁剪结果一致才保存, 否则重新裁剪; 出现异常时直接保存
                    while (true) {
                        Bitmap bitmap01 = null;
                        Bitmap bitmap02 = null;
                        boolean isBreak = false;
                        ByteArrayOutputStream baos01 = null;
                        ByteArrayOutputStream baos02 = null;
                        try {
                            // The first crop is encoded to PNG bytes, shown at once from memory,
                            // and then compared against a second independent crop.
                            bitmap01 = getHumanFaceBitmap(filePath, range, faceRangeScale, width, height);
                            byte[] bytes01 = null;
                            if (bitmap01 != null) {
                                baos01 = new ByteArrayOutputStream();
                                bitmap01.compress(Bitmap.CompressFormat.PNG, 100, baos01);
                                bytes01 = baos01.toByteArray();
                                final byte[] showBytes = bytes01;
                                // The UI runnable is dropped if the activity is finishing or, on
                                // API 17 and later, already destroyed.
                                if (weakActivity != null && weakActivity.get() != null) {
                                    weakActivity.get().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (weakActivity.get().isFinishing()) {
                                                return;
                                            }
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                if (weakActivity.get().isDestroyed()) {
                                                    return;
                                                }
                                            }
                                            logDebug("runOnUiThread filePath = " + filePath);
                                            Glide.with(context)//
                                                    .load(showBytes)//
                                                    .animate(R.anim.photo_in)//
                                                    .placeholder(defaultImage)//
                                                    .into(imageView);
                                        }
                                    });
                                }
                                bitmap02 = null;
                                if (bitmap02 == null) {
                                    logDebug("bitmap02 == null");
                                    bitmap02 = getHumanFaceBitmap(filePath, range, faceRangeScale, width, height);
                                }
                            }

                            // A retry loop keeps decoding the first crop until it succeeds, so the
                            // comparison below has two bitmaps.
                            if (bitmap01 == null && bitmap02 != null) {
                                while (bitmap01 == null) {
                                    logDebug("bitmap01 == null");
                                    bitmap01 = getHumanFaceBitmap(filePath, range, faceRangeScale, width, height);
                                }
                            }

                            // When both decodes fail, the thread ends without showing or saving
                            // anything.
                            if (bitmap01 == null && bitmap02 == null) {
                                return;
                            }

                            //不都为null说明需要转byte[]比较存储
                            baos02 = new ByteArrayOutputStream();
                            // Both crops are encoded as lossless PNG so that equal pixels give
                            // equal byte arrays.
                            bitmap02.compress(Bitmap.CompressFormat.PNG, 100, baos02);
                            byte[] bytes02 = baos02.toByteArray();
                            // Different lengths mean the two decodes differ, so both bitmaps are
                            // released and the outer loop crops again.
                            if (bytes01.length != bytes02.length) {
                                logDebug("bytes01.length != bytes02.length");
                                safeRecycle(bitmap01);
                                safeRecycle(bitmap02);
                                isBreak = false;
                            } else {
                                // A byte-by-byte scan stops at the first difference; isBreak
                                // becomes true only when the scan reaches the end, i.e. all bytes
                                // match.
                                int i = 0;
                                while (i < bytes01.length) {
                                    if (bytes01[i] != bytes02[i]) {
                                        logDebug("bytes01[i] != bytes02[i]");
                                        safeRecycle(bitmap01);
                                        safeRecycle(bitmap02);
                                        break;
                                    }
                                    i++;
                                }
                                isBreak = (i == bytes01.length);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception ends the retry loop, and whatever first crop exists is
                            // saved as is.
                            isBreak = true;
                        } finally {
                            IOUtil.closeQuietly(baos01);
                            IOUtil.closeQuietly(baos02);
                        }

                        // Only a confirmed or exception-ended result is written to the cache file;
                        // the thread then returns without the final reload below.
                        if (isBreak) {
                            if (bitmap01 != null) {
                                saveBitmap(bitmap01, cacheFilePath);
                            }
                            safeRecycle(bitmap01);
                            safeRecycle(bitmap02);
                            return;
                        }
                    }
                }

                // Reached only on a cache hit; the saved PNG is loaded by path under the same
                // activity-alive checks.
                if (weakActivity != null && weakActivity.get() != null) {
                    weakActivity.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (weakActivity.get().isFinishing()) {
                                return;
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                if (weakActivity.get().isDestroyed()) {
                                    return;
                                }
                            }
                            logDebug("runOnUiThread filePath = " + filePath);
                            Glide.with(context)//
                                    .load(cacheFilePath)//
                                    .animate(R.anim.photo_in)//
                                    .placeholder(defaultImage)//
                                    .into(imageView);
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Returns null when decoding or rotation fails. Otherwise it crops the enlarged face box from
     * the subsampled, EXIF-rotated image.
     */
    public static Bitmap getHumanFaceBitmap(String filePath, int[] range, float faceRangeScale, int width, int height) {

        int[] scaledRange = getScaledBoundingBox(filePath, faceRangeScale, range);

        //计算缩放比例
        int widthRatio = Math.round((float) scaledRange[2] / (float) width);
        // Example: a 800x600 box for a 200x200 view gives ratios 4 and 3, min 3, floor(log2 3)=1,
        // so inSampleSize is 2.
        int heightRatio = Math.round((float) scaledRange[3] / (float) height);

        int inSampleSize = 1;
        inSampleSize = Math.min(widthRatio, heightRatio);
        inSampleSize = Math.max(inSampleSize, 1);//至少为1
        // The value is rounded down to a power of two, since the decoder subsamples by powers of
        // two.
        inSampleSize = (int) Math.pow(2, (int) (Math.log(inSampleSize) / Math.log(2))); //2的幂

        Bitmap bitmap = loadBitmap(filePath, inSampleSize);

        if (bitmap != null) {

            // Box coordinates are divided by the sample size so they match the smaller decoded
            // bitmap; for example, x=51 and width 298 at size 2 become 25 and 149.
            if (inSampleSize > 1) {
                for (int i = 0; i < scaledRange.length; i++) {
                    scaledRange[i] = (int) (scaledRange[i] / (float) inSampleSize);
                }
            }

            Matrix m = new Matrix();
            boolean isRotete = false;
            // The crop is taken after rotation, so the box must already be in
            // displayed-orientation coordinates.
            int orientation = getOrientation(filePath);
            if (ExifInterface.ORIENTATION_ROTATE_90 == orientation) {
                isRotete = true;
                m.setRotate(90);
            } else if (ExifInterface.ORIENTATION_ROTATE_180 == orientation) {
                isRotete = true;
                m.preRotate(180);
            } else if (ExifInterface.ORIENTATION_ROTATE_270 == orientation) {
                isRotete = true;
                m.setRotate(270);
            }

            if (isRotete) {
                // The full image is rotated into a new bitmap first, and the source is recycled
                // right away to limit peak memory.
                Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
                safeRecycle(bitmap);
                if (rotateBitmap == null) {
                    return null;
                }

                // Width and height are clipped so the crop ends inside the rotated bitmap, whose
                // sides may differ from the pre-rotation ones.
                scaledRange[2] = Math.min(rotateBitmap.getWidth() - scaledRange[0], scaledRange[2]);
                scaledRange[3] = Math.min(rotateBitmap.getHeight() - scaledRange[1], scaledRange[3]);

                bitmap = Bitmap.createBitmap(rotateBitmap, scaledRange[0], scaledRange[1], scaledRange[2], scaledRange[3]);
                safeRecycle(rotateBitmap);
            } else {
                // Without rotation, the box is cropped directly and the source bitmap is recycled.
                Bitmap cropBitmap = Bitmap.createBitmap(bitmap, scaledRange[0], scaledRange[1], scaledRange[2], scaledRange[3]);
                safeRecycle(bitmap);
                bitmap = cropBitmap;
            }

        }

        return bitmap;
    }

    /**
     * Returns null for an invalid path or on any exception raised while opening or decoding.
     */
    private static Bitmap loadBitmap(String filePath, int inSampleSize) {
        if (!StringUtil.isValid(filePath)) {
            return null;
        }

        try {
            Bitmap bitmap;
            // Subsampled decodes go through the file descriptor with an explicit inSampleSize,
            // while size 1 decodes the file at full resolution.
            if (inSampleSize > 1) {
                FileInputStream fis = new FileInputStream(filePath);
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = inSampleSize;
                    bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, options);
                } finally {
                    fis.close();
                }
            } else {
                bitmap = BitmapFactory.decodeFile(filePath);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null is tolerated, so callers can release both comparison bitmaps without checking them
     * first.
     */
    private static void safeRecycle(Bitmap bitmap) {
        if (bitmap != null) {
            //错误的时机调用recycle会导致界面显示为纯白
            bitmap.recycle();
        }
    }

    private static int getOrientation(String filePath) {
        // 1 is ExifInterface.ORIENTATION_NORMAL, and it is returned when the file cannot be read
        // or has no orientation tag (parseInt of null throws).
        int degree = 1;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            degree = Integer.parseInt(orientation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return degree;
    }

    //根据输入的比例缩放人脸图框,边界情况避免越出图像边界
    private static int[] getScaledBoundingBox(String imagePath, float ratio, int[] range) {

        // The image size is needed so the enlarged box can be kept within the image edges.
        int[] imageWH = ImageUtil.getImageWidthHeight(imagePath);

        // Returns a copy of the caller's array when no enlargement is needed or the
        // image size is unknown.
        if (imageWH == null || ratio <= 1) {
            return range.clone();
        }

        // The box grows around its center: each side gains width*(ratio-1)/2.
        int[] scaledRange = new int[4];

        scaledRange[0] = range[0] - (int) (range[2] * (ratio - 1) / 2);
        scaledRange[1] = range[1] - (int) (range[3] * (ratio - 1) / 2);
        scaledRange[2] = (int) (range[2] * ratio);
        scaledRange[3] = (int) (range[3] * ratio);

        boolean over = false;
        // Each edge check lowers ratio to the largest value that keeps that edge in bounds; x=50,
        // width 200, ratio 2 gives x=-50, so ratio becomes 50*2/200+1=1.5.
        if (scaledRange[0] < 0) {
            over = true;
            ratio = Math.min(ratio, range[0] * 2 / (float) range[2] + 1);
        }

        if (scaledRange[1] < 0) {
            over = true;
            ratio = Math.min(ratio, range[1] * 2 / (float) range[3] + 1);
        }

        // The right edge is x+width*(ratio+1)/2; with an image width of 350, x=100 and width 200,
        // the limit is 250*2/200-1=1.5.
        if (scaledRange[0] + scaledRange[2] > imageWH[0]) {
            over = true;
            ratio = Math.min(ratio, (imageWH[0] - range[0]) * 2 / (float) range[2] - 1);
        }

        if (scaledRange[1] + scaledRange[3] > imageWH[1]) {
            over = true;
            ratio = Math.min(ratio, (imageWH[1] - range[1]) * 2 / (float) range[3] - 1);
        }

        //减小一位,避免边界越界
        if (over) {
            // From the examples above, 1.5 becomes 1.49, so x=50-49=1 and the width is 298; ratio
            // is never taken below 1.
            ratio = Math.max(ratio - 0.01f, 1);
            scaledRange[0] = range[0] - (int) (range[2] * (ratio - 1) / 2);
            scaledRange[1] = range[1] - (int) (range[3] * (ratio - 1) / 2);
            scaledRange[2] = (int) (range[2] * ratio);
            scaledRange[3] = (int) (range[3] * ratio);
        }

        return scaledRange;
    }


    /**
     * The cache file is placed directly in the app's picture directory under the given name.
     */
    public static String getFilePath(String fileName) {
        String saveFilePath = CACHE_PATH + "/" + fileName;
        logDebug("getFilePath:path = " + saveFilePath);
        return saveFilePath;
    }

    /**
     * Returns true only when a new file is written; an existing file is left untouched and false
     * is returned.
     */
    public static boolean saveBitmap(Bitmap bitmap, String filePath) {
        boolean succeed = false;
        logDebug("saveBitmap:filePath = " + filePath);
        FileOutputStream fos = null;
        try {
            File file = new File(filePath);
            // Missing parent directories are created before the PNG stream is opened.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                fos = new FileOutputStream(filePath);

                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                succeed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != fos) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return succeed;
    }

    //////////////////////////////////////private methods//////////////////////////////

    //调试日志已关闭
    private static void logDebug(String text) {
    }

    /**
     * Error messages go to QiyiLog under this class's tag.
     */
    private static void logError(String text) {
        QiyiLog.e(TAG, text);
    }


}
