// Plain stand-in for the prediction result of Baidu's on-device image classification SDK (see Predictor).
package com.baidu.vis.ClassIfication;

public class Response {
    public float[] classProb;
}
