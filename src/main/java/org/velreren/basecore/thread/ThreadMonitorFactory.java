/*
 * Builds monitors preloaded with thread-name keys, each tagged with a group label.
 * createWithCommonThreadKey starts from an empty default monitor and passes it through the system,
 * open-source, base-library and component steps in that order. Each step adds its keys to the same
 * instance and returns it.
 */
package org.velreren.basecore.thread;

public class ThreadMonitorFactory
{
    public static IThreadMonitor create()
    {
        return new DefaultThreadMonitor();
    }

    public static IThreadMonitor createWithCommonThreadKey()
    {
        // create and init
        IThreadMonitor debugger = create();

        debugger = createWithSystemThread(debugger);
        debugger = createWithOpenSourceThread(debugger);
        debugger = createWithIqiyiThread(debugger);
        debugger = createWithComponentThread(debugger);
        return debugger;
    }

    public static IThreadMonitor createWithComponentThread(IThreadMonitor debugger)
    {
        // On null input a fresh, empty monitor is returned and this group's keys are not added.
        // For example, createWithComponentThread(null) gives a monitor with no component keys.
        if (debugger == null)
        {
            return create();
        }

        for (String key : CommonThreadKey.getComponentThreadList())
        {
            debugger.add(key, "ComponentThread");
        }
        return debugger;
    }

    public static IThreadMonitor createWithSystemThread(IThreadMonitor debugger)
    {
        if (debugger == null)
        {
            return create();
        }

        for (String key : CommonThreadKey.getSystemThreadList())
        {
            debugger.add(key, "SystemThread");
        }
        return debugger;
    }

    public static IThreadMonitor createWithOpenSourceThread(IThreadMonitor debugger)
    {
        if (debugger == null)
        {
            return create();
        }

        for (String key : CommonThreadKey.getOpenSourceThreadList())
        {
            debugger.add(key, "OpenSource");
        }
        return debugger;
    }

    public static IThreadMonitor createWithIqiyiThread(IThreadMonitor debugger)
    {
        if (debugger == null)
        {
            return create();
        }

        for (String key : CommonThreadKey.getBaseLibThreadList())
        {
            debugger.add(key, "BaseLib");
        }

        // Besides the base-library list, this step adds fixed keys for the task-manager, binder
        // and download groups.
        debugger.add("TM_", "TaskManager");
        debugger.add("TM#", "TaskManager");
        debugger.add("Binder_", "Binder");
        debugger.add("FileDownload");
        return debugger;
    }
}
