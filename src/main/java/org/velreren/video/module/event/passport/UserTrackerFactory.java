/*
 * Holds one process-wide factory that some module registers, and uses it to create SDK-side user
 * trackers wired to a module's callback. Callers reach the singleton through get(), set the
 * factory first, then call createSdkUserTracker. Before a factory is set, or if the factory
 * returns null, the result is null and no callback is attached, so callers must check it.
 */
package org.velreren.video.module.event.passport;

import com.iqiyi.passportsdk.model.UserInfo;

/**
 * 使用时，需要引用模块调用UserTrackerFactory.get().setSdkUserTrackerFactory()去设置Factory，用于创建具体的SdkUserTracker。
 * 任意模块需要跟踪用户状态时，通过UserTrackerFactory.get().createSdkUserTracker()传入IModuleUserTracker并建立关联。
 */
public class UserTrackerFactory {
    public interface ISdkUserTracker {
        void setModuleUserTracker(IModuleUserTracker iModuleUserTracker);
        void stopTracking();
    }
    public interface IModuleUserTracker {
        void onCurrentUserChanged_public(UserInfo oldUserInfo, UserInfo currentUserInfo);
    }
    public interface ISdkUserTrackerFactory {
        ISdkUserTracker create();
    }

    private UserTrackerFactory() {
    }

    /**
     * The holder class delays building the singleton until get() first runs, and class loading
     * ensures only one instance is created.
     */
    private static class SingletonHolder {
        private static UserTrackerFactory instance = new UserTrackerFactory();
    }

    public static UserTrackerFactory get() {
        return SingletonHolder.instance;
    }

    private ISdkUserTrackerFactory iSdkUserTrackerFactory;

    public void setSdkUserTrackerFactory(ISdkUserTrackerFactory iSdkUserTrackerFactory) {
        this.iSdkUserTrackerFactory = iSdkUserTrackerFactory;
    }

    public ISdkUserTracker createSdkUserTracker(IModuleUserTracker iModuleUserTracker) {
        ISdkUserTracker iSdkUserTracker = null;
        if (iSdkUserTrackerFactory != null) {
            iSdkUserTracker = iSdkUserTrackerFactory.create();
        }
        if (iSdkUserTracker != null) {
            iSdkUserTracker.setModuleUserTracker(iModuleUserTracker);
        }
        return iSdkUserTracker;
    }

}
