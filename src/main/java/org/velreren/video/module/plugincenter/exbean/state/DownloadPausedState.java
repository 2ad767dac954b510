/*
 * Represents a paused download. Whether it may resume depends on who paused it: a manual pause
 * blocks automatic resumes. Resuming moves the instance to the downloading state, and an incoming
 * installed instance replaces this one.
 */
package org.velreren.video.module.plugincenter.exbean.state;

import android.text.TextUtils;

import org.velreren.android.plugin.download.PluginDownloadObject;
import org.velreren.video.module.plugincenter.exbean.OnLineInstance;

public class DownloadPausedState extends BasePluginState {

    public DownloadPausedState(OnLineInstance instance, String reason) {
        super(instance, reason);
        mStateLevel = STATE_LEVEL_DOWNLOAD_PAUSED;
    }

    @Override
    public boolean canDownload(String reason) {
        //手动下载可以，自动下载时，手动暂停不可以下载
        return EVENT_MANUALLY_DOWNLOAD.equals(reason) || !TextUtils.equals(EVENT_MANUALLY_PAUSE, mStateReason);
    }

    @Override
    public void downloading(String reason, PluginDownloadObject downloadObject) {
        mOnLineInstance.switchToDownloadingState(reason, downloadObject);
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
    public String getName() {
        return "DownloadPausedState";
    }
}
