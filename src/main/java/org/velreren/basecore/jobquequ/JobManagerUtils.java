package org.velreren.basecore.jobquequ;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * Background jobs of the base libraries: runnables run on a small pool of worker threads, at once
 * or after a delay. A job that throws is logged and does not stop the others.
 */
public class JobManagerUtils {

    private static final String TAG = "JobManagerUtils";

    private static final ScheduledThreadPoolExecutor sExecutor =
            new ScheduledThreadPoolExecutor(3, new ThreadFactory() {
                private final AtomicInteger mCount = new AtomicInteger();

                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "JobManager-" + mCount.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                }
            });

    public static void postRunnable(Runnable runnable, String jobName) {
        post(runnable, 0, 0, jobName, jobName);
    }

    /**
     * The priority and the group name only name the job in the log.
     */
    public static void post(final Runnable runnable, final int priority, long delayMillis,
                            final String jobName, final String groupName) {
        if (runnable == null) {
            return;
        }
        sExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable t) {
                    DebugLog.e(TAG, "job ", jobName, " of ", groupName, " (priority ", priority, ") failed: ", t);
                }
            }
        }, Math.max(0, delayMillis), TimeUnit.MILLISECONDS);
    }
}
