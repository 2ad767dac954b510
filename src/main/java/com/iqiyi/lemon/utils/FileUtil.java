/*
 * File-system helpers working on paths and java.io.File objects. They check file names for gif and
 * video extensions, test existence, create a directory, and copy bytes through a 1024-byte buffer.
 * They also sum and delete directory trees recursively, and move a file by renaming it, falling
 * back to copy and then delete. The copy and move helpers catch their exceptions and report
 * failure through a false result.
 */
package com.iqiyi.lemon.utils;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    public static boolean isGif(String source) {
        // Compares the last four characters case-insensitively, so "A.GIF" matches, while "gif" or
        // any name shorter than four characters does not.
        return StringUtil.isValid(source) && source.length() >= 4 && source.toLowerCase().substring(source.length() - 4).equals(".gif");
    }

    public static boolean isVideo(String source) {
        // Same four-character suffix test as isGif, accepting either ".mp4" or ".mov".
        return StringUtil.isValid(source) && source.length() >= 4 &&
                (source.toLowerCase().substring(source.length() - 4).equals(".mp4") ||
                        source.toLowerCase().substring(source.length() - 4).equals(".mov"));
    }


    public static boolean judgeFileExists(String path) {
        return path != null ? new File(path).exists() : false;
    }

    public static boolean createDir(String dir) {
        // Returns true whenever the path exists, even if it is a file. mkdir creates only the last
        // level, so a missing parent makes it return false.
        return !judgeFileExists(dir) ? (new File(dir)).mkdir() : true;
    }

    /**
     * The destination comes first and the source second, the reverse of the File overload. If the
     * input does not exist, the output is not touched and the result is false.
     */
    public static boolean copyFile(String outputFile, String inputFile) {
        boolean bCopyOK = false;

        if (judgeFileExists(inputFile)) {
            FileOutputStream fout = null;
            FileInputStream fin = null;

            try {
                fin = new FileInputStream(inputFile);
                fout = new FileOutputStream(outputFile);
                byte bytes[] = new byte[1024];
                int c;
                // Writes exactly the count each read returned, so the last partial chunk is copied
                // without padding.
                while ((c = fin.read(bytes)) != -1) {
                    fout.write(bytes, 0, c);
                }
                fout.flush();
                bCopyOK = true;

            } catch (Exception e) {
                bCopyOK = false;
                e.printStackTrace();
            } finally {
                // Each stream is closed in its own try and close errors are ignored, so a failed
                // input close still lets the output be closed.
                if (fin != null) {
                    try {
                        fin.close();
                    } catch (Exception e) {
                    }
                }

                if (fout != null) {
                    try {
                        fout.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return bCopyOK;
    }

    /**
     * 删除目录（文件夹）以及目录下的文件
     *
     * @param sPath 被删除目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    public static boolean deleteDirectory(String sPath) {
        //如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator)) {
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        //如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        //删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        // Stops at the first child that cannot be deleted, leaving it, any later children and the
        // directory itself in place, and the method then returns false.
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = files[i].delete();
                if (!flag) break;
            } //删除子目录
            else if (files[i].isDirectory()) {
                // Recurses into subdirectories, so the tree is emptied depth-first before each
                // directory itself is removed.
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) return false;
        //删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    public static long getSize(@NonNull String path) {
        return getSize(new File(path));
    }

    /**
     * A missing path counts as 0 and a file counts as its length. A directory is the recursive sum
     * of everything beneath it, so directories themselves add no bytes.
     */
    public static long getSize(@NonNull File path) {
        if (!path.exists()) {
            return 0;
        }
        if (path.isFile()) {
            return path.length();
        }
        long size = 0;
        for (File file : path.listFiles()) {
            size += getSize(file);
        }
        return size;
    }

    /**
     * Unlike deleteDirectory, it ignores each delete result and keeps going, so it removes as much
     * of the tree as it can and reports nothing.
     */
    public static void deleteFileOrDir(@NonNull File dirOrFile) {
        if (!dirOrFile.exists()) {
            return;
        }
        if (dirOrFile.isFile()) {
            dirOrFile.delete();
            return;
        }
        for (File file : dirOrFile.listFiles()) {
            deleteFileOrDir(file);
        }
        dirOrFile.delete();
    }


    /**
     * 移动文件/目录
     *
     * @param sourceFile 源文件
     * @param targetFile 目的文件
     * @return 移动成功与否
     */
    public static boolean moveFile(@NonNull File sourceFile, @NonNull File targetFile) {
        try {
            // Tries renameTo first because it moves without copying; if it returns false or
            // throws, the copy-then-delete path below runs.
            if (sourceFile.renameTo(targetFile)) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            //renameTo方法，不能跨分区重命名
        }
        //先复制，再删除
        if (copyFile(sourceFile, targetFile)) {
            deleteFile(sourceFile);
            return true;
        }
        return false;
    }


    /**
     * 拷贝文件
     *
     * @param fromFile 源文件
     * @param toFile   目的文件
     */
    public static boolean copyFile(@NonNull File fromFile, @NonNull File toFile) {
        int byteRead; // 读取的字节数
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new FileInputStream(fromFile);
            out = new FileOutputStream(toFile);
            byte[] buffer = new byte[1024];

            // Loops while read returns a positive count and stops at end of stream, where read
            // gives -1.
            while ((byteRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, byteRead);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are handed to IOUtil.closeQuietly in finally, whether the copy returned
            // true or failed.
            IOUtil.closeQuietly(in);
            IOUtil.closeQuietly(out);
        }
        return false;
    }


    /**
     * 删除文件
     */
    public static void deleteFile(@NonNull File file) {
        // Ignores the boolean that delete returns; only a thrown exception, such as a
        // SecurityException, is printed.
        try {
            file.delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
