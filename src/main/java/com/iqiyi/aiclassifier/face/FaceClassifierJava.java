/*
 * Reads an image from an ImageCache or from disk, finds faces with MTCNN unless detection results
 * are passed in, and turns each face that passes a frontal-pose test into a unit-length feature
 * vector from a TFLite model. Each face is warped onto a fixed 112x112 landmark layout by a
 * similarity transform fitted to its five points. The crop is then converted to RGB float input
 * and classified. Boxes and points are multiplied back by the read scale before returning.
 * initialize must succeed before detect, because it loads the classifier and the three MTCNN
 * networks, and uninitialize releases them. Every stage hands its temporary Mats to the shared
 * matRecycler and calls release() before returning.
 */
package com.iqiyi.aiclassifier.face;

import android.util.Log;
import android.util.Pair;

import com.iqiyi.aiclassifier.ClassifierUtil;
import com.iqiyi.aiclassifier.ImageCache;
import com.iqiyi.aiclassifier.MatRecycler;
import com.iqiyi.aiclassifier.TFLiteHelper;
import com.iqiyi.aiclassifier.TFLiteModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import nu.pattern.OpenCV;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.calib3d.Calib3d;

public class FaceClassifierJava extends FaceClassifier {
    protected ImageCache imageCache;
    protected MatRecycler matRecycler = new MatRecycler();
    protected TFLiteHelper tfLiteHelper;
    protected MTCNN mtcnn;

    static {
        // Loads the OpenCV native library once, when the class is loaded, so the Mat, imgproc and
        // calib3d calls below can run.
        OpenCV.loadLocally();
    }

    protected FaceClassifierJava(ImageCache imageCache) {
        this.imageCache = imageCache;
        tfLiteHelper = new TFLiteHelper();
        mtcnn = new MTCNN();
    }

    /**
     * Runs the steps in order: base class, TFLite classifier model, then MTCNN with its three
     * network models. It returns false at the first step that fails, and the later steps are not
     * run.
     */
    @Override
    public boolean initialize(TFLiteModel classifyModel, MTCNN.Config config, FaceNodeCluster.Config clusterConfig,
                              TFLiteModel pNetModel, TFLiteModel rNetModel, TFLiteModel oNetModel) {
        Log.d(tag(), "initialize");
        if (!super.initialize(classifyModel, config, clusterConfig, pNetModel, rNetModel, oNetModel)) {
            Log.w(tag(), "initialize : super failed");
            return false;
        }
        tfLiteHelper.enableDebugLog(false);
        if (!tfLiteHelper.loadModel(classifyModel)) {
            Log.w(tag(), "initialize : TFLiteHelper.loadModel failed");
            return false;
        }
        if (!mtcnn.initialize(config, pNetModel, rNetModel, oNetModel)) {
            Log.w(tag(), "initialize : MTCNN.initialize failed");
            return false;
        }
        Log.d(tag(), "initialize : succeed");
        return true;
    }

    @Override
    public void uninitialize() {
        Log.d(tag(), "uninitialize");
        super.uninitialize();
        tfLiteHelper.release();
        mtcnn.uninitialzie();
        matRecycler.release();
    }

    @Override
    public boolean detect(String imgPath, List<FaceClassifier.FaceFeature> faceFeatures) {
        return _detect(imgPath, null, faceFeatures);
    }

    /**
     * Lets a caller supply MTCNN results so detection is skipped; processOneImg sorts that list in
     * place.
     */
    public boolean detect(String imgPath, List<MTCNN.Result> mtcnnResults, List<FaceClassifier.FaceFeature> faceFeatures) {
        return _detect(imgPath, mtcnnResults, faceFeatures);
    }

    /**
     * faceFeatures must be non-null, while mtcnnResults may be null. Returns true only when an
     * image was obtained and processOneImg succeeded; otherwise faceFeatures may hold nothing or
     * partial results.
     */
    protected boolean _detect(String imgPath, List<MTCNN.Result> mtcnnResults, List<FaceClassifier.FaceFeature> faceFeatures) {
        if (faceFeatures == null) {
            Log.w(tag(), "detect : invalid input : " + imgPath);
            return false;
        }

        ClassifierUtil.Timer timer = new ClassifierUtil.Timer();

        Mat img = null, rgb = null;
        int imgScale = -1;
        boolean detected = false;

        // A cache entry is used only when its Mat is non-empty and its scale is positive; any
        // other entry falls through to reading the file.
        if (imageCache != null) {
            Pair<Mat, Integer> cached = imageCache.get(imgPath);
            if (cached != null && cached.first != null && cached.first.width() > 0 && cached.first.height() > 0 && cached.second > 0) {
                img = cached.first;
                imgScale = cached.second;
                Log.d(tag(), "detect : get image from cache : " + imgPath + ", " + imgScale + ", " + img.width() + ", " + img.height());
            }
        }

        if (img == null) {
            // The helper supplies both the imread flag and the factor that coordinates are
            // multiplied by later; a box {10,20,30,40} read with scale 2 is returned as
            // {20,40,60,80}.
            Pair<Integer, Integer> imreadFlags = ClassifierUtil.getImgReadFlags(imgPath);
            rgb = Imgcodecs.imread(imgPath, imreadFlags.first);
            imgScale = imreadFlags.second;
            if (rgb == null || rgb.width() == 0 || rgb.height() == 0 || imgScale <= 0) {
                Log.w(tag(), "detect : imread failed : " + imgPath);
            } else {
                int channels = rgb.channels();
                img = new Mat();
                // Two-channel input goes through GRAY2BGR and three- or four-channel input through
                // RGB2BGR. Any other channel count leaves img as an empty new Mat, which is still
                // passed on.
                if (channels == 2) {
                    Imgproc.cvtColor(rgb, img, Imgproc.COLOR_GRAY2BGR);
                } else if (channels == 3 || channels == 4) {
                    Imgproc.cvtColor(rgb, img, Imgproc.COLOR_RGB2BGR);
                }
            }
        }

        // img stays null only when the image could not be read
        if (img != null) {
            if (!processOneImg(img, imgPath, mtcnnResults, faceFeatures)) {
                Log.w(tag(), "detect : processOneImg failed : " + imgPath);
            } else {
                // Coordinates found on the read image are scaled back by imgScale. Because they
                // share arrays with the MTCNN results, those results are scaled too.
                detected = true;
                for (FaceClassifier.FaceFeature feature : faceFeatures) {
                    feature.imagePath = imgPath;
                    for (int i = 0; i < feature.boundingBox.length; ++i) {
                        feature.boundingBox[i] *= imgScale;
                    }
                    for (int j = 0; j < feature.featurePoints.length; ++j) {
                        for (int k = 0; k < feature.featurePoints[j].length; ++k) {
                            feature.featurePoints[j][k] *= imgScale;
                        }
                    }
                }
            }
        }
        // Both Mats, either of which may be null, go to the recycler whether or not detection
        // succeeded.
        matRecycler.add(img);
        matRecycler.add(rgb);
        matRecycler.release();

        Log.d(tag(), "detect : " + imgPath + " : " + timer.getDuration());
        return detected;
    }

    @Override
    public boolean classify(List<FaceFeature> faceFeatures, Map<String, List<FaceFeature>> areas) {
        return super.classify(faceFeatures, areas);
    }

    /**
     * Returns false on invalid input, on an MTCNN failure, or on the first classifier failure. In
     * the last case, features for faces handled earlier stay in the list.
     */
    protected boolean processOneImg(Mat img, String imagePath, List<MTCNN.Result> mtcnnResults, List<FaceClassifier.FaceFeature> faceFeatures) {
        if (img == null || faceFeatures == null) {
            Log.w(tag(), "processOneImgAfterMTCNN : invalid input");
            return false;
        }

        if (mtcnnResults == null) {
            Log.d(tag(), "processOneImg : MTCNN : detect");
            mtcnnResults = new ArrayList<>();
            if (!mtcnn.detect(img, mtcnnResults)) {
                Log.w(tag(), "processOneImg : MTCNN.detect failed");
                return false;
            }
        } else {
            Log.d(tag(), "processOneImg : MTCNN : input");
        }
        // Orders faces by the product of box elements 2 and 3, largest first: 40*50=2000 sorts
        // before 30*30=900. The features therefore come out largest face first.
        Collections.sort(mtcnnResults, new Comparator<MTCNN.Result>() {
            @Override
            public int compare(MTCNN.Result res1, MTCNN.Result res2) {
                if (res1.equals(res2)) {
                    return 0;
                }
                return (res2.faceBoundingBox[2] * res2.faceBoundingBox[3]) - (res1.faceBoundingBox[2] * res1.faceBoundingBox[3]);
            }
        });

        faceFeatures.clear();
        for (int i = 0; i < mtcnnResults.size(); ++i) {
            MTCNN.Result result = mtcnnResults.get(i);
            // A face failing the pose test is logged and yields no feature, so faceFeatures can be
            // shorter than mtcnnResults.
            boolean isFrontFace = isFrontFace(result.points);
            if (!isFrontFace) {
                Log.w(tag(), "processOneImg : isFrontFace [" + i + "] : " + isFrontFace);
                continue;
            }
            Mat alignedImg = faceAlign(img, result.points);
            Mat procImg = imgProprocess(alignedImg, null);
            // NHWC shape of one RGB image; the helper is resized before every call so its input
            // matches the aligned crop.
            int[] inputShape = {
                    1,
                    procImg.rows(),
                    procImg.cols(),
                    3
            };
            tfLiteHelper.resize(inputShape);
            Result classifyResult = new Result();
            if (!tfLiteHelper.classify(new Mat[]{procImg}, classifyResult)) {
                Log.w(tag(), "processOneImg : classify failed");
                matRecycler.add(alignedImg);
                matRecycler.add(procImg);
                matRecycler.release();
                return false;
            }
            // The first row of output 0 is scaled in place to unit length, and that same array
            // becomes featureVector. Clustering therefore compares unit vectors.
            normalize(classifyResult.resultMap.get(0)[0]);
            FaceClassifier.FaceFeature feature = new FaceClassifier.FaceFeature();
            // These are the MTCNN result's own arrays, not copies.
            feature.boundingBox = result.faceBoundingBox;
            feature.featurePoints = result.points;
            feature.featureVector = classifyResult.resultMap.get(0)[0];
            faceFeatures.add(feature);
            matRecycler.add(alignedImg);
            matRecycler.add(procImg);
            matRecycler.release();
        }
        return true;
    }

    /**
     * Expects five [x,y] points. They are shifted to their mean and divided by the longer of the
     * 0–4 and 1–3 distances, so the four side tests on point 2 do not depend on face size or
     * position.
     */
    protected boolean isFrontFace(int[][] facePoints) {
        float unitLength = Math.max(
                (float) Math.sqrt(Math.pow((facePoints[0][0] - facePoints[4][0]), 2) + Math.pow((facePoints[0][1] - facePoints[4][1]), 2)),
                (float) Math.sqrt(Math.pow((facePoints[1][0] - facePoints[3][0]), 2) + Math.pow((facePoints[1][1] - facePoints[3][1]), 2))
        );
        float centerX = 0, centerY = 0;
        for (int i = 0; i < facePoints.length; ++i) {
            centerX += facePoints[i][0];
            centerY += facePoints[i][1];
        }
        centerX /= facePoints.length;
        centerY /= facePoints.length;
        float[][] points = new float[facePoints.length][facePoints[0].length];
        for (int i = 0; i < facePoints.length; ++i) {
            points[i][0] = (facePoints[i][0] - centerX) / unitLength;
            points[i][1] = (facePoints[i][1] - centerY) / unitLength;
        }

        // Example: points (0,0),(10,0),(5,5),(0,10),(10,10) give unitLength 14.14 and point 2 at
        // (0,0). Test 1: 0 < 0.354, true. Test 2: 0 < -0.354 is false, so its negation is true.
        // Test 3: e=-0.354, same sign as -0.27 and larger, true. Test 4: e=0.354 against 0.1,
        // true. The face counts as frontal.
        boolean isLeftSideFrontFace =
                relationBetweenPointsAndSegment(points[2], points[1], points[4])
                && !relationBetweenPointsAndSegment(points[2], points[0], points[3])
                && relationBetweenPointsAndSegment(points[2], points[0], points[1], -0.27f)
                && relationBetweenPointsAndSegment(points[2], points[3], points[4], 0.1f);

        return isLeftSideFrontFace;
    }

    protected boolean relationBetweenPointsAndSegment(float[] a, float[] b, float[] c) {
        return relationBetweenPointsAndSegment(a, b, c, 0);
    }

    /**
     * When b and c differ in x by less than 0.005, the result is true if a lies left of their
     * larger x. Otherwise the line y=kx+q through b and c is used, and e is a's signed
     * perpendicular distance (kx+q-y)/sqrt(1+k²). A nonzero contrast_e requires e to share its
     * sign and exceed its magnitude. With zero, the side test flips with the sign of the slope.
     */
    protected boolean relationBetweenPointsAndSegment(float[] a, float[] b, float[] c, float contrast_e) {
        if (Math.abs(b[0] - c[0]) < 0.005f) {
            if (a[0] < Math.max(b[0], c[0])) { // point on the left of the segment
                return true;
            } else {
                return false;
            }
        } else {
            float k = (b[1] - c[1]) / (b[0] - c[0]);
            float q = b[1] - b[0] * k;
            float e = (a[0] * k + q - a[1]) / (float) (Math.sqrt(1 + k * k));
            if (contrast_e != 0) {
                if (e * contrast_e < 0) {
                    return false;
                }
                if (Math.abs(e) > Math.abs(contrast_e)) {
                    return true;
                } else {
                    return false;
                }
            }
            if (k >= 0) { // point on the left of the segment with positive slope
                if (a[1] >= a[0] * k + q) {
                    return true;
                } else {
                    return false;
                }
            } else { // point on the left of the segment with negative slope
                if (a[1] < a[0] * k + q) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Tries a partial affine transform (rotation, uniform scale, translation) and falls back to a
     * full affine estimate when the result is empty.
     */
    protected Mat getAffineOpenCV(Mat points1, Mat points2) {
        Mat tfm = Calib3d.estimateAffinePartial2D(points1, points2);
        if (tfm == null || tfm.rows() == 0 || tfm.cols() == 0) {
            Log.w(tag(), "faceAlign : estimateAffinePartial2D failed");
            tfm = Calib3d.estimateAffine2D(points1, points2);
        }
        return tfm;
    }

    /**
     * Least-squares similarity fit. Both point sets are centred; a = Σ(p1·p2)/Σ|p1|² and b =
     * Σ(p1×p2)/Σ|p1|². The translation then maps mean1 onto mean2. If all points1 coincide, mul1
     * is 0 and a and b become NaN or infinite.
     */
    protected Mat getAffineLocal(Mat points1, Mat points2) {
        float[][] pointsLocal1 = ClassifierUtil.mat2Array(points1);
        float[][] pointsLocal2 = ClassifierUtil.mat2Array(points2);

        float[] mean1 = new float[pointsLocal1[0].length];
        for (int i = 0; i < pointsLocal1[0].length; ++i) {
            mean1[i] = 0;
            for (int j = 0; j < pointsLocal1.length; ++j) {
                mean1[i] += pointsLocal1[j][i];
            }
            mean1[i] /= pointsLocal1.length;
            for (int j = 0; j < pointsLocal1.length; ++j) {
                pointsLocal1[j][i] -= mean1[i];
            }
        }
        float[] mean2 = new float[pointsLocal2[0].length];
        for (int i = 0; i < pointsLocal2[0].length; ++i) {
            mean2[i] = 0;
            for (int j = 0; j < pointsLocal2.length; ++j) {
                mean2[i] += pointsLocal2[j][i];
            }
            mean2[i] /= pointsLocal2.length;
            for (int j = 0; j < pointsLocal2.length; ++j) {
                pointsLocal2[j][i] -= mean2[i];
            }
        }

        float dot = 0, mul1 = 0, mul2 = 0;
        for (int i = 0; i < pointsLocal1.length; ++i) {
            for (int j = 0; j < pointsLocal1[i].length; ++j) {
                dot += pointsLocal1[i][j] * pointsLocal2[i][j];
            }
        }
        for (int i = 0; i < pointsLocal1.length; ++i) {
            for (int j = 0; j < pointsLocal1[i].length; ++j) {
                mul1 += pointsLocal1[i][j] * pointsLocal1[i][j];
            }
        }
        // Example: (0,0),(2,0) mapped to (0,0),(0,2) gives dot 0, mul1 2, mul2 2, so a=0 and b=1,
        // a quarter turn. The translation is (0,0), and (2,0) maps to (0,2).
        float a = dot / mul1;    // scale * cos
        for (int i = 0; i < pointsLocal1.length; ++i) {
            mul2 += pointsLocal1[i][0] * pointsLocal2[i][1] - pointsLocal1[i][1] * pointsLocal2[i][0];
        }
        float b = mul2 / mul1;   // scale * sin

        float[][] tfmArray = new float[2][3];
        tfmArray[0][0] = tfmArray[1][1] = a;
        tfmArray[0][1] = -b;
        tfmArray[1][0] = b;
        tfmArray[0][2] = mean2[0] - (a * mean1[0] - b * mean1[1]);
        tfmArray[1][2] = mean2[1] - (b * mean1[0] + a * mean1[1]);
        return ClassifierUtil.array2Mat(tfmArray);
    }

    /**
     * Uses the local fit; a subclass can override this to use the OpenCV estimate instead.
     */
    protected Mat getAffine(Mat points1, Mat points2) {
        return getAffineLocal(points1, points2);
    }

    /**
     * Maps the five detected points onto fixed reference positions in a 112x112 output. The
     * transform goes from image points to reference points and is applied directly by warpAffine.
     * The returned Mat belongs to the caller.
     */
    protected Mat faceAlign(Mat img, int[][] srcFacePoints) {
        int[] imageSize = {112, 112};
        float[][] coord5Points = {
                {30.2946f, 51.6963f},
                {65.5318f, 51.5014f},
                {48.0252f, 71.7366f},
                {33.5493f, 92.3655f},
                {62.7299f, 92.204f}
        };
        // With a width of 112, every reference x is shifted right by 8.
        if (imageSize[1] == 112) {
            for (int i = 0; i < coord5Points.length; ++i) {
                coord5Points[i][0] += 8.0f;
            }
        }
        Mat src = ClassifierUtil.array2Mat(coord5Points);
        Mat facePoints = ClassifierUtil.array2Mat(srcFacePoints);
        Mat tfm = getAffine(facePoints, src);
        Mat dstImg = new Mat();
        Imgproc.warpAffine(img, dstImg, tfm, new Size(imageSize[1], imageSize[0]));

        matRecycler.add(src);
        matRecycler.add(facePoints);
        matRecycler.add(tfm);
        matRecycler.release();
        return dstImg;
    }

    /**
     * BGR becomes RGB, optionally written to dstPath when that path is non-empty, then converted
     * to 32-bit float and normalized. Only the returned Mat outlives the call.
     */
    protected Mat imgProprocess(Mat img, String dstPath) {
        Mat rgb = new Mat();
        Imgproc.cvtColor(img, rgb, Imgproc.COLOR_BGR2RGB);
        if (dstPath != null && dstPath.length() > 0) {
            Imgcodecs.imwrite(dstPath, rgb);
        }
        Mat rgb32f = new Mat();
        rgb.assignTo(rgb32f, CvType.CV_32F);
        Mat normalizedMat = MTCNNUtil.normalizeImage(rgb32f);

        matRecycler.add(rgb);
        matRecycler.add(rgb32f);
        matRecycler.release();
        return normalizedMat;
    }

    /**
     * Divides in place by the Euclidean norm, so {3,4} becomes {0.6,0.8}; an all-zero vector gives
     * a norm of 0 and NaN entries.
     */
    protected void normalize(float[] buf) {
        float sqSum = 0;
        for (float item : buf) {
            sqSum += item * item;
        }
        float sum = (float) Math.sqrt(sqSum);
        for (int i = 0; i < buf.length; ++i) {
            buf[i] /= sum;
        }
    }

    @Override
    protected String tag() {
        return "FaceClassifierJava";
    }

    /**
     * Holds float[][] model outputs by index; setResult returns the base class outcome.
     */
    public static class Result extends TFLiteHelper.Result<float[][]> {
        @Override
        public boolean setResult(int index, float[][] result) {
            if (!super.setResult(index, result)) {
                return false;
            }
            return true;
        }
    }
}
