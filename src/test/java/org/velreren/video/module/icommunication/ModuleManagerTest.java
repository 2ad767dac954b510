package org.velreren.video.module.icommunication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.iqiyi.passportsdk.model.PassportExBean;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.velreren.video.module.event.passport.PassportEvent;
import org.velreren.video.module.fingerprint.exbean.FingerPrintExBean;
import org.velreren.video.module.icommunication.empty.PassportEmptyModule;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModuleManagerTest {

    /** A module as the login SDK writes one: it answers by action and hears module events. */
    public static class EchoModule extends BaseCommunication<FingerPrintExBean> {
        final List<Integer> events = new ArrayList<>();
        final List<Integer> requests = new ArrayList<>();

        @Override
        public String getModuleName() {
            return "echo";
        }

        @Override
        public <V> V getDataFromModule(FingerPrintExBean bean) {
            return (V) ("action " + bean.getAction() + " of module " + bean.getModule());
        }

        @Override
        public <V> void sendDataToModule(FingerPrintExBean bean, Callback<V> callback) {
            requests.add(bean.getAction());
        }

        @Subscribe
        public void onPassportEvent(PassportEvent event) {
            events.add(event.type);
        }
    }

    @Test
    public void registersGetsAndSendsEventsToModules() {
        ModuleManager manager = ModuleManager.getInstance();
        EchoModule echo = new EchoModule();
        manager.registerModule("echo", echo);

        ICommunication<FingerPrintExBean> module = manager.getModule("echo", true);
        assertSame(echo, module);
        assertEquals("action 101 of module " + 0x2c00000, module.getDataFromModule(new FingerPrintExBean(101)));
        module.sendDataToModule(new FingerPrintExBean(106));
        assertEquals(106, (int) echo.requests.get(0));

        manager.registerSubscriber(echo);
        manager.sendEvent(new PassportEvent(2));
        assertEquals(2, (int) echo.events.get(0));
    }

    @Test
    public void missingModulesFallBackToEmptyOnes() {
        ModuleManager manager = ModuleManager.getInstance();
        assertNull(manager.getModule("nobody", true));
        assertTrue(manager.getModule("nobody", false) instanceof EmptyCommunication);

        ICommunication<PassportExBean> passport = manager.getPassportModule();
        assertSame(PassportEmptyModule.get(), passport);
        assertEquals(Boolean.FALSE, passport.getDataFromModule(PassportExBean.obtain(100)));
    }
}
