/*
 * Builds EventMetro instances, forcing three EventBus options and, in debug builds, rejecting
 * indexes added after a build.
 */
package org.greenrobot.eventbus;

import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.velreren.android.corejar.debug.DebugLog;

public class EventMetroBuilder extends EventBusBuilder {

    private boolean buildInvoked;

    EventMetroBuilder(){}

    @Override
    public EventMetro build() {
        if (DebugLog.isDebug()) {
            buildInvoked = true;
        }
        // Set on every build, these override whatever callers chose earlier.
        this.eventInheritance = false;
        this.logNoSubscriberMessages = false;
        this.throwSubscriberException = false;
        return new EventMetro(this);
    }

    @Override
    public EventBusBuilder addIndex(SubscriberInfoIndex index) {
        if (DebugLog.isDebug() && buildInvoked) {
            throw new RuntimeException("由于没有index会影响性能，addIndex需要在build之前");
        }
        return super.addIndex(index);
    }
}
