/*
 * Provides the common base for image scene classifiers. Both factory overloads return a
 * SceneClassifierJava, optionally with an ImageCache. initialize stores the model that subclasses
 * use, and the base classify only checks arguments, so subclasses call it first. The nested Result
 * keeps label/score pairs that subclass setResult overrides fill, and getResult keeps the labels
 * whose score reaches a per-label or default threshold. Callers initialize with a valid model
 * before classify and call uninitialize when done.
 */
package com.iqiyi.aiclassifier.scene;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.iqiyi.aiclassifier.ImageCache;
import com.iqiyi.aiclassifier.TFLiteHelper;
import com.iqiyi.aiclassifier.TFLiteModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class SceneClassifier {
    public static final boolean IsBaiduSceneClassifier = false;
    public static final boolean IsQiyiCppSceneClassifier = false;
    protected static final boolean EnableDebugLog = false;

    public static abstract class Result<T> extends TFLiteHelper.Result<T> {
        protected List<String> labels;

        public List<Pair<String, Float>> resultList = new ArrayList<>();

        private Map<String, Float> thresholdConfig;

        protected Result(List<String> labels, Map<String, Float> thresholdConfig) {
            this.labels = labels;
            this.thresholdConfig = thresholdConfig;
        }

        /**
         * Returns null, not an empty list, when nothing was set, and an empty list when no score
         * passes. A per-label entry replaces the default, so with {"beach": 0.8}, beach at 0.7 is
         * dropped while another label at 0.5 passes the 0.47 default.
         */
        public List<String> getResult() {
            if (resultList.size() == 0) return null;

            List<String> list = new ArrayList<>();
            for (Pair<String, Float> pair : resultList) {
                String label = pair.first;
                float score = pair.second;
                float thres = getThreshold();
                if (thresholdConfig != null && thresholdConfig.containsKey(label)) {
                    thres = thresholdConfig.get(label);
                }
                if (score >= thres) {
                    list.add(label);
                }
            }
            return list;
        }

        /**
         * Both flags are false, so the base default is 0.47; the Baidu Result overrides this with
         * 0.6.
         */
        protected float getThreshold() {
            if (IsQiyiCppSceneClassifier) {
                return 0.47f;
            } else if (IsBaiduSceneClassifier) {
                return 0.6f;
            }else {
                return 0.47f;
            }
        }
    }

    public static SceneClassifier createSceneClassifier() {
        return createSceneClassifier(null);
    }

    public static SceneClassifier createSceneClassifier(ImageCache imageCache) {
        return new SceneClassifierJava(imageCache);
    }

    /**
     * Always builds the byte-matrix Qiyi Result; isQuantized decides whether raw byte values are
     * divided by 255.
     */
    public static Result createSceneClassifierResult(List<String> labels,
                                                     Map<String, Float> thresholdConfig,
                                                     boolean isQuantized) {
        return new SceneClassifierQiyi.Result(labels, thresholdConfig, isQuantized);
    }

    protected TFLiteModel model;

    protected void logD(String str) {
        if (EnableDebugLog) {
            Log.d(tag(), str);
        }
    }

    protected abstract String tag();

    protected SceneClassifier() {
    }

    /**
     * On a null or invalid model, returns false and leaves any previously stored model in place.
     */
    public boolean initialize(TFLiteModel model) {
        if (model != null) {
            Log.d("SceneClassifier", "initialize : " + model.modelPath + ", " + model.labelList.size());
        }

        if (model == null || !model.isValid()) {
            Log.d("SceneClassifier", "initialize : invalid model");
            return false;
        }

        this.model = model;
        return true;
    }

    public abstract void uninitialize();

    /**
     * True only means the path is non-empty and result is non-null; the actual work happens in the
     * subclasses.
     */
    public boolean classify(String imagePath, Result result) {
        if (imagePath == null || imagePath.length() == 0) return false;
        if (result == null) return false;
        return true;
    }

    /**
     * Does nothing while IsBaiduSceneClassifier is false.
     */
    public static void globalInitialize(Context context) {
        if (IsBaiduSceneClassifier) {
            SceneClassifierBaidu.globalInitializeBaidu(context);
        }
    }

}
