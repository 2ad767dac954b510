/*
 * Times sections of code in debug builds. Each thread gets its own ITrace from CableInitializer
 * through a ThreadLocal, so beginSection and endSection must be called in pairs on the same
 * thread; both do nothing when Cable.isDebug() is false. An empty section name is replaced with
 * "SimpleClass.method" of the nearest calling frame outside this class. Default keeps one start
 * time and one name, so a nested begin overwrites the outer one. endSection logs the elapsed
 * milliseconds through LogUtils.d and then resets.
 */
package com.iqiyi.cable.util;

import android.text.TextUtils;

import com.iqiyi.cable.Cable;
import com.iqiyi.cable.init.CableInitializer;
import com.iqiyi.cable.init.ITrace;

/**
 * Trace工具类
 */
public class TraceUtils {

    private static final String TAG = "Trace";

    // 所生成的名称的调用者Stack的层次，大于2用于去掉本类产生的Stack，小于4则是调用本类者的Stack
    private static final int DEFAULT_STACK_OFFSET = 4;
    private static final int MIN_STACK_OFFSET = 2;
    /**
     * The initial value is created lazily on each thread's first get, so every thread times its
     * sections on its own.
     */
    private static final ThreadLocal<ITrace> sThreadLocal = new ThreadLocal<ITrace>() {
        @Override
        protected ITrace initialValue() {
            return CableInitializer.getInitializer().initTrace();
        }
    };

    private TraceUtils() {
    }

    /**
     * 开始一个段落
     */
    public static void beginSection(String sectionName) {
        if (!Cable.isDebug()) {
            return;
        }
        sectionName = (TextUtils.isEmpty(sectionName)) ? generateSectionName() : sectionName;
        sThreadLocal.get().beginSection(sectionName);
    }

    /**
     * 结束一个段落，作时间统计
     */
    public static void endSection() {
        if (!Cable.isDebug()) {
            return;
        }
        sThreadLocal.get().endSection();
    }

    private static String generateSectionName() {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        // The loop walks outward past this class's own frames (generateSectionName, beginSection),
        // so the name is that of the method that called beginSection.
        for (int i = MIN_STACK_OFFSET, len = elements.length; i < len; i++) {
            if (!elements[i].getClassName().equals(TraceUtils.class.getName())) {
                return getSimpleClassName(elements[i].getClassName()) + "." + elements[i].getMethodName();
            }
        }

        // Reached only when no frame from index 2 onward belongs to another class; the name then
        // comes from the fixed offset.
        return getSimpleClassName(elements[DEFAULT_STACK_OFFSET].getClassName()) + "." + elements[DEFAULT_STACK_OFFSET].getMethodName();
    }

    private static String getSimpleClassName(String className) {
        int lastIndex = className.lastIndexOf(".");
        // For example, "com.a.Foo" gives lastIndex 5 and "Foo". A name with no dot gives -1, so
        // the whole string is kept.
        return className.substring(lastIndex + 1);
    }

    public static class Default implements ITrace {
        private long beginTimeNano;
        private String sectionName;

        @Override
        public void beginSection(String sectionName) {
            this.beginTimeNano = System.nanoTime();
            this.sectionName = sectionName;
        }

        @Override
        public void endSection() {
            // A start time of zero means there was no begin since the last end, so nothing is
            // logged.
            if (beginTimeNano != 0 && !TextUtils.isEmpty(sectionName)) {
                long endTimeNano = System.nanoTime();
                // Integer division truncates, so 2,500,000 ns is logged as 2 ms.
                long cost = (endTimeNano - beginTimeNano) / 1000000L;
                LogUtils.d(TAG,  "%s cost %d%s", sectionName, cost, "ms");
            }
            // The reset makes an extra endSection without a begin a silent no-op.
            beginTimeNano = 0;
            sectionName = null;
        }
    }

}
