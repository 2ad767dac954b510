/*
 * Runs each AbstractTask's doInBackground on a single daemon thread, in the order addDBTask
 * received the tasks, then posts the task's callback, if it has one, to the main looper. A task
 * that throws is logged and its callback is skipped, so a callback always follows a background
 * step that returned normally.
 */
package org.velreren.basecore.db;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * Runs the database jobs one after another on one background thread.
 */
public class DbOperationWrapper {

    private static final String TAG = "DbOperationWrapper";

    /**
     * One thread means two jobs never overlap, so a later task always sees what an earlier one
     * wrote.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "DbOperation");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void addDBTask(final AbstractTask task) {
        if (task == null) {
            return;
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.doInBackground();
                } catch (Throwable t) {
                    DebugLog.e(TAG, "db task failed: ", t);
                    // The return makes a failed task end here, without its callback.
                    return;
                }
                if (task.mCallBack != null) {
                    sMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            task.mCallBack.callBack();
                        }
                    });
                }
            }
        });
    }
}
