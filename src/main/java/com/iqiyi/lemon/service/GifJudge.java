/*
 * Singleton over a native routine that takes file paths and returns them grouped. getGifJudgement
 * turns the Java list into an Object array for getGifs and converts the nested Object arrays it
 * returns back into lists of strings.
 */
package com.iqiyi.lemon.service;

import java.util.ArrayList;
import java.util.Arrays;

public class GifJudge {

    public native Object[] getGifs(Object[] strs, int type, int cycleNum, int nSkips);

    public static class StrategyMode {
        public final static int HISTCMP = 0;
    }

    private static volatile GifJudge instance = null;

    private GifJudge() {

    }

    public static GifJudge GetInstance() {
        if(instance == null) {
            synchronized(GifJudge.class) {
                if(instance == null) {
                    instance = new GifJudge();
                }
            }
        }

        return instance;
    }

    static {
        System.loadLibrary("gifjudge");
    }


    public ArrayList<ArrayList<String>> getGifJudgement(ArrayList<String> listPath, int type, int cycleNum, int nSkips) {
        ArrayList<ArrayList<String>> result = new ArrayList<>();
        // Empty input, like a null or empty native result, yields null rather than an empty list.
        if(listPath.size() == 0) {
            return null;
        }

        Object[] objStrs = getGifs(listPath.toArray(), type, cycleNum, nSkips);

        if(objStrs == null || objStrs.length == 0) {
            return null;
        }

        for(Object objStr : objStrs) {
            // Each native element must be an Object array holding strings; copying into a String
            // array throws ArrayStoreException otherwise.
            Object[] objStrs2 = (Object[])objStr;
            String[] path = new String[objStrs2.length];

            Arrays.asList(objStrs2).toArray(path);
            result.add(new ArrayList<>(Arrays.asList(path)));
        }

        return result;
    }
}
