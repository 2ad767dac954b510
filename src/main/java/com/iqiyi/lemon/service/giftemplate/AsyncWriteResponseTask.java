/*
 * Writes an HTTP response body to disk on a background thread. The body is streamed into a ".tmp"
 * sibling and then renamed onto the target file. For templates, the archive is then unzipped into
 * a directory under the same path, and its entry count is recorded through FrameCountUtil.
 * Progress goes to the optional ProgressListener, and the final Uri goes to the optional
 * ResultCallback, null on any failure. The result is delivered both when the task completes and
 * when it is cancelled. Param bundles these inputs, and the task reads the one Param it was built
 * with.
 */
package com.iqiyi.lemon.service.giftemplate;

import android.net.Uri;
import android.os.AsyncTask;

import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.utils.FileUtil;
import com.iqiyi.lemon.utils.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.ResponseBody;

class AsyncWriteResponseTask extends AsyncTask<Void, Long, Uri> {

    private static final String TAG = "AsyncWriteResponseTask";

    /**
     * Gets the cumulative byte count written so far and the body's declared content length, which
     * OkHttp reports as -1 when unknown.
     */
    interface ProgressListener {
        void onProgressUpdate(long currentLength, long contentLength);
    }

    static class Param {
        final ResponseBody responseBody;
        final File file;
        final ResultCallback<Uri> resultCallback;
        final ProgressListener progressListener;
        final boolean isTemplate;

        /**
         * Defaults isTemplate to false, so the downloaded file is kept as is and never unzipped.
         */
        Param(ResponseBody responseBody, File file,
                     ResultCallback<Uri> resultCallback,
                     ProgressListener progressListener) {
            this(responseBody, file, resultCallback, progressListener, false);
        }

        Param(ResponseBody responseBody, File file,
                     ResultCallback<Uri> resultCallback,
                     ProgressListener progressListener,
                     boolean isTemplate) {
            this.responseBody = responseBody;
            this.file = file;
            this.resultCallback = resultCallback;
            this.progressListener = progressListener;
            this.isTemplate = isTemplate;
        }
    }

    private final Param param;

    AsyncWriteResponseTask(Param param) {
        this.param = param;
    }

    @Override
    protected Uri doInBackground(Void... voids) {
        // 模板需要解压
        if (writeResponseBodyToFile(param.responseBody, param.file)) {
            // The Uri is built before unzipping. For a template the same path becomes the
            // extracted directory, so the returned Uri then points at the folder.
            Uri uri = Uri.fromFile(param.file);
            if (param.isTemplate) {
                if (unzip(param.file)) {
                    // Counts the top-level entries of the extracted directory. For example, an
                    // archive holding 24 frame images stores 24 in "<path>.fc".
                    int count = param.file.list().length;
                    FrameCountUtil.writeTemplateFrameCount(uri, count);
                    return uri;
                } else {
                    return null;
                }
            } else {
                return uri;
            }
        } else {
            return null;
        }
    }

    /**
     * 从网络输入流写入文件
     */
    private boolean writeResponseBodyToFile(ResponseBody body, File file) {
        // A missing body makes doInBackground return null, so the callback receives null.
        if (body == null) {
            return false;
        }

        File tmpFile;
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            // 写入临时文件
            if (file.exists()) {
                if (!file.delete()) {
                    QiyiLog.e(TAG, "delete failed");
                }
            }

            // Streaming into "<path>.tmp" means the final name only ever holds a complete file,
            // because the rename happens after the whole stream is read.
            tmpFile = new File(file.getAbsolutePath() + ".tmp");
            if (tmpFile.exists()) {
                if (!tmpFile.delete()) {
                    QiyiLog.e(TAG, "delete tmp failed");
                }
            }

            byte[] buffer = new byte[4096];

            long fileSize = body.contentLength();
            long fileSizeDownloaded = 0;

            inputStream = body.byteStream();
            outputStream = new FileOutputStream(tmpFile);

            while (true) {
                int read = inputStream.read(buffer);

                if (read == -1) {
                    break;
                }

                outputStream.write(buffer, 0, read);

                fileSizeDownloaded += read;

                // Reports running totals. For example, reads of 4096, 4096 and 1808 bytes from a
                // 10000-byte body publish (4096, 10000), (8192, 10000) and (10000, 10000).
                publishProgress(fileSizeDownloaded, fileSize);
            }

            outputStream.flush();

            // 改名
            if (!tmpFile.renameTo(file)) {
                QiyiLog.e(TAG, "rename failed");
                return false;
            }

            return true;
        } catch (IOException e) {
            return false;
        }  finally {
            IOUtil.closeQuietly(inputStream);
            IOUtil.closeQuietly(outputStream);
        }
    }

    /**
     * Counts the non-directory entries of a zip opened through the content resolver. If an
     * exception occurs, the count reached so far is returned.
     */
    private int getFrameCountInternal(Uri fileUri) {
        int frameCount = 0;
        try {
            InputStream is = LemonApplication.getInstance().getContentResolver().openInputStream(fileUri);

            ZipInputStream zis = new ZipInputStream(is);

            ZipEntry ze = zis.getNextEntry();

            while(ze != null){

                if (!ze.isDirectory()) {
                    frameCount++;
                }

                ze = zis.getNextEntry();
            }
            zis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return frameCount;
    }

    /**
     * Replaces the downloaded archive with a directory of the same name. The archive is moved to
     * "<path>.tmp", the directory is created, entries are extracted into it, and the archive is
     * deleted.
     */
    private boolean unzip(File file) {
        InputStream is = null;
        ZipInputStream zis = null;
        try {
            String oldFileName = file.getAbsolutePath() + ".tmp";
            File oldFile = new File(oldFileName);

            String newPath = file.getAbsolutePath();
            File dir = new File(newPath);

            // 如果文件已经存在, 需要删除
            if (dir.isDirectory() && dir.exists()) {
                File[] files = dir.listFiles();
                for (File f : files) {
                    FileUtil.deleteFileOrDir(f);
                }
            }

            // Moving the archive aside frees its path for the directory. The ".tmp" name is free
            // at this point because the download step already renamed its temp file away.
            if (!file.renameTo(oldFile)) {
                throw new Exception("rename failed.");
            }

            if (!dir.isDirectory() && !dir.mkdir()) {
                throw new Exception("mkdir failed.");
            }

            String filename;
            is = new FileInputStream(oldFile);
            zis = new ZipInputStream(is);

            byte[] buffer = new byte[1024];
            int count;

            ZipEntry ze = zis.getNextEntry();

            while (ze != null) {

                if (!ze.isDirectory()) {
                    filename = ze.getName();

                    File outputFile = new File(dir, filename);

                    // 跳过会解压到目标目录之外的条目
                    if (!outputFile.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                        ze = zis.getNextEntry();
                        continue;
                    }

                    FileOutputStream fout = new FileOutputStream(outputFile);

                    try {
                        // Reading stops at the end of the current entry, so each output file
                        // receives only its own entry's bytes.
                        while ((count = zis.read(buffer)) > 0) {
                            fout.write(buffer, 0, count);
                        }

                        fout.close();
                    } finally {
                        // Closes the output file when a write throws before the explicit close is
                        // reached.
                        IOUtil.closeQuietly(fout);
                    }
                }

                ze = zis.getNextEntry();

            }

            // A leftover archive is only logged and does not turn a successful extraction into a
            // failure.
            if (!oldFile.delete()) {
                QiyiLog.d(TAG, "delete failed");
            }

            return true;

        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            IOUtil.closeQuietly(zis);
            IOUtil.closeQuietly(is);
        }

        return false;
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        // Forwards only two-value updates, which matches the (downloaded, total) pair published
        // while copying.
        if (param.progressListener != null && values.length == 2) {
            param.progressListener.onProgressUpdate(values[0], values[1]);
        }
    }

    @Override
    protected void onCancelled(Uri uri) {
        invokeResultCallback(uri);
    }

    @Override
    protected void onPostExecute(Uri uri) {
        invokeResultCallback(uri);
    }

    private void invokeResultCallback(Uri uri) {
        if (param.resultCallback != null) {
            param.resultCallback.onResult(uri);
        }
    }
}
