/*
 * Models a plugin whose apk is shipped in the app's assets, and changes the online-instance state
 * machine for that case. Moving to the downloaded state rewrites the plugin path to an asset URI.
 * The downloaded and install-failed states it installs always answer yes to installing. Resetting
 * to the original state goes straight to the downloaded state, and going offline is allowed only
 * when the plugin controller does not report the package as built in.
 */
package org.velreren.video.module.plugincenter.exbean;

import android.text.TextUtils;

import org.json.JSONObject;
import org.velreren.android.plugin.core.PluginController;
import org.velreren.android.plugin.download.PluginDownloadObject;
import org.velreren.pluginlibrary.pm.PluginLiteInfo;
import org.velreren.pluginlibrary.pm.PluginPackageInfoExt;
import org.velreren.video.module.plugincenter.exbean.state.DownloadedState;
import org.velreren.video.module.plugincenter.exbean.state.InstallFailedState;

/**
 * the plugin builtIn baseline apk
 */
public class BuiltInInstance extends OnLineInstance {

    private static final String ASSETS_PREFIX = "file:///android_asset";

    public BuiltInInstance(CertainPlugin certainPlugin, PluginLiteInfo info, PluginPackageInfoExt exInfo) {
        super(certainPlugin, info, exInfo);
    }

    public BuiltInInstance(CertainPlugin certainPlugin, JSONObject jsonObject) {
        super(certainPlugin, jsonObject);
    }

    @Override
    public void switchToDownloadedState(String from, PluginDownloadObject obj) {
        if (TextUtils.isEmpty(pluginPath)) {
            pluginPath = ASSETS_PREFIX + "/pluginapp/" + packageName + ".apk";
        } else if (!pluginPath.startsWith(ASSETS_PREFIX)) {
            pluginPath = ASSETS_PREFIX + "/" + (pluginPath.startsWith("/") ? pluginPath.substring(1) : pluginPath);
        }
        mPluginState = new BuiltInDownloadedState(this, from);
        // Observers are notified only after the new state is in place.
        if (mPluginObserver != null) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }

    private class BuiltInDownloadedState extends DownloadedState {

        public BuiltInDownloadedState(OnLineInstance instance, String from) {
            super(instance, from);
        }

        /**
         * built-in plugin, whether it is load or not, can install
         */
        @Override
        public int canInstallExt(String from) {
            return CAN_INSTALL_HINT_YES;
        }

        @Override
        public boolean onRestore() {
            return false;
        }
    }

    @Override
    public void switchToInstallFailedState(String from) {
        mPluginState = new BuiltInIntallFailedState(this, from);
        if (mPluginObserver != null) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }

    private class BuiltInIntallFailedState extends InstallFailedState {

        public BuiltInIntallFailedState(OnLineInstance instance, String from) {
            super(instance, from);
        }

        @Override
        public boolean canDownload(String from) {
            return false;
        }

        @Override
        public int canInstallExt(String from) {
            return CAN_INSTALL_HINT_YES;
        }
    }

    @Override
    public boolean canOffLine(String from) {
        return !PluginController.getInstance().isBuiltIn(packageName);
    }

    @Override
    public void switchToOriginalState(String from) {
        // Passes a null download object, which switchToDownloadedState here never reads.
        switchToDownloadedState(from, null);
    }
}
