/*
 * Carries an Activity for lifecycle events; setActivity returns the event itself, so it can be
 * filled in while posting.
 */
package org.velreren.video.module.events;

import android.app.Activity;

/**
 * 主要类型：Activity生命周期事件
 */
public class Lifecycle_Activity {
    private Activity activity;

    public Lifecycle_Activity setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public Activity getActivity() {
        return activity;
    }
}
