/*
 * Reads a whole text file into one string and overwrites a file with a string. Both print
 * IOExceptions instead of throwing them, and both close their stream through a shared helper that
 * accepts null.
 */
package org.velreren.video.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil {
    /**
     * readLine strips line terminators and lines are joined with no separator, so "a\nb\n" reads
     * as "ab". A missing file gives "", and a read error returns whatever was read before it.
     */
    public static String getFileContent(File monitorFile) {
        if (!monitorFile.exists()) {
            return "";
        }
        StringBuilder contentBuilder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(monitorFile));
            while (true) {
                String tempLine = reader.readLine();
                if (tempLine == null) {
                    break;
                }
                contentBuilder.append(tempLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
        }
        return contentBuilder.toString();
    }

    /**
     * Missing parent directories are created first. FileWriter without append truncates, so
     * existing content is replaced, not extended.
     */
    public static void writeToFile(File monitorFile, String content) {
        File fileDir = monitorFile.getParentFile();
        if (fileDir != null && !fileDir.exists()) {
            fileDir.mkdirs();
        }
        BufferedWriter writer = null;
        try {
            if (!monitorFile.exists()) {
                monitorFile.createNewFile();
            }
            writer = new BufferedWriter(new FileWriter(monitorFile));
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * Null is accepted because the reader or writer stays null when its constructor throws.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
