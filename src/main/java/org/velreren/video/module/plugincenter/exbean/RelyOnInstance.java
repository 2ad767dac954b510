/*
 * Wraps a plugin instance that depends on other plugins, which are listed as comma-separated
 * package names in plugin_refs. It keeps its own state in step with the wrapped "self" instance,
 * but holds back download and install until the depended-on plugins are ready. Each switchTo
 * method first forwards the change to mSelfInstance and then sets this wrapper's own state. As an
 * IPluginObserver it records changes to the plugin list and to referenced plugins in
 * mReliedPlugins and then recomputes its state through updatePluginState, which can start an
 * install through PluginController. Private state subclasses check the relied plugins before they
 * allow a download or install, and progress is summed over self and all relied plugins.
 */
package org.velreren.video.module.plugincenter.exbean;

import static org.velreren.pluginlibrary.utils.PluginDebugLog.downloadFormatLog;
import static org.velreren.pluginlibrary.utils.PluginDebugLog.formatLog;
import static org.velreren.pluginlibrary.utils.PluginDebugLog.installFormatLog;
import static org.velreren.pluginlibrary.utils.PluginDebugLog.runtimeFormatLog;
import static org.velreren.pluginlibrary.utils.PluginDebugLog.runtimeLog;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.velreren.android.plugin.core.PluginController;
import org.velreren.android.plugin.download.PluginDownloadObject;
import org.velreren.pluginlibrary.pm.PluginLiteInfo;
import org.velreren.pluginlibrary.pm.PluginPackageInfoExt;
import org.velreren.pluginlibrary.utils.PluginDebugLog;
import org.velreren.video.module.plugincenter.exbean.state.BasePluginState;
import org.velreren.video.module.plugincenter.exbean.state.DownloadFailedState;
import org.velreren.video.module.plugincenter.exbean.state.DownloadPausedState;
import org.velreren.video.module.plugincenter.exbean.state.DownloadedState;
import org.velreren.video.module.plugincenter.exbean.state.DownloadingState;
import org.velreren.video.module.plugincenter.exbean.state.InstallFailedState;
import org.velreren.video.module.plugincenter.exbean.state.InstalledState;
import org.velreren.video.module.plugincenter.exbean.state.InstallingState;
import org.velreren.video.module.plugincenter.exbean.state.OffLineState;
import org.velreren.video.module.plugincenter.exbean.state.OriginalState;
import org.velreren.video.module.plugincenter.exbean.state.UninstallFailedState;
import org.velreren.video.module.plugincenter.exbean.state.UninstalledState;
import org.velreren.video.module.plugincenter.exbean.state.UninstallingState;

/**
 * Acts both as the displayed instance for a plugin with dependencies and as the observer that is
 * told about those dependencies.
 */
public class RelyOnInstance extends OnLineInstance implements IPluginObserver {

    private static final String TAG = "RelyOnInstance";

    /**
     * The wrapped instance that does the real download and install work. Most methods here
     * dereference it without a null check, so it must be set before any switchTo call other than
     * switchToOriginalState.
     */
    public OnLineInstance mSelfInstance;

    /**
     * Depended-on plugins keyed by package name. Entries are only added, through
     * onPluginListChanged and onPluginStateChanged, and nothing in this class removes them. If the
     * map is empty, the readiness loops find nothing blocking.
     */
    public Map<String, CertainPlugin> mReliedPlugins = new HashMap<>();

    /**
     * Adopts the given instance as self and syncs this wrapper's state to it before copying the
     * attributes. The state sync must come first because it assigns mSelfInstance, which the
     * forwarded switchTo calls dereference. The copies below are plain assignments, so
     * object-valued fields end up shared with the wrapped instance.
     */
    public RelyOnInstance(CertainPlugin plugin, OnLineInstance onLineInstance) {
        super(plugin);
        switchToCorrespondingState(onLineInstance);

        // Overwrites whatever download object the state sync above stored, so the wrapper ends
        // with the same one as the wrapped instance.
        mPluginDownloadObject = onLineInstance.mPluginDownloadObject;

        /* copy attributes from the given instance */
        id = onLineInstance.id;
        name = onLineInstance.name;
        crc = onLineInstance.crc;
        scrc = onLineInstance.scrc;
        type = onLineInstance.type;
        ver = onLineInstance.ver;
        desc = onLineInstance.desc;
        icon_url = onLineInstance.icon_url;
        plugin_icon_url = onLineInstance.plugin_icon_url;
        url = onLineInstance.url;
        isAllowUninstall = onLineInstance.isAllowUninstall;
        pluginTotalSize = onLineInstance.pluginTotalSize;
        local = onLineInstance.local;
        start_icon = onLineInstance.start_icon;
        upgrade_type = onLineInstance.upgrade_type;
        invisible = onLineInstance.invisible;
        mSuffixType = onLineInstance.mSuffixType;
        packageName = onLineInstance.packageName;
        plugin_gray_ver = onLineInstance.plugin_gray_ver;
        plugin_ver = onLineInstance.plugin_ver;
        plugin_refs = onLineInstance.plugin_refs;
        is_base = onLineInstance.is_base;
        allowedDownloadNotUnderWifi = onLineInstance.allowedDownloadNotUnderWifi;
        allowedDownloadAuto = onLineInstance.allowedDownloadAuto;
        updateFrequency = onLineInstance.updateFrequency;
        previousAllowedDownloadNotUnderWifi = onLineInstance.previousAllowedDownloadNotUnderWifi;
        srcApkPath = onLineInstance.srcApkPath;
        srcApkPkgName = onLineInstance.srcApkPkgName;
        srcApkVersion = onLineInstance.srcApkVersion;
        pluginPath = onLineInstance.pluginPath;
        support_min_version = onLineInstance.support_min_version;
        is_deliver_startup = onLineInstance.is_deliver_startup;
        md5 = onLineInstance.md5;
        patch_url = onLineInstance.patch_url;
        patch_md5 = onLineInstance.patch_md5;
        patches = onLineInstance.patches;
        mergeFailedVer = onLineInstance.mergeFailedVer;
        priority = onLineInstance.priority;
        recoveryMode = onLineInstance.recoveryMode;
    }

    /**
     * Builds the wrapped instance from the same JSON through OnLineInstance.create with a fixed
     * key string, then delegates to the main constructor.
     */
    public RelyOnInstance(CertainPlugin plugin, JSONObject jsonObj) {
        this(plugin, OnLineInstance.create(plugin, jsonObj, "self_class.name"));
    }

    /**
     * Updates both the wrapped instance and the superclass view with the new data. If both produce
     * a result, the superclass result wins. If only one does, that one is returned and a conflict
     * is logged.
     */
    @Override
    public OnLineInstance update(OnLineInstance onLineInstance) {
        // Self is updated before super. Both calls always run, so both sides see the new data
        // whichever result is returned.
        OnLineInstance selfInstance = mSelfInstance.update(onLineInstance);
        OnLineInstance superInstance = super.update(onLineInstance);

        if (selfInstance != null && superInstance == null) {
            runtimeLog(TAG, "RelyOnInstance update conflict, self not null, super null");
        } else if (selfInstance == null && superInstance != null) {
            runtimeLog(TAG, "RelyOnInstance update conflict, self null, super not null");
        }

        if (superInstance != null) {
            return superInstance;
        }

        if (selfInstance != null) {
            return selfInstance;
        }

        return null;
    }

    /**
     * Makes onLineInstance the wrapped instance and copies its state onto this wrapper. The copy
     * happens only when the self state's class is not a supertype of the current state's class.
     * For example, self in DownloadedState while the wrapper holds RelyDownloadedState (a
     * subclass) means no switch, but self in InstalledState does trigger switchToInstalledState.
     * Each switch method forwards to mSelfInstance again, so self also gets a new state object of
     * its own type with the same reason.
     */
    private void switchToCorrespondingState(OnLineInstance onLineInstance) {
        mSelfInstance = onLineInstance;
        // Detaches the wrapped instance's own observer. After this, state change notifications
        // come from this wrapper and not from the inner instance.
        if (mSelfInstance != null && mSelfInstance.mPluginObserver != null) {
            mSelfInstance.unRegisterPluginObserver(mSelfInstance.mPluginObserver);
        }

        if (onLineInstance != null && !onLineInstance.mPluginState
                .getClass().isAssignableFrom(mPluginState.getClass())) {
            /* instance自身更新，但是自身的状态有改变，需要利用自身状态去更新当前状态 */
            if (onLineInstance.mPluginState instanceof UninstallFailedState) {
                switchToUninstallFailedState(onLineInstance.mPluginState.mStateReason);
                formatLog(TAG, "switchToCorrespondingState:%s switch to uninstallFailedState reason:%s",
                        onLineInstance.packageName,
                        onLineInstance.mPluginState.mStateReason);
            } else if (onLineInstance.mPluginState instanceof DownloadingState) {
                switchToDownloadingState(onLineInstance.mPluginState.mStateReason, onLineInstance.mPluginDownloadObject);
                formatLog(TAG, "switchToCorrespondingState:%s switch to downloadingState reason:%s",
                        onLineInstance.packageName,
                        onLineInstance.mPluginState.mStateReason);
            } else if (onLineInstance.mPluginState instanceof DownloadPausedState) {
                switchToDownloadPausedState(onLineInstance.mPluginState.mStateReason, onLineInstance.mPluginDownloadObject);
                formatLog(TAG, "switchToCorrespondingState:%s switch to downloadPausedState reason:%s",
                        onLineInstance.packageName,
                        onLineInstance.mPluginState.mStateReason);
            } else if (onLineInstance.mPluginState instanceof DownloadedState) {
                switchToDownloadedState(onLineInstance.mPluginState.mStateReason, onLineInstance.mPluginDownloadObject);
                formatLog(TAG, "switchToCorrespondingState:%s switch to downloadedState reason:%s",
                        onLineInstance.packageName,
                        onLineInstance.mPluginState.mStateReason);
            } else if (onLineInstance.mPluginState instanceof DownloadFailedState) {
                switchToDownloadFailedState(onLineInstance.mPluginState.mStateReason, onLineInstance.mPluginDownloadObject);
                formatLog(TAG, "switchToCorrespondingState:%s switch to downloadFailState reason:%s",
                        onLineInstance.packageName,
                        onLineInstance.mPluginState.mStateReason);
            } else if (onLineInstance.mPluginState instanceof InstallingState) {
                switchToInstallingState(onLineInstance.mPluginState.mStateReason);
                formatLog(TAG, "switchToCorrespondingState:%s switch to installingState reason:%s",
                        onLineInstance.packageName,
                        onLineInstance.mPluginState.mStateReason);
            } else if (onLineInstance.mPluginState instanceof InstalledState) {
                switchToInstalledState(onLineInstance.mPluginState.mStateReason);
                formatLog(TAG, "switchToCorrespondingState:%s switch to installedState reason:%s",
                        onLineInstance.packageName,
                        onLineInstance.mPluginState.mStateReason);
            } else if (onLineInstance.mPluginState instanceof InstallFailedState) {
                switchToInstallFailedState(onLineInstance.mPluginState.mStateReason);
                formatLog(TAG, "switchToCorrespondingState:%s switch to installFailState reason:%s",
                        onLineInstance.packageName,
                        onLineInstance.mPluginState.mStateReason);
            } else if (onLineInstance.mPluginState instanceof UninstallingState) {
                switchToUninstallingState(onLineInstance.mPluginState.mStateReason);
                formatLog(TAG, "switchToCorrespondingState:%s switch to uninstallIngState reason:%s",
                        onLineInstance.packageName,
                        onLineInstance.mPluginState.mStateReason);
            } else if (onLineInstance.mPluginState instanceof UninstalledState) {
                switchToUninstalledState(onLineInstance.mPluginState.mStateReason);
                formatLog(TAG, "switchToCorrespondingState:%s switch to uninstalledState reason:%s",
                        onLineInstance.packageName,
                        onLineInstance.mPluginState.mStateReason);
            } else if (onLineInstance.mPluginState instanceof OriginalState) {
                switchToOriginalState(onLineInstance.mPluginState.mStateReason);
                formatLog(TAG, "switchToCorrespondingState:%s switch to originalState reason:%s",
                        onLineInstance.packageName,
                        onLineInstance.mPluginState.mStateReason);
            } else if (onLineInstance.mPluginState instanceof OffLineState) {
                switchToOffLineState(onLineInstance.mPluginState.mStateReason);
                formatLog(TAG, "switchToCorrespondingState:%s switch to offlineState reason:%s",
                        onLineInstance.packageName,
                        onLineInstance.mPluginState.mStateReason);
            }
        }
    }

    @Override
    public void switchToOriginalState(String reason) {
        if (mSelfInstance != null) {
            mSelfInstance.switchToOriginalState(reason);
            formatLog(TAG, "switchToOriginalState:%s reason:%s", mSelfInstance.packageName, reason);
        }
        mPluginState = new RelyOriginalState(this, reason);
        if (mPluginObserver != null) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }

    @Override
    public void switchToDownloadingState(String reason, PluginDownloadObject pluginDownloadObject) {
        mSelfInstance.switchToDownloadingState(reason, pluginDownloadObject);
        formatLog(TAG, "switchToDownloadingState:%s reason:%s", mSelfInstance.packageName, reason);
        mPluginDownloadObject = pluginDownloadObject;
        mPluginState = new RelyDownloadingState(this, reason);
        if (mPluginObserver != null) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }

    @Override
    public void switchToDownloadPausedState(String reason, PluginDownloadObject pluginDownloadObject) {
        mSelfInstance.switchToDownloadPausedState(reason, pluginDownloadObject);
        formatLog(TAG, "switchToDownloadPausedState:%s", mSelfInstance.packageName);
        mPluginDownloadObject = pluginDownloadObject;
        mPluginState = new DownloadPausedState(this, reason);
        if (mPluginObserver != null) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }

    @Override
    public void switchToDownloadedState(String reason, PluginDownloadObject pluginDownloadObject) {
        mSelfInstance.switchToDownloadedState(reason, pluginDownloadObject);
        // The log label says paused although this is the downloaded transition.
        formatLog(TAG, "switchToDownloadPausedState:%s reason:%s", mSelfInstance.packageName, reason);
        mPluginDownloadObject = pluginDownloadObject;
        pluginPath = mSelfInstance.pluginPath;
        updatePluginState(reason);
    }

    @Override
    public void switchToDownloadFailedState(String reason, PluginDownloadObject pluginDownloadObject) {
        mSelfInstance.switchToDownloadFailedState(reason, pluginDownloadObject);
        formatLog(TAG, "switchToDownloadFailedState:%s reason:%s", mSelfInstance.packageName, reason);
        mPluginDownloadObject = pluginDownloadObject;
        mPluginState = new DownloadFailedState(this, reason);
        if (mPluginObserver != null) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }

    @Override
    public void switchToInstallingState(String reason) {
        mSelfInstance.switchToInstallingState(reason);
        formatLog(TAG, "switchToInstallingState:%s reason:%s", mSelfInstance.packageName, reason);
        mPluginState = new InstallingState(this, reason);
        if (mPluginObserver != null) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }

    @Override
    public void switchToInstalledState(String reason) {
        mSelfInstance.switchToInstalledState(reason);
        formatLog(TAG, "switchToInstalledState:%s reason:%s", mSelfInstance.packageName, reason);
        updatePluginState(reason);
    }

    @Override
    public void switchToInstallFailedState(String reason) {
        mSelfInstance.switchToInstallFailedState(reason);
        formatLog(TAG, "switchToInstallFailedState:%s reason:%s", mSelfInstance.packageName, reason);
        mPluginState = new InstallFailedState(this, reason);
        if (mPluginObserver != null) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }

    @Override
    public void switchToUninstallingState(String reason) {
        mSelfInstance.switchToUninstallingState(reason);
        formatLog(TAG, "switchToUninstallingState:%s reason:%s", mSelfInstance.packageName, reason);
        mPluginState = new UninstallingState(this, reason);
        if (mPluginObserver != null) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }

    @Override
    public void switchToUninstalledState(String reason) {
        mSelfInstance.switchToUninstalledState(reason);
        formatLog(TAG, "switchToUninstalledState:%s reason:%s", mSelfInstance.packageName, reason);
        // Uses RelyOnUninstalledState, so starting a fresh download is blocked while any relied
        // plugin cannot be relied upon for download.
        mPluginState = new RelyOnUninstalledState(this, reason);
        if (mPluginObserver != null) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }

    @Override
    public void switchToUninstallFailedState(String reason) {
        mSelfInstance.switchToUninstallFailedState(reason);
        formatLog(TAG, "switchToUninstallFailedState:%s reason:%s", mSelfInstance.packageName, reason);
        mPluginState = new UninstallFailedState(this, reason);
        if (mPluginObserver != null) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }

    @Override
    public void switchToOffLineState(String reason) {
        mSelfInstance.switchToOffLineState(reason);
        formatLog(TAG, "switchToOffLineState:%s reason:%s", mSelfInstance.packageName, reason);
        mPluginState = new OffLineState(this, reason);
        if (mPluginObserver != null) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }

    @Override
    public void onPluginListChanged(Map<String, CertainPlugin> pluginList) {
        boolean relationChanged = false;
        for (String dynamicPackage : Arrays.asList(plugin_refs.split(","))) {
            CertainPlugin plugin = pluginList.get(dynamicPackage);
            if (plugin != null) {
                relationChanged = true;
                mReliedPlugins.put(plugin.getPackageName(), plugin);
            }
        }

        if (relationChanged) {
            if (mSelfInstance != null) {
                formatLog(TAG, "onPluginListChanged : pluginPackage:%s", mSelfInstance.packageName);
            }
            // Passive request: if the recomputed state can install, updatePluginState asks
            // PluginController to install this wrapper.
            updatePluginState("onPluginListChanged", true);
        }
    }

    @Override
    public void onPluginStateChanged(OnLineInstance onLineInstance) {
        boolean relationChanged = false;
        for (String dynamicPackage : Arrays.asList(plugin_refs.split(","))) {
            if (dynamicPackage.equals(onLineInstance.packageName)) {
                relationChanged = true;
                mReliedPlugins.put(dynamicPackage, onLineInstance.certainPlugin);
            }
        }

        if (relationChanged) {
            if (mSelfInstance != null) {
                formatLog(TAG, "onPluginStateChanged : pluginPackage:%s", mSelfInstance.packageName);
            }
            updatePluginState("onPluginStateChanged", true);
        }
    }


    @Override
    public boolean careAbout(OnLineInstance onLineInstance) {
        boolean relationChanged = false;
        for (String dynamicPackage : Arrays.asList(plugin_refs.split(","))) {
            if (dynamicPackage.equals(onLineInstance.packageName)) {
                relationChanged = true;
            }
        }
        return relationChanged;
    }

    /**
     * Non-passive form, used after this wrapper's own transitions. It recomputes the state but
     * never starts an install.
     */
    private void updatePluginState(String reason) {
        updatePluginState(reason, false);
    }

    /**
     * @param isPassiveRequest true: 因依赖的插件变化而被动更新，状态允许时会触发安装
     *                         false：自身状态变化导致的更新，不触发安装
     */
    private void updatePluginState(String reason, boolean isPassiveRequest) {
        // The log label "shouldInstall" shows isPassiveRequest. An install happens only if the
        // recomputed state also allows it.
        formatLog(TAG, "updatePluginState: reason:%s, shouldInstall:%s", reason,  String.valueOf(isPassiveRequest));
        // Keeps the state from before the recompute so that the notification at the end fires only
        // when the level actually changes.
        BasePluginState currentPluginState = mPluginState;
        // First case: the wrapper is at or below the downloaded level, or is offline, and self has
        // finished downloading. The second case is checked only when this one does not match.
        if ((mPluginState.mStateLevel <= BasePluginState.STATE_LEVEL_DOWNLOADED || mPluginState instanceof OffLineState)
          && mSelfInstance.mPluginState instanceof DownloadedState) {
            /* 如果自身已经下载完成，需要计算，依赖的插件下载状态是否完成，全部完成后才可以安装 */
            if (PluginDebugLog.isDebug()) {
                formatLog(TAG, "updatePluginState:mPluginState.mStateLevel:%d, mPluginState is offline:%s, mSelf is downloaded:%s",
                        mPluginState.mStateLevel, String.valueOf((mPluginState instanceof OffLineState)), String.valueOf(mSelfInstance.mPluginState instanceof DownloadedState));
            }
            // The loop starts optimistic. Any relied plugin that is not ready clears
            // isCanReliedUpon. A download failure or an offline dependency also stops the loop
            // early.
            boolean isCanReliedUpon = true; // 依赖的plugin是否ready
            boolean isOfflineReliedUpon = false;
            String notReadyReason = null;
            for (Map.Entry<String, CertainPlugin> entry : mReliedPlugins.entrySet()) {
                OnLineInstance dependedPlugin = entry.getValue().getDisplayedInstance();
                // The relied plugin's state decides, given the same reason, whether it counts as
                // downloaded.
                if (dependedPlugin.mPluginState.canReliedUponDownloaded(reason)) {
                    runtimeFormatLog(TAG, "updatePluginState reliedUpon pkg: %s, state: %s", dependedPlugin.packageName, dependedPlugin.mPluginState.toString());
                    continue;
                }

                // A failed dependency download becomes this wrapper's failure reason. Because of
                // the break, the first failure met in map order is the one reported.
                if (dependedPlugin.mPluginState instanceof DownloadFailedState) {
                    notReadyReason = "Relied upon " + dependedPlugin.packageName + " download failed due to " + dependedPlugin.mPluginState.mStateReason;
                    isCanReliedUpon = false;
                    isOfflineReliedUpon = false;
                    break;
                }

                if (dependedPlugin.mPluginState instanceof OffLineState) {
                    isOfflineReliedUpon = true;
                    isCanReliedUpon = false;
                    break;
                }
                // A dependency that is merely not ready yet does not break the loop. A later
                // dependency that failed or went offline can still set the stronger outcome.
                String msg = "Relied upon " + dependedPlugin.packageName + " not downloaded ready and with state " + dependedPlugin.mPluginState.mStateLevel;
                runtimeLog(TAG, msg);
                isCanReliedUpon = false;
                runtimeFormatLog(TAG, "updatePluginState reliedUpon pkg: %s, state: %s", dependedPlugin.packageName, dependedPlugin.mPluginState.toString());
            }
            // Outcomes in priority order: all ready gives RelyDownloadedState, then a recorded
            // download failure, then an offline dependency. Next, a wrapper that is itself offline
            // with no offline dependency returns to RelyOriginalState. Otherwise the state is left
            // unchanged. With an empty mReliedPlugins the loop never runs, so the wrapper goes
            // straight to RelyDownloadedState.
            if (isCanReliedUpon) {
                formatLog(TAG, "updatePluginState canReliedUpon is true");
                mPluginState = new RelyDownloadedState(this, reason);
            } else if(notReadyReason != null && !TextUtils.isEmpty(notReadyReason)){
                formatLog(TAG, "updatePluginState reliedUponDownloadFailed:%s", notReadyReason);
                mPluginState = new DownloadFailedState(this, notReadyReason);
            }else if (isOfflineReliedUpon) {
                formatLog(TAG, "updatePluginState: relied upon is offline");
                mPluginState = new OffLineState(this, "relied upon is offline");
            } else if (mPluginState instanceof OffLineState) {
                // 此时的状态为下线，是主动为下线的，所以要在依赖数据不在下线时，变更状态为可用的状态
                formatLog(TAG, "updatePluginState: relied upon is back online");
                mPluginState = new RelyOriginalState(this, "relied upon is back online");
            }else {
                runtimeLog(TAG, "updatePluginState: reliedUpon not ready");
            }
        } else if (((mPluginState.mStateLevel <= BasePluginState.STATE_LEVEL_INSTALLED) || mPluginState instanceof OffLineState )
          && mSelfInstance.mPluginState instanceof InstalledState) {
            /* 如果自身已经安装完成，需要计算，依赖的插件安装状态是否完成 */
            if (PluginDebugLog.isDebug()) {
                formatLog(TAG, "updatePluginState: mPluginState.mStateLevel:%d, mPluginState is offline:%s,mSelf is installed:%s",
                        mPluginState.mStateLevel, String.valueOf((mPluginState instanceof OffLineState)), String.valueOf(mSelfInstance.mPluginState instanceof InstalledState));
            }
            // Second case: the wrapper is at or below the installed level, or is offline, and self
            // is installed. The same scan is done against the install readiness of each relied
            // plugin.
            boolean isCanReliedUpon = true;
            boolean isOfflineReliedUpon = false;
            String notReadyReason = null;
            String readyReason = null;
            for (Map.Entry<String, CertainPlugin> entry : mReliedPlugins.entrySet()) {
                OnLineInstance dependedPlugin = entry.getValue().getDisplayedInstance();
                // The relied plugin's state decides, given the reason, whether it counts as
                // installed.
                if (dependedPlugin.mPluginState.canReliedUponInstalled(reason)) {
                    runtimeFormatLog(TAG, "updatePluginState reliedUpon pkg: %s, state: %s", dependedPlugin.packageName, dependedPlugin.mPluginState.toString());
                    continue;
                }

                // An install failure in a dependency is reported as this wrapper's install
                // failure, with the dependency's name and reason.
                if (dependedPlugin.mPluginState instanceof InstallFailedState) {
                    notReadyReason = "Relied upon " + dependedPlugin.packageName + " install failed due to " + dependedPlugin.mPluginState.mStateReason;
                    isCanReliedUpon = false;
                    isOfflineReliedUpon = false;
                    break;
                }

                if (dependedPlugin.mPluginState instanceof OffLineState) {
                    isOfflineReliedUpon = true;
                    isCanReliedUpon = false;
                    break;
                }

                // A dependency reset to its original state is remembered as readyReason, and the
                // loop goes on. If nothing stronger is found, this moves the wrapper back to
                // RelyOriginalState instead of leaving it as it was.
                if (dependedPlugin.mPluginState instanceof OriginalState) {
                    readyReason = "Relied upon " + dependedPlugin.packageName + " reset to original due to " + dependedPlugin.mPluginState.mStateReason;
                }else {
                    runtimeLog(TAG, "Relied upon " + dependedPlugin.packageName + " not installed ready and with state " + dependedPlugin.mPluginState.mStateLevel);
                }

                // Reached for both original and other not-ready dependencies. Either way the
                // wrapper cannot be reported as installed in this pass.
                isCanReliedUpon = false;
                runtimeFormatLog(TAG, "updatePluginState reliedUpon pkg: %s, state: %s", dependedPlugin.packageName, dependedPlugin.mPluginState.toString());
            }

            // Same priority as the download case: all installed, then install failure, then
            // offline dependency, then the wrapper itself coming back online, then a dependency
            // reset. With no relied plugins, the wrapper becomes InstalledState.
            if (isCanReliedUpon) {
                formatLog(TAG, "updatePluginState canReliedUpon is true!");
                mPluginState = new InstalledState(this, reason);
            } else if (notReadyReason != null && !TextUtils.isEmpty(notReadyReason)) {
                formatLog(TAG, "updatePluginState reliedUponInstallFailed:%s", notReadyReason);
                mPluginState = new InstallFailedState(this, notReadyReason);
            } else if (isOfflineReliedUpon) {
                formatLog(TAG, "updatePluginState: relied upon is offline");
                mPluginState = new OffLineState(this, "relied upon is offline");
            } else if (mPluginState instanceof OffLineState) {
                // 此时的状态为下线，是主动为下线的，所以要在依赖数据不在下线时，变更状态为可用的状态
                formatLog(TAG, "updatePluginState: relied upon is back online");
                mPluginState = new RelyOriginalState(this, "relied upon is back online");
            } else {
                if (readyReason != null && !TextUtils.isEmpty(readyReason)) {
                    formatLog(TAG, "updatePluginState: reliedUponReset:%s", readyReason);
                    mPluginState = new RelyOriginalState(this, readyReason);
                } else {
                    runtimeLog(TAG, "updatePluginState: reliedUpon not ready");
                }
            }
        }

        if (PluginDebugLog.isDebug()) {
            formatLog(TAG, "updatePluginState: mPluginState.canIntall:%s,reason:%s",
                    String.valueOf(mPluginState.canInstall(reason)), reason);
        }

        // Only passive recomputes, started by dependency changes, can trigger an install. This
        // keeps the wrapper's own transitions from re-entering the install flow.
        if (isPassiveRequest && mPluginState.canInstall(reason)) {
            PluginController.getInstance().installPlugin(this, reason);
        }

        // Observers are told only when the state level differs from the one recorded at entry.
        // Replacing the state with a different object at the same level sends no notification.
        if (mPluginObserver != null && currentPluginState.mStateLevel != mPluginState.mStateLevel) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }

    @Override
    public long getDownloadedBytes() {
        long downloadedBytes = mSelfInstance.getDownloadedBytes();
        for (Map.Entry<String, CertainPlugin> entry : mReliedPlugins.entrySet()) {
            downloadedBytes += entry.getValue().getDisplayedInstance().getDownloadedBytes();
        }
        return downloadedBytes;
    }

    @Override
    public long getDownloadTotalBytes() {
        long totalBytes = mSelfInstance.getDownloadTotalBytes();
        for (Map.Entry<String, CertainPlugin> entry : mReliedPlugins.entrySet()) {
            totalBytes += entry.getValue().getDisplayedInstance().getDownloadTotalBytes();
        }
        return totalBytes;
    }

    @Override
    public boolean isSupportMinVersion() {
        return mSelfInstance.isSupportMinVersion();
    }

    @Override
    public String toJsonStr() {
        return mSelfInstance.toJsonStr(getClass());
    }

    @Override
    public PluginPackageInfoExt to() {
        return mSelfInstance.to();
    }

    @Override
    public OnLineInstance handleSdcardInstance(SdcardInstance sdcardInstance) {
        mSelfInstance = sdcardInstance;
        pluginPath = mSelfInstance.pluginPath;
        return this;
    }

    @Override
    public void combine(PluginLiteInfo plugin) {
        super.combine(plugin);
        mSelfInstance.srcApkPath = srcApkPath;
        mSelfInstance.srcApkPkgName = srcApkPkgName;
        mSelfInstance.srcApkVersion = srcApkVersion;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(super.toString());
        builder.append(", mSelfInstance: ");
        builder.append(mSelfInstance == null ? "null" : mSelfInstance.getClass().getSimpleName() + " " + mSelfInstance.mPluginState);
        return builder.toString();
    }

    @Override
    public boolean allowedDownloadNotUnderWifi(boolean allowed) {
        boolean previous = super.allowedDownloadNotUnderWifi(allowed);
        mSelfInstance.previousAllowedDownloadNotUnderWifi = previousAllowedDownloadNotUnderWifi;
        return previous;
    }

    @Override
    public String toStingExt() {
        StringBuilder builder = new StringBuilder(super.toStingExt());
        builder.append(", mSelfInstance: ");
        builder.append(mSelfInstance == null ? "null" : mSelfInstance.getClass().getSimpleName() + " " + mSelfInstance.mPluginState);
        return builder.toString();
    }

    /**
     * True if any relied plugin has no displayed instance or shows OffLineState. An empty map
     * gives false.
     */
    public boolean isReliedUponOffline() {
        boolean isReliedOnOffline = false;
        for (Map.Entry<String, CertainPlugin> entry : mReliedPlugins.entrySet()) {
            OnLineInstance dependedPlugin = entry.getValue().getDisplayedInstance();
            if (dependedPlugin != null) {
                if (dependedPlugin.mPluginState instanceof OffLineState) {
                    isReliedOnOffline = true;
                    break;
                }
            }else {
                isReliedOnOffline = true;
                break;
            }
        }
        return isReliedOnOffline;
    }

    @Override
    public boolean canOffLine(String reason){

        return mSelfInstance.canOffLine(reason);
    }

    @Override
    public void onPluginListFetched(boolean success, Map<String, CertainPlugin> pluginList) {
    }

    /**
     * State used after uninstall. It blocks a fresh download while any relied plugin refuses, then
     * defers to the normal uninstalled rules.
     */
    private class RelyOnUninstalledState extends UninstalledState {

        public RelyOnUninstalledState(OnLineInstance instance, String reason) {
            super(instance, reason);
        }

        @Override
        public boolean canDownload(String reason) {
            for (Map.Entry<String, CertainPlugin> entry : mReliedPlugins.entrySet()) {
                OnLineInstance dependedPlugin = entry.getValue().getDisplayedInstance();
                if (!dependedPlugin.mPluginState.canReliedUponDownload(reason)) {
                    downloadFormatLog(TAG, "plugin %s RelyOnUninstalledState, has relied plugin %s offline, " +
                            "that can not be downloaded", mOnLineInstance.packageName, dependedPlugin.packageName);
                    return false;
                }
            }
            return super.canDownload(reason);
        }
    }

    /**
     * Downloading state whose download permission comes from the relied plugins and not from self.
     */
    private class RelyDownloadingState extends DownloadingState {

        public RelyDownloadingState(OnLineInstance instance, String reason) {
            super(instance, reason);
        }

        @Override
        public boolean canDownload(String reason) {
            for (Map.Entry<String, CertainPlugin> entry : mReliedPlugins.entrySet()) {
                OnLineInstance dependedPlugin = entry.getValue().getDisplayedInstance();
                if (dependedPlugin.mPluginState instanceof InstalledState
                        || dependedPlugin.mPluginState.canDownload(reason)) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Downloaded state that is set only once all dependencies count as downloaded. Install is
     * allowed only if self and every relied plugin agree.
     */
    private class RelyDownloadedState extends DownloadedState {

        public RelyDownloadedState(OnLineInstance instance, String reason) {
            super(instance, reason);
        }

        @Override
        public int canInstallExt(String reason) {
            int code = mSelfInstance.mPluginState.canInstallExt(reason);
            if (code == CAN_INSTALL_HINT_YES) {
                for (Map.Entry<String, CertainPlugin> entry : mReliedPlugins.entrySet()) {
                    OnLineInstance dependedPlugin = entry.getValue().getDisplayedInstance();
                    if (!dependedPlugin.mPluginState.canReliedUponInstall(reason)) {
                        installFormatLog(TAG, "plugin %s RelyDownloadedState, has relied plugin %s offline, " +
                                "that can not be installed", mOnLineInstance.packageName, dependedPlugin.packageName);
                        return CAN_INSTALL_HINT_NO;
                    }
                }

                return code;
            } else {
                // 自身不可安装时，按自身状态同步当前状态
                switchToCorrespondingState(mSelfInstance);
                return code;
            }
        }
    }

    /**
     * Original state that adds dependency checks to the normal download permission.
     */
    private class RelyOriginalState extends OriginalState {
        public RelyOriginalState(OnLineInstance instance, String reason) {
            super(instance, reason);
        }


        @Override
        public boolean canDownload(String reason) {
            boolean canDownload = super.canDownload(reason);
            if (canDownload) {
                for (Map.Entry<String, CertainPlugin> entry : mReliedPlugins.entrySet()) {
                    OnLineInstance dependedPlugin = entry.getValue().getDisplayedInstance();
                    if (!dependedPlugin.mPluginState.canReliedUponDownload(reason)) {
                        canDownload = false;
                        downloadFormatLog(TAG, "plugin %s RelyOriginalState, has relied plugin %s offline, " +
                                "that can not be downloaded", mOnLineInstance.packageName, dependedPlugin.packageName);
                        break;
                    }
                }
            }

            return canDownload;
        }
    }
}
