/*
 * Returns the MD5 digest string that the core MD5Algorithm computes.
 */
package com.velreren.baselib.adapter;

import org.velreren.basecore.algorithm.MD5Algorithm;

public class MD5AlgorithmAdapter {

    public static String md5(String str) {
        return MD5Algorithm.md5(str);
    }

}
