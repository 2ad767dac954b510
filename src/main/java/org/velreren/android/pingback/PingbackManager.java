/*
 * A singleton that decides when pingbacks are sent. The three entry points are add, client start
 * and scheduled time-up. Each passes through check() on the caller's thread, then posts work to a
 * background executor. That work runs the interceptors, stores the pingback while offline, and
 * otherwise pulls a batch from storage according to the send policy, deletes it there and sends it
 * with mCallback. If the batch is empty, the pingback is persisted and a DelayManager alarm is
 * scheduled instead. Results return through handleSuccess or handleError. The static context, data
 * source and delay manager stay at dummy or null values until init().
 */
package org.velreren.android.pingback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.velreren.android.pingback.config.PingbackConfiguration;
import org.velreren.android.pingback.context.PingbackContext;
import org.velreren.android.pingback.context.PingbackContextEmptyImpl;
import org.velreren.android.pingback.exception.PingbackRuntimeException;
import org.velreren.android.pingback.interceptor.PingbackInterceptor;
import org.velreren.android.pingback.internal.DelayManager;
import org.velreren.android.pingback.internal.PingbackMonitor;
import org.velreren.android.pingback.internal.db.DummyPingbackDataSource;
import org.velreren.android.pingback.internal.db.PingbackDataSource;
import org.velreren.android.pingback.internal.db.PingbackRepository;
import org.velreren.android.pingback.internal.executor.PingbackExecutorUtil;
import org.velreren.android.pingback.internal.executor.PingbackRunnable;
import org.velreren.android.pingback.internal.logger.PingbackLog;
import org.velreren.android.pingback.internal.sender.SenderCallback;
import org.velreren.android.pingback.internal.utils.PingbackNetworkUtils;
import org.velreren.android.pingback.internal.utils.StringUtils;

@SuppressWarnings("WeakerAccess")
final class PingbackManager {

    private static final String TAG = "PingbackManager.PingbackManagerTag";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile PingbackManager mInstance = null;

    /**
     * Stays null until init runs with a non-null context; every use below null-checks it.
     */
    @SuppressLint("StaticFieldLeak")
    private static DelayManager mDelayManager;
    @SuppressLint("StaticFieldLeak")
    private static Context mContext;
    private static boolean isInitialized;
    /**
     * An empty implementation until init replaces it with the caller's context.
     */
    private static PingbackContext mPingbackContext = PingbackContextEmptyImpl.getInstance();
    /**
     * A dummy source until init has a context; then it becomes a PingbackRepository.
     */
    private static PingbackDataSource mPingbackDataSource = DummyPingbackDataSource.getInstance();
    private static PingbackMonitor mPingbackMonitor = PingbackMonitor.getInstance();

    /**
     * Shared by every send, so all batches report back into handleSuccess or handleError on this
     * instance.
     */
    private SenderCallback mCallback = new SenderCallback() {
        @Override public void onSuccess(List<Pingback> pingbacks) {
            handleSuccess(pingbacks);
        }

        @Override public void onFailure(List<Pingback> pingbacks, Exception e) {
            handleError(pingbacks, e);
        }
    };

    /**
     * Filled from PingbackInitializer.init before sending starts; the list is not synchronized.
     */
    private ArrayList<PingbackInterceptor> mInterceptors = new ArrayList<>(5);

    private PingbackManager() {
    }

    public static PingbackManager getInstance() {
        if (mInstance == null) {
            synchronized (PingbackManager.class) {
                if (mInstance == null) {
                    mInstance = new PingbackManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Only cancels the DelayManager alarms; nothing is flushed or deleted.
     */
    public void stop() {
        if (mDelayManager != null) {
            mDelayManager.cancelAll();
        }
    }

    /**
     * 开始发送积攒的行为数据。
     */
    void startPingback() {
        // An uninitialized call throws only in debug; in release it proceeds and check() lets it
        // through.
        if (!isInitialized && PingbackLog.isDebug()) {
            throw new PingbackRuntimeException("PingbackManager should be initialized first");
        }
        // CLIENT_START with the current time pulls delayed pingbacks due within the next minute,
        // as getPendingPingbacks shows.
        handlePingbackInBackground(PbTrigger.CLIENT_START, null, System.currentTimeMillis());
    }

    /**
     * 此方法只允许调用一次。
     * 使用在Application的公共初始化方法中或{@link PingbackInitializer#init()}中。
     *
     * @param context This should be an application context.
     */
    public static synchronized void init(@NonNull Context context,
                                         @NonNull PingbackContext pingbackContext) {
        // Later calls return silently, keeping the first context and data source.
        if (isInitialized) {
            return;
        }
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }

        mPingbackContext = pingbackContext;
        // Fallback for when the passed context yields no application context.
        if (mContext == null) {
            mContext = mPingbackContext.getContext().getApplicationContext();
        }

        // With no context at all, the data source stays dummy and the delay manager null, yet the
        // monitor starts and the flag is set.
        if (mContext != null) {
            mPingbackDataSource = new PingbackRepository(mContext);
            mDelayManager = new DelayManager(mContext);
            mDelayManager.enableReceiver();
            PingbackExecutorUtil.setDataSource(mPingbackDataSource);
        }

        mPingbackMonitor.start();
        isInitialized = true;
    }

    static PingbackContext getPingbackContext() {
        return mPingbackContext;
    }

    /**
     * 将本次传进来的{@link Pingback}交给后台线程处理
     */
    void addPingback(Pingback pingback) {
        // The monitor is told before check(), so it also counts pingbacks that check later
        // rejects.
        mPingbackMonitor.onAdd(pingback);
        handlePingbackInBackground(PbTrigger.ADD, pingback, 0);
    }

    void addInterceptor(PingbackInterceptor interceptor) {
        if (interceptor == null) {
            return;
        }
        this.mInterceptors.add(interceptor);
    }

    void handlePingbackScheduled(long targetTimeMillis) {
        // Zero or negative means "now", fixed when the method is called rather than when the task
        // runs.
        final long finalTargetTime = targetTimeMillis > 0 ? targetTimeMillis : System.currentTimeMillis();
        PingbackExecutorUtil.post(new Runnable() {
            @Override
            public void run() {
                // Dispatches only if DELAY-policy rows are stored. Otherwise the alarm for this
                // time is stripped and reset so nothing fires for it again.
                if (mPingbackDataSource != null && mPingbackDataSource.getPingbackCount(PbSendPolicy.DELAY.ordinal()) > 0) {
                    handlePingbackInBackground(PbTrigger.DELAY_TIME_UP, null, finalTargetTime);
                    PingbackLog.v(TAG, "handlePingbackScheduled, has task, from ", finalTargetTime);
                } else {
                    // 时间到了，但是并没有发现满足发送条件的任务。
                    if (mDelayManager != null) {
                        mDelayManager.stripAndReset(finalTargetTime);
                    }
                    PingbackLog.v(TAG, "reset alarm handlePingbackScheduled, not fit duration from ", finalTargetTime);
                }
            }
        });
    }

    /**
     * With no interceptors everything passes. Otherwise interceptors run in insertion order and
     * the first false stops the loop and rejects the pingback.
     */
    private boolean doInterceptPingback(@NonNull Pingback pingback) {
        if (mInterceptors.isEmpty()) {
            return true;
        }
        int count = mInterceptors.size();
        boolean result = true;
        for(int i=0; i<count; i++) {
            result = mInterceptors.get(i).intercept(pingback);
            if (!result) {
                PingbackLog.d(TAG, "Interceptor returned false!");
                return false;
            }
        }
        return result;
    }

    private void handlePingbackInBackground(final PbTrigger from, Pingback pingback, final long targetTime) {
        // Runs on the caller's thread, so its debug-mode exceptions reach the caller rather than
        // the executor.
        if (!check(from, pingback)) {
            return;
        }
        PingbackExecutorUtil.post(new PingbackRunnable(pingback) {
            @Override
            public void run() {

                mPingbackMonitor.onHandlePingback(pingback, from);

                PingbackLog.d(TAG, "handlePingbacks from: ", from,
                        " Pingback: ", pingback, " targetTime: ", targetTime);

                // The pingback is null for CLIENT_START and DELAY_TIME_UP, which only pull stored
                // data.
                if (pingback != null) {
                    if (!doInterceptPingback(pingback)) {
                        return;
                    }
                    pingback.resetId();
                }

                // When offline, a new pingback is saved and recycled for a later trigger, and a
                // pull trigger just ends. With a null mContext the network check is skipped.
                if (mContext != null && !PingbackNetworkUtils.isNetAvailable(mContext)) {
                    // 无网络时先保存
                    if (pingback != null) {
                        PingbackLog.v(TAG, "No network, save ", pingback);
                        mPingbackDataSource.saveOrUpdateOne(pingback);
                        pingback.recycle();
                    }
                    return;
                }

                // 这里同步从数据库查询一次待发送的数据，发送时就不需要跳出后台线程了。
                List<Pingback> pingbacksPrepared = preparePingbacks(from, pingback, targetTime);
                if (PingbackLog.isDebug()) {
                    PingbackLog.v(TAG, "Pingbacks ready to send: ", pingbacksPrepared.size(), " ", pingbacksPrepared);
                } else {
                    PingbackLog.d(TAG, "Pingbacks ready to send: ", pingbacksPrepared.size(), " Pingbacks.");
                }
                // An empty batch means nothing met its sending threshold, so the pingback is
                // persisted and scheduled instead.
                if (!pingbacksPrepared.isEmpty()) {
                    PingbackExecutorUtil.sendPingbacks(pingbacksPrepared, mCallback);
                } else {
                    storePingbackForScheduling(from, pingback, targetTime);
                }
            }
        });
    }


    private boolean check(PbTrigger from, Pingback pingback) {
        // Only logs when uninitialized; it does not block the pingback.
        if (!isInitialized && PingbackLog.isDebug()) {
            PingbackLog.e(TAG, "Do pingback before initialized.");
            PingbackLog.e(TAG, new RuntimeException(String.valueOf(pingback)));
        }

        // A null pingback is legal for pull triggers but not for ADD; debug builds throw and
        // release builds drop it.
        if (from == PbTrigger.ADD && pingback == null) {
            PingbackLog.d(TAG, "Added a null Pingback!");
            if (PingbackLog.isDebug()) {
                throw new PingbackRuntimeException("Added a null pingback!");
            } else {
                return false;
            }
        }

        // When sending is switched off, the pingback is recycled and dropped, not stored for
        // later.
        if (!PingbackConfiguration.canSend(mContext)) {
            PingbackLog.d(TAG, "Pingback Switch is OFF.");
            if (pingback != null) {
                pingback.recycle();
            }
            return false;
        }

        // The empty-URL pingback is recycled before the debug exception, so it is not reused
        // either way.
        if (pingback != null && StringUtils.isEmpty(pingback.getUrl())) {
            PingbackLog.d(TAG, "Pingback with empty url: ", pingback);
            pingback.recycle();
            if (PingbackLog.isDebug()) {
                throw new IllegalArgumentException("PM_empty_url_pingback");
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * 这里会决定哪些Pingback应该被发送
     * @param from              触发来源
     * @param pingback          add 时会有一个Pingback数据
     * @param targetTimeMillis  指定要执行哪一次已经保存到数据库的定时任务
     * @return 应该被发送的Pingback集合
     */
    @NonNull
    private List<Pingback> preparePingbacks(PbTrigger from, Pingback pingback, long targetTimeMillis) {
        return getPendingPingbacks(from, pingback, targetTimeMillis);
    }

    /**
     * 将行为参数保存到DB中，并触发延时发送任务
     */
    private void storePingbackForScheduling(PbTrigger from, Pingback pingback, long targetTimeMillis) {
        PbSendPolicy policy;
        switch(from) {
            // RETRY shares the ADD path: persist the pingback, then schedule it by its policy.
            case RETRY:
            case ADD:
                if (pingback != null) {
                    policy = pingback.getSendPolicy();
                    // The target time is computed before saving, so the stored row and the alarm
                    // carry the same value.
                    if (policy == PbSendPolicy.DELAY) {
                        pingback.updateSendTargetTime();
                    }
                    long id = mPingbackDataSource.saveOrUpdateOne(pingback);
                    if (id > 0) {
                        PingbackLog.v(TAG, "persist pingback from add id: ", String.valueOf(id));
                    }
                    // A save that yields no positive id means storage failed, so the delay is
                    // cleared and this single pingback is sent at once.
                    if (id <= 0) {
                        // 保存失败，立即发送！
                        pingback.setDelayTimeMillis(0);
                        PingbackExecutorUtil.sendPingbacks(Collections.singletonList(pingback), mCallback);
                    } else {
                        // Only DELAY registers an alarm; ACCUMULATE waits for the count threshold
                        // on a later ADD.
                        if (policy == PbSendPolicy.DELAY) {
                            if (mDelayManager != null) {
                                mDelayManager.add(pingback.getSendTargetTimeMillis());
                            }
                            pingback.recycle();
                        } else if (policy == PbSendPolicy.ACCUMULATE) {
                            pingback.recycle();
                        }
                    }
                }
                break;
            // Nothing was due at this alarm time, so the alarm is stripped and reset from it.
            case DELAY_TIME_UP:
                PingbackLog.v(TAG, "DELAY_TIME_UP query nothing by time: ", targetTimeMillis, " and resetAlarm");
                if (mDelayManager != null) {
                    mDelayManager.stripAndReset(targetTimeMillis);
                }
                break;
            // Nothing is due at start; pending rows wait for their own alarms or later triggers.
            case CLIENT_START:
                PingbackLog.v(TAG, "CLIENT_START query nothing by time:", targetTimeMillis);

                break;
        }
    }

    private void handleSuccess(List<Pingback> pingbacks) {
        if (pingbacks == null || pingbacks.isEmpty()) {
            return;
        }

        // The DelayManager gets the sent batch so alarms for delivered pingbacks can be removed.
        if (mDelayManager != null) {
            mDelayManager.findMaxToDelete(pingbacks);
        }

        PingbackLog.v(TAG, "===== ", pingbacks.size()," pingbacks sent.");
        for (Pingback p : pingbacks) {
            PingbackLog.d(TAG, "Pingback success ", p);
            // Each sent pingback is recycled, so callers must not touch these objects after
            // success.
            p.recycle();
        }
        PingbackLog.v(TAG, "============");
    }

    private void handleError(List<Pingback> pingbacks, Exception e){
        if (pingbacks == null || pingbacks.isEmpty()) {
            return;
        }

        List<Pingback> pingbacksToRetry = new ArrayList<>();
        long longestHandled = 0;
        // Pingbacks created more than 7 days (604,800,000 ms) ago are dropped. A createAt of 0 or
        // less counts as unknown and is kept.
        long outdate = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7);
        long longestRetry = 0;
        for (Pingback pingback : pingbacks) {

            long createAt = pingback.getCreateAt();
            if (createAt > 0 && createAt < outdate) {
                // 超过7天的数据
                PingbackLog.v(TAG, "This Pingback is old enough, dropping.", pingbacks);
                continue;
            }

            // Tracks the latest target time among non-expired pingbacks, so alarms up to it can be
            // stripped afterwards.
            if (pingback.getSendTargetTimeMillis() > longestHandled) {
                longestHandled = pingback.getSendTargetTimeMillis();
            }

            // Only retry pingbacks whose handleRetry() returns true are rescheduled; all others
            // are dropped and only logged.
            if (pingback.isRetryPingback()) {
                if (pingback.handleRetry()) {
                    PingbackLog.v(TAG, "Scheduling retry No.", pingback.getRetryCount(), " ", pingback);
                    pingbacksToRetry.add(pingback);

                    // updateSendTargetTime() returns the new send time; only the largest one is
                    // kept for a single alarm.
                    long nextRetryTime = pingback.updateSendTargetTime();
                    if (nextRetryTime > longestRetry) {
                        longestRetry = nextRetryTime;
                    }
                } else {
                    PingbackLog.d(TAG, "Drop pingback after retry ", pingback, ", ", e != null ? e.getMessage() : "");
                }
            } else {
                PingbackLog.d(TAG, "Drop pingback due to request failure. ", pingback, ", ", e != null ? e.getMessage() : "");
            }
        }

        // Example: handled targets 1000 and 2000 with retries at 5000 and 7000 give
        // stripAndReset(2000) and then add(7000). That means one alarm, for the latest retry.
        if (mDelayManager != null) {
            if (longestHandled > 0) {
                mDelayManager.stripAndReset(longestHandled);
            }
            if (longestRetry > 0) {
                mDelayManager.add(longestRetry);
            }
        }

        if (!pingbacksToRetry.isEmpty()) {
            // Retries are persisted through the executor, so they go out again on a later
            // scheduled or pulled send.
            PingbackExecutorUtil.savePingbacks(pingbacksToRetry, mPingbackDataSource);
        }
    }

    /**
     * 从本地DB中取出应该被发送的Pingback
     * @param from              调用来源
     * @param pingback          指定应该被发送的Pingback
     * @param targetTimeMillis  指定要执行哪一次已经保存到数据库的定时任务
     * @return 从本地DB中取出应该被发送的Pingback集合
     */
    @NonNull
    private List<Pingback> getPendingPingbacks(PbTrigger from, Pingback pingback, long targetTimeMillis) {
        List<Pingback> pingbackList = null;

        switch (from) {
            case ADD:
                boolean addToList = true;

                // Repeats check()'s URL test, since this runs later on the background thread.
                if (pingback == null || TextUtils.isEmpty(pingback.getUrl())) {
                    PingbackLog.d(TAG, "Pingback with empty url: ", pingback);
                    break;
                }

                PbSendPolicy policy = pingback.getSendPolicy();
                int policyOrd = policy.ordinal();

                // The configured batch size drives all three policies: the IMMEDIATELY fetch size
                // and the ACCUMULATE and DELAY thresholds.
                final int limit = PingbackConfiguration.getPingbackLimitNum(mContext);
                switch (policy) {
                    case IMMEDIATELY:
                        // 从数据库中取出同策略的数据一并发送
                        pingbackList = mPingbackDataSource.getPingbacks(policyOrd, limit, System.currentTimeMillis());
                        break;
                    case ACCUMULATE:
                        // 数据库中此策略的Count（不包括本条）
                        if (mPingbackDataSource.getPingbackCount(policyOrd) + 1 >= limit) {
                            // 从数据库中取最老的若干条数据，包括本次的
                            pingbackList = mPingbackDataSource.getPingbacks(policyOrd, limit);
                        } else {
                            addToList = false;
                        }
                        break;
                    case DELAY:
                        // Same threshold as ACCUMULATE. The cutoff is now plus this pingback's
                        // delay, so rows due within that window are sent early together.
                        if (mPingbackDataSource.getPingbackCount(policyOrd) + 1 >= limit) {
                            // 从DB取出所有满足条件的
                            long targetTime = pingback.getDelayTimeMillis() + System.currentTimeMillis();
                            pingbackList = mPingbackDataSource.getAllDelayed(targetTime);
                        } else {
                            addToList = false;
                        }
                        break;
                    // Any other policy yields an empty batch, which leads to storage and
                    // scheduling.
                    default:
                        addToList = false;
                        break;
                }
                // The current pingback is appended after the stored rows. The list from the data
                // source must therefore accept add, and a LinkedList is made when none was
                // fetched.
                if (addToList) {
                    if (pingbackList == null) {
                        pingbackList = new LinkedList<>();
                    }
                    pingbackList.add(pingback);
                }

                break;

            case DELAY_TIME_UP:
            case CLIENT_START:
                // 从数据库中取出最老的若干条数据，不包括本次的
                // Pingback对象是将要发送的，在此之前没有入库，所以从DB中找不到它的。
                if (targetTimeMillis <= 0) {
                    targetTimeMillis = System.currentTimeMillis();
                }
                // Offset 1 minute
                pingbackList = mPingbackDataSource.getAllDelayed(targetTimeMillis + 1000 * 60);
                break;
        }

        // A null list, from an unfetched batch or a null pingback, becomes an immutable empty
        // list.
        if (pingbackList != null) {
            return deleteAndFilter(pingbackList);
        }
        return Collections.emptyList();
    }

    /**
     * 尝试从数据库批量删除这些数据，无论成功与否，都返回数据给调用者。
     */
    private List<Pingback> deleteAndFilter(List<Pingback> pingbacks) {
        List<Pingback> validPingbacks = new ArrayList<>();
        for (Pingback pingback : pingbacks) {
            // Only pingbacks with a valid id are treated as stored rows that must be deleted
            // before sending.
            if (pingback.hasValidId()) {
                validPingbacks.add(pingback);
            }
        }

        if (!validPingbacks.isEmpty()) {
            // If fewer rows are deleted than requested, every stored one is removed from the
            // batch, leaving only the unstored pingbacks. For example, 3 valid with 2 deleted
            // drops all 3.
            if (mPingbackDataSource.deletePingbacks(validPingbacks) != validPingbacks.size()) {
                pingbacks.removeAll(validPingbacks);
            }
        }
        return pingbacks;
    }

}
