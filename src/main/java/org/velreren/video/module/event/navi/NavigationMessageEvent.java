/*
 * Carries a navigation message: an action string, a delay value that defaults to 1700, and an
 * optional Bundle payload. The setters return the same instance, so an event can be built and
 * filled in one chained expression before it is handed on.
 */
package org.velreren.video.module.event.navi;

import android.os.Bundle;

public class NavigationMessageEvent {
    public static final String HOTSPOT_ACTION_REFRESH = "org.velreren.video.navi.refresh";
    public static final String HOTSPOT_ACTION_RESET = "org.velreren.video.navi.reset";


    /**
     * Stays 1700 unless the two-argument constructor replaces it, because no setter changes it
     * later.
     */
    private long delayTime = 1700;
    private String action;

    private Bundle mBundle;

    public NavigationMessageEvent(String action) {
        this.action = action;
    }
    public NavigationMessageEvent(String action, long delayTime) {
        this.action = action;
        this.delayTime = delayTime;
    }

    public String getAction() {
        return action;
    }

    public long getDelayTime() {
        return delayTime;
    }

    public NavigationMessageEvent setAction(String action) {
        this.action = action;
        return this;
    }

    public NavigationMessageEvent setData(Bundle bundle) {
        this.mBundle = bundle;
        return this;
    }

    public Bundle getData() {
        return mBundle;
    }
}
