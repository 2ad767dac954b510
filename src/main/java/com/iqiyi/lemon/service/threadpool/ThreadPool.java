/*
 * Wraps a ScheduledThreadPoolExecutor that runs tagged tasks after a delay and hands any follow-up
 * work to EventBus. addTask schedules a wrapper and stores its future in mapTask, keyed by the
 * task object. The wrapper calls the task, posts a ThreadPoolTaskResult when the task returns a
 * non-null Callable, then removes its own map entry. cancelTask uses that map to stop pending or
 * running work. release shuts the executor down and clears it, so it must be the last call on a
 * pool.
 */
package com.iqiyi.lemon.service.threadpool;

import android.support.annotation.NonNull;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.systeminfo.SystemInfoService;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class ThreadPool {

    public static final int DEFAULT_POOL_SIZE = 4;

    private String fullTag;

    protected ThreadFactory threadFactory;
    protected ScheduledExecutorService executorService;
    /**
     * Keyed by ThreadPoolTask identity, because that class does not override equals or hashCode.
     * Adding the same instance twice replaces its stored future.
     */
    protected ConcurrentHashMap<ThreadPoolTask, ScheduledFuture<?>> mapTask;


    public ThreadPool(String tag, int size, int priority) {

        fullTag = "ThreadPool." + tag;

        threadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                // Gives threads names such as "ThreadPool.Data_12345", where the suffix is the
                // creation time in milliseconds.
                Thread thread = new Thread(r, tag() + "_" + SystemInfoService.getInstance().getTimestamp());
                // Thread.setPriority throws IllegalArgumentException for values outside
                // MIN_PRIORITY to MAX_PRIORITY, so a bad priority surfaces when the executor
                // creates a thread.
                thread.setPriority(priority);
                return thread;
            }
        };

        // A size of zero or less falls back to DEFAULT_POOL_SIZE, which is 4.
        executorService = new ScheduledThreadPoolExecutor(size <= 0 ? DEFAULT_POOL_SIZE : size, threadFactory);

        mapTask = new ConcurrentHashMap<ThreadPoolTask, ScheduledFuture<?>>();
    }


    protected String tag() {
        return fullTag;
    }

    public void release(boolean gracefully) {

        if (gracefully) {
            executorService.shutdown();
        }
        else {
            // shutdownNow also interrupts running tasks and drops queued ones, whereas shutdown
            // lets them finish.
            executorService.shutdownNow();
        }
        executorService = null;

        threadFactory = null;
    }


    public static class ThreadPoolTask {
        public String tag;
        /**
         * The task's result is a follow-up Callable; returning null means there is nothing to
         * deliver.
         */
        public Callable<Callable<?>> callable;
        /**
         * Milliseconds to wait before the task runs, passed straight to schedule.
         */
        public int delay;

        public ThreadPoolTask(String tag, Callable<Callable<?>> callable, int delay) {
            this.tag = tag;
            this.callable = callable;
            this.delay = delay;
        }
    }

    public void addTask(final ThreadPoolTask task) {

        Callable<Void> cb = new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                Callable<?> resultCallback = null;

                try {
                    QiyiLog.d(tag(), "Task : " + task.tag + " : start");
                    resultCallback = task.callable.call();
                    QiyiLog.d(tag(), "Task : " + task.tag + " : finish : " + resultCallback);
                }
                catch (Exception e) {
                    // An exception is logged and leaves resultCallback null, so no result is
                    // posted, but the map entry is still removed.
                    QiyiLog.d(tag(), "Task : " + task.tag + " : exception : " + e);
                }

                // the returned callback is delivered through EventBus and run on the main thread
                if (resultCallback != null) {
                    ThreadPoolTaskResult result = new ThreadPoolTaskResult(tag(), task.tag, resultCallback);
                    EventBus.getDefault().post(result);
                }

                // Locks the same monitor as addTask, so a zero-delay task that finishes at once
                // waits until its future has been put. Without this lock it could remove its entry
                // before the put, leaving a stale entry behind.
                synchronized (mapTask) {
                    mapTask.remove(task);
                }

                return null;
            }
        };

        synchronized (mapTask) {
            ScheduledFuture<?> sf = executorService.schedule(cb, task.delay, TimeUnit.MILLISECONDS);

            mapTask.put(task, sf);
        }
    }

    public void cancelTask(ThreadPoolTask task) {

        QiyiLog.d(tag(), "cancelTask : " + task);

        // Removing first means a finished or unknown task just yields null here, and nothing is
        // cancelled.
        ScheduledFuture<?> sf = mapTask.remove(task);

        if (sf != null && !sf.isDone()) {
            // Passing true interrupts the task if it is already running.
            sf.cancel(true);
            QiyiLog.d(tag(), "cancelTask : " + task + " canceled");
        }
    }


    public static class ThreadPoolTaskResult {
        /**
         * Holds the full pool tag from tag(), for example "ThreadPool.Data".
         */
        public String poolTag;
        public String taskTag;
        public Callable<?> callback;
        public ThreadPoolTaskResult(String poolTag, String taskTag, Callable<?> callback) {
            this.poolTag = poolTag;
            this.taskTag = taskTag;
            this.callback = callback;
        }
    }
}
