/*
 * Tracks the lifecycle of every BaseActivity, fans each event out to registered listeners, and
 * works out when the whole app moves between foreground and background. BaseActivity calls the
 * public lifecycle methods from its own overrides. onResume marks the app foreground and cancels
 * any pending check. onPause marks it paused and posts a delayed check on the main looper that
 * reports background only if no activity has resumed meanwhile. Activities are kept as weak
 * references in creation order, and the last live one is treated as current. Listeners are copied
 * before each dispatch, so a callback may register or unregister without breaking the iteration.
 */
package com.iqiyi.lemon.common.activity;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.ui.gifrecord.fragment.GifRecordFragment;
import com.iqiyi.lemon.ui.localalbum.fragment.CheckPermissonFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ActivityMonitor {

    private static final String TAG = "ActivityMonitor";
    /**
     * Grace period between a pause and the background check. Example: activity A pauses at 0 ms
     * and B resumes at about 100 ms; B's onResume removes the posted check, so no background event
     * fires for an in-app switch.
     */
    private static final int CheckForegroundDelayMS = 500;

    /**
     * Every callback has an empty default body, so subclasses override only the events they need.
     */
    public static abstract class ActivityMonitorListener {
        public void onCreate(BaseActivity activity) {
        }

        public void onResume(BaseActivity activity) {
        }

        public void onPause(BaseActivity activity) {
        }

        public void onDestroy(BaseActivity activity) {
        }

        public void onBecameForeground() {
        }

        public void onBecameBackground() {
        }
    }

    /**
     * A set, so registering the same listener twice keeps one entry; the order in which listeners
     * are called is not defined.
     */
    protected Set<ActivityMonitorListener> listenerList = new HashSet<>();
    /**
     * Weak references keep this list from holding activities in memory; entries are appended on
     * create, so the newest one is last.
     */
    protected List<WeakReference<BaseActivity>> activityList = new ArrayList<>();
    /**
     * foreground starts false so the first onResume reports onBecameForeground; pause is true from
     * each onPause until the next onResume.
     */
    private boolean foreground = false, pause = true;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable checkForegroundRunnable = new Runnable() {
        @Override
        public void run() {
            // Both flags are needed: a resume in between sets pause to false, and foreground
            // already being false means background was already reported.
            if (foreground && pause) {
                foreground = false;
                onBecameBackground();
            }
        }
    };

    public void onCreate(BaseActivity activity) {
        synchronized (this) {
            QiyiLog.d(TAG, "onCreate : " + activity.tag());
            activityList.add(new WeakReference<>(activity));
            // Listeners are called from this copy; adding to or removing from the set while
            // iterating it directly would throw ConcurrentModificationException.
            List<ActivityMonitorListener> listenerListTemp = new ArrayList<>();
            synchronized (this) {
                listenerListTemp.addAll(listenerList);
            }
            Iterator<ActivityMonitorListener> iterator = listenerListTemp.iterator();
            while (iterator.hasNext()) {
                iterator.next().onCreate(activity);
            }
        }
    }

    public synchronized void onStart(BaseActivity activity) {
        QiyiLog.d(TAG, "onStart : " + activity.tag());
    }

    public void onResume(BaseActivity activity) {
        synchronized (this) {
            QiyiLog.d(TAG, "onResume : " + activity.tag());
            pause = false;
            // Captured before foreground is set, so onBecameForeground fires only on a
            // false-to-true change and not on every resume.
            boolean wasBackground = !foreground;
            foreground = true;
            handler.removeCallbacks(checkForegroundRunnable);


            List<ActivityMonitorListener> listenerListTemp = new ArrayList<>();
            synchronized (this) {
                listenerListTemp.addAll(listenerList);
            }
            Iterator<ActivityMonitorListener> iterator = listenerListTemp.iterator();
            while (iterator.hasNext()) {
                iterator.next().onResume(activity);
            }
            // Listeners get onResume first and onBecameForeground after it.
            if (wasBackground) {
                onBecameForeground();
            }
        }
    }

    public void onPause(BaseActivity activity) {
        synchronized (this) {
            QiyiLog.d(TAG, "onPause : " + activity.tag());
            pause = true;

            // 通过Fragment的类型区分
            BaseFragment fragment = activity.getCurrentBaseFragment();
            // When the current fragment is a CheckPermissonFragment or a GifRecordFragment, no
            // check is posted, so this pause never produces a background event.
            boolean hasRequestPermissionFragment = fragment != null && (fragment instanceof CheckPermissonFragment || fragment instanceof GifRecordFragment);

            // Any earlier pending check is cancelled first, so at most one check is queued at a
            // time.
            handler.removeCallbacks(checkForegroundRunnable);

            if (!hasRequestPermissionFragment) {
                handler.postDelayed(checkForegroundRunnable, CheckForegroundDelayMS);
            }

            List<ActivityMonitorListener> listenerListTemp = new ArrayList<>();
            synchronized (this) {
                listenerListTemp.addAll(listenerList);
            }
            Iterator<ActivityMonitorListener> iterator = listenerListTemp.iterator();
            while (iterator.hasNext()) {
                iterator.next().onPause(activity);
            }
        }
    }

    public synchronized void onStop(BaseActivity activity) {
        QiyiLog.d(TAG, "onStop : " + activity.tag());
    }

    public void onDestroy(BaseActivity activity) {
        synchronized (this) {
            QiyiLog.d(TAG, "onDestroy : " + activity.tag());

            // Matches by equality with each referent; if nothing matches, the list is left
            // unchanged and listeners are still notified.
            int index = -1;
            for (int i = 0; i < activityList.size(); i++) {
                if (activity.equals(activityList.get(i).get())) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                activityList.remove(index);
            }

            List<ActivityMonitorListener> listenerListTemp = new ArrayList<>();
            synchronized (this) {
                listenerListTemp.addAll(listenerList);
            }
            Iterator<ActivityMonitorListener> iterator = listenerListTemp.iterator();
            while (iterator.hasNext()) {
                iterator.next().onDestroy(activity);
            }
        }
    }

    /**
     * Called under the lock from onResume; the listener copy is taken under the same lock.
     */
    protected void onBecameForeground() {
        QiyiLog.d(TAG, "onBecameForeground");
        List<ActivityMonitorListener> listenerListTemp = new ArrayList<>();
        synchronized (this) {
            listenerListTemp.addAll(listenerList);
        }
        Iterator<ActivityMonitorListener> iterator = listenerListTemp.iterator();
        while (iterator.hasNext()) {
            iterator.next().onBecameForeground();
        }
    }

    /**
     * Reached only from the delayed check, which runs on the main looper.
     */
    protected void onBecameBackground() {
        QiyiLog.d(TAG, "onBecameBackground");
        List<ActivityMonitorListener> listenerListTemp = new ArrayList<>();
        synchronized (this) {
            listenerListTemp.addAll(listenerList);
        }
        Iterator<ActivityMonitorListener> iterator = listenerListTemp.iterator();
        while (iterator.hasNext()) {
            iterator.next().onBecameBackground();
        }
    }

    /**
     * Returns the newest entry, or the one before it if the newest is finishing. Example: [A, B]
     * with B finishing returns A; [B] alone with B finishing returns B. The result is null for an
     * empty list or a referent that has been collected.
     */
    public synchronized BaseActivity getCurrentActivity() {
        BaseActivity ret = null;
        if (activityList.size() > 0) {
            ret = activityList.get(activityList.size() - 1).get();
            if (ret != null && ret.isFinishing()) {
                if (activityList.size() > 1) {
                    ret = activityList.get(activityList.size() - 2).get();
                }
            }
        }
        return ret;
    }

    /**
     * return true if activity is valid, false if activity is invalid.
     */
    public static boolean isActivityAvailable(AppCompatActivity activity) {
        boolean isValid = true;
        // 优先判定 Activity 有效性的
        if (activity == null || activity.isChangingConfigurations() || activity.isFinishing() || activity.isDestroyed()) {
            isValid = false;
        }
        if (!isValid) {
            return false;
        }

        // 针对 android O 以上版本进行兼容性判断
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            isValid = !activity.isActivityTransitionRunning();
        }

        return isValid;
    }

    /**
     * A null listener is ignored.
     */
    public void registerListener(ActivityMonitorListener listener) {
        synchronized (this) {
            synchronized (this) {
                if (listener != null) {
                    listenerList.add(listener);
                }
            }
        }
    }

    /**
     * A null listener is ignored; removing one that is not registered leaves the set unchanged.
     */
    public void unregisterListener(ActivityMonitorListener listener) {
        synchronized (this) {
            synchronized (this) {
                if (listener != null) {
                    listenerList.remove(listener);
                }
            }
        }
    }
}
