/*
 * Hook for running a Runnable as a task, with a name given for each task.
 */
package com.iqiyi.cable.init;

/**
 * 线程池
 */
public interface IThreadPool {
    void execute(Runnable runnable, String name);
}
