/*
 * Lazily created singleton that owns one background HandlerThread and one Realm opened on it, and
 * runs DBTask objects there in batches. Callers on any thread queue tasks into taskList under its
 * lock, and addTask decides whether to flush now or schedule a delayed flush. A flush drains the
 * list, drops earlier tasks that share a merge key with a later one, and runs the rest in a single
 * Realm transaction. The Realm is opened and used only on the handler thread, so tasks must do all
 * their database work inside invoke.
 */
package com.iqiyi.lemon.service.mediascanner.db.realm;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.Toast;

import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.systeminfo.SystemInfoService;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.exceptions.RealmError;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DBManager {
    public static final String ThreadName = "DBManager";
    private static final String TAG = "DBManager";
    /**
     * A flush is posted at once when this many tasks are queued.
     */
    protected static final int MaxTaskBatchCount = 200;
    /**
     * Delay of a scheduled flush. It is also the age of a pending flush beyond which a new task
     * forces an immediate flush; it is compared with SystemInfoService timestamps.
     */
    protected static final long MaxTaskBatchDelayMS = 1000;


    public interface DBTask {
        /**
         * Runs inside the batch transaction. Returning false only logs getInfo and does not roll
         * anything back.
         */
        public boolean invoke(Realm realm);
        /**
         * Non-null keys de-duplicate: within one batch, only the last task with a given key runs.
         */
        public String getMergeKey();
        public String getInfo();
    }


    private static DBManager instance = null;

    public static synchronized DBManager getInstance() {
        if (instance == null) {
            instance = new DBManager();
        }
        return instance;
    }


    protected AddTaskRunnable addTaskRunnable;
    protected Realm realm;
    /**
     * Set only after the Realm opens. Until then, flushes leave queued tasks in taskList.
     */
    protected boolean isInited;
    protected final List<DBTask> taskList = new ArrayList<>();

    protected SystemInfoService systemInfoService = SystemInfoService.getInstance();

    protected HandlerThread dbThread;
    protected Handler dbHandler;


    protected DBManager() {
        addTaskRunnable = null;
        isInited = false;

        dbThread = new HandlerThread(ThreadName);
        dbThread.start();
        dbHandler = new Handler(dbThread.getLooper());

        // Posted before any flush can be, so the handler's FIFO queue opens the Realm ahead of the
        // first batch.
        dbHandler.post(new Runnable() {
            @Override
            public void run() {
                Realm.init(LemonApplication.getInstance());
                // Realm.migrateRealm below applies DBMigration first. deleteRealmIfMigrationNeeded
                // lets getInstance delete and recreate the file if the schema still does not
                // match.
                RealmConfiguration config =
                        new RealmConfiguration.Builder()
                                .schemaVersion(DBMigration.CURRENT_SCHEMA_VERSION)
                                .migration(new DBMigration())
                                .deleteRealmIfMigrationNeeded()
                                .build();
                // A missing database file raises FileNotFoundException here. It is ignored because
                // getInstance then creates the file.
                try {
                    Realm.migrateRealm(config);
                } catch (FileNotFoundException ignored) {
                }
                try {
                    realm = Realm.getInstance(config);
                    isInited = true;
                    QiyiLog.d(TAG, "DBManager : realm inited : " + realm.getPath());
                } catch (RealmError re) {
                    // On a full disk, isInited stays false and the user is told through a long
                    // toast posted to the main thread.
                    if (re.getMessage().contains("No space left")) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LemonApplication.getInstance(), "您的设备存储空间不足，App无法正常使用，请清理空间后重试！", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }
        });
    }


    public void addTaskInstant(final DBTask task) {
        addTask(task, true);
    }

    public void addTask(final DBTask task) {
        addTask(task, false);
    }

    /**
     * Example: the first queued task schedules a flush 1000 ms later, and tasks added within that
     * window only join the list. A flush is posted right away, cancelling the pending one, by any
     * of these: the 200th queued task, an instant task, or a task arriving when the pending
     * runnable is at least 1000 old.
     */
    protected void addTask(final DBTask task, boolean instant) {
        if (task == null) {
            return;
        }

        synchronized (taskList) {
            taskList.add(task);
            int count = taskList.size();
            // Age of the delayed runnable last recorded, or 0 when none is recorded.
            long delay = (addTaskRunnable != null) ? (systemInfoService.getTimestamp() - addTaskRunnable.timestamp) : 0;
            if (instant || count >= MaxTaskBatchCount || delay >= MaxTaskBatchDelayMS) {
                // Instant
                if (addTaskRunnable != null) {
                    // Cancels the scheduled flush, since the immediate flush drains the same list.
                    dbHandler.removeCallbacks(addTaskRunnable);
                    addTaskRunnable = null;
                }
                dbHandler.post(new AddTaskRunnable());
            }
            else {
                // Delay
                if (addTaskRunnable == null) {
                    addTaskRunnable = new AddTaskRunnable();
                    dbHandler.postDelayed(addTaskRunnable, MaxTaskBatchDelayMS);
                }
            }
        }
    }


    protected class AddTaskRunnable implements Runnable {
        /**
         * Creation time, used by addTask to measure how long a delayed flush has been waiting.
         */
        public long timestamp = systemInfoService.getTimestamp();

        public AddTaskRunnable() {
        }

        @Override
        public void run() {
            // Returns before draining, so tasks queued while the Realm is not open stay in
            // taskList for a later flush.
            if (isInited == false) {
                return;
            }

            // Copying and clearing under the lock lets callers keep queuing while the batch runs
            // outside the lock.
            List<DBTask> tempTaskList = new ArrayList<>();
            synchronized (taskList) {
                tempTaskList.addAll(taskList);
                taskList.clear();
            }

            int count = tempTaskList.size();
            if (count == 0) {
                return;
            }

            systemInfoService.getTimestamp();

            {
                // 任务去重
                Set<String> mergeKeys = new HashSet<>();
                // Walks backward so the last task per key is the one kept, and removals do not
                // shift indices not yet visited. Example: [A k1, B null, C k1] becomes [B, C].
                for (int i = tempTaskList.size() - 1; i >= 0; i--) {
                    DBTask task = tempTaskList.get(i);
                    if (task == null) {
                        continue;
                    }
                    String mergeKey = task.getMergeKey();
                    if (mergeKey != null) {
                        if (mergeKeys.contains(mergeKey)) {
                            tempTaskList.remove(i);
                        }
                        else {
                            mergeKeys.add(mergeKey);
                        }
                    }
                }
            }

            // All tasks share one transaction. A task returning false is logged, but the commit
            // still happens.
            realm.beginTransaction();
            for (DBTask task : tempTaskList) {
                if (task == null || task.invoke(realm) == false) {
                    QiyiLog.w(TAG, "Invoke task : failed : " + ((task != null) ? task.getInfo() : null));
                }
            }
            realm.commitTransaction();

            systemInfoService.getTimestamp();
        }
    }
}
