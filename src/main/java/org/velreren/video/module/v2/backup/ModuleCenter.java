/*
 * Keeps one process-wide registry that maps module names to live ICommunication instances, and
 * resolves those names from integer ids, API aliases and process lists. getModule(int) chains
 * getModuleName(int) into getModule(String), so an id finds a module only after init has filled
 * the id table and that name has been registered. initModuleProcessMap and initModuleApiMap fill
 * the process and alias tables, and each process list is also merged into one sorted set of all
 * processes. Every table is a concurrent map or set, so threads can read and write without outside
 * locking.
 */
package org.velreren.video.module.v2.backup;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.video.module.icommunication.ICommunication;

/**
 * Module transaction center.
 */
public class ModuleCenter {

    private static final String TAG = "MMV2_ModuleManager";

    /**
     * Volatile so that a thread skipping the lock in getInstance sees a fully built instance, not
     * a partly constructed one.
     */
    private static volatile ModuleCenter sInstance;

    /**
     * Cache module.
     */
    private ConcurrentHashMap<String, ICommunication> mModules = new ConcurrentHashMap<>();

    /**
     * Save ModuleId [IntValue]
     */
    private ConcurrentHashMap<Integer, String> mModuleIdMap = new ConcurrentHashMap<>();

    /**
     * Save module info [name - process]
     */
    private ConcurrentHashMap<String, List<String>> mModuleProcessMap = new ConcurrentHashMap<>();

    /**
     * Save module info [alias - origin]
     */
    private ConcurrentHashMap<String, String> mModuleApiMap = new ConcurrentHashMap<>();

    /**
     * Save all process name
     */
    private ConcurrentSkipListSet<String> mAllProcessSet = new ConcurrentSkipListSet<>();


    private ModuleCenter() {

    }

    public static ModuleCenter getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both passed the outer check from each creating an instance.
        if (sInstance == null) {
            synchronized (ModuleCenter.class) {
                if (sInstance == null) {
                    sInstance = new ModuleCenter();
                }
            }
        }
        return sInstance;
    }


    /**
     * The context is not read; the call only fills the id table, and calling it again rewrites the
     * same entries.
     */
    public void init(Context context) {
        initModules();
    }

    /**
     * Each id is a distinct key, so no entry here replaces another; an unlisted id later resolves
     * to null.
     */
    private void initModules() {
        mModuleIdMap.put(4194304, "download");
        mModuleIdMap.put(109051904, "download_service");
        mModuleIdMap.put(8388608, "passport");
        mModuleIdMap.put(16777216, "deliver");
        mModuleIdMap.put(20971520, "player");
        mModuleIdMap.put(25165824, "share");
        mModuleIdMap.put(29360128, "pay");
        mModuleIdMap.put(33554432, "playrecord");
        mModuleIdMap.put(37748736, "qiyi_client");
        mModuleIdMap.put(41943040, "collection");
        mModuleIdMap.put(46137344, "fingerprint");
        mModuleIdMap.put(50331648, "paopao");
        mModuleIdMap.put(54525952, "initlogin");
        mModuleIdMap.put(58720256, "plugincenter");
        mModuleIdMap.put(62914560, "plugins");
        mModuleIdMap.put(67108864, "traffic");
        mModuleIdMap.put(71303168, "message_dispatch");
        mModuleIdMap.put(75497472, "qy_dlan_module");
        mModuleIdMap.put(79691776, "danmaku");
        mModuleIdMap.put(83886080, "react");
        mModuleIdMap.put(88080384, "mymain");
        mModuleIdMap.put(92274688, "qypage");
        mModuleIdMap.put(100663296, "debug_center");
        mModuleIdMap.put(104857600, "aivoice");
        mModuleIdMap.put(113246208, "navigation");
        mModuleIdMap.put(117440512, "vertical_player");
    }

    /**
     * Register module.
     */
    public void registerModule(String moduleName, ICommunication module) {
        // A null or empty name or a null module is silently ignored; registering an existing name
        // replaces the earlier module.
        if (!TextUtils.isEmpty(moduleName) && module != null) {
            DebugLog.d(TAG, ">>> registerModule [", moduleName, "]");
            mModules.put(moduleName, module);
        }
    }

    /**
     * Unregister module.
     */
    public void unregisterModule(String moduleName) {
        // Removing a name that was never registered leaves the map unchanged.
        if (!TextUtils.isEmpty(moduleName)) {
            DebugLog.d(TAG, ">>> unregisterModule [", moduleName, "]");
            mModules.remove(moduleName);
        }
    }

    @Nullable
    public ICommunication getModule(String moduleName) {
        // The guard matters because ConcurrentHashMap.get(null) throws NullPointerException; here
        // a null or empty name gives null instead.
        if (!TextUtils.isEmpty(moduleName)) {
            return mModules.get(moduleName);
        }
        return null;
    }

    @Nullable
    public ICommunication getModule(int moduleId) {
        // An unknown id yields a null name, which the guard in getModule(String) turns into a null
        // result rather than an exception.
        return getModule(getModuleName(moduleId));
    }

    @Nullable
    public String getModuleName(int moduleId) {
        return mModuleIdMap.get(moduleId);
    }

    @Nullable
    public String getModuleProcessName(String moduleName) {
        if (!TextUtils.isEmpty(moduleName)) {
            List<String> processes = mModuleProcessMap.get(moduleName);
            // Only the first listed process is reported; an empty or missing list counts as no
            // process.
            if (processes != null && !processes.isEmpty()) {
                return processes.get(0);
            }
        }
        return null;
    }

    public Set<String> getAllProcesses() {
        // The returned view is read-only but backed by the live set, so processes added later show
        // through it.
        return Collections.unmodifiableSet(mAllProcessSet);
    }

    @Nullable
    public String getModuleName(String api) {
        // Unlike getModule(String), this has no empty guard, so a null api throws
        // NullPointerException from the concurrent map.
        return mModuleApiMap.get(api);
    }

    public void initModuleProcessMap(String moduleName, List<String> processes) {
        // A second call for the same name replaces its list, but processes from the old list stay
        // in the all-process set.
        mModuleProcessMap.put(moduleName, processes);
        mAllProcessSet.addAll(processes);
    }

    public void initModuleApiMap(String api, String moduleName) {
        mModuleApiMap.put(api, moduleName);
    }
}
