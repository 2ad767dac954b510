/*
 * Runs work either on a background executor or on the main thread. The background IThreadPool is
 * created lazily from CableInitializer with double-checked locking. Main-thread work is posted to
 * a Handler bound to the main Looper, which is created when the class loads. Default is a
 * cached-style pool: it has no core threads, an unbounded maximum, a 60-second idle timeout and a
 * SynchronousQueue, so each task goes straight to an idle thread or a new one.
 */
package com.iqiyi.cable.util;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.iqiyi.cable.init.CableInitializer;
import com.iqiyi.cable.init.IThreadPool;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池工具类
 */
public class ThreadUtils {

    private static Handler sUIHandler = new Handler(Looper.getMainLooper());

    /**
     * Volatile so the lazily built pool from getImpl is seen fully built by every thread.
     */
    private static volatile IThreadPool sThreadPool = null;

    private static IThreadPool getImpl() {
        if (sThreadPool == null) {
            synchronized (ThreadUtils.class) {
                if (sThreadPool == null) {
                    sThreadPool = CableInitializer.getInitializer().initThreadPool();
                }
            }
        }
        return sThreadPool;
    }

    private ThreadUtils() {
    }

    /**
     * Execute runnable on thread pool
     */
    public static void execute(Runnable runnable, String tname) {
        getImpl().execute(runnable, tname);
    }

    /**
     * Execute runnable on UI thread
     */
    public static void runOnUiThread(Runnable runnable) {
        // The runnable runs on the main thread later, even when the caller is already on it.
        sUIHandler.post(runnable);
    }

    public static class Default implements IThreadPool {
        private final AtomicInteger index = new AtomicInteger(1);
        private final ThreadPoolExecutor executor = new ThreadPoolExecutor(0,
                Integer.MAX_VALUE,
                60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(@NonNull Runnable r) {
                        // Threads are numbered in order from 1, for example ThreadUtils.Default#1
                        // and then #2.
                        return new Thread(r, "ThreadUtils.Default#" + index.getAndIncrement());
                    }
                },
                new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
                        // A rejected task is only logged; it is neither run nor rethrown.
                        LogUtils.w("ThreadPool", "rejectedExecution");
                    }
                });

        @Override
        public void execute(Runnable runnable, String tname) {
            // tname is not used here; thread names come from the factory instead.
            executor.execute(runnable);
        }
    }

}
