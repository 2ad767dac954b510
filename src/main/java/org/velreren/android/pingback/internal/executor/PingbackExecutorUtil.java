/*
 * Public entry points that route pingback work onto the pools from PingbackExecutorFactory.
 * Arbitrary tasks go to the scheduler pool, sends go to the sender pool and saves go to the
 * database pool. Sends and saves are wrapped in PingbackRunnable so a rejection handler can
 * recover the list.
 */
package org.velreren.android.pingback.internal.executor;

import java.util.List;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.internal.db.PingbackDataSource;
import org.velreren.android.pingback.internal.logger.PingbackLog;
import org.velreren.android.pingback.internal.sender.SenderCallback;
import org.velreren.android.pingback.internal.sender.SenderFactory;

public class PingbackExecutorUtil {

    private static final String TAG = "PingbackManager.PingbackExecutorUtil";

    private PingbackExecutorUtil() {
    }

    public static void setDataSource(final PingbackDataSource dataSource) {
        PingbackExecutorFactory.setDataSource(dataSource);
    }

    /**
     * Tasks run one at a time, in posting order, on the single scheduler thread; when its queue is
     * full they are dropped, since they are not PingbackRunnable.
     */
    public static void post(Runnable runnable) {
        PingbackExecutorFactory.schedulerExecutor().execute(runnable);
    }

    public static void sendPingbacks(List<Pingback> pingbacks, SenderCallback standaloneCallback) {
        if (pingbacks == null || pingbacks.isEmpty()){
            return;
        }

        // If the sender pool rejects this task, its handler passes the list to savePingbacks, so
        // unsent pingbacks are stored rather than lost when a data source is set.
        PingbackExecutorFactory.senderExecutor().execute(new PingbackRunnable(pingbacks) {
            @Override
            public void run() {
                int logLength = mPingbackList.size();
                // One timestamp tags both log lines so each start entry can be matched with its
                // done entry.
                long current = System.currentTimeMillis();

                if (PingbackLog.isDebug()) {
                    PingbackLog.v(TAG, "[senderExecutor][", current,
                            "] Start sending pingbacks count: ", logLength, " - ", mPingbackList);
                }

                SenderFactory.send(mPingbackList, standaloneCallback);

                if (PingbackLog.isDebug()) {
                    PingbackLog.v(TAG, "[senderExecutor][", current,
                            "] Done sending pingbacks count: ", logLength);
                }
            }
        });
    }

    /**
     * Returns without saving when there is no data source or nothing to save.
     */
    public static void savePingbacks(final List<Pingback> pingbacks, final PingbackDataSource dataSource){
        if (dataSource == null || pingbacks == null || pingbacks.isEmpty()){
            return;
        }
        PingbackExecutorFactory.databaseExecutor()
                .execute(new PingbackRunnable(pingbacks) {
                    @Override
                    public void run() {
                        int saveResult = dataSource.saveOrUpdateAll(mPingbackList);
                        // Every pingback is recycled after the save, whatever count
                        // saveOrUpdateAll returns, so callers must not use the list's items once
                        // they pass them here.
                        for (Pingback pingback : mPingbackList) {
                            pingback.recycle();
                        }
                        PingbackLog.v(TAG, "[databaseExecutor] Saved pingback count ",
                                String.valueOf(saveResult));
                    }
                });
    }

}
