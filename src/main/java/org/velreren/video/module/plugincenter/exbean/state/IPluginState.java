/*
 * Declares the operations every plugin state supports: checks asked before an action (download,
 * pause, install, launch, uninstall, going online or offline, and the relied-upon checks used for
 * dependencies), callbacks for download, install and uninstall events, and hooks for restore,
 * sdcard instances, update and exception reset. BasePluginState implements all of them with
 * defaults.
 */
package org.velreren.video.module.plugincenter.exbean.state;

import org.velreren.android.plugin.download.PluginDownloadObject;
import org.velreren.video.module.plugincenter.exbean.OnLineInstance;
import org.velreren.video.module.plugincenter.exbean.SdcardInstance;

interface IPluginState {

    OnLineInstance update(OnLineInstance newInstance);

    boolean canDownload(String reason);

    boolean canPauseDownload(String reason);

    boolean canInstall(String reason);

    /**
     * Returns one of BasePluginState's CAN_INSTALL_HINT_ values; canInstall is the boolean form of
     * this result.
     */
    int canInstallExt(String reason);

    boolean canLaunch(String reason);

    boolean canUninstall(String reason);

    boolean offLine(String reason);

    boolean canOnLine();

    boolean canReliedUponDownload(String stateReason);

    boolean canReliedUponDownloaded(String stateReason);

    boolean canReliedUponInstall(String stateReason);

    boolean canReliedUponInstalled(String stateReason);

    void downloading(String reason, PluginDownloadObject downloadObject);

    void downloaded(String reason, PluginDownloadObject downloadObject);

    void downloadPaused(String reason, PluginDownloadObject downloadObject);

    void downloadFailed(String reason, PluginDownloadObject downloadObject);

    void installing(String reason);

    void installed(String reason);

    void installFailed(String reason);

    void uninstalling(String reason);

    void uninstalled(String reason);

    void uninstallFailed(String reason);

    /**
     * The result tells whether restoring changed the instance's state.
     */
    boolean onRestore();

    OnLineInstance handleSdcardInstance(SdcardInstance sdcardInstance);

    boolean canOffLine(String stateReason);

    void onLine(String stateReason);

    void handlePluginException(String reason);
}
