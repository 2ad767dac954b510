/*
 * Static helpers that turn a detector's per-cell score map and regression map into candidate
 * boxes, then prune and reshape them. Each candidate row produced by generateBoundingBox has nine
 * values: x1, y1, x2, y2, score and four regression offsets. nms reads columns 0 to 4 of such rows
 * and returns the indices of the rows it keeps. rerec and bbreg change the float[] rows in place.
 * pad turns rows into crop ranges clamped to the image. normalizeImage rescales pixel values.
 */
package com.iqiyi.aiclassifier.face;

import android.util.Log;

import com.iqiyi.aiclassifier.ClassifierUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;

public class MTCNNUtil {
    private static final String TAG = "MTCNN";
    /**
     * Because this is a compile-time false, logD never writes, but callers still build their
     * concatenated argument strings.
     */
    public static final boolean EnableDebugLog = false;
    public static final boolean EnableDebugSaveImage = false;
    
    public static void log(String str) {
        Log.d(TAG, str);
    }

    public static void logW(String str) {
        Log.w(TAG, str);
    }
    public static void logD(String str) {
        if (EnableDebugLog) {
            Log.d(TAG, str);
        }
    }

    /**
     * Scans every cell of imap and emits one row for each cell whose score is at least t. The map
     * cell is projected back to the unscaled image as a 12-pixel window placed at a 2-pixel step.
     */
    public static float[][] generateBoundingBox(
        float[][] imap,
        float[][][] reg,
        float scale,
        float t) {
        // imap and reg must each be non-empty, because this line indexes imap[0] and reg[0][0]
        // even when logging is off.
        logD("generateBoundingBox : " + scale + ", " + t + " : imap = " + imap.length + ", " + imap[0].length+ " : reg = " + reg.length + ", " + reg[0].length+ ", " + reg[0][0].length);

        final int stride = 2;
        final int cellsize = 12;

        List<Float> score = new ArrayList<Float>();
        List<float[]> xyz = new ArrayList<float[]>();
        List<Integer[]> bb = new ArrayList<Integer[]>();
        for (int i = 0; i < imap.length; i++) {
            for (int j = 0; j < imap[i].length; j++) {
                if (imap[i][j] >= t) {
                    score.add(imap[i][j]);
                    xyz.add(new float[] { reg[i][j][0], reg[i][j][1], reg[i][j][2], reg[i][j][3] });
                    
                    Integer[] bb1 = new Integer[4];
                    bb1[0] = (int)Math.floor((stride * i + 1) / scale);
                    bb1[1] = (int)Math.floor((stride * j + 1) / scale);
                    bb1[2] = (int)Math.floor((stride * i + cellsize - 1 + 1) / scale);
                    bb1[3] = (int)Math.floor((stride * j + cellsize - 1 + 1) / scale);
                    bb.add(bb1);
                }
            }
        }
        // Rows keep scan order, so row k pairs the k-th entries of score, bb and xyz; when no cell
        // passes t the result has zero rows.
        float[][] ret = new float[score.size()][9];
        for (int i = 0; i < ret.length; i++) {
            ret[i][0] = bb.get(i)[0];
            ret[i][1] = bb.get(i)[1];
            ret[i][2] = bb.get(i)[2];
            ret[i][3] = bb.get(i)[3];
            ret[i][4] = score.get(i);
            ret[i][5] = xyz.get(i)[0];
            ret[i][6] = xyz.get(i)[1];
            ret[i][7] = xyz.get(i)[2];
            ret[i][8] = xyz.get(i)[3];
        }
        return ret;
    }

    /**
     * Greedy suppression that returns the kept indices into boxes, highest score first; a null
     * input yields an empty array. Mode "Min" (case-insensitive) divides the overlap by the
     * smaller area, and any other mode uses intersection over union.
     */
    public static int[] nms(float[][] boxes, float threshold, final String mode) {
        if (boxes == null) {
            return new int[]{};
        }
        float[][] scoreWithIdx = new float[boxes.length][2];
        float[] area = new float[boxes.length];

        for (int i = 0; i < boxes.length; i++) {
            scoreWithIdx[i][0] = boxes[i][4];
            scoreWithIdx[i][1] = i;
            //area
            area[i] = (boxes[i][2]-boxes[i][0]+1) * (boxes[i][3]-boxes[i][1]+1);
        }

        // The ascending sort puts the best score last, so the loop below can pop from the end of
        // iList.
        Arrays.sort(scoreWithIdx, new Comparator<float[]>() {
            @Override
            public int compare(float[] o1, float[] o2) {
                return o1[0] == o2[0] ? 0 : (o1[0] < o2[0] ? -1 : 1);
            }
        });

        List<Integer> iList = new ArrayList<>();
        for (int i = 0; i < scoreWithIdx.length; i++) {
            iList.add((int)scoreWithIdx[i][1]);
        }

        // Sized for the case where nothing is suppressed, then trimmed to pickIdx at the end.
        int[] pick = new int[scoreWithIdx.length];
        int pickIdx = 0;

        while(iList.size()>0) {
            int lastItem = iList.get(iList.size()-1);
            logD("nms : IList : " + lastItem + " : " + ClassifierUtil.formatArray(iList));
            pick[pickIdx] = lastItem;
            pickIdx++;
            iList.remove(iList.size()-1);
            logD("nms : IList AA : " + lastItem + " : " + ClassifierUtil.formatArray(iList));

            float xx1 = boxes[lastItem][0];
            float yy1 = boxes[lastItem][1];
            float xx2 = boxes[lastItem][2];
            float yy2 = boxes[lastItem][3];
            float currentArea = area[lastItem];
            List<Integer> tmpList = new ArrayList<>();

            for (int i = 0; i < iList.size(); i++) {
                int idx = iList.get(i);
                float newXX1 = Math.max(xx1, boxes[idx][0]);
                float newYY1 = Math.max(yy1, boxes[idx][1]);
                float newXX2 = Math.min(xx2, boxes[idx][2]);
                float newYY2 = Math.min(yy2, boxes[idx][3]);
                // Coordinates are treated as inclusive, hence the +1. For disjoint boxes the clamp
                // to 0 makes the overlap zero.
                float w = Math.max(0, newXX2-newXX1+1);
                float h = Math.max(0, newYY2-newYY1+1);

                float inter = w * h;
                float o;
                if(mode.equalsIgnoreCase("Min")) {
                    o = inter / (Math.min(currentArea, area[idx]));
                } else {
                    o = inter / (currentArea + area[idx] - inter);
                }
                logD("nms : " + iList.size() + " _ " + i + " : o = " + o + ", inter = " + inter + ", w = " + w + ", h = " + h
                        + ", xx1 = " + newXX1 + ", yy1 = " + newYY1 + ", xx2 = " + newXX2 + ", yy2 = " + newYY2 + ", idx = " + iList.get(i));
                // Only boxes whose overlap is above threshold are dropped, and ties survive.
                // Example: [0,0,9,9] and [5,0,14,9] share 50 of 100 pixels each, so the union
                // ratio is 50/150=0.33 and the Min ratio is 0.5. At threshold 0.4, the Union mode
                // keeps the second box and the Min mode removes it.
                if (o <= threshold) {
                    tmpList.add(iList.get(i));
                }
            }
            logD("nms : " + iList.size() + " : newIList : " + tmpList.size());
            iList = tmpList;

        }
        pick = Arrays.copyOf(pick, pickIdx);
        return pick;
    }

    public static int[] nms(List<float[]> boxes, float threshold, final String mode) {
        float[][] floatListToFloatArrays = new float[boxes.size()][];

        for (int i = 0; i < boxes.size(); i++) {
            floatListToFloatArrays[i] = boxes.get(i);
        }
        return nms(floatListToFloatArrays, threshold,mode);
    }

    /**
     * Makes each box square in place, about its own center, using the longer side.
     */
    public static void rerec(List<float[]> bboxA) {
        for (int i = 0; i < bboxA.size(); i++) {
            float h = bboxA.get(i)[3] - bboxA.get(i)[1];
            float w = bboxA.get(i)[2] - bboxA.get(i)[0];

            float l = Math.max(w, h);

            bboxA.get(i)[0] = bboxA.get(i)[0] + w * 0.5f - l * 0.5f;
            bboxA.get(i)[1] = bboxA.get(i)[1] + h * 0.5f - l * 0.5f;
            bboxA.get(i)[2] = bboxA.get(i)[0] + l;
            bboxA.get(i)[3] = bboxA.get(i)[1] + l;
        }
    }

    public static class PadResult {
        public int[] dy;
        public int[] edy;
        public int[] dx;
        public int[] edx;
        public int[] y;
        public int[] ey;
        public int[] x;
        public int[] ex;
        public int[] tmpw;
        public int[] tmph;
    }
    /**
     * Per box, tmpw/tmph give the size of a 1-based buffer, x..ex and y..ey give the source range
     * clamped to 1..w and 1..h, and dx..edx and dy..edy give where that range lands inside the
     * buffer.
     */
    public static PadResult pad(List<float[]> bboxA, int w, int h) {
        PadResult result = new PadResult();

        result.tmpw = new int[bboxA.size()];
        result.tmph = new int[bboxA.size()];

        result.dx = new int[bboxA.size()]; //set 1
        result.dy = new int[bboxA.size()];
        Arrays.fill(result.dx, 1);
        Arrays.fill(result.dy, 1);

        result.x = new int[bboxA.size()];
        result.y = new int[bboxA.size()];
        result.ex = new int[bboxA.size()];
        result.ey = new int[bboxA.size()];
        for (int i = 0; i < bboxA.size(); i++) {
            // The int cast truncates toward zero, so fractional edges are cut before the inclusive
            // width is taken.
            result.tmpw[i] = (int)(bboxA.get(i)[2]) - (int)(bboxA.get(i)[0]) + 1;
            result.tmph[i] = (int)(bboxA.get(i)[3]) - (int)(bboxA.get(i)[1]) + 1;

            result.x[i] = (int)(bboxA.get(i)[0]);
            result.y[i] = (int)(bboxA.get(i)[1]);
            result.ex[i] = (int)(bboxA.get(i)[2]);
            result.ey[i] = (int)(bboxA.get(i)[3]);
        }

        result.edx = Arrays.copyOf(result.tmpw, result.tmpw.length);
        result.edy = Arrays.copyOf(result.tmph, result.tmph.length);

        for (int i = 0; i < result.ex.length; i++) {
            if (result.ex[i] > w) {
                // Example: ex=110, w=100, tmpw=30 gives edx=20, so the buffer stops 10 columns
                // early.
                result.edx[i] = -(result.ex[i]) + w + result.tmpw[i];
                result.ex[i] = w;
            }
        }

        for (int i = 0; i < result.ey.length; i++) {
            if (result.ey[i] > h) {
                result.edy[i] = -(result.ey[i]) + h + result.tmph[i];
                result.ey[i] = h;
            }
        }

        for (int i = 0; i < result.x.length; i++) {
            if (result.x[i] < 1) {
                // Example: x=-4 gives dx=6, so buffer columns 1 to 5 lie outside the image and
                // receive no pixels.
                result.dx[i] = 2 - result.x[i];
                result.x[i] = 1;
            }
        }

        for (int i = 0; i < result.y.length; i++) {
            if (result.y[i] < 1) {
                result.dy[i] = 2 - result.y[i];
                result.y[i] = 1;
            }
        }

        return result;
    }

    /**
     * Moves each edge by its offset times the inclusive box size. reg must have at least as many
     * entries as boxes, matched by index. Example: box x1=10, x2=29 (w=20) with offset 0.1 gives
     * x1=12.
     */
    public static void bbreg(List<float[]> boxes, List<float[]> reg) {
        for (int i = 0; i < boxes.size(); i++) {
            float w = boxes.get(i)[2] - boxes.get(i)[0] + 1;
            float h = boxes.get(i)[3] - boxes.get(i)[1] + 1;

            boxes.get(i)[0] = boxes.get(i)[0] + reg.get(i)[0] * w;
            boxes.get(i)[1] = boxes.get(i)[1] + reg.get(i)[1] * h;
            boxes.get(i)[2] = boxes.get(i)[2] + reg.get(i)[2] * w;
            boxes.get(i)[3] = boxes.get(i)[3] + reg.get(i)[3] * h;
        }
    }

    /**
     * Returns a new Mat computed as (p-127.5)*0.0078125, so 255 maps to about 0.996 and 0 maps to
     * about -0.996. The caller owns and must release the result.
     */
    public static Mat normalizeImage(Mat img) {
        Mat matNormalize;
        if (img == null) {
            return null;
        }
        Mat matSub = new Mat();
        Core.subtract(img, new Scalar(127.5f, 127.5f, 127.5f), matSub);

        matNormalize = new Mat();
        Core.multiply(matSub, new Scalar(0.0078125f, 0.0078125f, 0.0078125f), matNormalize);
        // The intermediate holds native memory that is not needed once the product exists.
        matSub.release();

        return matNormalize;
    }
}
