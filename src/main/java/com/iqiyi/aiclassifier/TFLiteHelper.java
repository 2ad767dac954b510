/*
 * Wraps a TensorFlow Lite interpreter for image classification. loadModel keeps the model settings
 * and opens an interpreter from its file. classify packs one or more OpenCV images into a single
 * direct input buffer, allocates output arrays shaped like each output tensor, runs the
 * interpreter and hands each output to a caller-supplied Result. The model's quantized flag picks
 * bytes or floats for both input and output. classify and getInputShape use model and interpreter,
 * so loadModel must succeed first, and release closes the native interpreter.
 */
package com.iqiyi.aiclassifier;

import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import org.opencv.core.Mat;
import org.tensorflow.lite.Interpreter;

public class TFLiteHelper {

    private static final String TAG = "TFLiteHelper";
    private boolean isEnableDebugLog = false;

    protected TFLiteModel model;

    protected Interpreter interpreter;


    public void enableDebugLog(boolean isEnable) {
        this.isEnableDebugLog = isEnable;
    }

    public boolean loadModel(TFLiteModel model) {
        if (model == null || !model.isValid()) {
            LogW("loadModel : invalid model");
            return false;
        }

        this.model = model;
        File modelFile = new File(model.modelPath);
        if (!modelFile.exists()) {
            LogW("loadModel : file not exist : " + model.modelPath);
            return false;
        }

        // Closes any interpreter from an earlier load before opening the new one, so its native
        // resources are not left open.
        release();
        interpreter = new Interpreter(modelFile);
        return true;
    }

    public void release() {
        if (interpreter != null) {
            interpreter.close();
            interpreter = null;
        }
    }

    /**
     * Changes the shape of input 0 and reallocates tensors; without a loaded interpreter it does
     * nothing.
     */
    public void resize(int[] shape) {
        if (interpreter != null) {
            interpreter.resizeInput(0, shape);
            interpreter.allocateTensors();
        }
    }

    /**
     * The shape of input 0, e.g. {1, 224, 224, 3}. Needs a prior successful loadModel.
     */
    public int[] getInputShape() {
        return interpreter.getInputTensor(0).shape();
    }

    /**
     * Subclasses read resultMap, which is keyed by output tensor index and holds byte or float
     * arrays of rank 2 or 4 from classify; null data is refused.
     */
    public static abstract class Result<T> {
        public Map<Integer, T> resultMap = new HashMap<>();

        public boolean setResult(int index, T data) {
            if (data == null) {
                return false;
            }
            resultMap.put(index, data);
            return true;
        }
    }

    public boolean classify(Mat[] imgArr, Result result) {
        if (imgArr == null || imgArr.length == 0) {
            LogW("classify : invalid image");
            return false;
        }

        // Quantized models take one byte per channel value, float models four.
        int modelBytes = model.isQuantized ? 1 : 4;
        int inputBytes = 0;
        for (Mat img : imgArr) {
            if (img == null || img.rows() == 0 || img.cols() == 0) {
                LogW("classify : invalid image");
                return false;
            }

            // Every image counts as rows × cols × 3 channels; a 224×224 float image needs
            // 224*224*3*4 = 602112 bytes.
            inputBytes += img.rows() * 1 * img.cols() * 3 * modelBytes;
        }
        LogD("classify : imageCount = " + imgArr.length + ", bufferSize = " + inputBytes);

        ByteBuffer inputBuffer = ByteBuffer.allocateDirect(inputBytes);
        // putFloat writes in the buffer's byte order, so native order matches what the interpreter
        // reads.
        inputBuffer.order(ByteOrder.nativeOrder());
        inputBuffer.rewind();
        for (Mat img : imgArr) {
            // reshape(0, 1) keeps the channel count and makes one row, so cols() is the pixel
            // count; a 224×224 image gives 50176 columns and arrays of 150528 values.
            Mat imgFlat = img.reshape(0, 1);

            // reshape image to tensor
            if (model.isQuantized) {
                byte ia[] = new byte[imgFlat.cols() * 3];
                img.get(0, 0, ia);
                inputBuffer.put(ia);
            }
            else {
                float fa[] = new float[imgFlat.cols() * 3];
                img.get(0, 0, fa);
                for (float val : fa) {
                    inputBuffer.putFloat(val);
                }
            }
            // Drops only this reshaped header; reshape shares the pixel data, which img still
            // holds.
            imgFlat.release();
        }

        LogD("classify : input shape : " + ClassifierUtil.formatArray(interpreter.getInputTensor(0).shape()));

        // alloc output buffer
        Map<Integer, Object> outputMap = new HashMap<>();
        for (int i = 0; i < interpreter.getOutputTensorCount(); i++) {
            int[] shape = interpreter.getOutputTensor(i).shape();
            LogD("classify : output shape : " + i + ", " + ClassifierUtil.formatArray(shape));
            Object outputBuffer = null;
            // The Java array's rank must match the tensor's rank: shape {1, 1001} yields
            // float[1][1001]. Only ranks 2 and 4 are handled, and any other rank returns false
            // before the model runs.
            if (shape.length == 2) {
                if (model.isQuantized) {
                    outputBuffer = new byte[shape[0]][shape[1]];
                }
                else {
                    outputBuffer = new float[shape[0]][shape[1]];
                }
            }
            else if (shape.length == 4) {
                if (model.isQuantized) {
                    outputBuffer = new byte[shape[0]][shape[1]][shape[2]][shape[3]];
                }
                else {
                    outputBuffer = new float[shape[0]][shape[1]][shape[2]][shape[3]];
                }
            }
            else {
                LogW("classify : output shape unsupported : " + shape.length);
                return false;
            }

            outputMap.put(i, outputBuffer);
        }

        // forward
        interpreter.runForMultipleInputsOutputs(new ByteBuffer[] {inputBuffer}, outputMap);

        // fill output buffer
        for (int outIdx : outputMap.keySet()) {
            // The first output that setResult refuses returns false, and outputs stored before it
            // stay in result.
            if (!result.setResult(outIdx, outputMap.get(outIdx))) {
                LogW("classify : setResult failed");
                return false;
            }
        }
        return true;
    }

    /**
     * Debug lines appear only after enableDebugLog(true), while warnings are always logged.
     */
    protected void LogD(String msg) {
        if (isEnableDebugLog) {
            Log.d(TAG, msg);
        }
    }

    protected void LogW(String msg) {
        Log.w(TAG, msg);
    }
}
