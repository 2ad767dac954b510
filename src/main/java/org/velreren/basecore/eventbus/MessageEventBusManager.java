/*
 * Holds one process-wide greenrobot EventBus, built lazily from a shared builder on the first
 * getEventBus call, and routes every post, register and unregister through it while printing any
 * exception instead of rethrowing. Subscriber indexes feed that builder, so they must be added
 * before the first getEventBus call, because later additions do not reach the bus already built.
 */
package org.velreren.basecore.eventbus;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.ExceptionUtils;
import org.velreren.basecore.utils.StringUtils;

public class MessageEventBusManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile MessageEventBusManager sInstance = null;
    private EventBus mEventBus;
    private Set<String> mIndexNameSet;
    /**
     * Events posted with no subscriber are not logged by the bus.
     */
    private EventBusBuilder mBuilder = EventBus.builder().logNoSubscriberMessages(false);

    public static MessageEventBusManager getInstance() {
        if (sInstance == null) {
            synchronized (MessageEventBusManager.class) {
                if (sInstance == null) {
                    sInstance = new MessageEventBusManager();
                }
            }
        }
        return sInstance;
    }

    private MessageEventBusManager() {
    }

    /**
     * Builds only once, so builder changes made after this first call are not seen by the returned
     * bus.
     */
    public synchronized EventBus getEventBus() {
        if (mEventBus == null) {
            mEventBus = mBuilder.build();
        }
        return mEventBus;
    }

    public void addIndex(SubscriberInfoIndex index) {
        addIndex(index, index.getClass().getName());
        DebugLog.v("MessageEventBusManager", index.getClass().getName());
    }

    /**
     * Each index name is added once, so a second call with the same name is ignored; a null index
     * or empty name is skipped without being recorded.
     */
    public void addIndex(SubscriberInfoIndex index, String indexName) {
        if (mIndexNameSet == null) {
            mIndexNameSet = new HashSet<String>();
        }
        if (mBuilder != null && index != null && !StringUtils.isEmpty(indexName) && !mIndexNameSet.contains(indexName)) {
            mIndexNameSet.add(indexName);
            mBuilder.addIndex(index);
        }
    }

    public void post(Object event) {
        try {
            getEventBus().post(event);
        } catch (Exception ex) {
            ExceptionUtils.printStackTrace(ex);
        }
    }

    public void postSticky(Object event) {
        try {
            getEventBus().postSticky(event);
        } catch (Exception ex) {
            ExceptionUtils.printStackTrace(ex);
        }
    }

    /**
     * Reports true for a null subscriber or when the check throws, so register then skips it and
     * unregister still attempts removal.
     */
    public boolean isRegistered(Object subscriber) {

        if (null == subscriber) {
            return true;
        }

        boolean result = true;

        try {
            result = getEventBus().isRegistered(subscriber);
        } catch (Exception ex) {
            ExceptionUtils.printStackTrace(ex);
        }
        return result;
    }

    public void register(Object subscriber) {

        // Checking first avoids registering the same subscriber twice, which the bus rejects with
        // an exception.
        if (null != subscriber && !isRegistered(subscriber)) {
            try {
                getEventBus().register(subscriber);
            } catch (Exception ex) {
                ExceptionUtils.printStackTrace(ex);
            }
        }
    }

    public void unregister(Object subscriber) {
        if (null != subscriber && isRegistered(subscriber)) {
            try {
                getEventBus().unregister(subscriber);
            } catch (Exception ex) {
                ExceptionUtils.printStackTrace(ex);
            }
        }
    }
}
