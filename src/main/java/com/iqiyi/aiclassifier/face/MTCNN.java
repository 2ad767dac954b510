/*
 * Detects faces and five landmarks per face in an OpenCV Mat with a three-stage cascade of TFLite
 * models (PNet, RNet, ONet). initialize stores the Config and loads one TFLiteHelper per model
 * into the slots given by NetCategory. detect shrinks the image with preprocess so its longer side
 * is at most maxImgSize, runs _detect on it, then divides coordinates by the resize rate and clips
 * the boxes into Result objects. _detect scans an image pyramid with PNet, merges the candidates
 * with NMS, then crops each survivor to 24x24 for RNet and 48x48 for ONet, filtering by the
 * per-stage thresholds and applying regression offsets. Mats are freed through MatRecycler queues,
 * and the member matRecycler is shared by detect and _detect.
 */
package com.iqiyi.aiclassifier.face;

import android.util.Pair;

import com.iqiyi.aiclassifier.ClassifierUtil;
import com.iqiyi.aiclassifier.MatRecycler;
import com.iqiyi.aiclassifier.TFLiteHelper;
import com.iqiyi.aiclassifier.TFLiteModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class MTCNN {

    /**
     * One detected face, in the pixel coordinates of the image passed to detect, not the resized
     * one.
     */
    public static class Result {
        // 5 facial landmarks, each {x, y}
        public int[][] points;
        // faceRegion[x, y, width, height]
        public int[] faceBoundingBox;

        public Result() {
            points = new int[5][2];
            faceBoundingBox = new int[4];
        }
    }

    /**
     * Tuning values read by preprocess and _detect; initialize must have stored one before detect
     * runs, because preprocess reads maxImgSize from it.
     */
    public static class Config {

        /**
         * Smallest face side, in pixels of the resized image, that the pyramid is built to reach.
         */
        public int minSize;
        /**
         * Score cut-offs indexed by stage: 0 for PNet, 1 for RNet, 2 for ONet.
         */
        public float[] threshold;
        /**
         * Ratio between successive pyramid scales; must be below 1 or the scale loop in _detect
         * never ends.
         */
        public float factor;

        /**
         * Cap on the longer image side; larger images are downscaled before detection.
         */
        public int maxImgSize;
        public static Config defaultConfig() {
            Config config = new Config();
            config.minSize = 100;
            config.threshold = new float[]{0.9f, 0.9f, 0.9f};
            config.factor = 0.709f;
            config.maxImgSize = 450;
            return config;
        }
    }


    /**
     * idx is the slot each network uses in both the models and tfLiteHelpers arrays.
     */
    protected enum NetCategory {
        PNet(0), RNet(1), ONet(2);
        public int idx = 0;
        NetCategory(int _idx) {
            idx = _idx;
        }
    }

    protected TFLiteModel[] models;
    protected TFLiteHelper[] tfLiteHelpers;
    protected Config config;

    protected MatRecycler matRecycler = new MatRecycler();

    /**
     * Returns false on a null config or on the first model that fails to load, leaving later
     * helper slots null; config and models are stored even when it fails.
     */
    public boolean initialize(Config _config, TFLiteModel pnet, TFLiteModel rnet, TFLiteModel onet) {
        if (_config == null) {
            MTCNNUtil.logW("initialize : config invalid");
            return false;
        }

        config = _config;

        models = new TFLiteModel[3];
        models[NetCategory.PNet.idx] = pnet;
        models[NetCategory.RNet.idx] = rnet;
        models[NetCategory.ONet.idx] = onet;
        
        // Re-initialising releases the previous helpers and the shared matRecycler before new
        // helpers replace them.
        if (tfLiteHelpers != null) {
            uninitialzie();
        }
        tfLiteHelpers = new TFLiteHelper[3];
        for (int i = 0; i < models.length; i++) {
            tfLiteHelpers[i] = new TFLiteHelper();
            tfLiteHelpers[i].enableDebugLog(false);
            if (!tfLiteHelpers[i].loadModel(models[i])) {
                MTCNNUtil.logW("initialize : TFLiteHelpers.loadModel failed : " + i);
                return false;
            }
        }

        MTCNNUtil.log("initialize : succeed");
        return true;
    }

    /**
     * Releases every non-null helper and any Mats still queued in the shared recycler.
     */
    public void uninitialzie() {
        for (TFLiteHelper tfLiteHelper : tfLiteHelpers) {
            if (tfLiteHelper != null) {
                tfLiteHelper.release();
            }
        }
        matRecycler.release();
    }

    /**
     * 检测人脸
     *
     * @param image   原始图像
     * @param results 图像中的人脸信息
     * @return 是否调用成功，失败时请查看日志定位问题
     */
    public boolean detect(Mat image, List<Result> results) {

        // The results list is left untouched on any failure; it is cleared only once detection has
        // succeeded.
        if (image == null || image.width() == 0 || image.height() == 0 || results == null) {
            MTCNNUtil.logW("detect : imread failed");
            return false;
        }

        // preprocess always returns a new Mat (a clone or a resized copy), so imageResized is
        // owned here and is queued for release on every exit path below.
        Pair<Mat, Float> preprocessRet = this.preprocess(image);
        if (preprocessRet == null || preprocessRet.first == null) {
            MTCNNUtil.logW("detect : preprocess failed");
            matRecycler.release();
            return false;
        }

        Mat imageResized = preprocessRet.first;
        float resizeRate = preprocessRet.second;
        // Boxes come back as [x1, y1, x2, y2, score] and points as ten values, both in the resized
        // image's coordinates and paired by index.
        Pair<List<float[]>, List<float[]>> ret = this._detect(imageResized);
        if (ret == null) {
            MTCNNUtil.logW("preprocess : _detect failed");
            matRecycler.add(imageResized);
            matRecycler.release();
            return false;
        }
        // Frees the full-image float copy that _detect queued on the shared recycler.
        matRecycler.release();

        List<float[]> tmpBboxes = ret.first;
        List<float[]> tmpPoints = ret.second;

        // Dividing by the rate maps back to the original image: a 900x600 input gives rate 0.5, so
        // a box x of 100 becomes 200.
        for (float[] box : tmpBboxes) {
            for (int i = 0; i < box.length; i++) {
                box[i] = box[i] / resizeRate;
            }
        }

        for (float[] point : tmpPoints) {
            for (int i = 0; i < point.length; i++) {
                point[i] = point[i] / resizeRate;
            }
        }
        for (int i = 0; i < tmpBboxes.size(); i++) {
            MTCNNUtil.logD("detect : tmpBboxes [" + i + "] : " + ClassifierUtil.formatArray(tmpBboxes.get(i)));
        }
        for (int i = 0; i < tmpPoints.size(); i++) {
            MTCNNUtil.logD("detect : tmpPoints [" + i + "] : " + ClassifierUtil.formatArray(tmpPoints.get(i)));
        }

        results.clear();
        // convert the results
        for (int i = 0; i < tmpBboxes.size(); i++) {
            // Boxes and points share an index; _detect returns null when their counts differ.
            float[] box = tmpBboxes.get(i);
            float[] point = tmpPoints.get(i);

            Result result = new MTCNN.Result();
            for (int pi = 0; pi < 5; pi++) {
                // Points store the five x values in slots 0 to 4 and the five y values in slots 5
                // to 9.
                result.points[pi][0] = (int) point[pi];
                result.points[pi][1] = (int) point[pi + 5];
                MTCNNUtil.logD("detect : result.points [" + i + "] : " + pi + " : " + ClassifierUtil.formatArray(result.points[pi]));
            }
            // Corners are clipped to the image and then turned into width and height: box [-3, 10,
            // 120, 140] in a 100x200 image gives x 0, y 10, width 100, height 130.
            result.faceBoundingBox[0] = (int) Math.max(box[0], 0);
            result.faceBoundingBox[1] = (int) Math.max(box[1], 0);
            result.faceBoundingBox[2] = (int) Math.min(box[2], image.width()) - result.faceBoundingBox[0];
            result.faceBoundingBox[3] = (int) Math.min(box[3], image.height()) - result.faceBoundingBox[1];

            MTCNNUtil.logD("detect : face_bb [" + i + "] : " + ClassifierUtil.formatArray(result.faceBoundingBox));
            results.add(result);
        }

        matRecycler.add(imageResized);
        matRecycler.release();
        return true;
    }

    /**
     * 识别前的预处理
     *
     * @param image 原始图像
     * @return Pair.first: resized image; Pair.second: scale rate, > 0.0;
     */
    public Pair<Mat, Float> preprocess(Mat image) {

        if (image == null || image.width() == 0 || image.height() == 0) {
            MTCNNUtil.logW("preprocess : imread failed");
            return null;
        }

        MTCNNUtil.logD("preprocess : image : " + image.rows() + ", " + image.cols() + " ," + image.channels() + ", " + image.type());

        int imgW = image.width();
        int imgH = image.height();
        int imgMax = Math.max(imgW, imgH);

        // A clone is returned even when no resize is needed, so the caller can release it without
        // freeing the input image.
        if (imgMax <= config.maxImgSize) {
            return new Pair<Mat, Float>(image.clone(), 1.0f);
        }

        // Example: 900x600 with maxImgSize 450 gives rate 0.5 and a 450x300 image, resized with
        // bicubic interpolation.
        float rate = 1.0f * config.maxImgSize / imgMax;
        MTCNNUtil.logD("preprocess : imageResized : " + rate);
        Mat imageResized = new Mat();
        Imgproc.resize(image, imageResized, new org.opencv.core.Size(imgW * rate, imgH * rate), 0, 0, Imgproc.INTER_CUBIC);
        MTCNNUtil.logD("preprocess : imageResized : " + imageResized.rows() + ", " + imageResized.cols() + " ," + imageResized.channels() + ", " + imageResized.type());
        return new Pair<Mat, Float>(imageResized, rate);
    }

    /**
     * Returns boxes and landmarks for the given image, or null when a model call fails, the box
     * and point counts differ, or no candidate is left after RNet.
     */
    public Pair<List<float[]>, List<float[]>> _detect(Mat image) {

        if (image == null || image.width() <= 0 || image.height() <= 0) {
            MTCNNUtil.logW("_detect : image invalid");
            return null;
        }
        List<float[]> totalBoxes = new ArrayList<>();


        int origH = image.height();
        int origW = image.width();

        // scales for scaling the image
        float minl = Math.min(origW, origH);

        // We pyramid the scales so that we can detect faces at different sizes
        float m = 12.0f / config.minSize;
        // m scales the image so that a face of minSize pixels becomes 12 pixels, the size the loop
        // below stops at.
        minl = minl * m;
        List<Float> scales = new ArrayList<>();
        float maxScaleLimit = 12;
        int scaleIdx = 0;
        // With defaultConfig and a 450x300 image, minl starts at 300*0.12 = 36 and shrinks by
        // 0.709 each pass (25.5, 18.1, 12.8, then 9.1), giving four scales: 0.12, 0.0851, 0.0603
        // and 0.0428.
        while (minl > maxScaleLimit) {
            scales.add(m * (float)Math.pow(config.factor, scaleIdx));
            minl = minl * config.factor;
            scaleIdx++;
        }

        MTCNNUtil.logD("_detect : scale : " + ClassifierUtil.formatArray(scales));

        // Local queue reused for every intermediate Mat; each release frees whatever was added
        // since the last one.
        MatRecycler recycler = new MatRecycler();

        for (float scale : scales) {
            // Sizes are rounded up, e.g. 450x300 at scale 0.12 becomes 54x36.
            int hs = (int) Math.ceil(origH * scale);
            int ws = (int) Math.ceil(origW * scale);

            Mat imageResized = new Mat();
            Imgproc.resize(image, imageResized, new org.opencv.core.Size(ws, hs), 0, 0, Imgproc.INTER_AREA);

            MTCNNUtil.logD("_detect : " + scale + " : imageResized : " + imageResized.rows() + ", " + imageResized.cols() + " ," + imageResized.channels() + ", " + imageResized.type());

            // Pixels are converted to 32-bit float before normalization, since the models take
            // float input.
            Mat mat2Float = new Mat();
            imageResized.assignTo(mat2Float, CvType.CV_32F);
            MTCNNUtil.logD("_detect : " + scale + " : float32 : " + mat2Float.rows() + ", " + mat2Float.cols() + ", " + mat2Float.channels() + ", " + mat2Float.type());

            Mat mat2FloatNorma = MTCNNUtil.normalizeImage(mat2Float);
            // The transpose makes rows follow image width, so the tensor is laid out as [batch,
            // width, height, channels]; the channel count of 3 assumes a colour input.
            Mat wtoh = mat2FloatNorma.t();

            recycler.add(imageResized);
            recycler.add(mat2Float);
            recycler.add(mat2FloatNorma);
            // Frees the resized, float and normalized Mats; only the transposed input is kept
            // until classify has run.
            recycler.release();

            int inWidth = wtoh.rows();
            int inHeight = wtoh.cols();
            int inChannel = 3;
            int[] inNewShape = new int[]{1, inWidth, inHeight, inChannel};
            // The PNet input shape is set again for each scale because the spatial size changes
            // with it.
            tfLiteHelpers[NetCategory.PNet.idx].resize(inNewShape);
            PNetResult result = new PNetResult();
            if (!tfLiteHelpers[NetCategory.PNet.idx].classify(new Mat[]{wtoh}, result)) {
                MTCNNUtil.logW("_detect : " + scale + " : classify failed");
                recycler.add(wtoh);
                recycler.release();
                return null;
            }
            recycler.add(wtoh);
            recycler.release();

            // Output 0 is the regression map and output 1 a two-channel score map; channel 1 is
            // taken as the face score.
            float[][][] boxes = result.resultMap.get(0)[0];
            float[][] scores = new float[result.resultMap.get(1)[0].length][result.resultMap.get(1)[0][0].length];
            // foreground score map
            for (int i1 = 0; i1 < result.resultMap.get(1)[0].length; i1 ++) {
                for (int i2 = 0; i2 < result.resultMap.get(1)[0][i1].length; i2 ++) {
                    float fg_score = result.resultMap.get(1)[0][i1][i2][1];
                    scores[i1][i2] = fg_score;
                }
            }

            // Candidates below threshold[0] are dropped; each row keeps corners at 0 to 3, score
            // at 4 and offsets at 5 to 8, the layout read further down.
            float[][] boxes_mat = MTCNNUtil.generateBoundingBox(scores, boxes, scale, config.threshold[0]);

            // nms
            int[] pick = MTCNNUtil.nms(boxes_mat, 0.5f, "Union");

            MTCNNUtil.logD("_detect : " + scale + " : pick : " + ClassifierUtil.formatArray(pick));

            // Picked rows are copied so totalBoxes does not share arrays with boxes_mat.
            if (boxes_mat.length > 0 && pick.length > 0) {
                for (int i1 = 0; i1 < pick.length; i1++) {
                    totalBoxes.add(Arrays.copyOf(boxes_mat[pick[i1]], boxes_mat[pick[i1]].length));
                }
            }
        }

        int numBox = totalBoxes.size();
        MTCNNUtil.logD("_detect : stage1 : numBox = " + numBox);

        // PNet candidates: merge over all scales and refine

        MTCNNUtil.PadResult pad_result = null;

        // A second NMS at 0.7 merges candidates found at different scales.
        if (numBox > 0) {
            // nms
            int[] pick = MTCNNUtil.nms(totalBoxes, 0.7f, "Union");

            MTCNNUtil.logD("_detect : stage1 : pick : " + ClassifierUtil.formatArray(pick));

            List<float[]> tmpBoxes = new ArrayList<>();

            for (int i = 0; i < pick.length; i++) {
                float[] box = totalBoxes.get(pick[i]);
                float boxWidth = box[2] - box[0];
                float boxHeight = box[3] - box[1];
                // Offsets are scaled by box size: box [10, 20, 50, 60] with offsets 0.1, 0, -0.1,
                // 0 has width 40, so x1 becomes 14 and x2 becomes 46; the score stays at index 4.
                float[] tmpBox = new float[]{ box[0] + box[5] * boxWidth, box[1] + box[6] * boxHeight, box[2] + box[7] * boxWidth, box[3] + box[8] * boxHeight, box[4] };
                tmpBoxes.add(tmpBox);
            }

            // rerec returns nothing and acts on the list itself, before the coordinates are
            // floored to whole pixels.
            MTCNNUtil.rerec(tmpBoxes);
            for (int i = 0; i < tmpBoxes.size(); i++) {
                float[] box = tmpBoxes.get(i);
                for (int j = 0; j < 4; j++) {
                    box[j] = (float)Math.floor(box[j]);
                }
            }

            // pad_result holds per-box crop ranges and is only set when there are candidates,
            // which gates the RNet stage.
            pad_result = MTCNNUtil.pad(tmpBoxes, origW, origH);

            totalBoxes = tmpBoxes;
        }

        numBox = totalBoxes.size();

        // Float copy of the whole image, cropped by both RNet and ONet; queued on the shared
        // recycler so detect frees it.
        Mat mat2Float = new Mat();
        image.assignTo(mat2Float, CvType.CV_32F);

        MTCNNUtil.logD("_detect : stage2 : numBox = " + numBox);

        matRecycler.add(mat2Float);

        // RNet stage
        if (numBox > 0 && pad_result != null) {
            Mat[] tempImgs = new Mat[numBox];

            for (int i = 0; i < numBox; i++) {
                // submat ends are exclusive, so rows y-1 to ey-1 are taken, i.e. pad's ranges are
                // read as one-based and inclusive.
                Mat tempImg = mat2Float.submat(pad_result.y[i]-1, pad_result.ey[i], pad_result.x[i]-1, pad_result.ex[i]);
                if (tempImg.rows() < 0 || tempImg.cols() < 0) {
                    return null;
                }
                Mat tmpImgResized = new Mat();
                // Each crop becomes a 24x24 RNet input.
                Imgproc.resize(tempImg, tmpImgResized, new Size(24, 24), 3.0);

                // The crop is a view into mat2Float and is no longer needed once it has been
                // resized.
                recycler.add(tempImg);
                recycler.release();

                Mat tmpImgNorma = MTCNNUtil.normalizeImage(tmpImgResized);

                tempImgs[i] = tmpImgNorma.t();

                recycler.add(tmpImgResized);
                recycler.add(tmpImgNorma);
                recycler.release();
            }

            // Every crop has the same 24x24 size, so the first one gives the dimensions of the
            // whole batch.
            int inWidth = tempImgs[0].rows();
            int inHeight = tempImgs[0].cols();
            int inChannel = 3;

            // The batch size is the number of candidates, so RNet scores all boxes in one call.
            int[] inNewShape = new int[]{tempImgs.length, inWidth, inHeight, inChannel};
            tfLiteHelpers[NetCategory.RNet.idx].resize(inNewShape);
            RNetResult results = new RNetResult();
            if (!tfLiteHelpers[NetCategory.RNet.idx].classify(tempImgs, results)) {
                MTCNNUtil.logW("_detect : stage2 : rnet classify failed");
                recycler.add(tempImgs);
                recycler.release();
                return null;
            }
            // RNet output 0 holds the regression offsets per box and output 1 the two-class
            // probability per box.
            float[][] mv = results.resultMap.get(0);
            float[][] prob = results.resultMap.get(1);
            recycler.add(tempImgs);
            recycler.release();

            List<float[]> boxes = totalBoxes;
            totalBoxes = new ArrayList<>();
            List<float[]> mv_mat = new ArrayList<>();
            for (int i = 0; i < prob.length; i++) {
                // A box survives when its face probability is above threshold[1]; its mv row is
                // kept beside it so indices stay aligned.
                if (prob[i][1] > config.threshold[1]) {
                    float[] box = boxes.get(i);
                    // copyOf : [xmin, ymin, xmax, ymax, scores]
                    float[] boxNew = Arrays.copyOf(box, 5);
                    boxNew[4] = prob[i][1];
                    totalBoxes.add(boxNew);

                    mv_mat.add(mv[i]);
                }
            }
            MTCNNUtil.logD("_detect : stage2 : totalBoxes.size : " + totalBoxes.size());
            if (totalBoxes.size() > 0) {
                // nms
                int[] pick = MTCNNUtil.nms(totalBoxes, 0.7f, "Union");

                MTCNNUtil.logD("_detect : stage2 : pick : " + ClassifierUtil.formatArray(pick));

                List<float[]> valid_boxes = new ArrayList<>();
                List<float[]> valid_mv = new ArrayList<>();

                for (int i = 0; i < pick.length; i++) {
                    valid_boxes.add(totalBoxes.get(pick[i]));
                    valid_mv.add(mv_mat.get(pick[i]));

                    MTCNNUtil.logD("_detect : stage2 : pick : boxes _ " + i + " : " + ClassifierUtil.formatArray(totalBoxes.get(pick[i])));
                    MTCNNUtil.logD("_detect : stage2 : pick : mv _ " + i + " : " + ClassifierUtil.formatArray(mv_mat.get(pick[i])));
                }

                // bbreg pairs valid_boxes with valid_mv by index and changes the boxes in the
                // list.
                MTCNNUtil.bbreg(valid_boxes, valid_mv);

                MTCNNUtil.rerec(valid_boxes);

                totalBoxes = valid_boxes;
            }

        }

        // ONet stage and landmark generation

        numBox = totalBoxes.size();

        MTCNNUtil.logD("_detect : stage3 : totalBoxes.size : " + totalBoxes.size());

        if (numBox > 0) {

            // truncate the coordinates, the score is kept
            for (int i = 0; i < totalBoxes.size(); i++) {
                float[] box = totalBoxes.get(i);
                // Only the four corners are floored; the last element is the score and is kept as
                // is.
                for (int j = 0; j < box.length - 1; j++) {
                    box[j] = (float)Math.floor(box[j]);
                }
            }
            pad_result = MTCNNUtil.pad(totalBoxes, origW, origH);
        }

        // The array may be empty; it is only filled when candidates remain.
        Mat[] tempImgs = new Mat[numBox];

        if (numBox > 0 && pad_result != null) {
            for (int i = 0; i < numBox; i++) {
                Mat tempImg = mat2Float.submat(pad_result.y[i] - 1, pad_result.ey[i], pad_result.x[i] - 1, pad_result.ex[i]);
                if (tempImg.rows() < 0 || tempImg.cols() < 0) {
                    return null;
                }
                Mat tmpImgResized = new Mat();
                // Each crop becomes a 48x48 ONet input.
                Imgproc.resize(tempImg, tmpImgResized, new Size(48, 48), 3.0);

                recycler.add(tempImg);
                recycler.release();

                Mat tmpImgNorma = MTCNNUtil.normalizeImage(tmpImgResized);
                tempImgs[i] = tmpImgNorma.t();

                recycler.add(tmpImgResized);
                recycler.add(tmpImgNorma);
                recycler.release();
            }

            int inWidth = tempImgs[0].rows();
            int inHeight = tempImgs[0].cols();
            int inChannel = 3;

            int[] inNewShape = new int[]{tempImgs.length, inWidth, inHeight, inChannel};
            tfLiteHelpers[NetCategory.ONet.idx].resize(inNewShape);

            ONetResult results = new ONetResult();
            if (!tfLiteHelpers[NetCategory.ONet.idx].classify(tempImgs, results)) {
                MTCNNUtil.logW("_detect : stage3 : onet classify failed");
                recycler.add(tempImgs);
                recycler.release();
                return null;
            }

            // ONet outputs are, in order, regression offsets, ten landmark fractions and the
            // two-class probability.
            float[][] mv = results.resultMap.get(0);
            float[][] points = results.resultMap.get(1);
            float[][] prob = results.resultMap.get(2);
            recycler.add(tempImgs);
            recycler.release();


            List<float[]> valid_boxes = new ArrayList<>();
            List<float[]> valid_mv = new ArrayList<>();
            List<float[]> valid_landmarks = new ArrayList<>();
            for (int i = 0; i < prob.length; i++) {
                // threshold[2] filters boxes, offsets and landmark rows together so they keep the
                // same index.
                if (prob[i][1] > config.threshold[2]) {
                    float[] box = totalBoxes.get(i);
                    // copyOf : [xmin, ymin, xmax, ymax, scores]
                    float[] boxNew = Arrays.copyOf(box, 5);
                    boxNew[4] = prob[i][1];
                    valid_boxes.add(boxNew);

                    valid_mv.add(mv[i]);
                    valid_landmarks.add(points[i]);
                }
            }

            // 计算关键点
            List<float[]> valid_points = new ArrayList<>();

            for (int i = 0; i < valid_boxes.size(); i++) {
                float[] box = valid_boxes.get(i);

                // The +1 treats the corners as inclusive: box [10, 20, 59, 79] gives w 50 and h
                // 60, so a landmark x fraction of 0.3 maps to 10 + 15 - 1 = 24.
                float w = box[2] - box[0] + 1;
                float h = box[3] - box[1] + 1;

                // x coordinates in [0, 5), y coordinates in [5, 10)
                float[] point = new float[10];

                for (int j = 0; j < 5; j++) {
                    point[j] = box[0] + valid_landmarks.get(i)[j] * w - 1;
                }
                for (int j = 5; j < 10; j++) {
                    point[j] = box[1] + valid_landmarks.get(i)[j] * h - 1;
                }

                valid_points.add(point);
            }

            List<float[]> valid_points_pick = new ArrayList<>();

            // Landmarks were derived from the boxes before bbreg moves them; the final NMS uses
            // the "Min" mode at 0.7.
            if (valid_boxes.size() > 0) {

                MTCNNUtil.bbreg(valid_boxes, valid_mv);

                int[] pick = MTCNNUtil.nms(valid_boxes, 0.7f, "Min");

                totalBoxes.clear();
                // Boxes and points are picked with the same index so they stay paired.
                for (int i : pick) {
                    totalBoxes.add(valid_boxes.get(i));
                    valid_points_pick.add(valid_points.get(i));
                }
            }

            if (totalBoxes.size() != valid_points_pick.size()) {
                MTCNNUtil.logW("_detect : stage3 : totalBoxes.size() != points.size() : " + totalBoxes.size() + ", " + valid_points_pick.size());
                return null;
            }

            return new Pair<List<float[]>, List<float[]>>(totalBoxes, valid_points_pick);
        }

        // Reached only when no candidate is left; frees the float copy and empties the shared
        // queue before reporting failure.
        recycler.add(mat2Float);
        recycler.release();
        matRecycler.release();
        return null;
    }

    /**
     * Holder for PNet's four-dimensional map outputs; setResult only forwards to the base class.
     */
    public static class PNetResult extends TFLiteHelper.Result<float[][][][]> {
        @Override
        public boolean setResult(int idx, float[][][][] newValue) {
            if (!super.setResult(idx, newValue)) return false;
            return true;
        }

        public int getDepth() {
            return 4;
        }
    }

    /**
     * Holder for RNet's per-box outputs; setResult only forwards to the base class.
     */
    public static class RNetResult extends TFLiteHelper.Result<float[][]> {

        @Override
        public boolean setResult(int idx, float[][] newValue) {
            if (!super.setResult(idx, newValue)) return false;
            return true;
        }

        public int getDepth() {
            return 4;
        }
    }

    /**
     * Holder for ONet's per-box outputs; setResult only forwards to the base class.
     */
    public static class ONetResult extends TFLiteHelper.Result<float[][]> {

        @Override
        public boolean setResult(int idx, float[][] newValue) {
            if (!super.setResult(idx, newValue)) return false;
            return true;
        }

        public int getDepth() {
            return 4;
        }
    }
}
