/*
 * Represents a plugin whose download failed. A new download is always allowed, and downloading()
 * moves the instance back to the downloading state. An install is refused, and a failure caused by
 * file or signature validation is reported as an incorrect file.
 */
package org.velreren.video.module.plugincenter.exbean.state;

import org.velreren.android.plugin.download.PluginDownloadObject;
import org.velreren.video.module.plugincenter.exbean.OnLineInstance;

public class DownloadFailedState extends BasePluginState {

    public DownloadFailedState(OnLineInstance instance, String reason) {
        super(instance, reason);
        mStateLevel = STATE_LEVEL_DOWNLOAD_FAILED;
    }

    @Override
    public boolean canDownload(String reason) {
        //重新下载
        return true;
    }

    @Override
    public void downloading(String reason, PluginDownloadObject downloadObject) {
        mOnLineInstance.switchToDownloadingState(reason, downloadObject);
    }

    @Override
    public OnLineInstance update(OnLineInstance newInstance) {
        // If the incoming instance is already installed, the owning plugin replaces this instance
        // with it and returns it; otherwise the base delegation to the instance's own update
        // applies.
        if (newInstance.mPluginState instanceof InstalledState) {
            //新实例已安装时直接替换当前实例
            mOnLineInstance.certainPlugin.replaceOnlineInstance(mOnLineInstance, newInstance);
            return newInstance;
        }
        return super.update(newInstance);
    }

    @Override
    public int canInstallExt(String reason) {
        // Only the file and signature validation reasons give FILE_INCORRECT; other reasons, such
        // as EVENT_PLUGIN_PATCH_FILE_VALIDATE or a plain network failure, give NO.
        if (EVENT_PLUGIN_FILE_VALIDATE.equals(mStateReason)
                || EVENT_PLUGIN_SIGN_VALIDATE.equals(mStateReason)) {
            return CAN_INSTALL_HINT_FILE_INCORRECT;
        }
        return CAN_INSTALL_HINT_NO;
    }

    @Override
    public String getName() {
        return "DownloadFailedState";
    }
}
