/*
 * Extends EventBus so that, in debug builds, each subscriber call is timed, logged and recorded,
 * while release builds fall straight through to the base call. invokeSubscriber measures elapsed
 * time around the base delivery and hands non-zero durations to onInvokeSubscriber_. That method
 * builds a short subscriber and event label, logs it, and inserts it into a content provider named
 * after the app's package. Instances come from EventMetroBuilder, whose build() passes itself to
 * the package-private constructor.
 */
package org.greenrobot.eventbus;

import android.content.ContentValues;
import android.net.Uri;
import android.os.SystemClock;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.video.module.events.Lifecycle_Launch_initWithoutPermission;
import org.velreren.video.module.icommunication.ModuleManager;

public class EventMetro extends EventBus {

    public static final int PRIORITY_HIGH = 1000;
    public static final int PRIORITY_DEFAULT = 0;
    public static final int PRIORITY_LOW = -1000;
    public static final String TAG = "EventMetro";

    /**
     * Threshold in milliseconds: a 150 ms call goes to onInvokeTimeTooLong_ and is also recorded,
     * while an 80 ms call is only recorded.
     */
    private static final long MAX_INVOKE_TIME_LIMIT = 100;//ms

    public static EventMetroBuilder builder() {
        return new EventMetroBuilder();
    }

    EventMetro(EventMetroBuilder builder) {
        super(builder);
    }

    @Override
    void invokeSubscriber(Subscription subscription, Object event) {
        if(!DebugLog.isDebug()){
            super.invokeSubscriber(subscription,event);
        }else {
            long startTime = SystemClock.elapsedRealtime();
            super.invokeSubscriber(subscription, event);
            long duration = SystemClock.elapsedRealtime() - startTime;
            // elapsedRealtime counts whole milliseconds, so calls under one millisecond measure 0
            // and are neither logged nor recorded.
            if (duration != 0) {
                //过久的回调告警
                if (duration > MAX_INVOKE_TIME_LIMIT) {
                    onInvokeTimeTooLong_(subscription, event, duration);
                }
                onInvokeSubscriber_(subscription, event, duration);
            }
        }
    }

    private void onInvokeTimeTooLong_(Subscription subscription, Object event, long duration) {

    }

    private void onInvokeSubscriber_(Subscription subscription, Object event, long duration) {
        String module = subscription.subscriber.getClass().getSimpleName();
        // Strips the package, so a.b.FooEvent gives FooEvent; launch events also get their process
        // name appended.
        String envent = event.getClass().getName().substring(event.getClass().getName().lastIndexOf(".") + 1);
        if (event instanceof Lifecycle_Launch_initWithoutPermission) {
            envent += String.format("|process:%s", ((Lifecycle_Launch_initWithoutPermission) event).processname);
        }
        String info = String.format("#####>>>>>%s %s %s", module, envent, duration);
        // In debug builds a sticky subscriber, or one with any thread mode but POSTING, makes this
        // throw after it has run, so nothing is logged or recorded for it.
        if (subscription.subscriberMethod.sticky || subscription.subscriberMethod.threadMode != ThreadMode.POSTING) {
            throw new RuntimeException(String.format("考虑到以后可能做精简包，且EventMetroManager中已有异步实现，暂不支持sticky和别的threadmode\n@ %s", info));
        } else {
            DebugLog.d(TAG, info);
        }

        ContentValues values = new ContentValues();
        values.put("module", module + "模块");
        values.put("event", envent);
        values.put("time", duration + "ms");

        String pkgName = ModuleManager.getInstance().getGlobalContext().getPackageName();
        try {
            // A failed insert is only logged, so event delivery goes on.
            ModuleManager.getInstance().getGlobalContext().getContentResolver().insert(Uri.parse("content://" + pkgName + ".eventrecord"), values);
        } catch (Exception e) {
            DebugLog.d(TAG, e.getMessage());
        }
    }
}
