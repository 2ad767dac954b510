package org.velreren.video.module.icommunication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.iqiyi.lemon.AppHost;
import com.iqiyi.passportsdk.PassportModule;
import com.iqiyi.passportsdk.model.PassportExBean;

import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.video.module.event.passport.PassportEvent;
import org.velreren.video.module.fingerprint.exbean.FingerPrintExBean;

import java.util.ArrayList;
import java.util.List;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class ModuleManagerTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    /**
     * The app registers its modules at its start, and the login SDK and its pages reach them
     * through ModuleManager: the login state, and the device fingerprint fetched at the start.
     */
    @Test
    public void theAppsModulesAnswerTheLoginSdk() throws Exception {
        AppHost host = new AppHost();
        host.start(host.launcher());
        assertTrue(host.tap("同意并继续"));
        ModuleManager modules = ModuleManager.getInstance();
        assertSame(PassportModule.get(), modules.getPassportModule());
        assertEquals(Boolean.FALSE, modules.getPassportModule().getDataFromModule(PassportExBean.obtain(100)));
        String dfp = null;
        for (long deadline = System.currentTimeMillis() + 10000; (dfp == null || dfp.isEmpty()) && System.currentTimeMillis() < deadline; Thread.sleep(50)) {
            dfp = modules.getFingerPrintModule().getDataFromModule(new FingerPrintExBean(101));
        }
        assertFalse(dfp.isEmpty());
    }

    /** A module as the login SDK writes one, hearing the events sent through EventMetro. */
    public static class ListeningModule extends BaseCommunication<FingerPrintExBean> {
        final List<Integer> events = new ArrayList<>();

        @Override
        public String getModuleName() {
            return "listening";
        }

        @Override
        public <V> V getDataFromModule(FingerPrintExBean bean) {
            return null;
        }

        @Override
        public <V> void sendDataToModule(FingerPrintExBean bean, Callback<V> callback) {
        }

        @Subscribe
        public void onPassportEvent(PassportEvent event) {
            events.add(event.type);
        }
    }

    /** Events reach a subscribed module; a module that no one registered is null or an empty one. */
    @Test
    public void eventsReachSubscribersAndMissingModulesFallBack() {
        ModuleManager manager = ModuleManager.getInstance();
        ListeningModule listening = new ListeningModule();
        manager.registerSubscriber(listening);
        manager.sendEvent(new PassportEvent(2));
        assertEquals(2, (int) listening.events.get(0));

        assertNull(manager.getModule("nobody", true));
        assertTrue(manager.getModule("nobody", false) instanceof EmptyCommunication);
    }
}
