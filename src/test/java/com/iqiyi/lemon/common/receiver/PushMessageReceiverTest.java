package com.iqiyi.lemon.common.receiver;

import android.app.Application;

import com.iqiyi.lemon.service.systeminfo.SystemInfoService;
import com.iqiyi.pushsdk.PushPrefHelper;
import com.iqiyi.pushsdk.PushTaskManager;
import com.vivo.push.PushClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.Map;

import standin.PushServers;
import standin.StandIns;

import static com.iqiyi.pushsdk.UniPushMessageReceiverTest.waitFor;
import static org.junit.Assert.assertTrue;

/**
 * Push from the start: the app registers its push client through the vendor stand-in, and
 * a message the vendor delivers reaches the app's receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Test
    public void theStartedAppRegistersWithItsVendorAndReceivesItsMessage() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final String deviceId = SystemInfoService.getInstance().getDeviceId();
        // The app keeps the token once the push server took it; the server holds the same one.
        waitFor(() -> {
            String registered = PushPrefHelper.getString(app, "vivoPushUserID", null);
            return registered != null
                    && registered.equals(PushServers.token(deviceId, PushTaskManager.ONLY_VIVO_PUSH_SDK_TYPE));
        });

        Map<String, String> params = Collections.singletonMap("data", "{\"id\":\"msg-1\",\"title\":\"hello\"}");
        assertTrue(PushClient.deliverNotificationClicked(app, params));
        waitFor(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushMessageReceiver")) {
                if (item.msg.startsWith("onNotificationClicked, third channel msg is: " + params.get("data"))) {
                    return true;
                }
            }
            return false;
        });
        // the click is counted at the push platform, for its message and channel (5: vivo)
        waitFor(() -> {
            for (Map<String, String> pingback : PushServers.pingbacks()) {
                if ("click".equals(pingback.get("t")) && "msg-1".equals(pingback.get("msgid"))) {
                    return "5".equals(pingback.get("sdk"));
                }
            }
            return false;
        });
    }
}
