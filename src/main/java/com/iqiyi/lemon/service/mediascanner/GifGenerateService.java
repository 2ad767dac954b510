/*
 * Groups scanned photos into runs taken close together in time and turns groups judged similar
 * into animated GIFs on a background thread. process is fed lists of media files repeatedly and
 * then an empty or null list to mark the end. Between calls it keeps the run being built in
 * curFileList and lastModifyDate, and onBatch hands a copy of each finished run to
 * generateHandler. On that thread judgeGif asks GifJudge for groups, orders each by modification
 * time and passes it to generateGif, which encodes the frames and then, on the main thread,
 * announces the new file and starts an incremental scan.
 */
package com.iqiyi.lemon.service.mediascanner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.giflib.GifEncoder;
import com.iqiyi.lemon.service.GifJudge;
import com.iqiyi.lemon.service.config.ConfigService;
import com.iqiyi.lemon.service.mediascanner.db.realm.MediaFile;
import com.iqiyi.lemon.service.systeminfo.SystemInfoService;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自动生成GIF
 */
public class GifGenerateService {
    private static final String TAG = "GifGenerateService";
    private static GifGenerateService instance;

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls can't build two
     * instances, each of which would start its own worker thread.
     */
    public static synchronized GifGenerateService getInstance() {
        if (instance == null) {
            instance = new GifGenerateService();
        }
        return instance;
    }

    /**
     * The HandlerThread is started before its looper is wrapped, since getLooper on an unstarted
     * thread has no looper to give; generateHandler runs all judging and encoding, mainHandler the
     * UI-thread follow-up.
     */
    protected GifGenerateService() {
        generateThread = new HandlerThread(TAG);
        generateThread.setPriority(MediaScanConfig.ServiceThreadPriority.Default.getPriority());
        generateThread.start();
        generateHandler = new Handler(generateThread.getLooper());

        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * A run needs at least this many photos before it is sent for judging; smaller runs are
     * dropped in onBatch.
     */
    protected static final int MinContinuousCount = 2;
    /**
     * A run is flushed once it already holds more than this many files, so one run can reach 101
     * files.
     */
    protected static final int MaxBatchCount = 100;
    protected static final int DefaultGifDurationMs = 500;
    /**
     * 500 MiB, i.e. 524,288,000 bytes of usable external storage.
     */
    protected static final int MinDiskSpace = 500 * 1024 * 1024;    //最小可用磁盘空间，小于该值不生成GIF
    protected static final String DefaultGifNamePrefix = "lemon_auto_gif_";
    /**
     * Caps the first size passed to GifEncoder, which holds the first photo's displayed width (see
     * generateGif).
     */
    protected static final int MaxGifWidth = 640;
    protected static final String AutoGifDir = "lemon_auto_gif";

    protected Handler generateHandler;
    protected HandlerThread generateThread;
    protected Handler mainHandler;

    /**
     * Acts only on first launch: empties the lemon_auto_gif folder under the generated GIF
     * directory by deleting its direct children, replaces a plain file at that path with a
     * directory, or creates the directory if absent.
     */
    @Deprecated
    public void checkOldAutoGif() {
        //首次启动时清理旧的自动GIF目录
        if (!SystemInfoService.getInstance().isFirstLaunch()) {
            return;
        }
        String generatedGifDirPath = LemonApplication.getInstance().getGeneratedGifDirPath();
        StringBuilder builder = new StringBuilder(generatedGifDirPath);
        // Adds a separator only when missing so the joined path never has a doubled separator.
        if (!generatedGifDirPath.endsWith(File.separator)) {
            builder.append(File.separator);
        }
        builder.append(AutoGifDir);
        File file = new File(builder.toString());
        if (file.exists()) {
            if (file.isDirectory()) {
                QiyiLog.d(TAG, TAG + " : first launch : clear dir : " + file.getAbsolutePath());
                File[] files = file.listFiles();
                if (files != null) {
                    for (File cFile : files) {
                        if (cFile != null) {
                            cFile.delete();
                        }
                    }
                }
            } else {
                QiyiLog.d(TAG, TAG + " : not dir : " + file.getAbsolutePath());
                file.delete();
                file.mkdir();
            }
        } else {
            QiyiLog.d(TAG, TAG + " : dir not exist : " + file.getAbsolutePath());
            file.mkdirs();
        }
    }

    /**
     * Run state shared by successive process calls; lastModifyDate starts at 0 and is not reset
     * after the end marker, so a later call compares against the previous call's last photo.
     */
    protected List<MediaFile> curFileList = new ArrayList<>();
    protected long lastModifyDate = 0;

    /**
     * Must be called from one thread at a time, as curFileList is not guarded. Example: photos at
     * 10:00, 10:20 and 12:00 flush a two-photo run when 12:00 arrives (a 100-minute gap), and
     * 12:00 starts a new run flushed only by a later break or the end marker.
     */
    public void process(List<MediaFile> mediaFiles) {
        // Null or empty input is the end marker: whatever run is pending is flushed.
        if (mediaFiles == null || mediaFiles.size() <= 0) {
            QiyiLog.d(TAG, "process : finished");
            List<MediaFile> list = new ArrayList<>(curFileList);
            curFileList.clear();
            onBatch(list);
            return;
        }
        for (MediaFile file : mediaFiles) {
            // GIFs and videos are skipped without touching the run or lastModifyDate, so they
            // don't break continuity.
            if (file.isGif() || file.isVideo()) {
                //目前只检测照片
                continue;
            }
            long date = MediaScanUtil.parseTimestamp(file.getFileModifyDate());
            // On the very first photo lastModifyDate is 0, so this flushes the empty list, which
            // onBatch ignores.
            if (curFileList.size() > MaxBatchCount || !isContinuous(date, lastModifyDate)) {
                List<MediaFile> list = new ArrayList<>(curFileList);
                curFileList.clear();
                onBatch(list);
            }
            // The current file always joins the run, new or not, after any flush.
            curFileList.add(file);
            lastModifyDate = date;
        }
    }

    /**
     * Continuous means less than one hour (3,600,000 ms) apart in either direction; 59 minutes
     * apart is continuous, exactly 60 minutes is not.
     */
    protected boolean isContinuous(long now, long last) {
        return Math.abs(now - last) < (60 * 60 * 1000);
    }

    /**
     * The list is a fresh copy made by process, so the posted task owns it while process keeps
     * refilling curFileList.
     */
    protected void onBatch(final List<MediaFile> mediaFiles) {
        if (mediaFiles.size() < MinContinuousCount) {
            //忽略
            return;
        }
        generateHandler.post(new Runnable() {
            @Override
            public void run() {
                judgeGif(mediaFiles);
            }
        });
    }

    /**
     * 获取可生成的GIF组
     */
    protected void judgeGif(List<MediaFile> mediaFiles) {
        //判断磁盘空间
        if (!isDiskSpaceEnough()) {
            QiyiLog.w(TAG, TAG + " : judgeGif : disk space not enough");
            return;
        }
        QiyiLog.d(TAG, TAG + " : judgeGif : " + mediaFiles.size());
        ArrayList<String> strings = new ArrayList();
        // Maps each path back to its MediaFile because GifJudge works on path strings; files
        // sharing a path keep only the last entry.
        final Map<String, MediaFile> map = new HashMap<>();
        for (MediaFile file : mediaFiles) {
            strings.add(file.getFilePath());
            map.put(file.getFilePath(), file);
        }
        // Each returned inner list is one group of paths; null means no group was found.
        ArrayList<ArrayList<String>> gifJudgement = GifJudge.GetInstance().getGifJudgement(strings, GifJudge.StrategyMode.HISTCMP, 3, 10);
        if (gifJudgement != null) {
            for (int i = 0; i < gifJudgement.size(); i++) {
                //队列中多个组之间，判断磁盘空间
                if (!isDiskSpaceEnough()) {
                    QiyiLog.w(TAG, TAG + " : judgeGif : disk space not enough");
                    // Space is rechecked before each group because every GIF uses disk; once low,
                    // the remaining groups are skipped one by one.
                    continue;
                }
                ArrayList<String> imageList = gifJudgement.get(i);
                QiyiLog.d(TAG, TAG + " : judgeGif : result : " + i + " : " + imageList.size());
                List<MediaFile> list = new ArrayList<>();
                for (int j = 0; j < imageList.size(); j++) {
                    list.add(map.get(imageList.get(j)));
                }
                // Orders frames oldest first by parsed modification time; equal times compare as 0
                // and keep their order, since Collections.sort is stable.
                Collections.sort(list, new Comparator<MediaFile>() {
                    @Override
                    public int compare(MediaFile left, MediaFile right) {
                        if (left.equals(right)) {
                            return 0;
                        }
                        long l = MediaScanUtil.parseTimestamp(left.getFileModifyDate());
                        long r = MediaScanUtil.parseTimestamp(right.getFileModifyDate());
                        return l < r ? -1 : (l == r ? 0 : 1);
                    }
                });
                // Built after sorting so imageList and mediaFiles in generateGif line up index by
                // index.
                List<String> pathList = new ArrayList<>();
                for (MediaFile file : list) {
                    pathList.add(file.getFilePath());
                }
                generateGif(pathList, list);
            }
        } else {
            QiyiLog.d(TAG, TAG + " : judgeGif : result : none");
        }
    }

    /**
     * Both lists must be non-empty, of equal size and in the same order: frame i is read from
     * imageList and its rotation from mediaFiles.
     */
    protected void generateGif(List<String> imageList, List<MediaFile> mediaFiles) {
        QiyiLog.d(TAG, TAG + " : generateGif : " + imageList.size());
        if (imageList == null || imageList.size() == 0
                || mediaFiles == null || imageList.size() != mediaFiles.size()) {
            return;
        }
        if (ConfigService.getInstance().getConfig("ConfigKey_DisableAutoGenerateGif")) {
            QiyiLog.w(TAG, TAG + " : generateGif : disabled by config");
            return;
        }
        long nowTimestamp = SystemInfoService.getInstance().getTimestamp();
        String autoGifDirPath = LemonApplication.getInstance().getAutoGeneratedGifDirPath();
        StringBuilder builder = new StringBuilder(autoGifDirPath);
        if (!autoGifDirPath.endsWith(File.separator)) {
            builder.append(File.separator);
        }
        builder.append(DefaultGifNamePrefix).append(nowTimestamp).append(".gif");
        final String gifPath = builder.toString();
        int width = 0, height = 0;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the first image's bounds, sizing the GIF without loading its pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageList.get(0), options);
        width = options.outWidth;
        height = options.outHeight;
        int rotation = getOrientation(mediaFiles.get(0));
        // Afterwards height holds the first image's displayed width and width its displayed
        // height: a stored 4000x3000 unrotated photo becomes width 3000, height 4000, while a 90-
        // or 270-rotated one keeps its stored values, which already describe the turned picture.
        if (!(rotation == ExifInterface.ORIENTATION_ROTATE_90 || rotation == ExifInterface.ORIENTATION_ROTATE_270)) {
            int temp = width;
            width = height;
            height = temp;
        }
        float ratio = height / (width * 1f);
        //处理为与第一张同形状的图片
        if (height > MaxGifWidth) {
            // Keeps the shape: ratio is displayed width over displayed height, so 4000x3000 gives
            // ratio 1.333, height 640 and width (int)(640 / 1.333) = 480.
            height = MaxGifWidth;
            width = (int) (MaxGifWidth / ratio);
        }
        QiyiLog.d(TAG, TAG + " : generateGif : " + height + ", " + width + ", " + imageList.get(0));
        GifEncoder encoder = new GifEncoder(gifPath, height, width, DefaultGifDurationMs, true);
        for (int i = 0; i < imageList.size(); i++) {
            String imagePath = imageList.get(i);
            int imageRotation = getOrientation(mediaFiles.get(i));
            QiyiLog.d(TAG, TAG + " : generateGif : " + imagePath + ", " + imageRotation);

            try {
                FileInputStream fis = new FileInputStream(imagePath);
                Bitmap bpInput;
                try {
                    bpInput = BitmapFactory.decodeStream(fis);
                } finally {
                    fis.close();
                }
                int w = bpInput.getWidth();
                int h = bpInput.getHeight();
                Matrix matrix = new Matrix();
                // The scale is applied before the rotation, so 90 and 270 frames are stretched to
                // width by height and then turned into height by width, while the other cases are
                // stretched straight to height by width; every frame thus gets the first image's
                // output size even if its own shape differs.
                if (imageRotation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.setRotate(90f);
                    matrix.preScale((width * 1f) / w, (height * 1f) / h);
                } else if (imageRotation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.setRotate(180f);
                    matrix.preScale((height * 1f) / w, (width * 1f) / h);
                } else if (imageRotation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.setRotate(270f);
                    matrix.preScale((width * 1f) / w, (height * 1f) / h);
                } else {
                    matrix.preScale((height * 1f) / w, (width * 1f) / h);
                }
                // Passing false scales without bilinear filtering.
                Bitmap bp2 = Bitmap.createBitmap(bpInput, 0, 0, w, h, matrix, false);
                encoder.writeFrameARGBBitmap(bp2);
                // Both bitmaps are recycled right after encoding to keep memory low across many
                // full-size photos.
                bpInput.recycle();
                bp2.recycle();
            } catch (Exception e) {
                // A frame that fails to open or decode is skipped and the GIF is still finished
                // with the rest.
                e.printStackTrace();
            }
        }
        encoder.end();
        QiyiLog.d(TAG, TAG + " : generateGif : end : " + gifPath + ", " + rotation
                + ", " + (SystemInfoService.getInstance().getTimestamp() - nowTimestamp));
        // On the main thread the broadcast asks the system media scanner to index the new GIF, and
        // the incremental scan lets this app's scanner pick it up.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                //通知媒体库新增GIF
                //发送广播通知
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(new File(gifPath)));
                LemonApplication.getInstance().sendBroadcast(intent);
                //触发增量扫描
                MediaScannerService.getInstance().startIncremental();
            }
        });
    }

    /**
     * Any failure, including a missing tag whose null value makes parseInt throw, yields
     * ORIENTATION_NORMAL.
     */
    protected int getOrientation(MediaFile mediaFile) {
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(mediaFile.getFilePath());
            return Integer.parseInt(exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION));
        } catch (Exception e) {
        }
        return ExifInterface.ORIENTATION_NORMAL;
    }

    /**
     * Returns true, letting generation go ahead, when external storage is not mounted or the check
     * throws; otherwise compares usable bytes with MinDiskSpace.
     */
    protected boolean isDiskSpaceEnough() {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File path = Environment.getExternalStorageDirectory();
                long availableSize = path.getUsableSpace();
                return availableSize > MinDiskSpace;
            }
        } catch (Exception e) {
        }
        return true;
    }
}
