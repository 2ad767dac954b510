/*
 * Base for the deferred passport setup. init runs the subclass's realInit, and in a debug build on
 * the host process it also logs the elapsed milliseconds and the thread name.
 */
package com.iqiyi.passportsdk;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.video.module.icommunication.ModuleManager;

public abstract class PassportInitializer {

    private static final String TAG = "LazyInit";

    /**
     * Package-private; PassportLazyInitializer calls it through PassportInitializerHolder.
     */
    void init() {
        if (DebugLog.isDebug() && ModuleManager.getInstance().isHostProcess()) {
            long cost = System.currentTimeMillis();
            realInit();
            DebugLog.d(TAG, "===>>> cost ", Long.valueOf(System.currentTimeMillis() - cost),
                    "ms in thread ", Thread.currentThread().getName());
        } else {
            realInit();
        }
    }

    public abstract void realInit();
}
