/*
 * Base for classifiers whose output is a 1×N byte matrix, plus the Result that reads that matrix.
 * setResult converts each unsigned byte to a score, dividing by 255 when the result is quantized,
 * then pairs it with the label at the same index. It sorts the list highest first for getResult's
 * thresholding.
 */
package com.iqiyi.aiclassifier.scene;

import android.util.Pair;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public abstract class SceneClassifierQiyi extends SceneClassifier {
    /**
     * Hides the base flag for code in this class and its subclasses, such as SceneClassifierJava's
     * enableDebugLog call; the base logD still reads SceneClassifier's own flag.
     */
    protected static final boolean EnableDebugLog = false;

    public static class Result extends SceneClassifier.Result<byte[][]> {
        private boolean isQuantized;

        protected Result(List<String> labels, Map<String, Float> thresholdConfig, boolean isQuantized) {
            super(labels, thresholdConfig);
            this.isQuantized = isQuantized;
        }

        @Override
        public boolean setResult(int type, final byte[][] vector) {
            if (!super.setResult(type, vector)) return false;

            if (type == 0
                    && vector != null
                    && vector.length == 1
                    && labels != null
                    && vector[0].length == labels.size()) {
                resultList.clear();
                for (int i = 0; i < vector[0].length; ++i) {
                    int val = vector[0][i] & 0xff;
                    float score = val / (isQuantized ? 255.f : 1.f);
                    resultList.add(new Pair<>(labels.get(i), score));
                }
                Collections.sort(resultList, new Comparator<Pair<String, Float>>() {
                    @Override
                    public int compare(Pair<String, Float> o1, Pair<String, Float> o2) {
                        if (o2.second.equals(o1.second)) return 0;
                        return o2.second > o1.second ? 1 : -1;
                    }
                });
                return true;
            }

            return false;
        }
    }

    // Protected

    protected SceneClassifierQiyi() {
        super();
    }

}
