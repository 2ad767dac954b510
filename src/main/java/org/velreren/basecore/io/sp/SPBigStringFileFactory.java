/*
 * Stores one string per key as a UTF-8 file under files/sp_big_string, through a process-wide
 * single instance. addKeyAsync and the merge step queue writes on one thread, so writes land in
 * call order, while reads run on the caller's thread. read and write are synchronized on the
 * instance, so a read never sees a file half-written by write. getKeyMergeFromSPSync moves a value
 * out of a SharedPreferences file into its own file the first time it is read.
 */
package org.velreren.basecore.io.sp;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * Long texts kept one file per key instead of in SharedPreferences. Writes go to one background
 * thread in order; a read waits for none of them.
 */
public class SPBigStringFileFactory {

    private static final String TAG = "SPBigStringFileFactory";
    private static final String DIR = "sp_big_string";

    private static volatile SPBigStringFileFactory sInstance;

    private final File mDir;
    private final Context mContext;
    private final ExecutorService mWriter = Executors.newSingleThreadExecutor();

    private SPBigStringFileFactory(Context context) {
        mContext = context.getApplicationContext();
        mDir = new File(mContext.getFilesDir(), DIR);
    }

    /**
     * Only the first caller's context counts, and it is turned into the application context.
     */
    public static SPBigStringFileFactory getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SPBigStringFileFactory.class) {
                if (sInstance == null) {
                    sInstance = new SPBigStringFileFactory(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * The key becomes the file name; a null value deletes the key's file.
     */
    public void addKeyAsync(final String key, final String value) {
        mWriter.execute(new Runnable() {
            @Override
            public void run() {
                write(key, value);
            }
        });
    }

    /**
     * The text of the key, or the default when there is none.
     */
    public String getKeySync(String key, String defaultValue) {
        // Writes still queued by addKeyAsync are not seen, so a read right after one may return
        // the old value or the default.
        String value = read(key);
        return value == null ? defaultValue : value;
    }

    /**
     * Like getKeySync, but a key still kept in the SharedPreferences file spName is moved from
     * there into its own file, in order after the writes already queued.
     */
    public String getKeyMergeFromSPSync(String key, String defaultValue, String spName) {
        String value = read(key);
        if (value != null) {
            return value;
        }
        SharedPreferences sp = mContext.getSharedPreferences(spName, Context.MODE_PRIVATE);
        // A key missing from both places returns the default without queuing anything.
        if (!sp.contains(key)) {
            return defaultValue;
        }
        value = sp.getString(key, defaultValue);
        if (value != null) {
            final String mergeKey = key;
            final String mergeValue = value;
            final SharedPreferences mergeSp = sp;
            mWriter.execute(new Runnable() {
                @Override
                public void run() {
                    // If a queued addKeyAsync wrote the key first, that file is kept and the
                    // SharedPreferences entry is left as it is; the entry is removed only after
                    // this write succeeds.
                    if (read(mergeKey) == null && write(mergeKey, mergeValue)) {
                        mergeSp.edit().remove(mergeKey).apply();
                    }
                }
            });
        }
        return value;
    }

    private synchronized boolean write(String key, String value) {
        File file = new File(mDir, key);
        if (value == null) {
            // Returns false when there was no file to delete.
            return file.delete();
        }
        mDir.mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(value.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            DebugLog.e(TAG, "write ", key, " failed: ", e);
            return false;
        } finally {
            close(out);
        }
    }

    private synchronized String read(String key) {
        File file = new File(mDir, key);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // read may return fewer bytes than asked, so the loop runs until the buffer is full or
            // the stream ends, and off holds the count actually read.
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
                off += n;
            }
            return new String(bytes, 0, off, "UTF-8");
        } catch (Exception e) {
            DebugLog.e(TAG, "read ", key, " failed: ", e);
            return null;
        } finally {
            close(in);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
