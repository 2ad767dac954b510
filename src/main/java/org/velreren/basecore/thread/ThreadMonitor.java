/*
 * Runs a monitor on its own HandlerThread. install starts the thread and posts a message that
 * refreshes the monitor, fires the callback if it reports a change, and then posts itself again
 * after the same interval. The shorter overloads default to the common-key monitor, a 2000 ms
 * period and no callback. The static handler is shared, and install stops the previous loop before
 * starting a new one.
 */
package org.velreren.basecore.thread;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * Periodically refreshes a thread monitor on a background thread and reports changes
 */
public class ThreadMonitor
{
    public static final boolean NEED_PRINT_COST = false;

    private static Handler HANDLER;

    public static IThreadMonitor install()
    {
        return install(ThreadMonitorFactory.createWithCommonThreadKey());
    }

    public static IThreadMonitor install(IThreadMonitor debugger, ThreadChangedCallback callback)
    {
        return install(debugger, 2000, callback);
    }

    public static IThreadMonitor install(IThreadMonitor debugger)
    {
        return install(debugger, null);
    }

    public static synchronized IThreadMonitor install(final IThreadMonitor debugger, final int updateMilliSecond, final ThreadChangedCallback callback)
    {
        // Stops any earlier loop so that two threads do not poll at once.
        uninstall();

        HandlerThread thread = new HandlerThread("ThreadMonitor");
        thread.start();
        HANDLER = new Handler(thread.getLooper(), new Handler.Callback()
        {
            @Override
            @SuppressLint("UseLogDirectly")
            public boolean handleMessage(Message msg)
            {
                debugger.refresh();

                if (callback != null && debugger.isChanged())
                {
                    callback.onChanged(debugger);
                }

                // The next refresh is posted only after this work ends, so the period is the gap
                // between refreshes and a slow refresh cannot pile up messages.
                msg.getTarget().sendEmptyMessageDelayed(0, updateMilliSecond);
                // Returning false lets the handler fall through to its own handleMessage.
                return false;
            }
        });

        HANDLER.sendEmptyMessageDelayed(0, updateMilliSecond);
        return debugger;
    }

    public static synchronized boolean uninstall()
    {
        if (HANDLER == null)
        {
            return false;
        }

        HANDLER.removeMessages(0);
        // Removing message 0 first drops the pending refresh, and quitting the looper ends the
        // HandlerThread.
        HANDLER.getLooper().quit();
        return true;
    }

    /**
     * when thread changed, the callback will be fired
     */
    public interface ThreadChangedCallback
    {
        void onChanged(IThreadMonitor debugger);
    }
}
