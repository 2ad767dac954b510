/*
 * Builds and caches, on first use, three thread pools for pingback work: a sender pool, a
 * single-thread scheduler pool and a database pool, each a PingbackExecutorImpl with a bounded
 * queue. Each getter uses double-checked locking on the class, so concurrent first calls create
 * only one pool each. The sender and scheduler pools share a rejection handler that hands rejected
 * pingbacks to the database pool through PingbackExecutorUtil.savePingbacks, using the data source
 * set with setDataSource. The database pool's own handler reports the loss instead. If
 * setDataSource has not run when a rejection happens, the rejected pingbacks are not saved.
 */
package org.velreren.android.pingback.internal.executor;

import android.support.annotation.NonNull;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.internal.db.PingbackDataSource;
import org.velreren.android.pingback.internal.logger.PingbackLog;
import org.velreren.android.pingback.internal.utils.PingbackBizExceptionUtils;

/* package */ class PingbackExecutorFactory {

    private static final String TAG = "PingbackManager.PingbackExecutorFactory";

    /**
     * Multiplier applied to every queue limit below; at 1 the limits are 3000, 3000 and 10000
     * tasks.
     */
    private static final int DEBUG_FACTOR = 1;

    private static final int ALIVE_TIME = 30; //seconds
    private static final int SENDER_MAX_QUEUE_LENGTH = 3000 * DEBUG_FACTOR;
    private static final int COMMON_MAX_QUEUE_LENGTH = 3000 * DEBUG_FACTOR;
    // 10000 个pingback 为DB缓存量最大值
    private static final int DATABASE_MAX_QUEUE_LENGTH = 10000 * DEBUG_FACTOR;

    /**
     * Read by the shared rejection handler at rejection time, not at pool creation, so a later
     * setDataSource call still affects pools already built; while null, savePingbacks returns at
     * once and rejected pingbacks are dropped.
     */
    private static PingbackDataSource sDataSource;

    /**
     * Volatile so the unsynchronized first null check in each getter sees a fully built pool
     * published by another thread.
     */
    private volatile static ThreadPoolExecutor sSenderThreadPool;
    private volatile static ThreadPoolExecutor sSchedulerThreadPool;
    private volatile static ThreadPoolExecutor sDatabaseThreadPool;

    /**
     * Clamped processor count shared by the sender and database configs; -1 means not yet
     * computed.
     */
    private static int sCpuCount = -1;

    /**
     * Runs on the thread that called execute, once the queue is full and the pool is at its
     * maximum size, or after shutdown. Only PingbackRunnable tasks carry pingbacks, so other
     * tasks, such as those posted to the scheduler, are dropped after the log line.
     */
    private static final RejectedExecutionHandler REQUEST_REJECTED_HANDLER =
            new RejectedExecutionHandler() {
                @Override
                public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                    PingbackLog.v(TAG, "Rejected: saving rejected pingbacks.");
                    if (!(r instanceof PingbackRunnable)) {
                        return;
                    }

                    // Re-queues the pingbacks on the database pool; a rejection there goes to that
                    // pool's own handler, not back here.
                    PingbackExecutorUtil.savePingbacks(((PingbackRunnable) r).getPingbacks(),
                            sDataSource);
                }
            };

    public static void setDataSource(final PingbackDataSource dataSource) {
        sDataSource = dataSource;
    }

    private PingbackExecutorFactory() {
    }

    /**
     * Generate or get a threadpool that used to send the pingback
     */
    @NonNull
    /* package */ static ThreadPoolExecutor senderExecutor() {
        if (sSenderThreadPool == null) {
            synchronized (PingbackExecutorFactory.class) {
                if (sSenderThreadPool == null) {
                    sSenderThreadPool = new PingbackExecutorImpl(getSenderPoolConfig());
                }
            }
        }
        return sSenderThreadPool;
    }

    /**
     * Generate or get a threadpool that used to schedule the pingback
     */
    @NonNull
    /* package */ static ThreadPoolExecutor schedulerExecutor() {
        if (sSchedulerThreadPool == null) {
            synchronized (PingbackExecutorFactory.class) {
                if (sSchedulerThreadPool == null) {
                    sSchedulerThreadPool = new PingbackExecutorImpl(getSchedulerPoolConfig());
                }
            }
        }
        return sSchedulerThreadPool;
    }

    /**
     * Generate or get a threadpool that used to read and write database
     */
    @NonNull
    /* package */ static ThreadPoolExecutor databaseExecutor() {
        if (sDatabaseThreadPool == null) {
            synchronized (PingbackExecutorFactory.class) {
                if (sDatabaseThreadPool == null) {
                    sDatabaseThreadPool = new PingbackExecutorImpl(getDatabasePoolConfig());
                }
            }
        }
        return sDatabaseThreadPool;
    }

    /**
     * Called only from the config builders, which run inside the synchronized getters, so this
     * one-time write is not raced. Examples: 1 processor gives 2, 3 give 3, 8 give 4.
     */
    private static void initThreadCount() {
        if (sCpuCount <= 0) {
            /*构造有2个核以上处理器的机器，给出一个较为合理的默认线程数量*/
            int cpuCount = Runtime.getRuntime().availableProcessors();
            if (cpuCount < 2) {
                cpuCount = 2;
            } else if (cpuCount > 4) {
                cpuCount = 4;
            }
            sCpuCount = cpuCount;
        }
    }

    /**
     * With ThreadPoolExecutor a bounded queue fills before threads beyond the core count start, so
     * this pool runs sCpuCount threads until 3000 tasks wait, then grows to sCpuCount + 2; with 8
     * processors that is 4, then 6 threads.
     */
    private static PingbackExecutorImpl.PingbackExecutorConfig getSenderPoolConfig() {
        initThreadCount();
        return new PingbackExecutorImpl.PingbackExecutorConfig()
                .corePoolSize(sCpuCount)
                .maxPoolSize(sCpuCount + 2)
                .alive(ALIVE_TIME, TimeUnit.SECONDS)
                .namePrefix("PbReq")
                .maxinumQueueSize(SENDER_MAX_QUEUE_LENGTH)
                .rejectedExecutionHandler(REQUEST_REJECTED_HANDLER);
    }

    /**
     * One thread runs posted tasks in submission order; extra tasks wait in a queue of up to 3000.
     */
    private static PingbackExecutorImpl.PingbackExecutorConfig getSchedulerPoolConfig() {
        return new PingbackExecutorImpl.PingbackExecutorConfig()
                .corePoolSize(1)
                .maxPoolSize(1)
                .alive(ALIVE_TIME, TimeUnit.SECONDS)
                .namePrefix("PbScheduler")
                .maxinumQueueSize(COMMON_MAX_QUEUE_LENGTH)
                .rejectedExecutionHandler(REQUEST_REJECTED_HANDLER);
    }

    private static PingbackExecutorImpl.PingbackExecutorConfig getDatabasePoolConfig() {
        initThreadCount();
        return new PingbackExecutorImpl.PingbackExecutorConfig()
                .corePoolSize(sCpuCount)
                .maxPoolSize(sCpuCount + 2)
                .alive(ALIVE_TIME, TimeUnit.SECONDS)
                .namePrefix("PbDb")
                .maxinumQueueSize(DATABASE_MAX_QUEUE_LENGTH)
                .rejectedExecutionHandler(new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {

                        // Created only to carry a stack trace of the rejecting call into the
                        // report and the debug throw.
                        RejectedExecutionException exception = new RejectedExecutionException();
                        final String message;
                        // For pingback tasks the report message reads like "Pingback lost 25"; a
                        // null list gives an empty message, and non-pingback tasks are not
                        // reported at all.
                        if (r instanceof PingbackRunnable) {
                            StringBuilder buffer = new StringBuilder();
                            List<Pingback> pingbacks = ((PingbackRunnable) r).getPingbacks();
                            if (pingbacks != null) {
                                buffer.append("Pingback lost ").append(pingbacks.size());
                            }

                            message = buffer.toString();
                            PingbackBizExceptionUtils.report("PM_PingbackDropped", message, exception, true);
                        } else {
                            message = "";
                        }

                        // In debug mode the rejection surfaces as a RuntimeException thrown out of
                        // execute to its caller; otherwise the task is dropped without further
                        // notice.
                        if (PingbackLog.isDebug()) {
                            throw new RuntimeException(message, exception);
                        }
                    }
                });
    }
}
