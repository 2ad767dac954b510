/*
 * Writes a string to a file as UTF-8 and creates missing parent folders. Failures come back as
 * false instead of exceptions, and errors while closing are ignored.
 */
package org.velreren.basecore.io;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Writing texts to files.
 */
public class FileUtils {

    public static void silentlyCloseCloseable(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean string2File(String str, String path) {
        // Without the flag, the file is replaced.
        return string2File(str, path, false);
    }

    /**
     * Writes the text as UTF-8, replacing the file or adding to its end; missing folders are made.
     */
    public static boolean string2File(String str, String path, boolean append) {
        // A null text or path returns false and touches no file.
        if (str == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // The mkdirs result is not checked; if the folder is still missing, opening the stream
        // throws and the method returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            out.write(str.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            silentlyCloseCloseable(out);
        }
    }
}
