/*
 * Process-wide singleton that owns one lazily built EventMetro and turns activity lifecycle
 * callbacks into typed events. Callers set the splash and post-splash class names with
 * initEventMetro, add indexes, then call registerLifecycle. Indexes must come before the first
 * register, send or lifecycle event builds the bus, since in debug builds the builder rejects
 * later ones. Only the two named activities produce events: splash callbacks map one-to-one to
 * events, while post-splash create and resume each fan out into an immediate post plus posts
 * scheduled on the main thread and through JobManagerUtils.
 */
package org.greenrobot.eventbus;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.annotation.module.EventMetroConfig;
import org.velreren.basecore.jobquequ.JobManagerUtils;
import org.velreren.video.module.events.Lifecycle_Activity;
import org.velreren.video.module.events.Lifecycle_PostSplash_OnCreate;
import org.velreren.video.module.events.Lifecycle_PostSplash_OnCreateGroup1;
import org.velreren.video.module.events.Lifecycle_PostSplash_OnCreateGroup1_Async;
import org.velreren.video.module.events.Lifecycle_PostSplash_OnCreateGroup2;
import org.velreren.video.module.events.Lifecycle_PostSplash_OnCreateGroup2_Async;
import org.velreren.video.module.events.Lifecycle_PostSplash_OnCreateGroup3;
import org.velreren.video.module.events.Lifecycle_PostSplash_OnCreateGroup3_Async;
import org.velreren.video.module.events.Lifecycle_PostSplash_OnCreate_Async;
import org.velreren.video.module.events.Lifecycle_PostSplash_OnDestroy;
import org.velreren.video.module.events.Lifecycle_PostSplash_OnPause;
import org.velreren.video.module.events.Lifecycle_PostSplash_OnResume;
import org.velreren.video.module.events.Lifecycle_PostSplash_OnResumeGroup1;
import org.velreren.video.module.events.Lifecycle_PostSplash_OnResumeGroup1_Async;
import org.velreren.video.module.events.Lifecycle_PostSplash_OnResumeGroup2;
import org.velreren.video.module.events.Lifecycle_PostSplash_OnResumeGroup2_Async;
import org.velreren.video.module.events.Lifecycle_PostSplash_OnResumeGroup3;
import org.velreren.video.module.events.Lifecycle_PostSplash_OnResumeGroup3_Async;
import org.velreren.video.module.events.Lifecycle_PostSplash_OnResume_Async;
import org.velreren.video.module.events.Lifecycle_PostSplash_OnStart;
import org.velreren.video.module.events.Lifecycle_PostSplash_OnStop;
import org.velreren.video.module.events.Lifecycle_Splash_OnCreate;
import org.velreren.video.module.events.Lifecycle_Splash_OnDestroy;
import org.velreren.video.module.events.Lifecycle_Splash_OnPause;
import org.velreren.video.module.events.Lifecycle_Splash_OnResume;
import org.velreren.video.module.events.Lifecycle_Splash_OnStart;
import org.velreren.video.module.events.Lifecycle_Splash_OnStop;
import org.velreren.video.module.icommunication.ICommunication;

public class EventMetroManager {
    /**
     * Volatile so the double-checked build in getEventMetro publishes a fully constructed bus to
     * other threads; the postSync and postAsync tasks read it directly when they run.
     */
    private volatile EventMetro mEventMetro;
    private EventMetroBuilder mEventMetroBuilder;
    private Handler mUiHandler;
    /**
     * Must equal Activity.getClass().getName() exactly, so a nested class is written Outer$Inner;
     * the match uses equals, so subclasses do not match.
     */
    private String splashActivityName;
    private String postSplashActivityName;
    /**
     * Internal action codes passed from the lifecycle callbacks to dispatchLifecycleEvent; they
     * are only compared in switches, never posted.
     */
    private static final byte ON_CREATE = 1;
    private static final byte ON_START = 2;
    private static final byte ON_RESUME = 3;
    private static final byte ON_PAUSE = 4;
    private static final byte ON_STOP = 5;
    private static final byte ON_DESTROY = 6;
    /**
     * Delays in seconds: postSync and postAsync multiply by 1000, so GROUP2 becomes 10000 ms and
     * GROUP0 adds no delay.
     */
    private static final int GROUP0 = 0;
    private static final int GROUP1 = 5;//5s
    private static final int GROUP2 = 10;//10s
    private static final int GROUP3 = 30;//30s

    /**
     * Holder idiom: the class initializer creates the instance on the first getInstance call, and
     * the JVM runs it only once.
     */
    private static class EventMetroManagerHolder{
        private static final EventMetroManager INSTANCED = new EventMetroManager();
    }

    private EventMetroManager() {
        mEventMetroBuilder = EventMetro.builder();
        // Bound to the main looper, so postSync's tasks run on the main thread whatever thread
        // scheduled them.
        mUiHandler = new Handler(Looper.getMainLooper());
    }

    public static EventMetroManager getInstance() {
        return EventMetroManagerHolder.INSTANCED;
    }

    /**
     * Stores the two class names that dispatchLifecycleEvent compares against; call before
     * registerLifecycle, which checks them in debug builds.
     */
    public void initEventMetro(String splashActivityName, String postSplashActivityName) {
        getInstance().setSplashActivityName(splashActivityName);
        getInstance().setPostSplashActivityName(postSplashActivityName);
    }

    /**
     * In debug builds the builder throws if this runs after the bus is built, so call it before
     * the first registerSubscriber, sendEvent or lifecycle event.
     */
    public void addEventIndex(SubscriberInfoIndex index) {
        mEventMetroBuilder.addIndex(index);
    }

    public void registerSubscriber(ICommunication subscriber) {
        EventMetro eventMetro = getEventMetro();
        // EventBus.register throws for a subscriber that is already registered, so this check
        // turns repeated calls into no-ops.
        if (!eventMetro.isRegistered(subscriber)) {
            eventMetro.register(subscriber);
        }
    }

    public void sendEvent(Object event) {
        // Builds the bus on first use; POSTING subscribers run on the caller's thread before post
        // returns.
        getEventMetro().post(event);
    }

    private EventMetro getEventMetro() {
        //双层判断
        if (mEventMetro == null) {
            synchronized (this) {
                if (mEventMetro == null) {
                    mEventMetro = mEventMetroBuilder.build();
                }
            }
        }
        return mEventMetro;
    }

    public void registerLifecycle(Application application) {
        // Debug builds fail fast if either name is null or empty; release builds skip the check,
        // and since equals against a null name is false, no lifecycle events are then posted.
        if (DebugLog.isDebug()) {
            if (TextUtils.isEmpty(getInstance().getSplashActivityName()) || TextUtils.isEmpty(getInstance().getPostSplashActivityName())) {
                throw new RuntimeException(String.format("请在application类上使用%s", EventMetroConfig.class.getName()));
            }
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                dispatchLifecycleEvent(activity, ON_CREATE);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                dispatchLifecycleEvent(activity, ON_START);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                dispatchLifecycleEvent(activity, ON_RESUME);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                dispatchLifecycleEvent(activity, ON_PAUSE);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                dispatchLifecycleEvent(activity, ON_STOP);
            }

            // There is no action code for saving state, so nothing is posted here.
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                dispatchLifecycleEvent(activity, ON_DESTROY);
            }
        });
    }

    private void dispatchLifecycleEvent(Activity activity, byte action) {
        String activityName = activity.getClass().getName();
        // If both names are equal, isSplash wins because it is tested first.
        boolean isSplash = activityName.equals(getInstance().getSplashActivityName());
        boolean isPostSplash = activityName.equals(getInstance().getPostSplashActivityName());

        // Every other activity returns here before any event object is created.
        if (!isSplash && !isPostSplash) {
            return;//skip for effective
        }

        Lifecycle_Activity event = null;
        if (isSplash) {
            switch (action) {
                case ON_CREATE:
                    event = new Lifecycle_Splash_OnCreate();
                    break;
                case ON_START:
                    event = new Lifecycle_Splash_OnStart();
                    break;
                case ON_RESUME:
                    event = new Lifecycle_Splash_OnResume();
                    break;
                case ON_PAUSE:
                    event = new Lifecycle_Splash_OnPause();
                    break;
                case ON_STOP:
                    event = new Lifecycle_Splash_OnStop();
                    break;
                case ON_DESTROY:
                    event = new Lifecycle_Splash_OnDestroy();
                    break;
            }
        } else {
            switch (action) {
                // Create and resume have their own fan-out and return, so no single event is
                // posted for them below.
                case ON_CREATE:
                case ON_RESUME:
                    dispatchPostSplashCreateResumeEvent(activity, action);
                    return;
                case ON_START:
                    event = new Lifecycle_PostSplash_OnStart();
                    break;
                case ON_PAUSE:
                    event = new Lifecycle_PostSplash_OnPause();
                    break;
                case ON_STOP:
                    event = new Lifecycle_PostSplash_OnStop();
                    break;
                case ON_DESTROY:
                    event = new Lifecycle_PostSplash_OnDestroy();
                    break;
            }
        }
        // Null only for an action code with no case; setActivity ties the event to the activity
        // that triggered it.
        if (event != null) {
            event.setActivity(activity);
            getEventMetro().post(event);
        }
    }

    private void dispatchPostSplashCreateResumeEvent(Activity activity, byte action) {
        // Each call schedules eight events: one now, three on the main thread after 5, 10 and 30
        // s, and four through postAsync with groups 0, 5, 10 and 30. Nothing here cancels earlier
        // ones, so two resumes within 30 s leave two sets pending.
        if (action == ON_CREATE) {
            // This immediate post runs first and builds the bus if needed; the scheduled tasks
            // below depend on that because they read mEventMetro directly.
            getEventMetro().post(new Lifecycle_PostSplash_OnCreate().setActivity(activity));
            postSync(GROUP1, new Lifecycle_PostSplash_OnCreateGroup1().setActivity(activity));
            postSync(GROUP2, new Lifecycle_PostSplash_OnCreateGroup2().setActivity(activity));
            postSync(GROUP3, new Lifecycle_PostSplash_OnCreateGroup3().setActivity(activity));
            postAsync(GROUP0, new Lifecycle_PostSplash_OnCreate_Async().setActivity(activity));
            postAsync(GROUP1, new Lifecycle_PostSplash_OnCreateGroup1_Async().setActivity(activity));
            postAsync(GROUP2, new Lifecycle_PostSplash_OnCreateGroup2_Async().setActivity(activity));
            postAsync(GROUP3, new Lifecycle_PostSplash_OnCreateGroup3_Async().setActivity(activity));
        } else if (action == ON_RESUME) {
            getEventMetro().post(new Lifecycle_PostSplash_OnResume().setActivity(activity));
            postSync(GROUP1, new Lifecycle_PostSplash_OnResumeGroup1().setActivity(activity));
            postSync(GROUP2, new Lifecycle_PostSplash_OnResumeGroup2().setActivity(activity));
            postSync(GROUP3, new Lifecycle_PostSplash_OnResumeGroup3().setActivity(activity));
            postAsync(GROUP0, new Lifecycle_PostSplash_OnResume_Async().setActivity(activity));
            postAsync(GROUP1, new Lifecycle_PostSplash_OnResumeGroup1_Async().setActivity(activity));
            postAsync(GROUP2, new Lifecycle_PostSplash_OnResumeGroup2_Async().setActivity(activity));
            postAsync(GROUP3, new Lifecycle_PostSplash_OnResumeGroup3_Async().setActivity(activity));
        }
    }

    /**
     * Posts on the main thread after group seconds, so GROUP3 gives a 30000 ms delay; the event is
     * built now, so it keeps this activity even if that activity has finished when the task runs.
     */
    private void postSync(long group, final Lifecycle_Activity levelGroupEvent) {
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEventMetro.post(levelGroupEvent);
            }
        }, 1000 * group);
    }

    private void postAsync(long group, final Lifecycle_Activity levelGroupEvent) {
        // The activity's full class name goes to JobManagerUtils as both tag arguments, with 1000
        // * group as the third argument, the same millisecond figure postSync delays by.
        final String tag = levelGroupEvent.getActivity().getClass().getName();
        JobManagerUtils.post(new Runnable() {
            @Override
            public void run() {
                mEventMetro.post(levelGroupEvent);
            }
        }, 1, 1000 * group, tag, tag);
    }

    public String getSplashActivityName() {
        return splashActivityName;
    }

    public void setSplashActivityName(String splashActivityName) {
        this.splashActivityName = splashActivityName;
    }

    public String getPostSplashActivityName() {
        return postSplashActivityName;
    }

    public void setPostSplashActivityName(String postSplashActivityName) {
        this.postSplashActivityName = postSplashActivityName;
    }
}
