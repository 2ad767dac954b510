package org.velreren.basecore.db;

/**
 * A database job for DbOperationWrapper. doInBackground runs on the database thread; the
 * callback, when given, runs after it on the main thread.
 */
public abstract class AbstractTask {

    public interface CallBack {
        void callBack();
    }

    final CallBack mCallBack;

    public AbstractTask(CallBack callBack) {
        mCallBack = callBack;
    }

    protected abstract void doInBackground();
}
