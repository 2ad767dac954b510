/*
 * Keeps a directory of append-only log files whose names pass a filter, and tracks how many
 * entries in them have not been sent yet. Writers call write, which picks the newest file through
 * getCurrentFile, rolls to a new file from the caller's factory once the current one reaches the
 * size limit, appends the text and raises the count. Senders read the files and call sendLen to
 * lower the count. The count starts from a parse of every existing file at construction, and the
 * file choice and count updates share this object's lock.
 */
package com.iqiyi.impushservice.pingback;

import android.text.TextUtils;
import android.util.Pair;

import com.iqiyi.commom.log.LogUtils;
import com.iqiyi.hcim.utils.CodeUtils;
import com.iqiyi.hcim.utils.L;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

final class FileIo {

    /**
     * Directory that holds the log files; every listing and read resolves against it.
     */
    private final String mParent;
    /**
     * Size limit in bytes, checked with File.length() before each append, so a file can end up
     * larger than this by one entry.
     */
    private final long mMaxLen;
    private final FilenameFilter mFileFilter;
    /**
     * Factory that gives the file for an index; getCurrentFile calls it with 1 for an empty
     * directory and with the current index plus one when rolling over.
     */
    private final Function1<Integer, File> mNewFile;


    /**
     * Count of entries not yet sent: raised by one per write, lowered by sendLen, and read without
     * the lock by getCurrentLen.
     */
    private volatile int mCurrentLen;
    /**
     * File currently appended to, cached between writes and chosen again once it no longer exists.
     */
    private File mCurrentFile;


    FileIo(final String parent, long maxLen, FilenameFilter fileFileter, Function1<Integer, File> newFile) {
        mParent = parent;
        mMaxLen = maxLen;
        mFileFilter = fileFileter;
        mNewFile = newFile;
        //当前未发送的多少条日志.
        mCurrentLen = initLen();
    }

    /**
     * Sums the entries of every listed file. An empty file adds nothing, and a file
     * that fails to parse adds nothing.
     */
    private int initLen() {
        int length = 0;
        for (File file : getFileList()) {
            String text = readText(file);
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            // Each entry ends in ",\n", so the text ends that way too; dropping those two
            // characters and adding "]" closes the array, e.g. "[\n{a},\n" becomes "[\n{a}]".
            text = text.substring(0, text.length() - 2);
            text += "]";
            JSONArray array = null;
            // A file holding only "[" reads as "[\n", turns into "]", fails to parse and counts as
            // zero.
            try {
                array = new JSONArray(text);
                length += array.length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return length;
    }


    /**
     * 分离文件的行
     */
    static Pair<String, String> split(File file) {
        // Returns the first line and the remaining lines joined with "\n", or null for a null,
        // missing or empty file or a read error.
        StringBuilder builder = new StringBuilder();
        if (file != null && file.exists()) {
            FileReader fr = null;
            BufferedReader br = null;
            try {
                fr = new FileReader(file);
                br = new BufferedReader(fr);
                String firstLine = br.readLine();
                if (firstLine == null) {
                    return null;
                }
                String line;
                while ((line = br.readLine()) != null) {
                    builder.append(line);
                    builder.append("\n");
                }
                return Pair.create(firstLine, builder.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                CodeUtils.closeStream(br);
                CodeUtils.closeStream(fr);
            }
        }
        return null;
    }

    /**
     * Rebuilds the content line by line with a "\n" after each line, so non-empty text always ends
     * in a newline; a null or missing file gives "", and a read error gives whatever was read
     * before it.
     */
    static String readText(File file) {
        StringBuilder builder = new StringBuilder();
        if (file != null && file.exists()) {
            FileReader fr = null;
            BufferedReader br = null;
            try {
                fr = new FileReader(file);
                br = new BufferedReader(fr);
                String line;
                while ((line = br.readLine()) != null) {
                    builder.append(line);
                    builder.append("\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                CodeUtils.closeStream(br);
                CodeUtils.closeStream(fr);
            }
        }
        return builder.toString();
    }

    /**
     * Opens the file in append mode, creating it if absent, and writes the text with one flush;
     * write errors are printed and dropped.
     */
    static void appendText(File file, String text) {
        if (file != null) {
            BufferedWriter bufferedWriter = null;
            FileWriter writer = null;
            try {
                writer = new FileWriter(file, true);
                bufferedWriter = new BufferedWriter(writer);
                bufferedWriter.append(text);
                bufferedWriter.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                CodeUtils.closeStream(writer);
                CodeUtils.closeStream(bufferedWriter);
            }
        }
    }

    synchronized final List<File> getFileList() {
        // File.listFiles returns null when the directory is missing or unreadable, which becomes
        // an empty list here; otherwise the list is fixed-size and in listing order, which
        // File.listFiles does not guarantee.
        File[] listFiles = new File(mParent).listFiles(mFileFilter);
        if (listFiles == null) {
            LogUtils.loge("listFiles == null, mParent: " + mParent);
            return new ArrayList<>();
        }
        return Arrays.asList(listFiles);
    }

    synchronized final void deleteAll() {
        List<File> fileList = getFileList();
        for (File file : fileList) {
            // Delete results are ignored, and the unsent count is not changed here.
            file.delete();
        }
    }


    /**
     * Picks the file to append to. When the cached one is gone it takes the listed file with the
     * highest index, or creates index 1 if none exist.
     */
    private synchronized File getCurrentFile() {
        //第一次进入.
        if (mCurrentFile == null || !mCurrentFile.exists()) {
            File _current;
            //判断文件是否存在.
            File[] listFiles = new File(mParent).listFiles(mFileFilter);
            if (listFiles == null || listFiles.length == 0) {
                _current = mNewFile.invoke(1);
            } else {
                // Ties on index keep the file listed first; names whose suffix does not parse rank
                // as index 0.
                _current = listFiles[0];
                for (File file : listFiles) {
                    if (logIndex(file) > logIndex(_current)) {
                        _current = file;
                    }
                }
            }
            mCurrentFile = _current;
        }
        // Rolls over once the file reaches mMaxLen bytes: with a limit of 10240, a 10300-byte file
        // ending in "-0003" makes the factory get called with 4.
        mCurrentFile = mCurrentFile.length() >= mMaxLen ? mNewFile.invoke(logIndex(mCurrentFile) + 1) : mCurrentFile;
        return mCurrentFile;
    }


    synchronized final void write(String text) {
        // Null or empty text is neither written nor counted.
        if (!TextUtils.isEmpty(text)) {
            File currentFile = getCurrentFile();
            appendText(currentFile, text);
            mCurrentLen++;
        }
    }

    final String read(String logName) {
        // The name is resolved inside the parent directory; an empty name or a missing file gives
        // null.
        if (!TextUtils.isEmpty(logName)) {
            File log = new File(mParent, logName);
            if (log.exists()) {
                return readText(log);
            }
        }
        return null;
    }


    /**
     * Reads the part of the name after the last "-" as a number, so "PB123-0007" gives 7; a part
     * that does not parse gives 0.
     */
    private int logIndex(File file) {
        List<String> split = Arrays.asList(file.getName().split("-"));
        String indexText = split.get(split.size() - 1);
        int index = 0;
        try {
            index = Integer.parseInt(indexText);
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

    final long getCurrentLen() {
        return mCurrentLen;
    }

    synchronized final void sendLen(int sendLen) {
        // Subtracts the number of entries a sender reports as delivered.
        mCurrentLen -= sendLen;
    }


    final int getFileCount() {
        return getFileList().size();
    }

    final Function1<Integer, File> getNewFile() {
        return mNewFile;
    }

    /**
     * One-argument function, used here as the file factory.
     */
    interface Function1<T, R> {
        R invoke(T args);
    }

}
