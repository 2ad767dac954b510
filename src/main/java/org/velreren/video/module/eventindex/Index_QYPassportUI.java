/*
 * Gives EventBus a prebuilt map from a subscriber class to its subscriber methods, so it can find
 * handlers without scanning the class by reflection. The static block fills the map once when the
 * class loads. getSubscriberInfo then answers only from that map and returns null for any class
 * that was not registered.
 */
package org.velreren.video.module.eventindex;

import com.iqiyi.passportsdk.PassportModule;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;
import org.velreren.video.module.events.Lifecycle_Launch_initWithoutPermission;
import org.velreren.video.module.events.Lifecycle_PostSplash_OnCreateGroup3_Async;

public class Index_QYPassportUI implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The true flag makes EventBus check PassportModule's superclasses as well. initPassport
        // runs on the posting thread with priority 1001 and is not sticky, while initBaiduSapi
        // keeps the default thread mode, priority and sticky settings.
        putIndex(new SimpleSubscriberInfo(PassportModule.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("initPassport", Lifecycle_Launch_initWithoutPermission.class, ThreadMode.POSTING, 1001, false),
            new SubscriberMethodInfo("initBaiduSapi", Lifecycle_PostSplash_OnCreateGroup3_Async.class),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
