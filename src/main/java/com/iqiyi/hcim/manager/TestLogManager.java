/*
 * Supplies SDKFileWriter with a per-user directory and numbered log files. init places the
 * directory under the external "TEST_LOG" folder, in a subfolder named by the upper-cased MD5 of
 * the uid. Files are named test_log_ followed by a number. The highest number marks the current
 * file, a new file takes the next number, and the current file is reused until it reaches 3 MiB.
 * Each new file gets a three-line header of unique id, client version and uid. addTestLog only
 * sends content to the debug log.
 */
package com.iqiyi.hcim.manager;

import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.utils.CodeUtils;
import com.iqiyi.hcim.utils.HCPrefUtils;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.hcim.utils.NumUtils;
import com.iqiyi.hcim.utils.encode.EncoderUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import lombok.Lombok;

/**
 * 测试环境集成日志
 */
public class TestLogManager extends SDKFileWriter {
    private static final String FILENAME_PREFIX = "test_log_";
    private SimpleDateFormat formatter = new SimpleDateFormat("MM-DD HH:mm:ss", Locale.getDefault());
    /**
     * 3 * 1024 * 1024 = 3,145,728 bytes; getValidFile returns the last file only while it is
     * shorter than this.
     */
    private static final long MAX_FILE_LENGTH = 3 * 1024 * 1024;// 日志文件最大长度
    private static TestLogManager instance = new TestLogManager();
    private File mDirectory;

    public static TestLogManager getInstance() {
        return instance;
    }

    public void init(long uid) {
        try {
            // Any failure here, such as a missing SDK context, is printed and leaves mDirectory as
            // it was.
            File dir = HCSDK.getInstance().getSDKContext().getExternalFilesDir("TEST_LOG");
            mDirectory = new File(dir, EncoderUtils.encodeMD5(String.valueOf(uid)).toUpperCase());
            L.d("TestLogManager Init: " + mDirectory.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected File getDirectory() {
        return mDirectory;
    }

    /**
     * Keeps the largest numeric suffix among the directory's names: test_log_0 and test_log_3 give
     * test_log_3. A missing or empty directory leaves -1, giving test_log_-1.
     */
    private File getLastFile() {
        String[] fileNames = getDirectory().list();
        long maxNumber = -1;
        if (fileNames != null) {
            for (String name : fileNames) {
                long number = NumUtils.parseLong(name.substring(FILENAME_PREFIX.length(), name
                    .length()));
                if (number > maxNumber) {
                    maxNumber = number;
                }
            }
        }
        return new File(getDirectory(), FILENAME_PREFIX + maxNumber);
    }

    @Override
    protected String getNewFileName() {
        File file = getLastFile();
        long number = 0;
        // getLastFile never returns null, so the number is always last + 1; with no files, -1 + 1
        // gives test_log_0.
        if (file != null) {
            String name = file.getName();
            number = NumUtils.parseLong(name.substring(FILENAME_PREFIX.length(), name.length())) + 1;
        }
        return FILENAME_PREFIX + number;
    }

    @Override
    protected File getValidFile() {
        File file = getLastFile();
        // With no files the last file is test_log_-1, which does not exist. File.length() reports
        // 0 for it, so it passes the size check.
        if (file != null && file.length() < MAX_FILE_LENGTH) {
            L.d("[TEST-LOG] Get valid log file size: " + file.length() + " path: " + file.getAbsolutePath());
            return file;
        }
        return null;
    }

    @Override
    protected void onNewFileCreated(File file) {
        try {
            StringBuilder builder = new StringBuilder();
            String getUniqueId = HCSDK.getInstance().getConfig().getUniqueId();
            String getClientVersion = HCSDK.getInstance().getConfig().getClientVersion();
            String getUid = HCPrefUtils.getUid(HCSDK.getInstance().getSDKContext());

            builder.append("getUniqueId" + ":" + getUniqueId).append("\n");
            builder.append("getClientVersion" + ":" + getClientVersion).append("\n");
            builder.append("getUid" + ":" + getUid).append("\n\n");

            FileWriter fileWriter = null;
            try {
                // FileWriter without append mode truncates, so the header becomes the file's first
                // content.
                fileWriter = new FileWriter(file);
                fileWriter.append(builder.toString());
                fileWriter.flush();
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
            } finally {
                CodeUtils.closeStream(fileWriter);
            }
        } catch (Throwable t) {
            // Failures outside the write block, such as a null config during the lookups above,
            // are rethrown unchecked without wrapping.
            throw Lombok.sneakyThrow(t);
        }
    }

    private static final boolean TOGGLE = false;

    /**
     * Content only reaches the debug log; nothing here writes to the numbered files.
     */
    public void addTestLog(String content) {
        L.d(content);
    }

}
