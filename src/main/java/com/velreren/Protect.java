/*
 * Has only a private constructor and one static native method, so it is never instantiated.
 */
package com.velreren;

import android.content.Context;

/**
 * 原生库提供的字符串保护接口。原生库不随本项目提供，调用方（DemoContext）在调用失败时按空结果处理。
 */
public class Protect {

    private Protect() {
    }

    public static native String getQdsc(Context context, String data);
}
