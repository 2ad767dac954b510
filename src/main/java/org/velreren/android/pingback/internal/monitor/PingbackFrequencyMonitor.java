/*
 * Watches how fast non-ACCUMULATE pingbacks arrive by stamping each one in onAdd and comparing
 * stamps in onHandlePingback, so onAdd must run for a pingback before it is handled. A run of
 * consecutive gaps of at most 200 ms is counted, and its request URLs and params are collected.
 * When a gap longer than that ends the run, a long enough run is logged or reported as an
 * exception, and the run state is cleared. reset clears all state between uses.
 */
package org.velreren.android.pingback.internal.monitor;

import android.support.annotation.Nullable;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.velreren.android.pingback.PbSendPolicy;
import org.velreren.android.pingback.PbTrigger;
import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.internal.logger.PingbackLog;
import org.velreren.android.pingback.internal.utils.PingbackBizExceptionUtils;

/**
 * 监控pingback发送频率，在间隔时间{@link #INTERVAL_THRESHOLD}以内，如果连续添加了{@link #ACCEPTABLE_COUNT_PER_INTERVAL}个以上pingback，
 * 视为发送频率过高，会抛出Exception事件上报至“PM_frequency_too_high”。
 */
class PingbackFrequencyMonitor extends AbstractPingbackMonitor {
    /**
     * A run must reach this many short gaps before it is reported as too frequent; DEBUG_LOG_COUNT
     * is the lower bar for a debug-only log.
     */
    private static final int ACCEPTABLE_COUNT_PER_INTERVAL = 15;
    // 上一次pingback添加和本次pingback添加的间隔时间，作为频率是否过高的重要判定标准
    private static final long INTERVAL_THRESHOLD = 200L;// 单位 ms
    private static final int DEBUG_LOG_COUNT = 10;

    /**
     * A value of -1 means no pingback has been handled yet, so the first handled pingback only
     * sets the timestamp and measures no gap.
     */
    private long mPrevAddedTimestamp = -1L;
    private long mSeqStartTimestamp = -1L;
    /**
     * Counts the short gaps in the current run, not the pingbacks, so a run of N gaps spans N + 1
     * pingbacks.
     */
    private int mCounter = 0;

    /**
     * Holds one URL-and-params line per short gap in the current run and is emptied whenever the
     * run ends or reset runs.
     */
    private final List<String> mUrlRecords = new LinkedList<>();

    PingbackFrequencyMonitor() {
    }

    @Override
    public void onAdd(@Nullable Pingback pingback) {
        // 如果非ACCUMULATE，则记录入队当时的时间戳
        if (pingback != null) {
            // ACCUMULATE pingbacks get no timestamp, so onHandlePingback later skips them because
            // their stamp stays unset.
            if (pingback.getSendPolicy() == PbSendPolicy.ACCUMULATE) {
                return;
            }
            pingback.setAddTimestamp(System.currentTimeMillis());
        }
    }

    private void reportFrequency(long totalInterval, int frequencyCount, boolean tooHigh) {
        // 仅在调试模式上报更多，或
        // 仅在 !DEBUG 并且命中了随机规则
        if (!PingbackLog.isDebug() && !tooHigh) {
            return;
        }

        // Outside debug mode, a too-high report goes through only when nextInt returns 1 to 10 out
        // of 0 to 99999, which is a 10 in 100000 chance; in debug mode every call goes through.
        boolean missed = false;
        if (!PingbackLog.isDebug()) {
            Random rd = new Random();
            int target = rd.nextInt(100000);
            if (target <= 0 || target > 10) {
                missed = true;
            }
        }
        if (missed) {
            return;
        }
        // Callers pass counts of at least DEBUG_LOG_COUNT, so the divisor is always positive. For
        // example, 15 counted over 1500 ms gives 1500 / 15 = 100 ms.
        long averageInterval = totalInterval / frequencyCount;
        // The count is shown plus one because counted gaps are one fewer than the pingbacks in the
        // run.
        StringBuilder msg = new StringBuilder()
                .append(frequencyCount + 1)
                .append(" Pingbacks ")
                .append(totalInterval).append(" ms")
                .append(", average ")
                .append(averageInterval).append(" ms.");
        if (!mUrlRecords.isEmpty()) {
            msg.append('\n');
            // The loop runs while holding the list's lock, the same lock onHandlePingback takes
            // when it adds records.
            synchronized (mUrlRecords) {
                for (String url : mUrlRecords) {
                    msg.append(url).append('\n');
                }
            }
        }
        PingbackLog.v(getName(), msg.toString());
        if (tooHigh) {
            PingbackBizExceptionUtils.report("PM_frequency_too_high", msg.toString(), 100);
        }
    }

    @Override
    public void onHandlePingback(@Nullable Pingback pingback, PbTrigger trigger) {
        if (pingback == null) {
            return;
        }
        if (pingback.getSendPolicy() == PbSendPolicy.ACCUMULATE) {
            return;
        }
        long addTimestamp = pingback.getAddTimestamp();
        // A stamp of zero or less means onAdd never stamped this pingback, so it neither extends
        // nor ends a run and does not update the previous timestamp.
        if (addTimestamp <= 0) {
            return;
        }
        // 有上一条记录时才计算间隔
        if (mPrevAddedTimestamp > 0L) {
            long interval = addTimestamp - mPrevAddedTimestamp;
            if (interval <= INTERVAL_THRESHOLD) {
                // The first short gap of a run starts it at the previous pingback's time. For
                // example, with the previous stamp at 1000 and this one at 1150, the 150 ms gap
                // starts a run at 1000 with a counter of 1.
                if (mCounter == 0) {
                    mSeqStartTimestamp = mPrevAddedTimestamp;
                }
                Map<String, String> allParams = pingback.getParams();
                String urlWithParams = pingback.getUrl() + "; [params]: " + allParams.toString();
                synchronized (mUrlRecords) {
                    mUrlRecords.add(urlWithParams);
                }
                mCounter++;
            } else {
                // A long gap ends the run, and totalInterval spans from the first to the last
                // pingback of the run. For example, 15 gaps from 1000 to 2500 give 1500 ms; 10 to
                // 14 gaps are only logged in debug mode.
                if (mCounter >= ACCEPTABLE_COUNT_PER_INTERVAL) {
                    long totalInterval = mPrevAddedTimestamp - mSeqStartTimestamp;
                    reportFrequency(totalInterval, mCounter, true);
                } else if (PingbackLog.isDebug() && mCounter >= DEBUG_LOG_COUNT) {
                    long totalInterval = mPrevAddedTimestamp - mSeqStartTimestamp;
                    reportFrequency(totalInterval, mCounter, false);
                }
                // reset
                mSeqStartTimestamp = -1L;
                mCounter = 0;
                mUrlRecords.clear();
            }
        }
        // The previous timestamp is updated even after a run ends, so the pingback that ended one
        // run can start the next.
        mPrevAddedTimestamp = pingback.getAddTimestamp();
    }

    @Override
    public void reset() {
        mPrevAddedTimestamp = -1L;
        mSeqStartTimestamp = -1L;
        mCounter = 0;
        mUrlRecords.clear();
    }

    @Override
    public String getName() {
        return "PingbackFrequencyMonitor";
    }
}
