/*
 * Singleton entry point for push. init stores the parameters, writes token and settings to
 * preferences, installs ChannelPushManager into PushTypeUtils and sets up the IM service.
 * setPushType records the chosen channels and initializes their vendor SDKs. startWork and
 * stopWork start and stop them, and dispatchMessage handles incoming IM messages. Context is held
 * weakly, and getPushType falls back to types saved in preferences. startWork acts only in the
 * main process and runs on a background thread. It shares isStopByUser with stopWork under the
 * instance lock, so a stop that lands before the start thread runs cancels it. Call init first.
 */
package com.iqiyi.commom;

import android.content.Context;

import com.iqiyi.commom.log.LogRecoder;
import com.iqiyi.commom.log.LogUtils;
import com.iqiyi.commom.sharepreference.QiyiPrefUtils;
import com.iqiyi.commom.utils.PushUtils;
import com.iqiyi.hcim.utils.HCPrefUtils;
import com.iqiyi.hcim.utils.HCTools;
import com.iqiyi.hwpush.manager.HwPushServiceManager;
import com.iqiyi.impush.receiver.ImPushServiceReceiver;
import com.iqiyi.impushservice.manager.ImPushServiceManager;
import com.iqiyi.impushservice.pingback.PushPingBackStore;
import com.iqiyi.impushservice.pingback.PushRecvPingBackAgent;
import com.iqiyi.impushservice.proto.nano.PushPacket;
import com.iqiyi.mipush.manager.MiPushServiceManager;
import com.iqiyi.oppush.manager.OpPushServiceManager;
import com.iqiyi.pec.PushExtManager;
import com.iqiyi.pushservice.BasicPushParam;
import com.iqiyi.pushservice.IPush;
import com.iqiyi.pushservice.IPushMessageHandler;
import com.iqiyi.pushservice.PushType;
import com.iqiyi.pushservice.PushTypeUtils;
import com.iqiyi.vivopush.manager.VivoPushServiceManager;
import com.vivo.push.PushClient;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 推送统一调用方法
 */
public enum KPush implements IPush, IPushMessageHandler {
    INSTANCE;

    private static final String TAG = "KPush";
    /**
     * Weak so the singleton does not keep the Context alive. It is null until init or startWork,
     * and methods that call context.get() before then throw NullPointerException.
     */
    private WeakReference<Context> context = null;
    private boolean isEnableNotification = true;
    private List<PushType> pushTypes;
    public BasicPushParam basicPushParam;
    /**
     * Set under the instance lock by stopWork and checked under it by the start thread. startWork
     * clears it before starting a new run.
     */
    private volatile boolean isStopByUser = false;
    /**
     * 初始化push
     *
     * @param context        context
     * @param basicPushParam 参数配置
     */
    @Override
    public void init(final Context context, BasicPushParam basicPushParam) {
        LogUtils.logAlways(TAG, "push init versionName: v3.1.4 buildDate: 190423-2048");
        this.basicPushParam = basicPushParam;
        this.context = new WeakReference<>(context);
        // If the context is already gone, nothing is saved or initialized.
        if(KPush.INSTANCE.context.get() == null) {
            return;
        }
        /* 生成TOKEN */
        if (basicPushParam != null) {
            // For example, appId "12" and deviceId "abc" give "12abc". A result longer than 64
            // characters keeps only its first 64. A null id adds the text "null".
            String token = basicPushParam.getAppId() + basicPushParam.getDeviceId();
            if (token.length() > 64) {
                token = token.substring(0, 64);
            }
            QiyiPrefUtils.setImToken(KPush.INSTANCE.context.get(), token);
            QiyiPrefUtils.setQiyiDeviceId(this.context.get(), basicPushParam.getDeviceId());
            QiyiPrefUtils.setAppId(this.context.get(), basicPushParam.getAppId());
            QiyiPrefUtils.setAppVer(this.context.get(), basicPushParam.getAppVer());
            QiyiPrefUtils.setPlatform(this.context.get(), basicPushParam.getPlatform());
            QiyiPrefUtils.setBusiness(this.context.get(), basicPushParam.getBusiness());
            QiyiPrefUtils.setHost(this.context.get(), basicPushParam.getHostMap());
            HCPrefUtils.setHost(this.context.get(), basicPushParam.getHostMap());
        }
        // This runs even when basicPushParam is null, in which case the saved preference values
        // stay as they were.
        PushTypeUtils.INSTANCE.setPtImplement(new ChannelPushManager());
        PushPingBackStore.INSTANCE.init(context);
        LogRecoder.getInstanse(context);
        ImPushServiceManager.setDaemonReceiverName(ImPushServiceReceiver.class.getCanonicalName());
        ImPushServiceManager.initImService(context);
    }

    @Override
    public void setPushType(List<PushType> pushTypes) {
        this.pushTypes = pushTypes;
        // The list is saved so getPushType can recover it from preferences after restarts. It also
        // becomes the in-memory list, which getPushType prefers.
        QiyiPrefUtils.setPushType(context.get(), pushTypes);
        for (PushType type : pushTypes) {
            // MI is set up with id and key, OP with key and secret, and HW and VIVO with no
            // arguments. TIGASE and PEC get no vendor init here.
            if (type.value() == PushType.MI_PUSH.value()) {
                MiPushServiceManager.init(type.getId(), type.getKey());
            } else if (type.value() == PushType.FLYME_PUSH.value()) {
                // Flyme推送无需初始化
            } else if (type.value() == PushType.OP_PUSH.value()) {
                OpPushServiceManager.init(type.getKey(), type.getSecret());
            } else if (type.value() == PushType.HW_PUSH.value()) {
                HwPushServiceManager.init();
            } else if (type.value() == PushType.VIVO_PUSH.value()) {
                VivoPushServiceManager.init();
            }
        }
    }

    @Override
    public void startWork(final Context context) {
        LogUtils.logd(TAG, "enableDebugMode startWork");
        this.context = new WeakReference<>(context);
        if(KPush.INSTANCE.context.get() == null) {
            return;
        }
        // In any other process startWork does nothing, though the context reference is still
        // replaced.
        if (HCTools.isMainProcess(KPush.INSTANCE.context.get())) {
            LogUtils.logd(TAG, "gStartWork");
            // Cleared before the thread starts, so an earlier stopWork does not block this new
            // start.
            this.isStopByUser = false;
            Thread startWorkThread = new Thread("KPush-StartWork") {
                @Override
                public void run() {
                    // Reads the in-memory list, or the saved one if the in-memory list is empty.
                    KPush.this.pushTypes = KPush.this.getPushType();
                    if (KPush.this.pushTypes == null || KPush.this.pushTypes.size() == 0) {
                        LogUtils.logd(TAG, "gStartWork error type empty");
                        return;
                    }
                    // The lock pairs with stopWork. If a stop arrived while this thread was
                    // waiting, the start is skipped and the cached list is cleared, so later
                    // lookups read preferences.
                    synchronized (KPush.this) {
                        if (KPush.this.isStopByUser) {
                            LogUtils.logd(TAG, "isStopByUser return");
                            KPush.this.pushTypes = null;
                            return;
                        }
                        PushTypeUtils.INSTANCE.startPushService(KPush.this.context.get(), pushTypes);
                    }
                }
            };
            startWorkThread.start();
        }
    }

    @Override
    public void stopWork() {
        LogUtils.logd(TAG, "enableDebugMode stopWork");
        // Setting the flag and stopping under one lock means a start that is already inside its
        // block finishes before the stop. A start that arrives later sees the flag and quits.
        synchronized (this) {
            this.isStopByUser = true;
            PushTypeUtils.INSTANCE.stopPushService(this.context.get());
        }
    }

    @Override
    public void debuggable(boolean isDebug) {
        LogUtils.logd(TAG, "enableDebugMode debugEnabled = " + isDebug);
        LogUtils.setDebug(isDebug);
    }

    @Override
    public void enableNotification(boolean isEnabled) {
        LogUtils.logd(TAG, "enableNotification isEnabled = " + isEnabled);
        // Saved to preferences and read again for each message in dispatchMessage.
        QiyiPrefUtils.setNotificationEnable(this.context.get(), isEnabled);
    }

    @Override
    public String getIqiyiToken(Context context) {
        return QiyiPrefUtils.getImToken(context);
    }

    @Override
    public void dispatchMessage(PushPacket.PushMessage msg) {
        // Read again for every message, so a change from enableNotification applies from the next
        // message on.
        this.isEnableNotification = QiyiPrefUtils.getNotificationEnable(context.get());
        LogUtils.logd(TAG, "dispatchMsg, notify: %s, appId: %s, message: %s, msgId: %s, netTime: %s",
                this.isEnableNotification, msg.appid, msg.payload, msg.pushid, msg.ts);
        if(context.get() == null) {
            return;
        }
        final long msgId = msg.pushid;
        // Only global messages update the saved id, and it only grows. For example, with 100
        // saved, id 105 is stored, while id 90 leaves 100.
        boolean isValidMsg = PushUtils.isNewGlobalMessage(msgId);
        if(isValidMsg) {
            LogUtils.logd(TAG, "dispatchMsg, msgId(%s) is a global message", msgId);
            long msgIdFromSP = QiyiPrefUtils.getMsgId(context.get());
            if(msgId > msgIdFromSP) {
                LogUtils.logd(TAG, "update the global msgID in SP");
                QiyiPrefUtils.setMsgId(context.get(), msgId);
            }
        }
        // PushExtManager sees every message first, and its result decides the route below.
        boolean isExtMessage = PushExtManager.processMessage(context.get(), msg.payload);

        boolean isPECPush = false;
        boolean isTigasePush = false;
        // The flags come from the active type list. A list holding both PEC and TIGASE sets both.
        for (PushType pushType : this.getPushType()) {
            if (pushType.value() == PushType.PEC.value()) {
                isPECPush = true;
            } else if (pushType.value() == PushType.TIGASE_PUSH.value()) {
               isTigasePush = true;
            }
        }
        // A message handled by the extension under PEC gets a PEC success pingback and nothing
        // else, whatever the notification setting.
        if (isPECPush && isExtMessage) {
            PushRecvPingBackAgent.sendMessagePingBackAsync(context.get(), PushRecvPingBackAgent.MSG_SUCCESS, PushType.PEC, "SUCCESS");
            return;
        }
        // A TIGASE message not handled by the extension is shown only when notifications are on.
        // Otherwise it is dropped with no pingback.
        if (this.isEnableNotification) {
            if (isTigasePush && !isExtMessage) {
                PushUtils.sendMessage(context.get(), msg.payload, msg.appid, msg.pushid);
                /* 收到消息上报 */
                PushRecvPingBackAgent.sendMessagePingBackAsync(context.get(), PushRecvPingBackAgent.MSG_SUCCESS, PushType.TIGASE_PUSH, "code:0");
            }
        }
    }

    @Override
    public List<PushType> getPushType() {
        // An empty in-memory list counts as unset. The saved list is used instead, and null is
        // returned once the context is gone.
        if (this.pushTypes != null && this.pushTypes.size() > 0) {
            return this.pushTypes;
        }
        if (context.get() == null) {
            return null;
        }
        return QiyiPrefUtils.getPushType(context.get());
    }

    @Override
    public void setPECListener(Object listener) {
        // A listener of any other type, or null, is ignored without notice.
        if (listener != null && listener instanceof PushExtManager.OnPushExtReceiveListener) {
            PushExtManager.setOnPushExtReceiveListener((PushExtManager.OnPushExtReceiveListener)listener);
        }
    }

    @Override
    public boolean isSupportVivo() {
        // Asks the vivo SDK whether this device supports its push, using the stored context.
        return PushClient.getInstance(context.get()).isSupport();
    }
}
