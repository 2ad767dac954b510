package com.iqiyi.lemon.service.im;

import com.iqiyi.lemon.AppHost;
import com.iqiyi.lemon.service.eventbus.Events;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.login.PwdLoginCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import standin.ImServer;
import standin.PassportServer;
import standin.StandIns;

import static com.iqiyi.pushsdk.UniPushMessageReceiverTest.waitFor;
import static org.junit.Assert.assertNotNull;

/**
 * IM: the app's IM client (started by LemonApplication) logs the user who signs in to the
 * IM stand-in with the passport uid and auth cookie, and a message the server sends reaches the app
 * as its event.
 */
@RunWith(RobolectricTestRunner.class)
public class LemonIMServiceTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    public static class EventCounter {
        final AtomicInteger events = new AtomicInteger();

        @Subscribe
        public void onEvent(Events.IMMessageReceviedEvent event) {
            events.incrementAndGet();
        }
    }

    @Test
    public void aMessageToTheSignedInUserBecomesTheAppsEvent() throws Exception {
        // the device runs the services the app started and answers their binds
        new AppHost().settle();
        PassportServer.addAccount("86", "13900139001", "lemon123", "im user");
        final AtomicReference<String> signIn = new AtomicReference<>();
        Passport.loginByPassword("13900139001", "lemon123", "86", (PwdLoginCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{PwdLoginCallback.class}, (proxy, method, args) -> {
                    signIn.compareAndSet(null, method.getName());
                    return null;
                }));
        waitFor(() -> "onSuccess".equals(signIn.get()));

        EventCounter subscriber = new EventCounter();
        EventBus.getDefault().register(subscriber);
        try {
            final String uid = PassportService.getInstance().getUserId();
            waitFor(() -> ImServer.isLoggedIn(uid));
            String id = ImServer.sendMessage("2002", uid, "hello");
            assertNotNull(id);
            waitFor(() -> subscriber.events.get() == 1);
            // the app took the message, so the server hears that it arrived
            waitFor(() -> ImServer.acks().contains(id));
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
