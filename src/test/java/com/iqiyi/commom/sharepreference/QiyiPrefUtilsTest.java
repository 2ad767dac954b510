package com.iqiyi.commom.sharepreference;

import android.app.Application;

import com.iqiyi.pushservice.PushType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QiyiPrefUtilsTest {

    /**
     * KPush starts the channels it stored when no list is held in memory, as after a restart:
     * each type comes back with the vendor's id and key it was started with.
     */
    @Test
    public void storedPushTypesComeBackWithTheirVendorKeys() {
        Application app = RuntimeEnvironment.getApplication();
        PushType.MI_PUSH.setId("mi-id");
        PushType.MI_PUSH.setKey("mi-key");
        QiyiPrefUtils.setPushType(app, Arrays.asList(PushType.MI_PUSH, PushType.TIGASE_PUSH));
        PushType.MI_PUSH.setId(null);
        PushType.MI_PUSH.setKey(null);

        List<PushType> types = QiyiPrefUtils.getPushType(app);
        assertEquals(Arrays.asList(PushType.MI_PUSH, PushType.TIGASE_PUSH), types);
        assertEquals("mi-id", PushType.MI_PUSH.getId());
        assertEquals("mi-key", PushType.MI_PUSH.getKey());
    }
}
