/*
 * Converts objects to and from JSON through fastjson's static JSON API. Serializing catches and
 * logs errors and returns null, while parsing passes its exceptions through to the caller.
 */
package com.iqiyi.lemon.utils;

import com.alibaba.fastjson.JSON;
import com.iqiyi.lemon.common.QiyiLog;

/**
 * json utils use fastjson
 */
public class JsonUtil {
    public static String toJsonString(Object object) {
        // A null object yields null without calling fastjson, the same result as a failed
        // serialization.
        if (object != null) {
            try {
                return JSON.toJSONString(object);
            } catch (Exception ex) {
                QiyiLog.e("JsonUtil", ex.getMessage());
                ex.printStackTrace();
            }
        }
        return null;
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
    public static String toJsonStringForDebug(Object object) {
        return null;
    }
}
