/*
 * Keeps a heartbeat running for as long as the service lives, and feeds device events into
 * HeartbeatState. onCreate registers a receiver for screen-off, unlock and connectivity
 * broadcasts, then starts a single-thread scheduler. Each heartbeat run pings through the current
 * HeartbeatState and then schedules the next run, so the period is read afresh each time.
 * onDestroy undoes both steps. Clients that bind get the one static IMBinder, which is the same
 * object getImBinder returns.
 */
package com.iqiyi.hcim.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.manager.HeartbeatState;
import com.iqiyi.hcim.utils.HCTools;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The service that keeps the IM connection: it runs the heartbeat at the period of the current
 * HeartbeatState, tells the heartbeat about the screen and the network, and hands its clients the
 * IMBinder.
 */
public class IMService extends Service {

    /**
     * Static, so the binder outlives any one service instance and is the same object for bound
     * clients and for callers of getImBinder.
     */
    private static final IMBinder BINDER = new IMBinder();

    private ScheduledExecutorService heartbeat;
    private final BroadcastReceiver deviceStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                HeartbeatState.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                // An unlock is split by whether this process currently has foreground importance.
                if (HCTools.isRunningForeground(context)) {
                    HeartbeatState.onForegroundUnlock();
                } else {
                    HeartbeatState.onBackgroundUnlock();
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // getNetworkStatus gives -1 when no network is connected, so any nonzero result
                // means the connection has dropped.
                if (HCTools.getNetworkStatus(manager) != 0) {
                    HeartbeatState.onNetworkDisconnected();
                }
            }
        }
    };

    public static IMBinder getImBinder() {
        return BINDER;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(deviceStateReceiver, filter);
        heartbeat = Executors.newSingleThreadScheduledExecutor();
        scheduleHeartbeat();
    }

    private void scheduleHeartbeat() {
        // Uses one-shot tasks, each scheduling the next, rather than a fixed rate, so a period
        // change in HeartbeatState (for example after a screen-off) takes effect from the next
        // run.
        heartbeat.schedule(new Runnable() {
            @Override
            public void run() {
                // There is no ping until the SDK has a context, but the chain of runs keeps going,
                // so pings begin once it has one.
                if (HCSDK.INSTANCE.getSDKContext() != null) {
                    HeartbeatState.getState().ping();
                }
                // After the shutdownNow in onDestroy the executor would reject new tasks, so this
                // check ends the chain instead.
                if (!heartbeat.isShutdown()) {
                    scheduleHeartbeat();
                }
            }
        }, HeartbeatState.getState().getPeriodSeconds(), TimeUnit.SECONDS);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it kills the process, so the heartbeat
        // resumes.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return BINDER;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(deviceStateReceiver);
        heartbeat.shutdownNow();
        super.onDestroy();
    }
}
