/*
 * Extends ThreadPoolExecutor so each pool is built from a fluent PingbackExecutorConfig and logs
 * its queue length on every submission. The config supplies the core and maximum sizes, keep-alive
 * time, the bounded LinkedBlockingQueue capacity and the rejection handler. It also supplies a
 * name prefix that labels both the log lines and the threads that PingbackThreadFactory creates.
 */
package org.velreren.android.pingback.internal.executor;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.velreren.android.pingback.internal.logger.PingbackLog;

/**
 * A thread-pool implementation for pingback subsystem
 */

class PingbackExecutorImpl extends ThreadPoolExecutor {

    private static final String TAG = "PingbackManager.ExecutorImpl";

    private BlockingQueue<Runnable> mInternalQueue;

    private String mName;

    /**
     * Defaults give a one-thread pool with a 1000-task queue. The rejection handler must be set
     * before building, as ThreadPoolExecutor refuses a null handler with NullPointerException. The
     * queue size must also be positive and maxPoolSize at least corePoolSize, or construction
     * throws IllegalArgumentException.
     */
    static class PingbackExecutorConfig {
        private int corePoolSize = 1;
        private int maxPoolSize = 1;
        private int aliveTime = 30;
        private TimeUnit aliveTimeUnit = TimeUnit.SECONDS;
        private int maxinumQueueSize = 1000;
        private String namePrefix = "Pingback";
        private RejectedExecutionHandler rejectedExecutionHandler = null;

        PingbackExecutorConfig corePoolSize(int size) {
            this.corePoolSize = size;
            return this;
        }

        PingbackExecutorConfig maxPoolSize(int size) {
            this.maxPoolSize = size;
            return this;
        }

        PingbackExecutorConfig alive(int time, TimeUnit timeUnit) {
            this.aliveTime = time;
            this.aliveTimeUnit = timeUnit;
            return this;
        }

        PingbackExecutorConfig maxinumQueueSize(int size) {
            this.maxinumQueueSize = size;
            return this;
        }

        PingbackExecutorConfig rejectedExecutionHandler(RejectedExecutionHandler handler) {
            this.rejectedExecutionHandler = handler;
            return this;
        }

        PingbackExecutorConfig namePrefix(String namePrefix) {
            this.namePrefix = namePrefix;
            return this;
        }
    }

    /* package */ PingbackExecutorImpl(@NonNull final PingbackExecutorConfig config) {
        super(config.corePoolSize, config.maxPoolSize,
                config.aliveTime, config.aliveTimeUnit,
                new LinkedBlockingQueue<Runnable>(config.maxinumQueueSize),
                new PingbackThreadFactory(config.namePrefix),
                config.rejectedExecutionHandler);
        mName = config.namePrefix;
        // Keeps the pool's own queue so execute can report its size without calling getQueue each
        // time.
        mInternalQueue = getQueue();
    }

    @Override
    public void execute(Runnable command) {
        // The size is read before super.execute, so it does not count this command.
        PingbackLog.d(TAG, mName, " Queue size: ", mInternalQueue.size());
        super.execute(command);
    }

    /**
     * A null or empty name falls back to "PbThread-".
     */
    private static class PingbackThreadFactory implements ThreadFactory {
        private int mThreadCounter = 0;
        private String mName = "PbThread-";

        PingbackThreadFactory(String threadName) {
            if (!TextUtils.isEmpty(threadName)) {
                mName = threadName;
            }
        }

        @Override
        public synchronized Thread newThread(@NonNull Runnable r) {
            Thread thr = new Thread(null, r, mName + "-" + mThreadCounter);
            mThreadCounter++;
            thr.setPriority(Thread.MIN_PRIORITY);
            return thr;
        }
    }
}
