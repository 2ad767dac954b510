/*
 * Holds the process-wide configuration hooks for Cable. init stores the given initializer, or a
 * default one when given null, and getInitializer asserts that init ran first. Subclasses can
 * override isDebug and the factories for trace, log and thread pool. The base class returns false
 * and the Default implementations.
 */
package com.iqiyi.cable.init;

import com.iqiyi.cable.util.Assertions;
import com.iqiyi.cable.util.LogUtils;
import com.iqiyi.cable.util.ThreadUtils;
import com.iqiyi.cable.util.TraceUtils;

public class CableInitializer {

    private static CableInitializer sInitializer;

    public static void init(CableInitializer initializer) {
        if (initializer == null) {
            sInitializer = getDefault();
        } else {
            sInitializer = initializer;
        }
    }

    private static CableInitializer getDefault() {
        return new CableInitializer();
    }

    public static CableInitializer getInitializer() {
        Assertions.assertNotNull(sInitializer, "Cable not init");
        return sInitializer;
    }

    public boolean isDebug() {
        return false;
    }

    public ITrace initTrace() {
        return new TraceUtils.Default();
    }

    public ILog initLog() {
        return new LogUtils.Default();
    }

    public IThreadPool initThreadPool() {
        return new ThreadUtils.Default();
    }

}
