/*
 * Handles every incoming broadcast by queuing a task on one shared background thread, not on the
 * receiver's calling thread. Each task checks that the intent has an action, prepares the log
 * recorder and KPush, then calls ImPushServiceManager.selfStartWork. Because the executor has a
 * single thread, tasks run one at a time in the order they were received.
 */
package com.iqiyi.impush.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.iqiyi.commom.KPush;
import com.iqiyi.commom.log.LogRecoder;
import com.iqiyi.commom.log.LogUtils;
import com.iqiyi.impushservice.manager.ImPushServiceManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ImPushServiceReceiver extends BroadcastReceiver {

    private static final String TAG = "ImPushServiceReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        // The work is queued and onReceive returns at once, so the caller is not blocked by
        // initialization.
        getExecutor().execute(new ProcessBroadcastTask(context, intent));
    }

    private ExecutorService getExecutor() {
        return SingleExecutor.INSTANCE;
    }

    private static class ProcessBroadcastTask implements Runnable {
        private Context mContext;
        private Intent mIntent;

        private ProcessBroadcastTask(Context context, Intent intent) {
            mContext = context;
            mIntent = intent;
        }

        @Override
        public void run() {

            // Intents that are null or have an empty action are ignored.
            if (mIntent == null || TextUtils.isEmpty(mIntent.getAction())){
                return;
            }
            String originAction = mIntent.getAction();
            if (TextUtils.isEmpty(originAction)){
                return;
            }

            // Log recorder and KPush setup happen before selfStartWork, which runs last.
            LogRecoder.getInstanse(mContext);
            LogUtils.logd(TAG, "onReceive action = " + originAction);

            KPush.INSTANCE.init(mContext, null);

            ImPushServiceManager.selfStartWork(mContext, false, true);
        }
    }

    /**
     * Holder class: the executor is created when INSTANCE is first read, which happens on the
     * first getExecutor call, and it is then shared by all receiver instances.
     */
    private static class SingleExecutor {
        static final ExecutorService INSTANCE = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                // Threads get a fixed name, which makes them easy to spot in thread dumps.
                return new Thread(runnable, "im-push-receiver-single");
            }
        });
    }

}
