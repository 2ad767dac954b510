/*
 * Passes user changes from UserManager on to a module-side tracker. setModuleUserTracker stores
 * the tracker and registers this object as a listener, and each onUserChanged hands the old and
 * new UserInfo to it. stopTracking unregisters first and then clears the field.
 */
package com.iqiyi.passportsdk;

import com.iqiyi.passportsdk.internal.UserManager;
import com.iqiyi.passportsdk.model.UserInfo;

import org.velreren.video.module.event.passport.UserTrackerFactory;

/**
 * 跟踪当前用户的变化，变化时通知模块的 IModuleUserTracker
 */
public class UserTracker implements UserTrackerFactory.ISdkUserTracker, UserManager.OnUserChangedListener {

    private UserTrackerFactory.IModuleUserTracker moduleUserTracker;

    @Override
    public void setModuleUserTracker(UserTrackerFactory.IModuleUserTracker iModuleUserTracker) {
        this.moduleUserTracker = iModuleUserTracker;
        UserManager.getInstance().addOnUserChangedListener(this);
    }

    @Override
    public void stopTracking() {
        UserManager.getInstance().removeOnUserChangedListener(this);
        moduleUserTracker = null;
    }

    @Override
    public void onUserChanged(UserInfo oldUser, UserInfo newUser) {
        // The null check drops callbacks that arrive before setModuleUserTracker or after
        // stopTracking has cleared the field.
        if (moduleUserTracker != null) {
            moduleUserTracker.onCurrentUserChanged_public(oldUser, newUser);
        }
    }
}
