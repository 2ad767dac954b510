/*
 * Classifies scenes with a TensorFlow Lite model through TFLiteHelper, using OpenCV to prepare the
 * input. initialize loads the model into the helper and, when imageSize is positive, resizes the
 * input to {1, size, size, 3}. classify reads the image, converts it to RGB, crops a centered
 * square, resizes it bicubically to the input side and passes that single Mat to the helper to
 * fill the Qiyi Result. An optional ImageCache receives each full-size RGB Mat, and once cached it
 * is no longer released here.
 */
package com.iqiyi.aiclassifier.scene;

import android.util.Log;
import android.util.Pair;

import com.iqiyi.aiclassifier.ClassifierUtil;
import com.iqiyi.aiclassifier.ImageCache;
import com.iqiyi.aiclassifier.TFLiteHelper;
import com.iqiyi.aiclassifier.TFLiteModel;

import nu.pattern.OpenCV;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class SceneClassifierJava extends SceneClassifierQiyi {
    static {
        OpenCV.loadLocally();
    }

    protected TFLiteHelper tfLiteHelper;
    /**
     * Null when built through createSceneClassifier().
     */
    protected ImageCache imageCache;

    protected SceneClassifierJava(ImageCache imageCache) {
        super();
        this.imageCache = imageCache;
        tfLiteHelper = new TFLiteHelper();
    }

    @Override
    protected String tag() {
        return "SceneClassifierJava";
    }

    @Override
    public boolean initialize(TFLiteModel model) {
        Log.d(tag(), "initialize");

        if (!super.initialize(model)) {
            Log.w(tag(), "initialize : super failed");
            return false;
        }

        tfLiteHelper.enableDebugLog(EnableDebugLog);

        if (!tfLiteHelper.loadModel(model)) {
            Log.w(tag(), "initialize : TFLiteHelper.loadModel failed");
            return false;
        }

        if (model.imageSize > 0) {
            int[] size = {1, model.imageSize, model.imageSize, 3};
            tfLiteHelper.resize(size);
        }

        Log.d(tag(), "initialize : succeed");
        return true;
    }

    @Override
    public void uninitialize() {
        Log.d(tag(), "uninitialize");
        tfLiteHelper.release();
    }

    @Override
    public boolean classify(String imagePath, SceneClassifier.Result result) {
        if (!super.classify(imagePath, result)) {
            Log.w(tag(), "classify : super failed : " + imagePath);
            return false;
        }
        // Only the byte-matrix Qiyi Result is accepted; a Baidu float Result makes this return
        // false.
        if (!(result instanceof SceneClassifierQiyi.Result)) {
            Log.w(tag(), "classify : invalid result : " + imagePath);
            return false;
        }

        ClassifierUtil.Timer timer = new ClassifierUtil.Timer();

        boolean classified = false;
        // An imageSize of 0 or less takes the side of the model's own input shape
        // {1, size, size, 3}.
        int dstSize = model.imageSize > 0 ? model.imageSize : tfLiteHelper.getInputShape()[1];
        Mat mat = imagePreprocess(imagePath, dstSize);
        if (mat == null) {
            Log.w(tag(), "classify : imagePreprocess failed : " + imagePath);
        } else {
            if (!tfLiteHelper.classify(new Mat[]{mat}, result)) {
                Log.w(tag(), "classify : TFLiteHelper.classify failed : " + imagePath);
            } else {
                classified = true;
            }
        }
        // The preprocessed Mat is released whether or not the helper succeeded.
        if (mat != null) {
            mat.release();
        }

        Log.d(tag(), "classify : " + imagePath + " : " + timer.getDuration());
        return classified;
    }

    /**
     * Returns null when the image can't be read; otherwise the caller owns the returned dstSize ×
     * dstSize Mat and must release it.
     */
    protected Mat imagePreprocess(String imagePath, int dstSize) {
        // flags.first is used as the imread flag, and flags.second is passed along to the cache
        // with the RGB Mat.
        Pair<Integer, Integer> flags = ClassifierUtil.getImgReadFlags(imagePath);
        Mat mat = Imgcodecs.imread(imagePath, flags.first);
        if (mat == null || mat.width() == 0 || mat.height() == 0) {
            Log.w(tag(), "imagePreprocess : imread failed : " + imagePath);
            return null;
        }

        int originWidth = mat.width();
        int originHeight = mat.height();
        int originChannels = mat.channels();
        logD("imagePreprocess : raw : " + imagePath + ", " + originWidth + ", " + originHeight
                + ", " + originChannels + ", " + mat.type());

        Mat rgbm = new Mat();
        // One- or two-channel images are treated as gray and three- or four-channel images as BGR;
        // for any other channel count, rgbm stays empty.
        if (originChannels == 1 || originChannels == 2) {
            Imgproc.cvtColor(mat, rgbm, Imgproc.COLOR_GRAY2RGB);
        } else if (originChannels == 3 || originChannels == 4) {
            Imgproc.cvtColor(mat, rgbm, Imgproc.COLOR_BGR2RGB);
        }
        if (imageCache != null) {
            imageCache.add(imagePath, rgbm, flags.second);
        }

        // center-crop to a square of the shorter side
        int minSize = Math.min(originWidth, originHeight);
        // For a 640×480 image, minSize is 480 and x is 80, so the crop takes rows 0–480 and
        // columns 80–560. For portrait images, x offsets the rows instead.
        int x = (Math.max(originWidth, originHeight) - minSize) / 2;
        Mat cropMat;
        if (originWidth >= originHeight) {
            cropMat = rgbm.submat(0, minSize, x, x + minSize);
        } else {
            cropMat = rgbm.submat(x, x + minSize, 0, minSize);
        }
        logD("imagePreprocess : cropped : " + cropMat.width() + ", " + cropMat.height()
                + ", " + cropMat.channels() + ", " + cropMat.type());

        Mat resizeMat = new Mat();
        // Produces a dstSize square, for example 224×224, from the square crop.
        Imgproc.resize(
                cropMat,
                resizeMat,
                new Size(dstSize, dstSize),
                0,
                0,
                Imgproc.INTER_CUBIC);
        logD("imagePreprocess : resized : " + resizeMat.width() + ", " + resizeMat.height()
                + ", " + resizeMat.channels() + ", " + resizeMat.type());

        // cropMat is a view into rgbm's data, so releasing it does not free rgbm. rgbm is released
        // only when no cache holds it.
        mat.release();
        cropMat.release();
        if (imageCache == null) {
            rgbm.release();
        }

        return resizeMat;
    }

}
