/*
 * Represents an active download. It forwards completion, failure and pause events to the matching
 * switchTo… calls on the instance, and it accepts a new downloading event as a restart with a new
 * download object. On restore it assumes the download was interrupted.
 */
package org.velreren.video.module.plugincenter.exbean.state;

import org.velreren.android.plugin.download.PluginDownloadObject;
import org.velreren.video.module.plugincenter.exbean.OnLineInstance;

public class DownloadingState extends BasePluginState {

    public DownloadingState(OnLineInstance instance, String reason) {
        super(instance, reason);
        mStateLevel = STATE_LEVEL_DOWNLOADING;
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
    public void downloaded(String reason, PluginDownloadObject downloadObject) {
        mOnLineInstance.switchToDownloadedState(reason, downloadObject);
    }

    @Override
    public void downloadFailed(String reason, PluginDownloadObject downloadObject) {
        mOnLineInstance.switchToDownloadFailedState(reason, downloadObject);
    }

    @Override
    public void downloadPaused(String reason, PluginDownloadObject downloadObject) {
        mOnLineInstance.switchToDownloadPausedState(reason, downloadObject);
    }

    @Override
    public boolean canPauseDownload(String reason) {
        // A pause is possible only once the instance holds a download object.
        return mOnLineInstance.mPluginDownloadObject != null;
    }

    @Override
    public void downloading(String reason, PluginDownloadObject downloadObject) {
        mOnLineInstance.switchToDownloadingState(reason, downloadObject);
    }

    @Override
    public boolean onRestore() {
        //恢复时下载中断，回退到下载失败状态
        mOnLineInstance.switchToDownloadFailedState(EVENT_FALLBACK,
                mOnLineInstance.mPluginDownloadObject);
        // Returning true reports the change; the resulting DownloadFailedState allows a fresh
        // download through canDownload.
        return true;
    }

    @Override
    public String getName() {
        return "DownloadingState";
    }
}
