package org.velreren.android.pingback.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;
import java.util.TreeSet;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.PingbackDelayReceiver;
import org.velreren.android.pingback.internal.logger.PingbackLog;

/**
 * The times at which delayed pingbacks fall due. One alarm stands for the earliest of them; it
 * reaches PingbackDelayReceiver, which hands the time back to the manager.
 */
public class DelayManager {

    private static final String TAG = "PingbackManager.DelayManager";

    private final Context mContext;
    private final TreeSet<Long> mTargets = new TreeSet<>();

    public DelayManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The receiver is off in the manifest until the library has a store to send from.
     */
    public void enableReceiver() {
        mContext.getPackageManager().setComponentEnabledSetting(
                new ComponentName(mContext, PingbackDelayReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public synchronized void add(long targetTimeMillis) {
        if (targetTimeMillis <= 0) {
            return;
        }
        mTargets.add(targetTimeMillis);
        schedule();
    }

    /**
     * Forgets the times up to and including the given one and sets the alarm to the next.
     */
    public synchronized void stripAndReset(long targetTimeMillis) {
        mTargets.headSet(targetTimeMillis, true).clear();
        schedule();
    }

    /**
     * After a send: the times up to the latest one among the sent pingbacks are done.
     */
    public void findMaxToDelete(List<Pingback> sent) {
        long max = 0;
        for (Pingback pingback : sent) {
            max = Math.max(max, pingback.getSendTargetTimeMillis());
        }
        if (max > 0) {
            stripAndReset(max);
        }
    }

    public synchronized void cancelAll() {
        mTargets.clear();
        schedule();
    }

    private void schedule() {
        AlarmManager alarms = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (alarms == null) {
            return;
        }
        if (mTargets.isEmpty()) {
            alarms.cancel(pendingIntent(0));
            return;
        }
        long first = mTargets.first();
        PingbackLog.v(TAG, "alarm at ", first);
        alarms.set(AlarmManager.RTC, first, pendingIntent(first));
    }

    private PendingIntent pendingIntent(long targetTimeMillis) {
        Intent intent = new Intent(mContext, PingbackDelayReceiver.class)
                .putExtra(PingbackDelayReceiver.EXTRA_TARGET_TIME, targetTimeMillis);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(mContext, 0, intent, flags);
    }
}
