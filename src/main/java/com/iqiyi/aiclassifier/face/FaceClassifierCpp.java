/*
 * Runs face detection and embedding in a native library that it reaches through an integer handle,
 * and keeps the clustering it inherits. initialize first passes the base checks, then creates the
 * native classifier, loads the embedding model path and sets up MTCNN with three net model paths
 * and the config values; it returns false at the first failure. detect asks the native side for
 * the results of one image and turns each into a FaceFeature with copied arrays, reshaping the
 * flat landmark data into five pairs. A static initializer loads OpenCV and two native libraries
 * before any native method can run.
 */
package com.iqiyi.aiclassifier.face;

import nu.pattern.OpenCV;

import android.util.Log;

import com.iqiyi.aiclassifier.ClassifierUtil;
import com.iqiyi.aiclassifier.TFLiteModel;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class FaceClassifierCpp extends FaceClassifier {
    public FaceClassifierCpp() {
    }

    public boolean initialize(TFLiteModel tfLiteModel, MTCNN.Config mtcnnConfig, FaceNodeCluster.Config faceNodeClusterConfig, TFLiteModel pNetModel, TFLiteModel rNetModel, TFLiteModel oNetModel) {
        if (!super.initialize(tfLiteModel, mtcnnConfig, faceNodeClusterConfig, pNetModel, rNetModel, oNetModel)) {
            Log.w(tag(), "initialize : super failed");
            return false;
        }

        // MTCNN setup below reads fields of all four objects, so none of them may be null.
        if ((mtcnnConfig == null) || (pNetModel == null) || (rNetModel == null) || (oNetModel == null)) {
            Log.w(tag(), "initialize : invalid input");
            return false;
        }

        this.nativeFaceClassifierId = FaceClassifier_Create();
        // A negative handle means creation failed; the field stays at -1 until this succeeds.
        if (this.nativeFaceClassifierId < 0) {
            return false;
        }
        Log.d(tag(), "initialize : " + this.nativeFaceClassifierId);

        // this.model was set by super.initialize, so the base check must run first.
        if (!FaceClassifier_LoadModel(this.nativeFaceClassifierId, this.model.modelPath)) {
            Log.w(tag(), "FaceClassifier_LoadModel : failed : " + this.nativeFaceClassifierId + ", " + this.model.modelPath);
            return false;
        }

        if (!FaceClassifier_SetupMTCNN(this.nativeFaceClassifierId, pNetModel.modelPath, rNetModel.modelPath, oNetModel.modelPath, mtcnnConfig.minSize, mtcnnConfig.threshold, mtcnnConfig.factor, mtcnnConfig.maxImgSize)) {
            Log.w(tag(), "FaceClassifier_SetupMTCNN : failed : " + this.nativeFaceClassifierId + ", " + pNetModel.modelPath + ", " + rNetModel.modelPath + ", " + oNetModel.modelPath);
            return false;
        }

        Log.d(tag(), "initialize : succeed");
        return true;
    }

    public void uninitialize() {
        // The native side is released before the base cluster.
        FaceClassifier_Release(this.nativeFaceClassifierId);
        super.uninitialize();
    }

    public boolean detect(String inImagePath, List<FaceFeature> outFaceFeatures) {
        Log.d(tag(), "detect : " + inImagePath);

        NativeFaceFeature[] results = FaceClassifier_Detect(this.nativeFaceClassifierId, inImagePath);
        Log.d(tag(), "detect : FaceClassifier_Detect : result : " + results + ", " + (results != null ? "" + results.length : ""));
        // A null array means failure. An empty array means no faces were found: it still returns
        // true, with an empty list.
        if (results == null) {
            Log.w(tag(), "detect : FaceClassifier_Detect failed");
            return false;
        }

        // The list is cleared only after a successful native call, so a failure leaves the
        // caller's previous content in place.
        outFaceFeatures.clear();
        for (int i = 0; i < results.length; ++i) {
            NativeFaceFeature nativeFaceFeature = results[i];
            Log.d(tag(), "detect : result [" + i + "] : " + ClassifierUtil.formatArray(nativeFaceFeature.boundingBox));
            Log.d(tag(), "detect : result [" + i + "] : " + ClassifierUtil.formatArray(nativeFaceFeature.featurePoints));
            Log.d(tag(), "detect : result [" + i + "] : " + ClassifierUtil.formatArray(nativeFaceFeature.featureVector));

            FaceFeature faceFeature = new FaceFeature();
            faceFeature.imagePath = inImagePath;
            if (nativeFaceFeature.boundingBox != null) {
                // The arrays are copied so that the FaceFeature does not share arrays with the
                // native result.
                faceFeature.boundingBox = Arrays.copyOf(nativeFaceFeature.boundingBox, nativeFaceFeature.boundingBox.length);
                Log.d(tag(), "detect : faceFeature [" + i + "] : " + ClassifierUtil.formatArray(faceFeature.boundingBox));
            }
            if (nativeFaceFeature.featurePoints != null) {
                // The flat array is read as five consecutive pairs at index 2*j+k, so it needs at
                // least ten entries; for example, point 3 takes entries 6 and 7.
                faceFeature.featurePoints = new int[5][2];
                for (int j = 0; j < 5; ++j) {
                    for (int k = 0; k < 2; ++k) {
                        faceFeature.featurePoints[j][k] = nativeFaceFeature.featurePoints[2 * j + k];
                    }
                    Log.d(tag(), "detect : faceFeature [" + i + "] : " + j + " : " + ClassifierUtil.formatArray(faceFeature.featurePoints[j]));
                }
            }
            if (nativeFaceFeature.featureVector != null) {
                faceFeature.featureVector = Arrays.copyOf(nativeFaceFeature.featureVector, nativeFaceFeature.featureVector.length);
                Log.d(tag(), "detect : featureVector [" + i + "] : " + ClassifierUtil.formatArray(faceFeature.featureVector));
            }

            outFaceFeatures.add(faceFeature);
        }

        return true;
    }

    public boolean classify(List<FaceFeature> faceFeatures, Map<String, List<FaceFeature>> outClusterMap) {
        return super.classify(faceFeatures, outClusterMap);
    }

    ////////////////////////////////////////////////////////////////////////////////

    protected static class NativeFaceFeature {
        /**
         * The native Detect call fills these fields. featurePoints is flat here and reshaped by
         * detect.
         */
        public int[] boundingBox;
        public int[] featurePoints;
        public float[] featureVector;
    }

    ////////////////////////////////////////////////////////////////////////////////

    static {
        // OpenCV is loaded first, then the TFLite JNI library, then the classifier library.
        OpenCV.loadLocally();
        System.loadLibrary("tensorflowlite_jni");
        System.loadLibrary("qiyiclassifier");
    }

    ////////////////////////////////////////////////////////////////////////////////

    protected int nativeFaceClassifierId = -1;

    ////////////////////////////////////////////////////////////////////////////////

    private native int FaceClassifier_Create();

    private native void FaceClassifier_Release(int faceClassifierId);

    private native boolean FaceClassifier_LoadModel(int faceClassifierId, String modelPath);

    /**
     * The threshold array is passed to the native side as it stands.
     */
    private native boolean FaceClassifier_SetupMTCNN(int faceClassifierId, String pNetModelPath, String rNetModelPath, String oNetModelPath, int minSize, float[] threshold, float factor, int maxImgSize);

    private native NativeFaceFeature[] FaceClassifier_Detect(int faceClassifierId, String inImagePath);

    ////////////////////////////////////////////////////////////////////////////////

    @Override
    protected String tag() {
        return "FaceClassifierCpp";
    }
}
