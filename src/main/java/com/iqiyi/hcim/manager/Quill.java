/*
 * Collects log lines from any thread in a concurrent queue and writes them on one background
 * thread into files under the app's external "Quill" directory. The files go through a FileIo that
 * init builds with MAX_LENGTH, a "Q" name filter and a factory that creates each new file with a
 * JSON header line. write stamps each line with the process id and a millisecond time, enqueues it
 * and schedules a drain. Because init and every drain share one single-thread executor, a drain
 * scheduled after init runs after init's task. Lines drained while no FileIo exists are dropped.
 * read and getFileList hand straight to the FileIo.
 */
package com.iqiyi.hcim.manager;

import android.content.Context;
import android.util.Pair;

import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.utils.HCPrefUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

final class Quill {

    static final Quill INSTANCE = new Quill();

    /**
     * 9 * 1024 = 9216, handed to FileIo in init.
     */
    private static final long MAX_LENGTH = 9 * 1024;
    /**
     * Every file the factory creates starts with this prefix, and the filter given to FileIo
     * accepts only names starting with it.
     */
    private static final String PREFIX = "Q";
    /**
     * SimpleDateFormat is not thread-safe, and write runs on caller threads, so write formats
     * under a lock on this instance.
     */
    private static final SimpleDateFormat EVENT_FORMAT = new SimpleDateFormat("yy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    /**
     * One worker thread runs init and every drain in submission order, so file writes never
     * overlap.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "Quill-single");
        }
    });
    private static final ConcurrentLinkedQueue<String> QUEUE = new ConcurrentLinkedQueue<>();
    private static FileIo sManager;
    /**
     * Written by the drain loop on the worker thread and read by callers in output; volatile so
     * callers see changes without locking.
     */
    private static volatile boolean sIsWriting;
    private static final int MAX_FILES = 10;

    /**
     * Returns null rather than throwing, including when init has not created the FileIo yet.
     */
    List<File> getFileList() {
        try {
            return sManager.getFileList();
        } catch (Exception e) {
            return null;
        }
    }

    final void init(final Context context) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final File parent = context.getExternalFilesDir("Quill");
                // Only the first successful init builds a FileIo. A null external directory, which
                // Android returns when shared storage is unavailable, leaves sManager null so
                // later lines are dropped.
                if (parent != null && sManager == null) {
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    String filePath = parent.getAbsolutePath();
                    sManager = new FileIo(filePath, MAX_LENGTH,
                            new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String name) {
                                    return name.startsWith(PREFIX);
                                }
                            },
                            new FileIo.Function1<Integer, File>() {
                                @Override
                                public File invoke(Integer key) {
                                    // Zero-pads the key to four digits: key 7 gives "0007", while
                                    // key 12345 stays "12345".
                                    String suffix = String.format(Locale.getDefault(), "%04d", key);
                                    SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());
                                    // Each name is Q + yyMMddHHmmss + "-" + suffix, so the file
                                    // carries its creation time, and the header is appended before
                                    // FileIo receives it.
                                    File f = new File(parent, PREFIX + format.format(new Date()) + "-" + suffix);
                                    FileIo.appendText(f, headerJson(context));
                                    return f;
                                }
                            });
                }
            }
        });
    }


    /**
     * Builds a one-line, newline-terminated JSON header with uid, today's date, business and a
     * fixed "2". Returns null if a put fails or a lookup throws NullPointerException.
     */
    private String headerJson(Context context) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("u", HCPrefUtils.getUid(context));
            jsonObject.put("s", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
            jsonObject.put("b", HCSDK.INSTANCE.getConfig().getBusiness());
            jsonObject.put("p", "2");
            return jsonObject.toString() + "\n";
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    final void write(String content) {
        int pid = android.os.Process.myPid();
        String timeString;
        synchronized (EVENT_FORMAT) {
            timeString = EVENT_FORMAT.format(new Date());
        }
        // Line format is "pid time content": pid 1234 with content "ok" gives "1234 <yy-MM-dd
        // HH:mm:ss.SSS> ok" plus a newline.
        String line = String.format("%s %s %s\n", pid, timeString, content);
        QUEUE.offer(line);
        // Enqueued before scheduling, so any drain this starts will see the line.
        output();
    }

    final String read(String fileName) {
        return sManager != null ? sManager.read(fileName) : null;
    }

    /**
     * Parses pair.first as a JSON object, adds pair.second under "content" and returns the result.
     * Returns null when pair.first is not valid JSON.
     */
    private String buildUploadJson(Pair<String, String> pair) {
        try {
            String first = pair.first;
            JSONObject firstObject = new JSONObject(first);
            firstObject.put("content", pair.second);
            return firstObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void output() {
        // Only one drain is scheduled while the loop is active; lines offered meanwhile are
        // drained by the running loop or by a drain it schedules after clearing the flag.
        if (sIsWriting)
            return;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                while (!QUEUE.isEmpty()) {
                    // Set only once there is something to poll; a drain that finds the queue empty
                    // leaves the flag false.
                    sIsWriting = true;
                    String content = QUEUE.poll();
                    // Lines polled while sManager is null are discarded, not kept for later.
                    if (sManager != null) {
                        sManager.write(content);
                    }
                }
                sIsWriting = false;
                // Catches lines offered after the loop saw an empty queue but while the flag was
                // still true, when output returned early.
                if (!QUEUE.isEmpty()) {
                    output();
                }
            }
        });
    }

    /**
     * True at 10 or more files; an unavailable list counts as false.
     */
    private boolean moreThanMaxFiles() {
        List<File> fileList = getFileList();
        return fileList != null && fileList.size() >= MAX_FILES;
    }

    /**
     * Compares calendar year and day of year in the default time zone, not elapsed time. 23:59
     * against 00:01 the next day gives true; 00:01 against 23:59 the same day gives false.
     */
    private boolean moreThanOneDay(long createDate) {
        Calendar create = Calendar.getInstance();
        create.setTime(new Date(createDate));
        Calendar now = Calendar.getInstance();
        int c_year = create.get(Calendar.YEAR);
        int n_year = now.get(Calendar.YEAR);
        int n_day = now.get(Calendar.DAY_OF_YEAR);
        int c_day = create.get(Calendar.DAY_OF_YEAR);
        return c_year != n_year || n_day != c_day;
    }
}
