/*
 * Represents an uninstalled plugin at level 10, reusing OriginalState's downloading transition
 * while allowing only manual downloads.
 */
package org.velreren.video.module.plugincenter.exbean.state;

import org.velreren.video.module.plugincenter.exbean.OnLineInstance;

public class UninstalledState extends OriginalState {

    public UninstalledState(OnLineInstance instance, String reason) {
        super(instance, reason);
        mStateLevel = STATE_LEVEL_UNINSTALLED;
    }

    @Override
    public OnLineInstance update(OnLineInstance newInstance) {
        // The instance's update is called directly, which skips OriginalState's level comparison,
        // because this state's level 10 would otherwise differ from most incoming levels.
        return mOnLineInstance.update(newInstance);
    }


    @Override
    public boolean canDownload(String reason) {
         //已卸载只能手动下载，不能自动下载
        return EVENT_MANUALLY_DOWNLOAD.equals(reason);
    }

    @Override
    public String getName() {
        return "UninstalledState";
    }
}
