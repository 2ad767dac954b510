/*
 * Runs the registered PassportInitializer once, on first demand. Double-checked locking on a
 * volatile flag lets calls after setup return without taking the lock. A caller that arrives while
 * another thread is initializing blocks on the class lock until that thread finishes.
 */
package com.iqiyi.passportsdk;

import android.os.Looper;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.video.module.icommunication.ModuleManager;

public final class PassportLazyInitializer {

    private static volatile boolean isInit;

    /**
     * 延迟初始化Passport
     *
     * @param blockCheck 是否检查调用线程被block的情况，debug设置
     */
    public static void init(boolean blockCheck) {
        // When OPEN is false, nothing runs and isInit stays false.
        if (!PassportInitializerHolder.OPEN) {
            return;
        }
        if (!isInit) {
            // The check runs only on the path where setup has not yet finished.
            if (blockCheck) {
                checkBlock();
            }
            synchronized (PassportLazyInitializer.class) {
                // Without a registered initializer, the flag stays false so a later call can still
                // run it; if init throws, the flag also stays false.
                if (!isInit && PassportInitializerHolder.initializer != null) {
                    PassportInitializerHolder.initializer.init();
                    isInit = true;
                }
            }
        }
    }

    private static void checkBlock() {
        //在debug包且主进程才能执行，其他时候完全是正式环境的逻辑
        if (DebugLog.isDebug() && PassportInitializerHolder.OPEN && ModuleManager.getInstance().isHostProcess()) {
            // In a debug build on the host process, a call on the main thread throws; a call on
            // another thread logs the thread name and dumps its stack.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new RuntimeException("\n\n" +
                        "##########################################################\n" +
                        "MainApplication创建阶段不要在主线程获取用户信息，否则会使主线程block直到Passport初始化完成，增加启动耗时\n" +
                        "##########################################################\n");
            }
            DebugLog.d("LazyInit","子线程在Passport未初始化完成时使用Passport，子线程block，", Thread.currentThread().getName());
            Thread.dumpStack();
        }
    }

}
