package com.iqiyi.commom.log;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the always-on push log in a file of the app ("push_log.txt" in its files folder), so that
 * the start and the state changes of the channels can be read after the fact. The file starts
 * over when it passes 64 KB.
 */
public class LogRecoder {

    private static final long MAX_LENGTH = 64 * 1024;
    private static volatile LogRecoder sInstance;
    private final File mFile;
    private final SimpleDateFormat mFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

    private LogRecoder(Context context) {
        mFile = new File(context.getFilesDir(), "push_log.txt");
    }

    /**
     * The recorder, made with the first context given; null while no context was given yet.
     */
    public static LogRecoder getInstanse(Context context) {
        if (sInstance == null && context != null) {
            synchronized (LogRecoder.class) {
                if (sInstance == null) {
                    sInstance = new LogRecoder(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public synchronized void record(String line) {
        boolean append = mFile.length() < MAX_LENGTH;
        try (FileWriter writer = new FileWriter(mFile, append)) {
            writer.write(mFormat.format(new Date()) + " " + line + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
