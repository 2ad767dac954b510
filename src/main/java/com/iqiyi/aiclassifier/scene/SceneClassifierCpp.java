/*
 * Runs scene classification in a native library, addressed through an integer handle. The static
 * block loads OpenCV and the native libraries the first time the class is used. initialize creates
 * the native instance and loads the model at model.imageSize. classify passes the image path to
 * native code and turns the comma-separated scores it returns into a 1×N byte matrix for the Qiyi
 * Result. uninitialize releases the handle.
 */
package com.iqiyi.aiclassifier.scene;

import nu.pattern.OpenCV;

import android.util.Log;

import com.iqiyi.aiclassifier.TFLiteModel;

import java.lang.reflect.Array;

public class SceneClassifierCpp extends SceneClassifierQiyi {
    static {
        OpenCV.loadLocally();
        System.loadLibrary("tensorflowlite_jni");
        System.loadLibrary("qiyiclassifier");
    }

    protected SceneClassifierCpp() {
        super();
    }

    @Override
    protected String tag() {
        return "SceneClassifierCpp";
    }

    /**
     * Stays -1 until initialize; a negative value from SceneClassifier_Create means creation
     * failed.
     */
    protected int nativeSceneClassifierId = -1;

    private native int SceneClassifier_Create();

    private native boolean SceneClassifier_LoadModel(int id, String modelPath, int imageSize);

    private native void SceneClassifier_Release(int id);

    private native String SceneClassifier_Classify(int id, String imagePath);

    @Override
    public boolean initialize(TFLiteModel model) {
        if (!super.initialize(model)) {
            Log.w(tag(), "initialize : super failed");
            return false;
        }

        nativeSceneClassifierId = SceneClassifier_Create();
        if (nativeSceneClassifierId < 0) return false;
        Log.d(tag(), "initialize : " + nativeSceneClassifierId);

        if (!SceneClassifier_LoadModel(nativeSceneClassifierId, model.modelPath, model.imageSize))
            return false;

        Log.d(tag(), "initialize : succeed");
        return true;
    }

    @Override
    public void uninitialize() {
        SceneClassifier_Release(nativeSceneClassifierId);
    }

    @Override
    public boolean classify(String imagePath, SceneClassifier.Result result) {
        Log.d(tag(), "classify : " + imagePath);

        if (!super.classify(imagePath, result)) {
            Log.w(tag(), "classify : super failed : " + imagePath);
            return false;
        }

        // The native side returns one comma-separated score per label, and an empty string signals
        // failure.
        String s = SceneClassifier_Classify(nativeSceneClassifierId, imagePath);
        if (s.length() == 0) {
            Log.w(tag(), "classify : SceneClassifier_Classify failed");
            return false;
        }
        Log.d(tag(), "classify : SceneClassifier_Classify : " + s);

        String[] ss = s.split(",");
        // The score count must equal the label count, or the Result would reject the matrix.
        if (ss == null || ss.length != model.labelList.size()) {
            Log.w(tag(), "classify : SceneClassifier_Classify result invalid");
            return false;
        }

        int[] dimensionSizeList = new int[]{1, ss.length};
        // With dimensions {1, n}, Array.newInstance yields byte[1][n], which matches the single
        // row that the Qiyi Result requires.
        byte[][] data = (byte[][]) Array.newInstance(byte.class, dimensionSizeList);
        for (int i = 0; i < data[0].length; i++) {
            try {
                float f = Float.parseFloat(ss[i]);
                // Each score is rounded and only its low 8 bits kept: "200.4" becomes 200, stored
                // as byte -56 and read back as 200 by the Result's & 0xff, while "300" wraps to
                // 44. Unparsable entries become 0.
                data[0][i] = (byte) (Math.round(f) & 0xFF);
            } catch (Exception e) {
                data[0][i] = 0;
            }
        }

        // Returns true even if setResult rejects the data.
        result.setResult(0, data);

        return true;
    }
}
