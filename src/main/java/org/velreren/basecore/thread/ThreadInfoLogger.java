/*
 * Callback that logs four reports from a changed monitor, all under the shared monitor tag.
 */
package org.velreren.basecore.thread;

import org.velreren.android.corejar.debug.DebugLog;

final class ThreadInfoLogger implements ThreadMonitor.ThreadChangedCallback
{
    @Override
    public void onChanged(IThreadMonitor debugger)
    {
        // The order is fixed: per-thread info, then its diff, then unknown info, then the thread
        // track.
        DebugLog.log(ThreadMonitorManager.TAG, debugger.drawUpEachThreadInfo());
        DebugLog.log(ThreadMonitorManager.TAG, debugger.drawUpEachThreadInfoDiff());
        DebugLog.log(ThreadMonitorManager.TAG, debugger.drawUpUnknownInfo());
        DebugLog.log(ThreadMonitorManager.TAG, debugger.drawThreadTrack());
    }
}
