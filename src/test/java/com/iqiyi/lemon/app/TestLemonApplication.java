package com.iqiyi.lemon.app;

import com.iqiyi.lemon.service.data.OvenService;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.service.statistics.StatisticService;
import com.iqiyi.passportsdk.PassportLazyInitializer;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.TestLifecycleApplication;
import org.velreren.basecore.db.QiyiContentProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Robolectric runs this in place of LemonApplication (its "Test" prefix): the same application,
 * but each test is a new process for the app while the JVM keeps its singletons, so after a test
 * it drops what the start registered on the process-wide event bus, which a second start would
 * otherwise register twice, and the login SDK's lazy-init flag and user store, so that the next
 * start initialises the SDK with its own application and user store, as on a fresh device, and
 * the statistics service, whose background listener sits on this application's activity monitor,
 * and the media platform's access token that the upload service keeps for the process (another
 * test's user's).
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
        try {
            clear(PassportLazyInitializer.class, "isInit", false);
            clear(QiyiContentProvider.class, "sAppAdapter", null);
            clear(StatisticService.class, "instance", null);
            clear(OvenService.class, "token", null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clear(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
