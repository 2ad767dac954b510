/*
 * Process-wide registry of thread pools that also runs their follow-up callbacks. Construction
 * creates a Default and a Data pool, each with 4 threads at normal priority. It then registers
 * with the default EventBus, so ThreadPoolTaskResult events posted by any ThreadPool reach
 * onTaskResult and run there.
 */
package com.iqiyi.lemon.service.threadpool;

import com.iqiyi.lemon.common.QiyiLog;

import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThreadPoolService {
    private static final String TAG = "ThreadPoolService";

    private static ThreadPoolService instance = null;


    public enum ThreadPoolType {

        Default("Default", 4, Thread.NORM_PRIORITY),
        Data("Data", 4, Thread.NORM_PRIORITY),
        ;

        String name;
        int size;
        int priority;
        ThreadPoolType(String name, int size, int priority){
            this.name = name;
            this.size = size;
            this.priority = priority;
        }
    }


    protected ConcurrentHashMap<ThreadPoolType, ThreadPool> mapThreadPool;


    public static synchronized ThreadPoolService getInstance() {
        if (instance == null) {
            instance = new ThreadPoolService();
        }
        return instance;
    }


    private ThreadPoolService() {
        initialize();
    }


    protected void initialize() {

        // Created before the pools are added, because addThreadPool writes into this map.
        mapThreadPool = new ConcurrentHashMap<ThreadPoolType, ThreadPool>();

        addThreadPool(ThreadPoolType.Default);
        addThreadPool(ThreadPoolType.Data);

        // EventBus registration needs at least one @Subscribe method, which onTaskResult supplies;
        // without one, register throws.
        EventBus.getDefault().register(this);
    }


    protected void addThreadPool(ThreadPoolType poolType) {
        // The pool's tag becomes "ThreadPool." plus the name, for example "ThreadPool.Data".
        // Adding a type again replaces its map entry.
        mapThreadPool.put(poolType, new ThreadPool(poolType.name, poolType.size, poolType.priority));
    }

    public ThreadPool getThreadPool(ThreadPoolType poolType) {
        // Returns null only for a type that was never added; initialize adds both types.
        return mapThreadPool.get(poolType);
    }


    /**
     * MAIN mode runs each delivered callback on the Android main thread, after the worker has
     * posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTaskResult(final ThreadPool.ThreadPoolTaskResult result) {

        QiyiLog.d(TAG, "TaskResult : " + result.poolTag + ", " + result.taskTag);

        try {
            result.callback.call();
        }
        catch (Exception e) {
            // Exceptions thrown by a callback are logged and swallowed, so one failing callback
            // does not stop later deliveries.
            QiyiLog.d(TAG, "TaskResult : " + result.poolTag + ", " + result.taskTag + " : exception : " + e);
        }
    }
}
