/*
 * Collects Mats so they can be freed in one batch. release frees each non-null queued Mat and
 * empties the list, so later adds start a new batch. Every method locks the instance, so several
 * threads can queue at once.
 */
package com.iqiyi.aiclassifier;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;

public class MatRecycler {

    private List<Mat> releaseMatList = new ArrayList<>();

    public synchronized void add(Mat mat) {
        releaseMatList.add(mat);
    }

    public synchronized void add(Mat[] mats) {
        if (mats != null) {
            for (Mat mat : mats) {
                releaseMatList.add(mat);
            }
        }
    }

    public synchronized void add(List<Mat> mats) {
        if (mats != null) {
            releaseMatList.addAll(mats);
        }
    }

    public synchronized void release() {
        for (Mat mat : releaseMatList) {
            if (mat != null) {
                mat.release();
            }
        }
        releaseMatList.clear();
    }
}
