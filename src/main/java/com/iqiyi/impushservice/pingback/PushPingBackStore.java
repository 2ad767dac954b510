/*
 * Buffers pingback entries in size-limited files under the app's external files directory and
 * uploads them in batches. init must run first to build the shared FileIo; before that, write and
 * read do nothing. Each write appends one entry and asks for a batch upload once ten or more
 * entries are unsent. The upload also goes ahead when a day has passed since the last one. Uploads
 * run on one background thread that sends and deletes files one at a time while the network status
 * stays 0.
 */
package com.iqiyi.impushservice.pingback;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.iqiyi.commom.log.LogUtils;
import com.iqiyi.commom.net.NetUtils;
import com.iqiyi.hcim.utils.HCTools;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class PushPingBackStore {

    //多少条日志上传一次
    private static final int THREHOLD = 10;

    /**
     * Per-file size limit of 10 KiB, given to FileIo to decide when to roll over.
     */
    private static final long MAX_LENGTH = 10 * 1024;

    /**
     * One day in milliseconds; after this long since the last upload, batchUpload goes ahead even
     * below the threshold.
     */
    private static final long INTERVAL = 24 * 60 * 60 * 1000;

    /**
     * Every log file name starts with this prefix, which is also what the file filter accepts.
     */
    private static final String PREFIX = "PB";

    /**
     * Time of init or of the last upload start, compared with INTERVAL.
     */
    private static long lastTime;

    /**
     * Timestamp pattern used in new file names by the file factory.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());

    /**
     * Created once by init when the external directory is available; stays null otherwise.
     */
    private static FileIo sManager;

    private static ConnectivityManager sConnManager;

    public static final PushPingBackStore INSTANCE = new PushPingBackStore();

    /**
     * A single worker thread, so upload runs queued by batchUpload execute one after another.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "PushPingBackStore");
        }
    });

    /**
     * Returns null instead of throwing, which also covers sManager still being null, so the upload
     * loop treats that as nothing to send.
     */
    private List<File> getFileList() {
        List<File> fileList;
        try {
            fileList = sManager.getFileList();
        } catch (Exception e) {
            fileList = null;
        }
        return fileList;
    }

    /**
     * Later calls still refresh the connectivity service and lastTime but keep the first FileIo.
     */
    public final void init(Context context) {
        sConnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        lastTime = System.currentTimeMillis();
        final File parent = context.getExternalFilesDir("PushPingback");
        if (parent != null && sManager == null) {
            if (!parent.exists()) {
                parent.mkdirs();
            }
            // New files are named with PREFIX, the current time and a four-digit index, e.g. index
            // 2 gives "PB<yyMMddHHmmss>-0002", and start with "[" so that the entries appended
            // later form a JSON array once it is closed.
            sManager = new FileIo(parent.getAbsolutePath(), MAX_LENGTH, new FilenameFilter() {
                @Override
                public final boolean accept(File dir, String name) {
                    return name.startsWith(PREFIX);
                }
            }, new FileIo.Function1<Integer, File>() {
                @Override
                public final File invoke(Integer args) {
                    //文件标识符
                    final String identity = String.format(Locale.getDefault(), "%04d", args);
                    //新建文件
                    final File file = new File(parent, PREFIX + FORMAT.format(new Date()) + "-" + identity);
                    //新建文件写入[
                    FileIo.appendText(file, "[");
                    return file;
                }
            });
        }
    }

    public final void write(String text) {
        if (sManager != null) {
            // Each entry becomes "\n" + text + ",\n", so a file reads "[\n{a},\n\n{b},\n" and
            // buildJsonArray can close it by dropping the trailing ",\n".
            text = "\n" + text + ",\n";
            sManager.write(text);
            LogUtils.logd("PushPingbackStore, curentCount: " + sManager.getCurrentLen());
            if (sManager.getCurrentLen() >= THREHOLD) {
                batchUpload();
            }
        }
    }

    public final String read(String logName) {
        return sManager != null ? sManager.read(logName) : null;
    }

    public final void batchUpload() {
        long currentTimeMillis = System.currentTimeMillis();
        // Returns early only when less than a day has passed and there is no manager or fewer than
        // ten unsent entries; with 4 entries and 25 hours elapsed the upload still runs.
        if ((currentTimeMillis - lastTime <= INTERVAL) && (sManager == null || sManager.getCurrentLen() < THREHOLD)) {
            return;
        }
        // Set before the task is queued, so a call right after this one waits until the count
        // reaches the threshold again.
        lastTime = System.currentTimeMillis();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Keeps going while HCTools.getNetworkStatus returns 0; a failed upload leaves its
                // file in place, and the file is tried again on the next pass three seconds later.
                while (HCTools.getNetworkStatus(sConnManager) == 0) {
                    List<File> fileList = getFileList();
                    if (fileList == null || fileList.isEmpty()) {
                        LogUtils.logd("PushPingbackStore batchUpload, no file needs to be upload");
                        break;
                    }
                    LogUtils.logd("PushPingbackStore batchUpload, file count: " + fileList.size());
                    // Takes whichever file the listing returns first, which can be the file that
                    // writes are currently going to.
                    File currentFile = fileList.get(0);
                    LogUtils.logd("PushPingbackStore batchUpload, current file: " + currentFile);
                    String fileContent = FileIo.readText(currentFile);
                    final JSONArray jsonArray = buildJsonArray(fileContent);
                    if (jsonArray == null) {
                        // Content that is empty or does not parse, including a file holding only
                        // "[", is deleted without being sent and without changing the count.
                        currentFile.delete();
                    } else {
                        boolean success = NetUtils.uploadPingback(jsonArray.toString());
                        if (success) {
                            //成功删除文件
                            boolean delete = currentFile.delete();
                            LogUtils.logd("PushPingbackStore batchUpload, delete it: " + delete);
                            //此次发送的条数
                            int sendLen = jsonArray.length();
                            // The count drops by the number of entries sent, undoing what write
                            // added for them.
                            sManager.sendLen(sendLen);
                            LogUtils.logd("PushPingbackStore batchUpload, sendCount: " + sendLen);
                            LogUtils.logd("PushPingbackStore batchUpload, remainCount: " + sManager.getCurrentLen());
                        }
                    }
                    HCTools.sleep(3, TimeUnit.SECONDS);
                }
                LogUtils.logd("PushPingbackStore batchUpload, done");
            }
        });
    }

    private JSONArray buildJsonArray(String fileContent) {
        JSONArray jsonArray = null;
        try {
            if (!TextUtils.isEmpty(fileContent)) {
                // Drops the ",\n" left after the last entry and closes the array, the same step
                // FileIo uses to count entries at startup.
                fileContent = fileContent.substring(0, fileContent.length() - 2);
                fileContent += "]";
                jsonArray = new JSONArray(fileContent);
            }
        } catch (Exception e) {
            LogUtils.loge(e.getMessage());
        }
        return jsonArray;
    }

}
