/*
 * Blends a face from a source photo into a prepared template in two modes, and each mode runs
 * setup, then process, then release. Black-and-white mode: setupTemplateBW splits a four-channel
 * template into BGR and alpha and collects the points where alpha is exactly 128, plus the Lab
 * colors there. It also collects points where alpha is 0. processBW then shifts the source's Lab
 * colors toward the template's median, thresholds the result to gray and alpha-blends it over the
 * template. Color mode: setupTemplateColor builds a low-alpha mask and its center, and
 * processColor seamless-clones the source into the template's original image. Short-lived Mats are
 * queued on one shared MatRecycler and released at the end of each method.
 */
package com.iqiyi.aiclassifier.facemerge;

import android.util.Log;

import com.iqiyi.aiclassifier.MatRecycler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nu.pattern.OpenCV;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

/**
 * Holds the template state for both modes in fields, so each process call depends on the matching
 * setup call having returned true. Calls are not reentrant, because every method shares the single
 * matRecycler.
 */
public class FaceMerger {
    private static final String TAG = "FaceMerger";

    static{
        // Runs once, when the class initializes, so the OpenCV native library is loaded before any
        // Mat is built.
        OpenCV.loadLocally();
    }

    public FaceMerger(){
    }

    /**
     * Frees the template state of both modes. A later process call needs a fresh setup first.
     */
    public void release(){
        releaseBW();
        releaseColor();
    }

    //-------------------------------------------------------------------------------------------------------------------------------------------
    //----------------------------------------------------------------Black White----------------------------------------------------------------
    //-------------------------------------------------------------------------------------------------------------------------------------------
    protected Mat dstImgChannel3 = null;
    /**
     * Single-channel alpha plane of the black-and-white template. It is used both for point
     * scanning and as the per-pixel blend weight.
     */
    protected Mat alphaMask = null;
    /**
     * Pixels whose template alpha is exactly 128. They are sampled in the template and, as a
     * fallback, in the source.
     */
    protected List<Point> point128List = null;
    /**
     * Pixels whose template alpha is 0. Source colors are tested for skin tone only at these
     * points.
     */
    protected List<Point> point0List = null;
    /**
     * Three lists holding the L, a and b samples of the template at point128List. They are sorted
     * in place each time a median is taken.
     */
    protected List<List<Float>> dstLabList = null;
    /**
     * Shared by every method, so a method must finish queuing and releasing its own Mats before
     * another starts.
     */
    protected MatRecycler matRecycler = new MatRecycler();

    // bw functions
    public boolean setupTemplateBW(String dstImgPath){
        Log.d(TAG, "setupTemplateBW : " + dstImgPath);
        // 读取目标图片
        Mat dstImg = Imgcodecs.imread(dstImgPath, Imgcodecs.IMREAD_UNCHANGED);
        // The template must carry an alpha channel. A three-channel file, a failed read (empty
        // Mat) or a zero-size image makes setup return false.
        if(null == dstImg || dstImg.channels() != 4 || dstImg.rows() <= 0 || dstImg.cols() <= 0){
            Log.w(TAG, "setupTemplateBW : bw : dstImg invalid");
            return false;
        }
        // 得到destImg对应的alpha通道
        List<Mat> channels = new ArrayList<>();
        Core.split(dstImg, channels);
        // The alpha plane is kept as a field and removed from the list. This means the merge below
        // sees only B, G and R, and the later recycling of the list leaves alphaMask alive.
        alphaMask = channels.get(3);
        channels.remove(3);
        // 得到destImg的BGR3通道
        dstImgChannel3 = new Mat();
        Core.merge(channels, dstImgChannel3);
        // 进行std_lab转换
        Mat dstImgChannel3Lab = toStdLab(dstImgChannel3);
        // 找到alpha通道中，轮廓内像素值为128的点，放到点集point128List中
        this.point128List = new ArrayList<>();
        Mat alphaMaskToZero = new Mat();
        // The two thresholds isolate the value 128. TOZERO at 127 zeroes alpha values of 127 and
        // below, then TOZERO_INV at 128 zeroes values above 128. For example, alpha 126, 128 and
        // 200 become 0, 128 and 0.
        Imgproc.threshold(this.alphaMask, alphaMaskToZero, 127.0, 0.0, Imgproc.THRESH_TOZERO);
        Mat alphaMask128 = new Mat();
        Imgproc.threshold(alphaMaskToZero, alphaMask128, 128.0, 0.0, Imgproc.THRESH_TOZERO_INV);
        List<MatOfPoint> alphaMask128Contours = new ArrayList<>();
        // Only outer contours of the nonzero (alpha 128) regions are found. Each contour's
        // bounding box is then rescanned on the full alpha plane.
        Imgproc.findContours(alphaMask128, alphaMask128Contours, new Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_NONE);
        Log.d(TAG, "setupTemplateBW : contours : " + alphaMask128Contours.size());
        Map<Integer, Point> alphaMask128PointMap = new HashMap<>();
        for(MatOfPoint contour : alphaMask128Contours){
            // 轮廓得到一个矩形
            Rect boundsRect = Imgproc.boundingRect(contour);
            Point startPoint = boundsRect.tl();
            Point endPoint = boundsRect.br();
            byte[] pixelBuffer = new byte[1];
            // 遍历矩形，检查像素值，是否为128
            for(int yIndex = (int) startPoint.y ; yIndex < (int) endPoint.y ; ++ yIndex){
                for(int xIndex = (int) startPoint.x ; xIndex < (int) endPoint.x ; ++ xIndex){
                    this.alphaMask.get(yIndex, xIndex, pixelBuffer);
                    int pixel = pixelBuffer[0] & 0xff;
                    if(pixel == 128){
                        // The key y*10000+x removes points seen twice when bounding boxes overlap,
                        // e.g. (x=5, y=3) gives 30005. It stays unique only while x is below
                        // 10000.
                        alphaMask128PointMap.put(yIndex * 10000 + xIndex, new Point(xIndex, yIndex));
                    }
                }
            }
        }
        // Points are stored in the map's iteration order, not in scan order.
        this.point128List.addAll(alphaMask128PointMap.values());
        matRecycler.add(alphaMaskToZero);
        matRecycler.add(alphaMask128);
        Log.d(TAG, "setupTemplateBW : point128List : " + this.point128List.size());
        // 找到alpha通道中像素值为0的点，放到点集point0List中
        this.point0List = new ArrayList<>();
        Mat alphaMask0 = new Mat();
        Imgproc.threshold(this.alphaMask, alphaMask0, 0.0, 255.0, Imgproc.THRESH_TRUNC);
        Mat _alphaMask0 = new Mat();
        Core.bitwise_not(alphaMask0, _alphaMask0);// 反转
        List<MatOfPoint> alphaMask0Contours = new ArrayList<>();
        Imgproc.findContours(_alphaMask0, alphaMask0Contours, new Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_NONE);
        Log.d(TAG, "setupTemplateBW : contours : " + alphaMask0Contours.size());
        Map<Integer, Point> alphaMask0PointMap = new HashMap<>();
        for(MatOfPoint contour : alphaMask0Contours){
            // 轮廓得到一个矩形
            Rect boundsRect = Imgproc.boundingRect(contour);
            // The bounding box is read as one flat row buffer, so pixel (x, y) of the box sits at
            // index y*width+x.
            Mat tempMat = this.alphaMask.submat(boundsRect);
            int channels1 = this.alphaMask.channels();
            tempMat = tempMat.reshape(channels1, 1);  // to one dim, for superspeed
            byte[] dataBuffer = new byte[tempMat.rows() * tempMat.cols()];
            tempMat.get(0, 0, dataBuffer);
            // 遍历矩形，检查像素值，是否为0
            Point startPoint = boundsRect.tl();
            for(int yIndex = 0 ; yIndex < boundsRect.height ; ++ yIndex){
                for(int xIndex = 0 ; xIndex < boundsRect.width ; ++ xIndex){
                    int pixel = dataBuffer[yIndex * boundsRect.width + xIndex] & 0xff;
                    if(pixel == 0){// 该像素的值为0
                        int pointX = (int) startPoint.x + xIndex;
                        int pointY = (int) startPoint.y + yIndex;
                        // Uses the same y*10000+x key as above, with box offsets added to get
                        // image coordinates.
                        alphaMask0PointMap.put(pointY * 10000 + pointX, new Point(pointX, pointY));
                    }
                }
            }
        }
        this.point0List.addAll(alphaMask0PointMap.values());
        matRecycler.add(alphaMask0);
        matRecycler.add(_alphaMask0);
        Log.d(TAG, "setupTemplateBW : point0List : " + this.point0List.size());
        // 根据得到的点集，求其在LAB空间三通道的每一个通道中，求其中值，得到一个1*3的数据
        this.dstLabList = new ArrayList<List<Float>>(){{add(new ArrayList()); add(new ArrayList()); add(new ArrayList());}};
        float dstImgChannel3LabBuffer[] = new float[3];
        for(Point dstPoint : this.point128List){
            // dstImgChannel3Lab is three-channel float from toStdLab, so each read fills the L, a
            // and b values of one point.
            dstImgChannel3Lab.get((int) dstPoint.y, (int) dstPoint.x, dstImgChannel3LabBuffer);
            for(int planeIndex = 0 ; planeIndex < 3 ; ++ planeIndex){
                this.dstLabList.get(planeIndex).add(dstImgChannel3LabBuffer[planeIndex]);
            }
        }
        matRecycler.add(dstImg);
        matRecycler.add(channels);
        matRecycler.add(dstImgChannel3Lab);
        matRecycler.release();
        Log.d(TAG, "setupTemplateBW : end : " + dstImgPath);
        return true;
    }

    public void releaseBW(){
        // The template Mats are queued and released, and the references are cleared so a stale
        // template cannot be reused.
        matRecycler.add(dstImgChannel3);
        matRecycler.add(alphaMask);
        matRecycler.release();
        dstImgChannel3 = null;
        alphaMask = null;
        point128List = null;
        point0List = null;
        dstLabList = null;
    }

    public boolean processBW(String srcImgPath, String dstImgPath){
        Log.d(TAG, "processBW : " + srcImgPath + ", " + dstImgPath);
        boolean result = false;
        // Only the output path is checked here. An unreadable source comes back from imread as an
        // empty Mat, which generateBwFace rejects.
        if(null == dstImgPath || dstImgPath.length() == 0){
            Log.d(TAG, "processBW : dstFile invalid");
            return result;
        }
        // 读取需要处理的图片
        Mat srcImg = Imgcodecs.imread(srcImgPath, Imgcodecs.IMREAD_COLOR);
        // 进行黑白处理
        Mat dstImg = generateBwFace(srcImg);
        if(null == dstImg){
            result = false;
        }else{
            result = Imgcodecs.imwrite(dstImgPath, dstImg);
        }
        matRecycler.add(srcImg);
        matRecycler.add(dstImg);
        matRecycler.release();
        Log.d(TAG, "processBW : end : " + srcImgPath);
        return result;
    }

    /**
     * Must follow a successful setupTemplateBW, because it reads dstImgChannel3. It returns null
     * for an empty source or a source whose size differs from the template, since every stored
     * point must index both images.
     */
    protected Mat generateBwFace(Mat srcImg){
        if(null == srcImg || srcImg.rows() <= 0 || srcImg.cols() <= 0){
            Log.w(TAG, "generateBwFace : input invalid");
            return null;
        }
        if(srcImg.rows() != this.dstImgChannel3.rows() || srcImg.cols() != this.dstImgChannel3.cols()){// 要求大小一致
            Log.w(TAG, "generateBwFace : different size : " + srcImg.rows() + ", " + srcImg.cols() + ", " + this.dstImgChannel3.rows() + ", " + this.dstImgChannel3.cols());
            return null;
        }
        return blackAndWhiteProcess(srcImg);
    }

    /**
     * Finds a Lab median for the template and one for the source, moves the source colors from its
     * median toward the template's, keeps only bright gray values and alpha-blends those over the
     * template BGR.
     */
    protected Mat blackAndWhiteProcess(Mat srcImgChannel3Origin) {
        // 求取目标图片的LAB三通道的中值
        float[] destImgChannel3LabMedian = {0.0f, 0.0f, 0.0f};
        for (int planeIndex = 0 ; planeIndex < 3 ; ++planeIndex){
            List<Float> temp = this.dstLabList.get(planeIndex);
            Collections.sort(temp);
            if(temp.size() > 0){
                // For an even count the two middle elements are averaged. For an odd count both
                // indices hit the same element. For example, with 4 sorted values indices 1 and 2
                // are used, and with 5 values index 2 is used twice.
                destImgChannel3LabMedian[planeIndex] = (temp.get((temp.size() - 1) / 2) + temp.get(temp.size() / 2)) / 2;
            }
        }
        // 求取需要处理的图片的皮肤色彩点集
        List<List<Integer>> srcPointList = new ArrayList<List<Integer>>(){{add(new ArrayList<Integer>());add(new ArrayList<Integer>());add(new ArrayList<Integer>());}};
        for(Point srcPoint : this.point0List){
            byte[] srcImgBGR = new byte[3];
            srcImgChannel3Origin.get((int) srcPoint.y, (int) srcPoint.x, srcImgBGR);
            int pixelB = srcImgBGR[0] & 0xff;
            int pixelG = srcImgBGR[1] & 0xff;
            int pixelR = srcImgBGR[2] & 0xff;
            // This rule decides which pixels count as skin. For example, B=60, G=80, R=150 passes:
            // R>95, G>40, B>20, the spread is 150-60=90>15, R-G=70>15 and R>B.
            if ((pixelR > 95 && pixelG > 40 && pixelB > 20)
                    && (max(pixelR, pixelG, pixelB) - min(pixelR, pixelG, pixelB) > 15)
                    && (pixelR - pixelG > 15)
                    && (pixelR > pixelB)) {
                srcPointList.get(0).add(pixelB);
                srcPointList.get(1).add(pixelG);
                srcPointList.get(2).add(pixelR);
            }
        }
        Mat srcImgChannel3OriginLab = toStdLab(srcImgChannel3Origin);
        // 求取需要处理的图片的LAB三通道的中值
        float[] srcImgChannel3LabMedian = {0.0f, 0.0f, 0.0f};
        // If no alpha-0 pixel passes the skin rule, the source median comes from the Lab values at
        // the template's alpha-128 points instead.
        if(0 == srcPointList.get(0).size()){
            // 没有皮肤色彩点时，使用轮廓点集在LAB空间的中值
            List<List<Float>> srcLabList = new ArrayList<List<Float>>(){{add(new ArrayList<Float>());add(new ArrayList<Float>());add(new ArrayList<Float>());}};
            float[] srcImgChannel3OriginLabBuffer = new float[3];
            for(Point srcPoint : this.point128List){
                srcImgChannel3OriginLab.get((int) srcPoint.y, (int) srcPoint.x, srcImgChannel3OriginLabBuffer);
                for(int planeIndex = 0 ; planeIndex < 3 ; ++ planeIndex){
                    srcLabList.get(planeIndex).add(srcImgChannel3OriginLabBuffer[planeIndex]);
                }
            }
            for (int planeIndex = 0 ; planeIndex < 3 ; ++planeIndex) {
                List<Float> temp = srcLabList.get(planeIndex);
                Collections.sort(temp);
                if(temp.size() > 0){
                    srcImgChannel3LabMedian[planeIndex] = (temp.get((temp.size() - 1) / 2) + temp.get(temp.size() / 2)) / 2;
                }
            }
        }else{
            // Each BGR plane takes its own median, so the resulting color need not match any
            // single pixel.
            byte[] srcImgChannel3OriginMedian = {0, 0, 0};
            for (int planeIndex = 0 ; planeIndex < 3 ; ++planeIndex) {
                List<Integer> temp = srcPointList.get(planeIndex);
                Collections.sort(temp);
                if(temp.size() > 0){
                    // The integer mean truncates, and values up to 255 fit when cast to byte
                    // because the Mat stores them as unsigned 8-bit.
                    srcImgChannel3OriginMedian[planeIndex] = (byte)((temp.get((temp.size() - 1) / 2) + temp.get(temp.size() / 2)) / 2);
                }
            }
            // The median BGR is wrapped in a 1x1 image so toStdLab converts it exactly like the
            // full image.
            Mat srcImgChannel3OriginShape = new Mat(1, 1, CvType.CV_8UC3);
            srcImgChannel3OriginShape.put(0, 0, srcImgChannel3OriginMedian);
            Mat tempLabMat = toStdLab(srcImgChannel3OriginShape);
            tempLabMat.get(0, 0, srcImgChannel3LabMedian);
        }
        // 进行色彩转换
        Mat transferred = colorTransfer(srcImgChannel3OriginLab, new Scalar(srcImgChannel3LabMedian[0], srcImgChannel3LabMedian[1], srcImgChannel3LabMedian[2]),
                new Scalar(destImgChannel3LabMedian[0], destImgChannel3LabMedian[1], destImgChannel3LabMedian[2]));
        // 阈值化
        Mat thresholded = thresholdImg(transferred);
        // 融合
        Mat srcImg = blendProcess(thresholded, this.dstImgChannel3, this.alphaMask);
        Mat dstImg = new Mat();
        // Converts the float blend to 8-bit with saturation before it is written.
        srcImg.assignTo(dstImg, CvType.CV_8U);
        matRecycler.add(srcImgChannel3OriginLab);
        matRecycler.add(transferred);
        matRecycler.add(thresholded);
        matRecycler.add(srcImg);
        matRecycler.release();
        return dstImg;
    }

    //-------------------------------------------------------------------------------------------------------------------------------------------
    //----------------------------------------------------------------Normal Color----------------------------------------------------------------
    //-------------------------------------------------------------------------------------------------------------------------------------------
    protected Mat dstOriImg = null;
    protected Mat alphaMaskBoolean = null;
    protected Point maskCenter = null;

    public boolean setupTemplateColor(String dstImgPath, String dstOriImgPath){
        Log.d(TAG, "setupTemplateColor : " + dstImgPath + ", " + dstOriImgPath);
        // 读取目标图片
        Mat dstImg = Imgcodecs.imread(dstImgPath, Imgcodecs.IMREAD_UNCHANGED);
        if(null == dstImg || dstImg.channels() != 4 || dstImg.rows() <= 0 || dstImg.cols() <= 0){
            Log.w(TAG, "setupTemplateColor : dstImg invalid");
            return false;
        }
        // 读取目标原图
        this.dstOriImg = Imgcodecs.imread(dstOriImgPath);
        // The original image must match the template size exactly, because the mask and center
        // computed here are applied to it.
        if(null == this.dstOriImg || this.dstOriImg.rows() <= 0 || this.dstOriImg.cols() <= 0 || this.dstOriImg.rows() != dstImg.rows() || this.dstOriImg.cols() != dstImg.cols()){
            Log.w(TAG, "setupTemplateColor : dstOriImg invalid");
            return false;
        }
        // 得到destImg对应的alpha通道
        Mat alphaMask_ = new Mat();
        Core.extractChannel(dstImg, alphaMask_, 3);  // BGRA, 3 means alpha
        this.alphaMaskBoolean = new Mat();
        // BINARY_INV at 127 marks alpha values of 127 and below as 255 and higher values as 0.
        // This marked area is the region seamlessClone copies from the source.
        Imgproc.threshold(alphaMask_, this.alphaMaskBoolean, 127, 255, Imgproc.THRESH_BINARY_INV);
        // 找到alpha通道中，轮廓内像素值小于128的点，放到点集maskPointList中
        List<Point> maskPointList = new ArrayList<>();
        Mat alphaMaskToZeroInv = new Mat();
        // TOZERO_INV at 127 zeroes alpha values above 127, so the contours below cover regions
        // with alpha from 1 to 127.
        Imgproc.threshold(alphaMask_, alphaMaskToZeroInv, 127.0, 0.0, Imgproc.THRESH_TOZERO_INV);
        List<MatOfPoint> maskContours = new ArrayList<>();
        Imgproc.findContours(alphaMaskToZeroInv, maskContours, new Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_NONE);
        Log.d(TAG, "setupTemplateColor : contours : " + maskContours.size());
        Map<Integer, Point> maskPointMap = new HashMap<>();
        for(MatOfPoint contour : maskContours){
            Rect boundsRect = Imgproc.boundingRect(contour);
            Point startPoint = boundsRect.tl();
            Point endPoint = boundsRect.br();
            byte[] pixelBuffer = new byte[1];
            for(int yIndex = (int) startPoint.y ; yIndex < (int) endPoint.y ; ++ yIndex){
                for(int xIndex = (int) startPoint.x ; xIndex < (int) endPoint.x ; ++ xIndex){
                    alphaMask_.get(yIndex, xIndex, pixelBuffer);
                    int pixel = pixelBuffer[0] & 0xff;
                    // Inside each bounding box every pixel below 128 is kept, including alpha 0
                    // pixels that lie inside the box.
                    if(pixel < 128){
                        maskPointMap.put(yIndex * 10000 + xIndex, new Point(xIndex, yIndex));
                    }
                }
            }
        }
        maskPointList.addAll(maskPointMap.values());
        Log.d(TAG, "setupTemplateColor : maskPointList : " + maskPointList.size());
        // 通过点集以及轮廓得到原图的位置和矩形
        MatOfPoint maskMatPoint = new MatOfPoint();
        maskMatPoint.fromList(maskPointList);
        Rect maskRoi = Imgproc.boundingRect(maskMatPoint);
        // The center is the middle of the bounding box, with integer halving. For example, x=100
        // and width=51 give 100+25=125.
        this.maskCenter = new Point(maskRoi.tl().x + maskRoi.width / 2, maskRoi.tl().y + maskRoi.height / 2);

        matRecycler.add(dstImg);
        matRecycler.add(alphaMask_);
        matRecycler.add(alphaMaskToZeroInv);
        matRecycler.add(maskMatPoint);
        matRecycler.release();
        Log.d(TAG, "setupTemplateColor : end : " + dstImgPath + ", " + dstOriImgPath);
        return true;
    }

    public boolean processColor(String srcImgPath, String dstImgPath){
        Log.d(TAG, "processColor : " + srcImgPath + ", " + dstImgPath);
        boolean result = false;
        if(null == dstImgPath || dstImgPath.length() == 0){
            Log.d(TAG, "processColor : dstFile invalid");
            return result;
        }
        // 读取需要处理的图片
        Mat srcImg = Imgcodecs.imread(srcImgPath, Imgcodecs.IMREAD_COLOR);
        // 进行彩色融合处理
        Mat dstImg = generateColorFace(srcImg);
        if(null == dstImg){
            result = false;
        }else{
            result = Imgcodecs.imwrite(dstImgPath, dstImg);
        }
        matRecycler.add(srcImg);
        matRecycler.add(dstImg);
        matRecycler.release();
        Log.d(TAG, "processColor : end : " + srcImgPath);
        return result;
    }

    // color functions
    protected Mat generateColorFace(Mat srcImg){
        if(null == srcImg || srcImg.rows() <= 0 || srcImg.cols() <= 0){
            Log.w(TAG, "generateBwFace : input invalid");
            return null;
        }
        // Must follow a successful setupTemplateColor. The source must match dstOriImg in size so
        // the mask lines up with both images.
        if(srcImg.rows() != this.dstOriImg.rows() || srcImg.cols() != this.dstOriImg.cols()){// 要求大小一致
            Log.w(TAG, "generateBwFace : different size with src & dst : " + srcImg.rows() + ", " + srcImg.cols() + ", " + this.dstOriImg.rows() + ", " + this.dstOriImg.cols());
            return null;
        }
        return normalProcess(srcImg);
    }

    protected Mat normalProcess(Mat srcImg) {
        Mat blend = new Mat();
        // The masked source region is blended into dstOriImg, centered on maskCenter, with
        // gradients matched at the mask edge.
        Photo.seamlessClone(srcImg, this.dstOriImg, this.alphaMaskBoolean, this.maskCenter, blend, Photo.NORMAL_CLONE);
        return blend;
    }

    public void releaseColor(){
        // Frees the color-mode template Mats and clears maskCenter so processColor cannot run on
        // stale state.
        matRecycler.add(dstOriImg);
        matRecycler.add(alphaMaskBoolean);
        matRecycler.release();
        dstOriImg = null;
        alphaMaskBoolean = null;
        maskCenter = null;
    }

    //-------------------------------------------------------------------------------------------------------------------------------------------
    //----------------------------------------------------------------Utils----------------------------------------------------------------------
    //-------------------------------------------------------------------------------------------------------------------------------------------
    protected Mat mergeImg(Mat src, Mat dst, Mat merge){
        Mat bitWiseAndRet = new Mat();
        // When merge holds only 0 and 255, the result takes src where merge is set and dst
        // elsewhere, because the inverted mask covers exactly the other pixels.
        Core.bitwise_and(src, src, bitWiseAndRet, merge);
        Mat reverseIt = new Mat();
        Core.bitwise_not(merge, reverseIt);
        Mat bitWiseAndRet1 = new Mat();
        Core.bitwise_and(dst, dst, bitWiseAndRet1, reverseIt);
        // The output takes its size and type from src, so src and dst must share both for the add
        // to work.
        Mat dstImg = new Mat(bitWiseAndRet.rows(), bitWiseAndRet.cols(), bitWiseAndRet.type());
        Core.add(bitWiseAndRet, bitWiseAndRet1, dstImg);
        matRecycler.add(bitWiseAndRet);
        matRecycler.add(bitWiseAndRet1);
        matRecycler.add(reverseIt);
        matRecycler.release();
        return dstImg;
    }

    protected Mat toStdLab(Mat src){
        Mat lab = new Mat();
        // For 8-bit input OpenCV stores L scaled to 0-255 and a, b offset by 128. The steps below
        // undo that.
        Imgproc.cvtColor(src, lab, Imgproc.COLOR_BGR2Lab);
        Mat mat32F = new Mat();
        lab.assignTo(mat32F, CvType.CV_32F);

        Mat subRet = new Mat();
        // a and b are centered to roughly -128..127, and L is rescaled to 0..100. For example,
        // 8-bit Lab (255, 128, 128) becomes (100, 0, 0).
        Core.subtract(mat32F, new Scalar(0.0, 128.0, 128.0), subRet);
        Mat divRet = new Mat();
        Core.multiply(subRet, new Scalar(100.0f/255.0f, 1.0, 1.0), divRet);
        matRecycler.add(lab);
        matRecycler.add(mat32F);
        matRecycler.add(subRet);
        matRecycler.release();
        // The result is three-channel float, and every Lab distance and median in this class is
        // computed on this scale.
        return divRet;
    }

    protected Mat toStdBGR(Mat src){
        Mat addRet = new Mat();
        // Undoes toStdLab. The order of add and multiply does not matter, because L gets a zero
        // offset and a, b get a factor of 1.
        Core.add(src, new  Scalar(0.0, 128.0, 128.0), addRet);
        Mat divRet = new Mat();
        Core.multiply(addRet, new Scalar(255.0f/100.0f, 1.0, 1.0), divRet);
        Mat thRet;
        // 将数值限制在0 - 255之间
        Mat thRet1 = new Mat();
        // TRUNC caps values at 255 and TOZERO then sets everything at or below 0 to 0, so the
        // 8-bit conversion cannot wrap.
        Imgproc.threshold(divRet, thRet1, 255.0, 0.0, Imgproc.THRESH_TRUNC);
        thRet = new Mat();
        Imgproc.threshold(thRet1, thRet, 0.0, 0.0, Imgproc.THRESH_TOZERO);
        Mat thRet2 = new Mat();
        thRet.assignTo(thRet2, CvType.CV_8U);

        Mat bgr = new Mat();
        // Converts the 8-bit Lab back to BGR, so thresholdImg receives an ordinary color image.
        Imgproc.cvtColor(thRet2, bgr, Imgproc.COLOR_Lab2BGR);
        matRecycler.add(addRet);
        matRecycler.add(divRet);
        matRecycler.add(thRet1);
        matRecycler.add(thRet);
        matRecycler.add(thRet2);
        matRecycler.release();
        return bgr;
    }

    /**
     * Takes a float image in toStdLab scale, plus two Lab colors on that same scale. Returns an
     * 8-bit BGR image.
     */
    protected Mat colorTransfer(Mat _swap, Scalar src, Scalar dest){
        Mat subRet = new Mat();
        // Subtracting the source median gives each pixel's Lab offset d from that median.
        Core.subtract(_swap, src, subRet);
        List<Mat> channels = new ArrayList<>();
        Core.split(subRet, channels);

        Mat b0, g1, r2;

        Mat pow0 = new Mat();
        Core.pow(channels.get(0), 2.0, pow0);
        b0 = pow0;
        Mat pow1 = new Mat();
        Core.pow(channels.get(1), 2.0, pow1);
        g1 = pow1;
        Mat pow2 = new Mat();
        Core.pow(channels.get(2), 2.0, pow2);
        r2 = pow2;
        Mat addRet = new Mat();
        Core.add(b0, g1, addRet);
        Mat addRet1 = new Mat();
        Core.add(r2, addRet, addRet1);
        Mat sqrtRet = new Mat();
        // This is the Euclidean Lab distance of each pixel from the source median.
        Core.sqrt(addRet1, sqrtRet);
        Mat multiplyRet = new Mat();
        // The weight is 1/exp((d*sqrt(3)*0.02)^2). At d=0 the weight is 1, and at d=50 the
        // argument is sqrt(3), its square is 3, and the weight is about 0.05.
        Core.multiply(sqrtRet, new Scalar(Math.sqrt(3) * 0.02f), multiplyRet);
        Mat powRet = new Mat();
        Core.pow(multiplyRet, 2.0, powRet);
        Mat expRet = new Mat();
        Core.exp(powRet, expRet);
        Mat dotDiv = new Mat();
        Core.divide(1.0, expRet, dotDiv);

        List<Mat> divChannel = new ArrayList<>();
        divChannel.add(dotDiv);
        divChannel.add(dotDiv);
        divChannel.add(dotDiv);
        Mat merge3D = new Mat();
        // The same weight is copied into three channels so it scales all of L, a and b equally.
        Core.merge(divChannel, merge3D);
        // The full shift is the template median minus the source median, taken per channel.
        Scalar st = new Scalar(dest.val[0] - src.val[0], dest.val[1] - src.val[1], dest.val[2] - src.val[2]);
        Mat multiRet = new Mat();
        Core.multiply(merge3D, st, multiRet);

        Mat addRet2 = new Mat();
        // Each pixel gets its weighted share of the shift added to its original Lab value before
        // conversion back to BGR.
        Core.add(_swap, multiRet, addRet2);
        Mat toStdBGRRet = toStdBGR(addRet2);

        matRecycler.add(subRet);
        matRecycler.add(channels);
        matRecycler.add(b0);
        matRecycler.add(g1);
        matRecycler.add(r2);
        matRecycler.add(addRet);
        matRecycler.add(addRet1);
        matRecycler.add(sqrtRet);
        matRecycler.add(multiplyRet);
        matRecycler.add(powRet);
        matRecycler.add(expRet);
        matRecycler.add(dotDiv);
        matRecycler.add(merge3D);
        matRecycler.add(multiRet);
        matRecycler.add(addRet2);
        matRecycler.release();
        return toStdBGRRet;
    }

    protected Mat thresholdImg(Mat src){
        Mat gray = new Mat();
        Imgproc.cvtColor(src, gray, Imgproc.COLOR_BGR2GRAY);
        Mat dstImg = new Mat();
        // TOZERO at 128 sets gray values of 128 and below to black and keeps brighter values
        // unchanged. For example, 100 becomes 0 and 200 stays 200.
        Imgproc.threshold(gray, dstImg, 128, 255.0, Imgproc.THRESH_TOZERO);
        Mat bgr = new Mat();
        // Expanded back to three identical channels so it can be blended with the BGR template.
        Imgproc.cvtColor(dstImg, bgr, Imgproc.COLOR_GRAY2BGR);
        matRecycler.add(gray);
        matRecycler.add(dstImg);
        matRecycler.release();
        return bgr;
    }

    /**
     * Computes dst*alpha + src*(1-alpha) in float, with alpha taken from the mask divided by 255.
     * Mask 0 gives pure src, 255 gives pure dst, and 128 gives about half of each.
     */
    protected Mat blendProcess(Mat srcImg, Mat dstImg, Mat alphaMask_){
        List<Mat> temp3dim = new ArrayList<>();
        temp3dim.add(alphaMask_);
        temp3dim.add(alphaMask_);
        temp3dim.add(alphaMask_);
        Mat mask3 = new Mat();
        // The single mask plane is repeated into three channels to match the BGR images element by
        // element.
        Core.merge(temp3dim, mask3);
        Mat mask3_32F = new Mat();
        mask3.assignTo(mask3_32F, CvType.CV_32F);
        Mat alpha = new Mat();
        Core.multiply(mask3_32F, new Scalar(1/255.0, 1/255.0, 1/255.0), alpha);  // 0 - 1.0
        Mat beta = new Mat();
        // beta is alpha-1, which is zero or negative. Subtracting src*beta below therefore adds
        // src*(1-alpha).
        Core.subtract(alpha, new Scalar(1.0, 1.0, 1.0), beta);
        Mat dst1_32F = new Mat();
        dstImg.assignTo(dst1_32F, CvType.CV_32F);  // dst
        Mat src1_32F = new Mat();
        srcImg.assignTo(src1_32F, CvType.CV_32F);  // src
        Mat multiply1Ret = new Mat();
        Core.multiply(dst1_32F, alpha, multiply1Ret);
        Mat multiply2Ret = new Mat();
        Core.multiply(src1_32F, beta, multiply2Ret);
        Mat subRet = new Mat();
        // The result is left as float. The caller converts it to 8-bit with saturation.
        Core.subtract(multiply1Ret, multiply2Ret, subRet);
        matRecycler.add(mask3);
        matRecycler.add(mask3_32F);
        matRecycler.add(alpha);
        matRecycler.add(beta);
        matRecycler.add(dst1_32F);
        matRecycler.add(src1_32F);
        matRecycler.add(multiply1Ret);
        matRecycler.add(multiply2Ret);
        matRecycler.release();
        return subRet;
    }

    /**
     * Used by the skin-tone test to get the largest of the three channel values.
     */
    protected int max(int a, int b, int c){
        return Math.max(Math.max(a, b), c);
    }

    /**
     * Used by the skin-tone test to get the smallest of the three channel values.
     */
    protected int min(int a, int b, int c){
        return Math.min(Math.min(a, b), c);
    }
}
