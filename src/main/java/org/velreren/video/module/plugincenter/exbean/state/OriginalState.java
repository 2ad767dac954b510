/*
 * Represents a plugin that has not been downloaded. A download is allowed if the instance permits
 * automatic downloads or the request is manual, and downloading() moves to the downloading state.
 * An incoming instance at a different level replaces this one.
 */
package org.velreren.video.module.plugincenter.exbean.state;

import org.velreren.android.plugin.download.PluginDownloadObject;
import org.velreren.video.module.plugincenter.exbean.OnLineInstance;

public class OriginalState extends BasePluginState {

    public OriginalState(OnLineInstance instance, String reason) {
        super(instance, reason);
        mStateLevel = STATE_LEVEL_ORIGINAL;
    }

    @Override
    public OnLineInstance update(OnLineInstance newInstance) {
        // Any level difference causes replacement, for example an incoming DownloadedState (4)
        // against this level (0); equal levels fall through to the instance's own update.
        if (newInstance.mPluginState.mStateLevel != mStateLevel) {
            //状态不同时直接替换当前实例
            mOnLineInstance.certainPlugin.replaceOnlineInstance(mOnLineInstance, newInstance);
            return newInstance;
        }
        return super.update(newInstance);
    }

    @Override
    public boolean canDownload(String reason) {
        if (mOnLineInstance.allowedDownloadAutomatic()) {
            //允许自动下载
            return true;
        }
        return EVENT_MANUALLY_DOWNLOAD.equals(reason);
    }

    @Override
    public void downloading(String reason, PluginDownloadObject downloadObject) {
        mOnLineInstance.switchToDownloadingState(reason, downloadObject);
    }

    @Override
    public String getName() {
        return "OriginalState";
    }
}
