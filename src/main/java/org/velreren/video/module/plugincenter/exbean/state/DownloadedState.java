/*
 * Represents a downloaded plugin file waiting to be installed. canInstallExt checks the file on
 * disk, moves the instance to the download-failed state if the file is bad, and may hold back
 * automatic installs while an older installed version is still running. installing() moves to the
 * installing state. onRestore makes sure the file still exists, repointing the path to the saved
 * location if needed, or falls back to the original state.
 */
package org.velreren.video.module.plugincenter.exbean.state;

import android.text.TextUtils;

import java.io.File;

import org.velreren.android.plugin.config.PluginConfig;
import org.velreren.android.plugin.utils.PluginFileUtils;
import org.velreren.video.module.plugincenter.exbean.OnLineInstance;

public class DownloadedState  extends BasePluginState {

    public DownloadedState(OnLineInstance instance, String reason) {
        super(instance, reason);
        mStateLevel = STATE_LEVEL_DOWNLOADED;
    }

    @Override
    public int canInstallExt(String reason) {
        // The install path runs only when the instance type is 0 or 2, or when the request is a
        // manual install; in all other cases the result is NO without checking the file.
        if (mOnLineInstance.type == 2
                || mOnLineInstance.type == 0
                || EVENT_MANUALLY_INSTALL.equals(reason)) {
            String validateResult = PluginFileUtils.validatePluginFile(mOnLineInstance.packageName,
                    mOnLineInstance.pluginTotalSize, mOnLineInstance.md5, mOnLineInstance.patch_md5, mOnLineInstance.mShouldCheckSign == OnLineInstance.CHECK_SIGNATURE);
            // A non-empty validation result means the file failed; that text becomes the reason of
            // the new download-failed state, and FILE_INCORRECT is returned.
            if (!TextUtils.isEmpty(validateResult)) {
                mOnLineInstance.switchToDownloadFailedState(validateResult, mOnLineInstance.mPluginDownloadObject);
                return CAN_INSTALL_HINT_FILE_INCORRECT;
            }
            OnLineInstance preLowVersionInstalledInstance = mOnLineInstance.getLowVersionInstalledInstance();
            // This applies only to automatic installs other than the first one: if an older
            // version is installed and running, killBackgroundPlugin is tried, and because of
            // short-circuiting it is only reached in that case; if the kill does not succeed, the
            // install is refused.
            if (preLowVersionInstalledInstance != null && !EVENT_MANUALLY_INSTALL.equals(reason)
                    && !EVENT_FIRST_AUTO_INSTALL.equals(reason)
                    && PluginConfig.isPluginRunning(mOnLineInstance.packageName)
                    && !PluginConfig.killBackgroundPlugin(mOnLineInstance.packageName)) {
                //存在低版本并且没有被杀掉，不能安装，
                return CAN_INSTALL_HINT_NO;
            }
            return CAN_INSTALL_HINT_YES;
        }
        return CAN_INSTALL_HINT_NO;
    }

    @Override
    public void installing(String reason) {
        mOnLineInstance.switchToInstallingState(reason);
    }

    @Override
    public OnLineInstance update(OnLineInstance newInstance) {
        if (newInstance.mPluginState instanceof InstalledState) {
            //新实例已安装时直接替换当前实例
            mOnLineInstance.certainPlugin.replaceOnlineInstance(mOnLineInstance, newInstance);
            return newInstance;
        }
        return super.update(newInstance);
    }

    @Override
    public boolean onRestore() {
        // The recorded path is checked first, then the saved-plugin location for the package; if
        // only the saved file exists, pluginPath is repointed to it and the state stays unchanged.
        File pluginFile = new File(mOnLineInstance.pluginPath);
        if (!pluginFile.exists()) {
            String fullSavePluginPath = PluginConfig.getFullSavePluginPath(mOnLineInstance.packageName);
            File savedPluginFile = new File(fullSavePluginPath);
            if (!savedPluginFile.exists()) {
                // With neither file present there is nothing to install, so the instance resets to
                // its original state and true reports that the state changed.
                mOnLineInstance.switchToOriginalState(EVENT_FALLBACK);
                return true;
            } else {
                mOnLineInstance.pluginPath = fullSavePluginPath;
            }
        }
        return super.onRestore();
    }

    @Override
    public String getName() {
        return "DownloadedState";
    }
}
