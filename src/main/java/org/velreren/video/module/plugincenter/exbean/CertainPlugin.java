/*
 * Groups the instances of one plugin package, which come from sdcard, assets or network, in a list
 * that is re-sorted on each add by the instances' own ordering and then by source value. Most
 * getters treat the last element as the latest and scan back from it, asking each instance's state
 * what it allows. from builds a one-instance group from JSON and wraps the instance when it lists
 * plugin references. The list's add and set hooks point each instance at its owning group.
 */
package org.velreren.video.module.plugincenter.exbean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.plugin.core.PluginController;
import org.velreren.basecore.utils.ExceptionUtils;
import org.velreren.video.module.plugincenter.exbean.state.BasePluginState;
import org.velreren.video.module.plugincenter.exbean.state.InstalledState;

public class CertainPlugin implements Serializable, Cloneable {
    /**
     * Each call goes through the wrapper's lock; because add re-sorts the whole list, indexes can
     * shift after any add.
     */
    public List<OnLineInstance> mCertainInstances = Collections.synchronizedList(new OrderedArrayList());
    private String packageName = null;

    public String getPackageName() {
        // The name is cached from the first instance on the first call; with an empty list this
        // throws IndexOutOfBoundsException.
        if (TextUtils.isEmpty(packageName)) {
            // use the first element's package name
            packageName = mCertainInstances.get(0).packageName;
        }
        return packageName;
    }

    public OnLineInstance getNeedToDownloadInstance(String from) {
        if (!mCertainInstances.isEmpty()) {
            // Only the last instance is considered. If its state refuses the download or its
            // minimum-version check fails, null is returned and older instances are not tried.
            OnLineInstance onLineInstance = mCertainInstances.get(mCertainInstances.size() - 1);
            if (onLineInstance.mPluginState.canDownload(from) && onLineInstance.isSupportMinVersion()) {
                // if the online plugin can be downloaded, download it, else ,no way to download
                return onLineInstance;
            }
        }
        return null;
    }

    public OnLineInstance getNeedToInstallInstance(String from) {
        if (canInstall()) {
            OnLineInstance result = null;
            // Scans from the end toward the start: the first installable SdcardInstance wins
            // outright, otherwise the last installable instance is kept. For example, with [sdcard
            // v1, net v2] both installable, net v2 is kept first, then sdcard v1 replaces it and
            // ends the loop.
            for (int i = mCertainInstances.size() - 1; i >= 0; i--) {
                OnLineInstance instance = mCertainInstances.get(i);
                if (instance.mPluginState.canInstall(from) && instance.isSupportMinVersion()) {
                    if (instance instanceof SdcardInstance) {
                        result = instance; //the sdcard instance has the highest priority
                        break;
                    } else if (result == null) { //get  the newest version one
                        result = instance;
                    }
                }
            }
            return result;
        } else {
            return null;
        }
    }

    private boolean canInstall() {
        if (!mCertainInstances.isEmpty()) {
            // Only the last instance's state level decides: the listed levels, from original
            // through install failed, allow an install, and any other level, such as installed,
            // blocks it.
            int onLineInstanceStateLevel = mCertainInstances.get(mCertainInstances.size() - 1).mPluginState.mStateLevel;
            switch (onLineInstanceStateLevel) {
                case BasePluginState.STATE_LEVEL_ORIGINAL:
                case BasePluginState.STATE_LEVEL_DOWNLOADING:
                case BasePluginState.STATE_LEVEL_DOWNLOAD_PAUSED:
                case BasePluginState.STATE_LEVEL_DOWNLOAD_FAILED:
                case BasePluginState.STATE_LEVEL_DOWNLOADED:
                case BasePluginState.STATE_LEVEL_INSTALLING:
                case BasePluginState.STATE_LEVEL_INSTALL_FAILED:
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    public static CertainPlugin from(JSONObject jsonObj, String fromSource) {
        OnLineInstance onLineInstance = null;
        CertainPlugin certainPlugin = null;

        if (jsonObj != null) {
            certainPlugin = new CertainPlugin();
            // An unrecognised source adds no instance and returns an empty group, and a null JSON
            // object returns null. A null fromSource throws NullPointerException at this switch.
            switch (fromSource) {
                case "sdcard":
                    onLineInstance = new SdcardInstance(certainPlugin, jsonObj);
                    onLineInstance.fromSource = OnLineInstance.FROM_SDCARD;
                    break;
                case "assets":
                    onLineInstance = new BuiltInInstance(certainPlugin, jsonObj);
                    onLineInstance.fromSource = OnLineInstance.FROM_ASSET;
                    break;
                case "network":
                    onLineInstance = new OnLineInstance(certainPlugin, jsonObj);
                    onLineInstance.fromSource = OnLineInstance.FROM_NET;
                    break;
            }

            if (onLineInstance != null) {
                // if one instance's plugin_refs value is not empty, the plugin has dependent plugin
                if (!TextUtils.isEmpty(onLineInstance.plugin_refs)) {
                    // The wrapper, not the parsed instance, is what goes into the list.
                    onLineInstance = new RelyOnInstance(certainPlugin, onLineInstance);
                }
                certainPlugin.mCertainInstances.add(onLineInstance);
            }
        }
        return certainPlugin;
    }

    @Override
    public CertainPlugin clone() {
        // Shallow copy: the new group shares the same instance objects and takes them in their
        // current order.
        CertainPlugin newCopy = new CertainPlugin();
        newCopy.packageName = this.packageName;
        newCopy.mCertainInstances.addAll(mCertainInstances);
        return newCopy;
    }

    public OnLineInstance getDisplayedInstance() {
        // Returns, in order of preference, the first installed instance found from the end that
        // passes the version check; else the installable instance nearest the start seen before
        // it; else the last instance. When the last instance is at or above the installed level
        // the scan is skipped and that instance is returned. An empty list throws.
        OnLineInstance targetInstance = mCertainInstances.get(mCertainInstances.size() - 1);
        OnLineInstance installedInstance = null;
        if (targetInstance == null || targetInstance.mPluginState.mStateLevel >= BasePluginState.STATE_LEVEL_INSTALLED) {
            targetInstance = null;
        } else {
            for (int i = mCertainInstances.size() - 1; i >= 0; i--) {
                OnLineInstance onLineInstance = mCertainInstances.get(i);
                if (onLineInstance != null) {
                    // Later matches overwrite earlier ones, so target ends as the installable
                    // instance closest to the start among those scanned.
                    if (onLineInstance.mPluginState.canInstall("manually install") && onLineInstance.isSupportMinVersion()) {
                        targetInstance = onLineInstance;
                    }
                    if (onLineInstance.mPluginState instanceof InstalledState && onLineInstance.isSupportMinVersion()) {
                        installedInstance = onLineInstance;
                        break;
                    }
                }
            }
        }

        if (installedInstance != null) {
            return installedInstance;
        } else if (targetInstance != null) {
            return targetInstance;
        } else {
            return mCertainInstances.get(mCertainInstances.size() - 1);
        }
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("CertainPlugin{");
        builder.append("mCertainInstances=").append(mCertainInstances).append("}");
        return builder.toString();
    }

    public boolean isInstalled() {
        return getInstalledInstance() != null;
    }

    public OnLineInstance getInstalledInstance() {
        for (int i = mCertainInstances.size() - 1; i >= 0; i--) {
            OnLineInstance onLineInstance = mCertainInstances.get(i);
            if (onLineInstance.mPluginState instanceof InstalledState && onLineInstance.isSupportMinVersion()) {
                return onLineInstance;
            }
        }
        return null;
    }

    public void replaceOnlineInstance(OnLineInstance before, OnLineInstance after) {
        // The lookup uses equals. set goes through OrderedArrayList.set, which points after at
        // this group but does not re-sort.
        int index = mCertainInstances.indexOf(before);
        if (index != -1) {
            OnLineInstance onLineInstance = mCertainInstances.set(index, after);
            if (onLineInstance != null) {
                // The replaced instance stops observing, and a RelyOnInstance is also removed from
                // the plugin controller's observers.
                onLineInstance.unRegisterPluginObserver();
                if (onLineInstance instanceof RelyOnInstance) {
                    PluginController.getInstance().unRegisterPluginObserver((RelyOnInstance) onLineInstance);
                }
            }
        } else {
            // A missing instance throws only in debug builds; otherwise the call does nothing.
            if (DebugLog.isDebug()) {
                throw new RuntimeException("replaceOnlineInstance: mCertainInstances has no instance of 'before' ");
            }
        }
    }

    public boolean containsBuildinInstance() {
        if (mCertainInstances != null) {
            for (OnLineInstance instance : mCertainInstances) {
                if (instance instanceof BuiltInInstance) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getSupportMinVersion() {
        // This and isDeliverStartup both read the last instance, and both throw on an empty list.
        OnLineInstance lastInstance = mCertainInstances.get(mCertainInstances.size() - 1);
        return lastInstance.support_min_version;
    }

    public int isDeliverStartup(){
        OnLineInstance lastInstance = mCertainInstances.get(mCertainInstances.size() - 1);
        return lastInstance.is_deliver_startup;
    }

    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            jsonObject.put("packageName", packageName);
            jsonObject.put("certainInstances", jsonArray);
            // Each instance serialises itself to a string that is parsed back into a JSONObject. A
            // parse failure stops the loop and is logged, and the JSON built so far is returned.
            // packageName is the cached field, so it is left out when null.
            for (OnLineInstance instance : mCertainInstances) {
                String jsonStr = instance.toJsonStr();
                jsonArray.put(new JSONObject(jsonStr));
            }
        } catch (JSONException e) {
            ExceptionUtils.printStackTrace(e);
        }
        return jsonObject;
    }

    class OrderedArrayList extends ArrayList<OnLineInstance> {
        @Override
        public boolean add(OnLineInstance instance) {
            boolean add = super.add(instance);
            // Each add re-sorts the whole list; when two instances compare equal, the one with the
            // lower fromSource value comes first.
            instance.certainPlugin = CertainPlugin.this;
            // keep instances sorted by version, then by source
            Collections.sort(this, new Comparator<OnLineInstance>() {
                @Override
                public int compare(OnLineInstance o1, OnLineInstance o2) {
                    int compareResult = o1.compareTo(o2);
                    if (compareResult == 0) {
                        return (o1.fromSource - o2.fromSource);
                    } else {
                        return compareResult;
                    }
                }
            });
            return add;
        }

        @Override
        public boolean addAll(Collection<? extends OnLineInstance> c) {
            return super.addAll(c);
        }

        @Override
        public OnLineInstance set(int index, OnLineInstance instance) {
            // Unlike add, set keeps the position and does not re-sort.
            OnLineInstance result = super.set(index, instance);
            instance.certainPlugin = CertainPlugin.this;
            return result;
        }
    }
}
