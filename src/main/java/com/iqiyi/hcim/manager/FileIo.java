/*
 * Writes and reads rolling text files inside one directory. Files are chosen by a filter, and
 * their names end in "-<index>". write appends to the file with the highest index and, once that
 * file reaches mMaxLen, switches to a new file created by the mNewFile factory for the next index.
 * The selected file is cached in mCurrentFile and is rescanned only if it disappears. The static
 * helpers do the raw line reading and appending; I/O errors are printed and swallowed rather than
 * thrown.
 */
package com.iqiyi.hcim.manager;

import android.text.TextUtils;
import android.util.Pair;

import com.iqiyi.hcim.utils.CodeUtils;
import com.iqiyi.hcim.utils.L;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

final class FileIo {
    private final String mParent;
    /**
     * Size threshold in bytes; a file whose length is at least this value is not appended to
     * again.
     */
    private final long mMaxLen;
    private final FilenameFilter mFileFilter;
    /**
     * Factory mapping an index to the File for that index. It is called with 1 when the directory
     * holds no matching file.
     */
    private final Function1<Integer, File> mNewFile;
    /**
     * Cached target of write; guarded by this object's monitor.
     */
    private File mCurrentFile;

    FileIo(String parent, long maxLen, FilenameFilter fileFilter, Function1<Integer, File> newFile) {
        this.mParent = parent;
        this.mMaxLen = maxLen;
        this.mFileFilter = fileFilter;
        this.mNewFile = newFile;
    }

    /** Returns the first line of the file and the remaining lines. */
    static Pair<String, String> split(File file) {
        Pair<String, String> pair = null;
        StringBuilder sb = new StringBuilder();
        if (file != null && file.exists()) {
            FileReader fileReader = null;
            BufferedReader reader = null;
            try {
                fileReader = new FileReader(file);
                reader = new BufferedReader(fileReader);

                String firstLine = reader.readLine();
                // An empty file gives null rather than a pair. For content "a\nb\nc" the result is
                // ("a", "b\nc\n"): every remaining line gets a trailing "\n".
                if (firstLine == null) {
                    return null;
                }
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                    sb.append("\n");
                }
                pair = Pair.create(firstLine, sb.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                CodeUtils.closeStream(reader);
                CodeUtils.closeStream(fileReader);
            }
        }
        return pair;
    }

    /**
     * Never returns null. A null or missing file, or a read error, gives "" or the text read so
     * far. Line endings are normalized to "\n", and a trailing "\n" is always added after the last
     * line.
     */
    static String readText(File file) {
        StringBuilder sb = new StringBuilder();
        if (file != null && file.exists()) {
            FileReader fileReader = null;
            BufferedReader reader = null;
            try {
                fileReader = new FileReader(file);
                reader = new BufferedReader(fileReader);

                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                    sb.append("\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                CodeUtils.closeStream(reader);
                CodeUtils.closeStream(fileReader);
            }
        }
        return sb.toString();
    }

    /**
     * Appends text exactly as given, with no separator added, so callers must include their own
     * newlines.
     */
    static void appendText(File file, String text) {
        if (file != null) {
            BufferedWriter writer = null;
            FileWriter fileWriter = null;
            try {
                fileWriter = new FileWriter(file, true);
                writer = new BufferedWriter(fileWriter);

                writer.append(text);
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                CodeUtils.closeStream(fileWriter);
                CodeUtils.closeStream(writer);
            }
        }
    }

    /**
     * Throws NullPointerException when listFiles returns null, for example when mParent is not an
     * existing directory.
     */
    final synchronized List<File> getFileList() {
        final File[] fileList = new File(mParent).listFiles(mFileFilter);
        if (fileList == null) throw new NullPointerException("listFiles == null, mParent: " + mParent);
        return Arrays.asList(fileList);
    }

    private synchronized File getCurrentFile() {
        File currentFile = mCurrentFile;
        // A rescan happens only when nothing is cached or the cached file was deleted.
        if (currentFile == null || !currentFile.exists()) {
            final File[] fileList = new File(mParent).listFiles(mFileFilter);
            if (fileList == null || fileList.length == 0) {
                currentFile = mNewFile.invoke(1);
            } else {
                currentFile = fileList[0];
                for (File file : fileList) {
                    // Picks the file with the highest parsed index; on ties the earlier file in
                    // listing order is kept.
                    if (logIndex(file) > logIndex(currentFile)) {
                        currentFile = file;
                    }
                }
            }
        }
        // Rollover check runs on every call. For example, if "log-3" has length >= mMaxLen, the
        // cache becomes mNewFile.invoke(4); otherwise "log-3" is kept.
        mCurrentFile = currentFile.length() >= mMaxLen ? mNewFile.invoke(logIndex(currentFile) + 1) : currentFile;
        return mCurrentFile;
    }

    /**
     * Null or empty logs are ignored. Because the method is synchronized, choosing the file and
     * appending to it cannot interleave with another write.
     */
    final synchronized void write(final String log) {
        if (!TextUtils.isEmpty(log)) {
            appendText(getCurrentFile(), log);
        }
    }

    /**
     * Not synchronized. Returns null for an empty name or a missing file, and otherwise the
     * readText result, which may be "".
     */
    final String read(final String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(mParent, fileName);
            if (file.exists()) {
                return readText(file);
            }
        }
        return null;
    }

    /**
     * Uses the text after the last "-". For example, "log-12" gives 12; a non-numeric tail such as
     * "12.txt" is logged and counts as 0.
     */
    private int logIndex(File file) {
        final List<String> splits = Arrays.asList(file.getName().split("-"));
        final String lastSplit = splits.get(splits.size() - 1);

        int index = 0;
        try {
            index = Integer.parseInt(lastSplit);
        } catch (NumberFormatException e) {
            L.e(e);
        }
        return index;
    }

    final String getParent() {
        return mParent;
    }

    final long getMaxLen() {
        return mMaxLen;
    }

    final Function1<Integer, File> getNewFile() {
        return mNewFile;
    }

    /**
     * Single-method callback used as the file factory.
     */
    interface Function1<T, R> {
        R invoke(T t);
    }
}
