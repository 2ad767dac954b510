/*
 * Static, stateless helpers for the classifier: a wall-clock timer, bracketed text forms of arrays
 * and lists (TFLiteHelper logs tensor shapes with them), copies between Java float or int arrays
 * and OpenCV Mats in both directions, and small image-file lookups for read flags, EXIF
 * orientation and file name. Most helpers treat null input as a plain case and return null or "[]"
 * rather than throwing.
 */
package com.iqiyi.aiclassifier;

import android.media.ExifInterface;
import android.util.Pair;

import java.io.File;
import java.util.List;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

public class ClassifierUtil {

    /**
     * Measures elapsed wall-clock milliseconds from construction, so a change to the system clock
     * shifts the result.
     */
    public static class Timer {

        private long timestamp;

        public Timer() {
            this.timestamp = System.currentTimeMillis();
        }

        public long getDuration() {
            return System.currentTimeMillis() - this.timestamp;
        }
    }

    /**
     * A null array gives "[]", the same as an empty one; {1, 2} gives "[1, 2]".
     */
    public static String formatArray(int ia[]) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        if (ia != null) {
            for (int i = 0; i < ia.length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(ia[i]);
            }
        }
        sb.append("]");
        return sb.toString();
    }

    public static String formatArray(float fa[]) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        if (fa != null) {
            for (int i = 0; i < fa.length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(fa[i]);
            }
        }
        sb.append("]");
        return sb.toString();
    }

    public static <T> String formatArray(List<T> list) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(list.get(i));
            }
        }
        sb.append("]");
        return sb.toString();
    }

    public static Mat array2Mat(final float input[][][]) {
        if (input == null) {
            return null;
        }

        Mat output;
        // The channel count is read from the first cell only, so every row and cell must have the
        // same length; 4 maps to CV_32FC4, 2 to CV_32FC2, and any other count, such as 3, returns
        // null.
        if (input[0][0].length == 4) {
            output = new Mat(input.length, input[0].length, CvType.CV_32FC4);
        }
        else if (input[0][0].length == 2) {
            output = new Mat(input.length, input[0].length, CvType.CV_32FC2);
        }
        else {
            return null;
        }

        if (input[0][0].length == 4) {
            for (int i = 0; i < input.length; i++) {
                for (int j = 0; j < input[i].length; j++) {
                    float[] fa = {input[i][j][0], input[i][j][1], input[i][j][2], input[i][j][3]};
                    output.put(i, j, fa);
                }
            }
        }
        else if (input[0][0].length == 2) {
            for (int i = 0; i < input.length; i++) {
                for (int j = 0; j < input[i].length; j++) {
                    float[] fa = {input[i][j][0], input[i][j][1]};
                    output.put(i, j, fa);
                }
            }
        }
        return output;
    }

    public static Mat array2Mat(final float input[][]) {
        if (input == null) {
            return null;
        }

        // Rows and columns come from input.length and input[0].length, so a ragged array must not
        // have rows longer than the first.
        Mat output = new Mat(input.length, input[0].length, CvType.CV_32FC1);
        for (int i = 0; i < input.length; i++) {
            for (int j = 0; j < input[i].length; j++) {
                float[] fa = {input[i][j]};
                output.put(i, j, fa);
            }
        }
        return output;
    }

    public static Mat array2Mat(final int input[][]) {
        if (input == null) {
            return null;
        }

        Mat output = new Mat(input.length, input[0].length, CvType.CV_32FC1);
        for (int i = 0; i < input.length; i++) {
            for (int j = 0; j < input[i].length; j++) {
                // Each int is widened to float, so values above 2^24 in magnitude can lose
                // precision.
                float[] fa = {input[i][j]};
                output.put(i, j, fa);
            }
        }
        return output;
    }

    public static float[][] mat2Array(Mat mat) {
        if (mat == null) {
            return null;
        }

        // A one-slot buffer reads only the first channel of each element, so a multi-channel Mat
        // comes back as its first channel only.
        float[] buff = new float[1];
        float[][] result = new float[mat.rows()][mat.cols()];
        for (int i = 0; i < mat.rows(); i++) {
            for (int j = 0; j < mat.cols(); j++) {
                mat.get(i, j, buff);
                result[i][j] = buff[0];
            }
        }
        return result;
    }

    public static Pair<Integer, Integer> getImgReadFlags(String path) {
        // The path is not consulted; every call yields colour read mode paired with 1.
        return new Pair<>(Imgcodecs.IMREAD_COLOR, 1);
    }

    public static int getOrientation(String imgPath) {
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            ExifInterface exif = new ExifInterface(imgPath);
            String strOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            // A missing file, a missing tag (parseInt on null) or a non-numeric value throws, and
            // the catch keeps ORIENTATION_NORMAL as the result.
            orientation = Integer.parseInt(strOrientation);
        }
        catch (Exception ignored) {
        }
        return orientation;
    }

    public static String getFileName(String filePath) {
        if (filePath == null) {
            return null;
        }
        // "/sdcard/a.jpg" gives "a.jpg", and a path ending in the separator gives "". With no
        // separator, lastIndexOf is -1 and the whole path is returned.
        int index = filePath.lastIndexOf(File.separator);
        if (index >= 0 && index < filePath.length()) {
            return filePath.substring(index + 1, filePath.length());
        }
        return filePath;
    }
}
