/*
 * Classifies scenes with the Baidu vis Predictor, which produces a float probability per label.
 * globalInitializeBaidu loads the native libraries and starts SDK initialization on a background
 * thread. initialize then loads the model through Predictor.initModel. classify decodes the file
 * to a Bitmap, rotates it upright from its EXIF orientation, runs Predictor.predict and passes
 * classProb to the Result. The Result pairs each probability with the label at the same index and
 * sorts them highest first, with a fixed 0.6 threshold.
 */
package com.iqiyi.aiclassifier.scene;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;
import android.util.Pair;

import com.baidu.vis.ClassIfication.Predictor;
import com.baidu.vis.ClassIfication.Response;
import com.baidu.vis.ClassIfication.SDKExceptions;
import com.iqiyi.aiclassifier.ClassifierUtil;
import com.iqiyi.aiclassifier.TFLiteModel;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class SceneClassifierBaidu extends SceneClassifier {

    /**
     * Libraries load on the caller's thread, so a missing library throws UnsatisfiedLinkError
     * here, but SDK init runs on a new thread and this method returns before it finishes.
     */
    protected static void globalInitializeBaidu(Context context) {
        System.loadLibrary("baidu_license");
        System.loadLibrary("Classification_1_0_0");

        System.loadLibrary("liantian");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Predictor.getInstance();
                    // The init status is only logged, and exceptions on this thread are printed,
                    // so the caller never learns whether init succeeded.
                    Log.d("SceneClassifierBaidu", "globalInitialize : " + Predictor.init(context, ""));
                } catch (SDKExceptions.loadNativeLibraryError e) {
                    e.printStackTrace();
                } catch (SDKExceptions.loadLicenseLibraryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static class Result extends SceneClassifier.Result<float[]> {

        protected Result(List<String> labels, Map<String, Float> thresholdConfig) {
            super(labels, thresholdConfig);
        }

        @Override
        public boolean setResult(int type, float[] vector) {
            if (!super.setResult(type, vector)) return false;

            if (type == 0
                    && vector != null
                    && labels != null
                    && vector.length == labels.size()) {
                resultList.clear();
                for (int i = 0; i < vector.length; ++i) {
                    resultList.add(new Pair<>(labels.get(i), vector[i]));
                }
                Collections.sort(resultList, new Comparator<Pair<String, Float>>() {
                    @Override
                    public int compare(Pair<String, Float> o1, Pair<String, Float> o2) {
                        // Sorts in descending order; scores that are equal as Float objects
                        // compare as 0, so ties are treated as equal.
                        if (o2.second.equals(o1.second)) return 0;
                        return o2.second > o1.second ? 1 : -1;
                    }
                });
                return true;
            }

            return false;
        }

        @Override
        protected float getThreshold() {
            // Fixed threshold for Baidu scores, used for labels without a thresholdConfig entry.
            return 0.6f;
        }
    }

    protected SceneClassifierBaidu() {
        super();
    }

    @Override
    protected String tag() {
        return "SceneClassifierBaidu";
    }

    @Override
    public boolean initialize(TFLiteModel model) {
        Log.d(tag(), "initialize");

        if (!super.initialize(model)) {
            Log.w(tag(), "initialize : super failed");
            return false;
        }

        if (model.context == null) {
            Log.w(tag(), "initialize : failed : context == null");
            return false;
        }

        boolean ret = false;
        try {
            Log.d(tag(), "initialize : " + model.context + ", " + model.modelPath);
            Predictor.getInstance();

            int status = Predictor.initModel(model.context, model.modelPath);
            Log.d(tag(), "initialize : " + status);
            ret = status == 0;

        } catch (SDKExceptions.NoSDCardPermission e) {
            e.printStackTrace();
        } catch (SDKExceptions.MissingModleFileInAssetFolder e) {
            e.printStackTrace();
        } catch (SDKExceptions.IlleagleCpuArch e) {
            e.printStackTrace();
        } catch (SDKExceptions.IlleagleLicense e) {
            e.printStackTrace();
        }

        Log.d(tag(), "initialize : " + ret);
        return ret;
    }

    @Override
    public void uninitialize() {
        try {
            Predictor.getInstance();
            int status = Predictor.modelRelease();
            Log.d(tag(), "uninitialize : " + status);
        } catch (SDKExceptions.IlleagleLicense e) {
            e.printStackTrace();
        } catch (SDKExceptions.NotInit e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean classify(String imagePath, SceneClassifier.Result result) {
        if (!super.classify(imagePath, result)) {
            Log.w(tag(), "classify : super failed : " + imagePath);
            return false;
        }

        ClassifierUtil.Timer timer = new ClassifierUtil.Timer();

        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(imagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            Log.w(tag(), "classify : load bitmap failed : " + imagePath);
            return false;
        }

        // Only the three rotation tags set an angle; any other orientation value leaves the
        // identity matrix.
        int orientation = ClassifierUtil.getOrientation(imagePath);
        Matrix matrix = new Matrix();
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            matrix.setRotate(90);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            matrix.setRotate(180);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            matrix.setRotate(270);
        }
        Bitmap rotated = Bitmap.createBitmap(
                bitmap,
                0,
                0,
                bitmap.getWidth(),
                bitmap.getHeight(),
                matrix,
                false);
        // the source is a separate bitmap only when a rotation was applied
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90
                || orientation == ExifInterface.ORIENTATION_ROTATE_180
                || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            bitmap.recycle();
        }

        // Becomes true whenever predict returns a Response; setResult's own return value is not
        // checked.
        boolean b = false;
        Response r = null;
        try {
            Predictor.getInstance();
            r = Predictor.predict(rotated);
            if (r != null) {
                result.setResult(0, r.classProb);
                b = true;
            }
        } catch (SDKExceptions.IlleagleLicense e) {
            e.printStackTrace();
        } catch (SDKExceptions.NotInit e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Recycled on every path; without a rotation this is the decoded bitmap itself.
        rotated.recycle();

        Log.d(tag(), "classify : " + imagePath + " : " + timer.getDuration());
        return b;
    }

}
