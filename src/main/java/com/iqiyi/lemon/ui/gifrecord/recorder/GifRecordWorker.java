/*
 * Runs submitted WorkerRunnables one at a time, in posting order, on a single background
 * HandlerThread. Pending work can be dropped with removeAllWorkerRunnable, and release stops the
 * thread; each task's exceptions are caught and printed so a failing task does not end the thread.
 */
package com.iqiyi.lemon.ui.gifrecord.recorder;

import android.os.Handler;
import android.os.HandlerThread;

public final class GifRecordWorker {

    private final HandlerThread handlerThread;
    private final Handler workerHandler;

    public GifRecordWorker() {
        handlerThread = new HandlerThread("gif-worker");
        handlerThread.start();
        workerHandler = new Handler(handlerThread.getLooper());
    }

    public void run(WorkerRunnable runnable) {
        workerHandler.post(runnable);
    }

    public void removeAllWorkerRunnable() {
        // A null token removes every pending callback and message; a task already running is not
        // interrupted.
        workerHandler.removeCallbacksAndMessages(null);
    }

    public void release() {
        // Quitting discards pending tasks, and later posts to the handler are not run.
        handlerThread.quit();
    }

    public static abstract class WorkerRunnable implements Runnable {

        @Override
        public void run() {
            try {
                doWork();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Package-private, so subclasses can only be written in this package.
         */
        abstract void doWork();
    }
}
