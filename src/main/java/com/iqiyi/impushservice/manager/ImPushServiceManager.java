/*
 * Runs the own push channel over the IM connector's socket, keeping its state in static fields.
 * initImService must come first: it keeps the application context and routes business-2 packets to
 * onPushData. startWork then reads the "connector" host, initialises the connector once, connects,
 * sends a PushConnect through ImPushMessageManager and reports the outcome by pingback; a failed
 * connect schedules a restart broadcast instead. onPushData hands each push message to KPush and
 * acknowledges it while sWorking holds. stopWork clears that flag.
 */
package com.iqiyi.impushservice.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iqiyi.commom.KPush;
import com.iqiyi.commom.log.LogUtils;
import com.iqiyi.commom.sharepreference.QiyiPrefUtils;
import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.hcim.utils.HCPrefUtils;
import com.iqiyi.hcim.utils.HCTools;
import com.iqiyi.impushservice.pingback.PushRecvPingBackAgent;
import com.iqiyi.impushservice.proto.nano.PushPacket;
import com.iqiyi.pushservice.IPushMessageHandler;

import java.util.HashMap;

/**
 * The own push channel: push packets travel as business 2 on the IM connector's connection. Once
 * started, the channel connects to the push connector host, introduces the device (PushConnect),
 * and hands every push message to KPush and acknowledges it. When it cannot connect, the daemon
 * receiver is asked to start it again a minute later.
 */
public class ImPushServiceManager {

    private static final String TAG = "ImPushServiceManager";
    private static final int BUSINESS_PUSH = 2;
    private static final long RESTART_DELAY_MS = 60 * 1000;
    private static final String ACTION_RESTART = "com.iqiyi.impush.action.RESTART";

    /**
     * The application context, so no activity is kept alive; it stays null until initImService
     * runs, and startWork checks for that.
     */
    private static Context sContext;
    private static String sDaemonReceiverName;
    /**
     * Volatile because startWork and stopWork write it while the data callback reads it, possibly
     * on another thread.
     */
    private static volatile boolean sWorking;
    private static final ImPushMessageManager MESSAGE_MANAGER = new ImPushMessageManager();

    public static void setDaemonReceiverName(String name) {
        sDaemonReceiverName = name;
    }

    /**
     * Takes the push packets of the connection from now on.
     */
    public static void initImService(Context context) {
        sContext = context.getApplicationContext();
        // Packets of other businesses on the shared connection are ignored by this listener.
        Connector.INSTANCE.setDataListener(new Connector.DataListener() {
            @Override
            public void onDataReceived(int biz, byte[] data) {
                if (biz == BUSINESS_PUSH) {
                    onPushData(data);
                }
            }
        });
    }

    /**
     * Connects the channel; with reconnect, an open connection is dropped first.
     */
    public static void startWork(boolean reconnect) {
        Context context = sContext;
        if (context == null) {
            LogUtils.logd(TAG, "startWork, not initialised");
            return;
        }
        sWorking = true;
        if (reconnect) {
            Connector.INSTANCE.disconnect();
        }
        HashMap hosts = QiyiPrefUtils.getHost(context);
        // A missing or empty "connector" entry stops here without scheduling a restart, so the
        // channel stays down until something calls startWork again.
        String host = hosts != null ? (String) hosts.get("connector") : null;
        if (TextUtils.isEmpty(host)) {
            LogUtils.logd(TAG, "startWork, no connector host");
            return;
        }
        // Later calls skip init, so a host that changed in the preferences is not passed to the
        // connector here.
        if (!Connector.INSTANCE.hasInit()) {
            Connector.INSTANCE.init(context, host, false);
        }
        Connector.ConnectResult result = Connector.INSTANCE.connectSocket();
        // Read before the result check because both the failure pingback and the PushConnect carry
        // it.
        String deviceId = QiyiPrefUtils.getQiyiDeviceId(context);
        if (!result.isSuccess()) {
            LogUtils.logd(TAG, "startWork, connect failed: " + result.getMessage());
            PushRecvPingBackAgent.sendConnectionStatisticsAsync(context, PushRecvPingBackAgent.CONNECTION_FAIL,
                    deviceId, KPush.INSTANCE.getPushType(), result.getCode());
            scheduleRestart(context);
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network argument is getNetworkStatus's 0 (connected) or -1 (not connected). The
        // pingback below reports whether this message was sent, not whether the server accepted
        // it.
        boolean sent = MESSAGE_MANAGER.sendConnectMessage(HCPrefUtils.getUid(context), deviceId,
                QiyiPrefUtils.getImToken(context), QiyiPrefUtils.getAppId(context), QiyiPrefUtils.getAppVer(context),
                QiyiPrefUtils.getPlatform(context), HCTools.getNetworkStatus(manager), 0,
                QiyiPrefUtils.getBusiness(context));
        PushRecvPingBackAgent.sendConnectionStatisticsAsync(context,
                sent ? PushRecvPingBackAgent.CONNECTION_SUCCESS : PushRecvPingBackAgent.CONNECTION_FAIL,
                deviceId, KPush.INSTANCE.getPushType(), sent ? "code:0" : "connect message not sent");
    }

    /**
     * Starts the channel again from a broadcast; with onlyIfAllowed, only when the app had started
     * the own channel.
     */
    public static void selfStartWork(Context context, boolean reconnect, boolean onlyIfAllowed) {
        if (sContext == null) {
            initImService(context);
        }
        // With onlyIfAllowed false, the stored permission is not consulted and the channel starts
        // anyway.
        if (onlyIfAllowed && !QiyiPrefUtils.getAllowQiyiPushService(context)) {
            LogUtils.logd(TAG, "selfStartWork, own channel not in use");
            return;
        }
        startWork(reconnect);
    }

    /**
     * Push messages are no longer handed on; the connection is dropped unless the IM session uses
     * it.
     */
    public static void stopWork() {
        sWorking = false;
        // The IM session shares this connection, so the connection stays open while that session
        // is up; only message handling stops.
        if (!Connector.INSTANCE.isQimConnected()) {
            Connector.INSTANCE.disconnect();
        }
    }

    private static void onPushData(byte[] data) {
        try {
            PushPacket.PushOneMessage one = PushPacket.PushOneMessage.parseFrom(data);
            PushPacket.PushMessage message = one.getPushMessage();
            // Connect and ack packets give null here and are ignored; while the channel is
            // stopped, messages are dropped without an acknowledgement.
            if (message == null || !sWorking) {
                return;
            }
            IPushMessageHandler handler = KPush.INSTANCE;
            handler.dispatchMessage(message);
            Context context = sContext;
            // The ack follows dispatch, so a dispatch that throws lands in the catch and the
            // message is not acknowledged.
            MESSAGE_MANAGER.sendPushAck(QiyiPrefUtils.getImToken(context), message.pushid,
                    HCPrefUtils.getUid(context), QiyiPrefUtils.getQiyiDeviceId(context));
        } catch (Exception e) {
            // Malformed packets end here too: the parse error is logged and the connector's
            // callback returns normally.
            LogUtils.loge(TAG, "onPushData: " + e);
        }
    }

    private static void scheduleRestart(Context context) {
        // Without a daemon receiver name there is nothing to wake, so a failed connect is not
        // retried.
        if (TextUtils.isEmpty(sDaemonReceiverName)) {
            return;
        }
        Intent intent = new Intent(ACTION_RESTART).setClassName(context, sDaemonReceiverName);
        // Request code 0 and the same explicit intent make every call produce an equal
        // PendingIntent, so a new alarm replaces a pending one rather than stacking.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // ELAPSED_REALTIME counts time asleep but does not wake the device, so a restart due
            // 60 seconds later fires at the next wake if the device is asleep.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + RESTART_DELAY_MS, pending);
        }
    }
}
