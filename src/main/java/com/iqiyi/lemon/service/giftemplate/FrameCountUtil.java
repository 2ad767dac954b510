/*
 * Persists a template's frame count as decimal text in a sidecar file named after the template
 * path plus ".fc". The count is written after extraction and read back by GifTemplate. Both
 * methods absorb errors: a failed write leaves no file or a partial one, and a failed read returns
 * 0.
 */
package com.iqiyi.lemon.service.giftemplate;

import android.net.Uri;

import com.iqiyi.lemon.utils.IOUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * 保存的模板的帧数
 */
public final class FrameCountUtil {

    static void writeTemplateFrameCount(Uri templatePath, int frameCount) {
        FileOutputStream fileOutputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        try {
            // The false flag overwrites any previous count instead of appending to it.
            fileOutputStream = new FileOutputStream(getFrameCountSavePath(templatePath), false);

            outputStreamWriter = new OutputStreamWriter(fileOutputStream);

            outputStreamWriter.write(frameCount + "");

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtil.closeQuietly(outputStreamWriter);
            IOUtil.closeQuietly(fileOutputStream);
        }
    }

    static int readTemplateFrameCount(Uri templatePath) {
        FileInputStream fis = null;
        InputStreamReader isr = null;

        try {
            fis = new FileInputStream(getFrameCountSavePath(templatePath));
            // A single read of at most 8 characters covers counts up to eight digits; for example,
            // "24" parses to 24. If the file is empty, read returns -1 and the String constructor
            // throws, so the method falls through to 0.
            char[] inputBuffer = new char[8];
            isr = new InputStreamReader(fis);
            int count = isr.read(inputBuffer);
            isr.close();
            String readString = new String(inputBuffer, 0, count);

            return Integer.valueOf(readString);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtil.closeQuietly(isr);
            IOUtil.closeQuietly(fis);
        }

        return 0;
    }

    /**
     * A null Uri yields an empty name, so opening it fails and the caller's catch handles it.
     */
    private static String getFrameCountSavePath(Uri templatePath) {
        if (templatePath != null)
            return templatePath.getPath() + ".fc";

        return "";
    }
}
