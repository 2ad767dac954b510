package com.iqiyi.lemon.app;

import com.iqiyi.lemon.service.passport.PassportService;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * Robolectric runs this in place of LemonApplication (its "Test" prefix): the same application,
 * but each test is a new process for the app while the JVM keeps its singletons, so after a test
 * it drops what the start registered on the process-wide event bus, which a second start would
 * otherwise register twice.
 */
public class TestLemonApplication extends LemonApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        EventBus.getDefault().unregister(PassportService.getInstance());
    }
}
