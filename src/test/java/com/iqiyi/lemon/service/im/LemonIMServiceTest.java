package com.iqiyi.lemon.service.im;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.iqiyi.lemon.service.eventbus.Events;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.atomic.AtomicInteger;

import standin.ImServer;
import standin.StandIns;

import static com.iqiyi.pushsdk.UniPushMessageReceiverTest.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The IM job from the start: the app's IM client (started by LemonApplication) logs a user in to
 * the IM stand-in, and a message the server sends reaches the app as its event.
 */
@RunWith(RobolectricTestRunner.class)
public class LemonIMServiceTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    /**
     * The host's part: runs the services the app started, as the system does, and answers their
     * binds with the binder of the running service.
     */
    private static void runStartedServices(Application app) {
        ShadowApplication host = shadowOf(app);
        Intent intent;
        while ((intent = host.getNextStartedService()) != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
                host.setComponentNameAndServiceForBindService(new ComponentName(app, type), service.onBind(intent));
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static class EventCounter {
        final AtomicInteger events = new AtomicInteger();

        @Subscribe
        public void onEvent(Events.IMMessageReceviedEvent event) {
            events.incrementAndGet();
        }
    }

    @Test
    public void aMessageToTheLoggedInUserBecomesTheAppsEvent() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        EventCounter subscriber = new EventCounter();
        EventBus.getDefault().register(subscriber);
        try {
            LemonIMService.getInstance().login("1001", "cookie-1001");
            waitFor(() -> {
                runStartedServices(app);
                return ImServer.isLoggedIn("1001");
            });
            shadowOf(Looper.getMainLooper()).idle();
            String id = ImServer.sendMessage("2002", "1001", "hello");
            assertNotNull(id);
            waitFor(() -> subscriber.events.get() == 1);
            // the app took the message, so the server hears that it arrived
            waitFor(() -> ImServer.acks().contains(id));
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
