/*
 * Keeps a process-wide registry that maps module names to ICommunication handlers, plus a pool
 * that maps integer event actions to the module names and ModuleBean classes subscribed to them.
 * Callers set up the singleton through init, which stores process facts and the application
 * context and can start binding to the host process. Other code then looks modules up by name and,
 * when asked, gets an EmptyCommunication or the passport fallback instead of null. notifyEvent
 * walks the subscribers of one action and, on the main thread, builds a bean for each by
 * reflection and hands it to that module. Event-bus calls go straight to EventMetroManager.
 */
package org.velreren.video.module.icommunication;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventMetroManager;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.video.module.api.download.IDownloadApi;
import org.velreren.video.module.api.qypage.IQYPageApi;
import org.velreren.video.module.icommunication.empty.PassportEmptyModule;
import org.velreren.video.module.icommunication.ipc.HostServiceManager;
import org.velreren.video.module.icommunication.ipc.ProcessUtil;

public class ModuleManager {
    public static final String TAG = "ModuleManager";

    /**
     * Modules that getModule returns directly; filled by registerModule and by promotion out of
     * availableModules.
     */
    private ConcurrentHashMap<String, ICommunication> mModules = new ConcurrentHashMap<>();

    /**
     * Action code to (module name to bean class) map; the inner maps are ConcurrentHashMaps
     * created in registerEvent, and writes go through the synchronized registerEvent and
     * unregisterEvent.
     */
    private ConcurrentHashMap<Integer, Map<String, Class<? extends ModuleBean>>> mEventPool
            = new ConcurrentHashMap<>();

    /**
     * Second lookup tier for getModule: a hit here is copied into mModules on first access, so
     * later lookups find it in the first map.
     */
    private ConcurrentHashMap<String, ICommunication> availableModules
            = new ConcurrentHashMap<>();
    private boolean isHostProcess;
    private String mProcessName;
    private Handler mMainHandler;
    private Context mGlobalContext;
    private boolean isUseEventMetroForBiz;

    /**
     * The handler is bound to the main looper, so every bean that notifyEvent delivers is built
     * and sent on the main thread, whatever thread called notifyEvent.
     */
    private ModuleManager() {
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Holder class: the JVM creates INSTANCED only when getInstance first touches it, and class
     * initialization makes that creation happen once.
     */
    private static class ModuleManagerHolder {
        private static final ModuleManager INSTANCED = new ModuleManager();
    }

    public static ModuleManager getInstance() {
        return ModuleManagerHolder.INSTANCED;
    }

    /**
     * The retry limit is written before setGlobalContext runs, so it is already in place when that
     * call starts binding to the host process; application must be non-null because its context is
     * read here.
     */
    public void init(Application application, String processName, boolean isHost, int retryTime,
                     boolean isBindHostService) {
        setProcessName(processName);
        setIsHostProcess(isHost);
        setBindServiceRetryTime(retryTime);
        setGlobalContext(application.getApplicationContext(), isBindHostService);
    }

    public void setIsHostProcess(boolean isHost) {
        isHostProcess = isHost;
    }

    public boolean isHostProcess() {
        return isHostProcess;
    }

    public String getProcessName() {
        // The name is resolved lazily: an explicit value from setProcessName or init wins,
        // otherwise ProcessUtil is asked and the result cached; setting an empty name makes the
        // next call look it up again.
        if (TextUtils.isEmpty(mProcessName)) {
            mProcessName = ProcessUtil.getProcessNameInner();
        }
        return mProcessName;
    }

    public void setProcessName(String processName) {
        mProcessName = processName;
    }

    public Context getGlobalContext() {
        return mGlobalContext;
    }

    public void setBindServiceRetryTime(int maxTime) {
        // This writes a static field on HostServiceManager, so the limit is shared by every caller
        // in the process rather than kept per ModuleManager.
        HostServiceManager.sMaxReconnectTimes = maxTime;
    }

    public void setGlobalContext(Context context, boolean isBindHostService) {
        mGlobalContext = context;
        // Binding is only started here; the listener just logs success, so nothing in this class
        // waits for or records whether the host process was reached.
        if (isBindHostService) {
            HostServiceManager.getInstance().connectToHostProcess(new HostServiceManager.IBindHostServiceListener() {
                @Override
                public void onSuccess() {
                    DebugLog.v("BaseCommunication", "setGlobalContext: ", mProcessName, " bind host Process Success！");
                }
            });
        }
    }

    public void registerModule(String name, ICommunication listener) {
        // Empty names and null listeners are dropped silently; a second registration under the
        // same name replaces the first.
        if (TextUtils.isEmpty(name) || listener == null) {
            return;
        }
        DebugLog.v(TAG, "ModuleManager->registerModule:", name);
        mModules.put(name, listener);
    }

    public void initEventMetro(String appKey, String appChannel) {
        EventMetroManager.getInstance().initEventMetro(appKey, appChannel);
    }

    public void registerLifecycle(Application application) {
        EventMetroManager.getInstance().registerLifecycle(application);
    }

    public void addEventIndex(SubscriberInfoIndex subscriberInfoIndex) {
        EventMetroManager.getInstance().addEventIndex(subscriberInfoIndex);
    }

    public void registerSubscriber(ICommunication subscriber) {
        EventMetroManager.getInstance().registerSubscriber(subscriber);
    }

    public void sendEvent(Object object) {
        EventMetroManager.getInstance().sendEvent(object);
    }

    public void unregisterModule(String name) {
        // Only the name map is touched; event subscriptions made under this name stay in
        // mEventPool until unregisterEvent is called for each action.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        DebugLog.v(TAG, "ModuleManager->unregisterModule:", name);
        mModules.remove(name);
    }

    /**
     * Lookup order is mModules, then availableModules, then the passport fallback, then a result
     * chosen by isNullAble. Example: with nothing registered, getModule("share", true) returns
     * null, while getModule("share", false) returns a new EmptyCommunication on each call.
     */
    public <T extends ModuleBean> ICommunication<T> getModule(String name, boolean isNullAble) {
        if (TextUtils.isEmpty(name)) {
            DebugLog.v(TAG, "ModuleManager->getModule fail:");
            return isNullAble ? null : new EmptyCommunication<T>();
        }
        ICommunication<T> ret = mModules.get(name);
        if (ret == null) {
            ret = availableModules.get(name);
            if (ret != null) {
                // Promoting the hit into mModules means the second tier is consulted only once per
                // name.
                registerModule(name, ret);
            } else if ("passport".equals(name)) {
                return (ICommunication<T>) PassportEmptyModule.get();
            } else {
                ret = isNullAble ? null : new EmptyCommunication<T>();
            }
        }
        return ret;
    }

    public <T extends ModuleBean> ICommunication<T> getDownloadModule() {
        return getModule("download", false);
    }

    public <T extends ModuleBean> ICommunication<T> getDownloadServiceModule() {
        return getModule("download_service", false);
    }

    @Deprecated
    public <T extends ModuleBean> IDownloadApi getDownloadApiModule() {
        // Looked up as nullable so that a missing module and a module that does not implement
        // IDownloadApi both fall through to the default implementation from EmptyModuleApi.
        ICommunication downloadComm = getModule("download", true);
        return downloadComm instanceof IDownloadApi ? (IDownloadApi) downloadComm
                : EmptyModuleApi.newDefaultImplApi(IDownloadApi.class);
    }

    public <T extends ModuleBean> ICommunication<T> getDeliverModule() {
        return getModule("deliver", false);
    }

    public <T extends ModuleBean> ICommunication<T> getPassportModule() {
        return getModule("passport", false);
    }

    public <T extends ModuleBean> ICommunication<T> getShareModule() {
        return getModule("share", false);
    }

    public <T extends ModuleBean> ICommunication<T> getInitLoginModule() {
        return getModule("initlogin", false);
    }

    public <T extends ModuleBean> ICommunication<T> getPlayerModule() {
        return getModule("player", false);
    }

    public <T extends ModuleBean> ICommunication<T> getPayModule() {
        return getModule("pay", false);
    }

    public <T extends ModuleBean> ICommunication<T> getPlayRecordModule() {
        return getModule("playrecord", false);
    }

    public <T extends ModuleBean> ICommunication<T> getClientModule() {
        return getModule("qiyi_client", false);
    }

    public <T extends ModuleBean> ICommunication<T> getCollectionModule() {
        return getModule("collection", false);
    }

    public <T extends ModuleBean> ICommunication<T> getFingerPrintModule() {
        return getModule("fingerprint", false);
    }

    public <T extends ModuleBean> ICommunication<T> getPaoPaoModule() {
        return getModule("paopao", false);
    }

    public <T extends ModuleBean> ICommunication<T> getPluginModule() {
        return getModule("plugins", false);
    }

    public <T extends ModuleBean> ICommunication<T> getPluginCenterModule() {
        return getModule("plugincenter", false);
    }

    public <T extends ModuleBean> ICommunication<T> getMessageDispatchModule() {
        return getModule("message_dispatch", false);
    }

    public <T extends ModuleBean> ICommunication<T> getTrafficModule() {
        return getModule("traffic", false);
    }

    public <T extends ModuleBean> ICommunication<T> getTrafficForPluginModule() {
        return getModule("traffic_for_plugin", false);
    }

    public <T extends ModuleBean> ICommunication<T> getDlanModule() {
        return getModule("qy_dlan_module", false);
    }

    public <T extends ModuleBean> ICommunication<T> getDanmakuModule() {
        return getModule("danmaku", false);
    }

    public <T extends ModuleBean> ICommunication<T> getMyMainModule() {
        return getModule("mymain", false);
    }

    @Deprecated
    public <T extends ModuleBean> ICommunication<T> getQYPageModule() {
        return getModule("qypage", false);
    }

    public <T extends ModuleBean> ICommunication<T> getDebugCenterModule() {
        return getModule("debug_center", false);
    }

    public <T extends ModuleBean> ICommunication<T> getAIVoiceModule() {
        return getModule("aivoice", false);
    }

    @Deprecated
    @Nullable
    public <T extends ModuleBean> IQYPageApi getQYPageApiModule() {
        // The three outcomes differ: nothing registered gives a default IQYPageApi, a registered
        // IQYPageApi is returned as is, and a registered module of another type yields null, hence
        // @Nullable.
        ICommunication qyPageComm = getModule("qypage", true);
        if (qyPageComm == null) {
            return EmptyModuleApi.newDefaultImplApi(IQYPageApi.class);
        } else if (qyPageComm instanceof IQYPageApi) {
            return (IQYPageApi) qyPageComm;
        } else {
            return null;
        }
    }

    synchronized void registerEvent(int action, String moduleName,
                                    Class<? extends ModuleBean> clazz) {
        // Synchronized with unregisterEvent and notifyEvent, so the check-then-put on the pool and
        // its inner map cannot interleave.
        if (TextUtils.isEmpty(moduleName)) return;
        Map map = mEventPool.get(action);
        if (map != null) {
            // The first class registered for a module and action is kept; registering again with a
            // different class is ignored rather than replacing it.
            if (!map.containsKey(moduleName)) {
                map.put(moduleName, clazz);
                Object[] args = {"ModuleManager->registerEvent->moduleName:", moduleName,
                        ",event:", action, ",size:", map.size()};
                DebugLog.v(TAG, args);
            }
        } else {
            // The first subscriber for this action creates the inner map, so the logged size is
            // always 1 here.
            map = new ConcurrentHashMap<>();
            map.put(moduleName, clazz);
            mEventPool.put(action, map);
            Object[] args = {"ModuleManager->registerEvent->moduleName:", moduleName, ",event:",
                    action, ",size:", 1};
            DebugLog.v(TAG, args);
        }
    }

    synchronized void unregisterEvent(int action, String moduleName) {
        if (TextUtils.isEmpty(moduleName)) return;
        DebugLog.i(TAG, "ModuleManager->start unregisterEvetn...");
        // At most one entry is removed, and an inner map left empty stays in the pool, so
        // notifyEvent then finds no subscribers for that action.
        Map map = mEventPool.get(action);
        if (map != null) {
            Iterator<Map.Entry> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = it.next();
                String name = (String) entry.getKey();
                if (moduleName.equals(name)) {
                    it.remove();
                    DebugLog.v(TAG, "ModuleManager->unregister success!");
                    break;
                }
            }
        }
    }

    /**
     * 通知跟此事件action有关的所有已经注册的外部组件。
     */
    public synchronized void notifyEvent(final int action) {
        notifyEvent(action, null);
    }

    public synchronized void notifyEvent(final int action, final Parcelable eventData) {
        // Runs under the same lock as registration, but deliveries are only queued here; they run
        // later on the main thread, after the lock is released.
        Map eventMap = mEventPool.get(action);
        if (eventMap != null) {
            Set<Map.Entry<String, Class<? extends ModuleBean>>> entries = eventMap.entrySet();
            for (final Map.Entry<String, Class<? extends ModuleBean>> entry :
                    entries) {
                final String moduleName = entry.getKey();
                // Asking with isNullAble false gives a subscriber whose module is not registered a
                // non-null target: an EmptyCommunication or, for passport, PassportEmptyModule.
                final ICommunication module = getModule(moduleName, false);
                if (module == null) {
                    continue;
                }
                Object[] args = {"ModuleManager->notifyEvent success! and moduleName is:",
                        moduleName};
                DebugLog.v(TAG, args);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Class<? extends ModuleBean> aClass = entry.getValue();
                        try {
                            // Every bean class registered for an event must declare a constructor
                            // taking one int; setAccessible lets that constructor be private.
                            Constructor<? extends ModuleBean> constructor = aClass.getDeclaredConstructor(int.class);
                            constructor.setAccessible(true);
                            // 0xc00000 marks the action as an event
                            ModuleBean bean = constructor.newInstance(0xc00000 | action);
                            bean.setEventData(eventData);
                            module.sendDataToModule(bean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        }
    }

    public boolean isUseEventMetroForBiz() {
        // The flag is only stored and returned here; nothing in this class branches on it.
        return isUseEventMetroForBiz;
    }

    public void setUseEventMetroForBiz(boolean useEventMetroForBiz) {
        isUseEventMetroForBiz = useEventMetroForBiz;
    }
}
