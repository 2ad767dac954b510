/*
 * Holds the settings of one TensorFlow Lite model: file path, input image size, quantized flag,
 * labels and an optional Android context. The constructor is private, so instances come from
 * Builder. isValid needs a non-empty path and at least one label, and TFLiteHelper.loadModel
 * refuses models that fail it.
 */
package com.iqiyi.aiclassifier;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TFLiteModel {

    private TFLiteModel() {
    }

    public boolean isValid() {
        return modelPath != null && modelPath.length() > 0 && !labelList.isEmpty();
    }

    // model parameters
    public int imageSize;
    public boolean isQuantized;

    public List<String> labelList = new ArrayList<>();

    public String modelPath;

    public Context context;

    public static class Builder {

        private TFLiteModel model;

        public static Builder create(String filePath, int imageSize, boolean isQuantized) {
            return new Builder(filePath, imageSize, isQuantized);
        }

        /**
         * Path, size and quantized flag are fixed here; labels and context are added afterwards
         * through chained calls.
         */
        private Builder(String filePath, int imageSize, boolean isQuantized) {
            model = new TFLiteModel();
            model.modelPath = filePath;
            model.imageSize = imageSize;
            model.isQuantized = isQuantized;
        }

        /**
         * Null labels are skipped, so they never count toward isValid.
         */
        public Builder addLabel(String label) {
            if (label != null) {
                model.labelList.add(label);
            }
            return this;
        }

        public Builder addLabels(List<String> labels) {
            if (labels != null) {
                model.labelList.addAll(labels);
            }
            return this;
        }

        public Builder setContext(Context context) {
            model.context = context;
            return this;
        }

        /**
         * Returns the same instance on every call, so builder calls made after build still change
         * a model already handed out.
         */
        public TFLiteModel build() {
            return model;
        }
    }
}
