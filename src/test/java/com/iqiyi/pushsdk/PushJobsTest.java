package com.iqiyi.pushsdk;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.iqiyi.pushsdk.token.PushParams;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.PushServers;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push jobs through the push SDK as the app starts it: channel negotiation and token
 * registration against the push server stand-in, and a message the vendor stand-in delivers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushJobsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
    }

    static PushParams params() {
        PushParams params = new PushParams();
        params.setDevice_id("push-test-device");
        params.setApp_id(1);
        params.setApp_ver("1.3.0");
        params.setPlatform(2);
        params.setBusiness("lemon");
        params.setToken_sign_key("push-test-key");
        params.setConnectorHost("chat-conn.example");
        params.setApiHost("chat-api.example");
        params.setHistoryHost("chat-history.example");
        return params;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private boolean receiverLogged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushMessageReceiver")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startPushRegistersTheVendorTokenWithThePushServer() throws Exception {
        QOnePushClient.init(app, params(), false);
        QOnePushClient.startPush();

        // The app keeps the token once the server took it; the server holds the same one.
        waitFor(() -> {
            String registered = PushPrefHelper.getString(app, "vivoPushUserID", null);
            return registered != null
                    && registered.equals(PushServers.token("push-test-device", PushTaskManager.ONLY_VIVO_PUSH_SDK_TYPE));
        });
    }

    @Test
    public void aDeliveredNotificationReachesTheAppsReceiverAndIsCounted() throws Exception {
        QOnePushClient.init(app, params(), false);
        PushClient.getInstance(app).initialize();
        PushClient.getInstance(app).turnOnPush(state -> { });

        Map<String, String> params = new HashMap<>();
        params.put("data", "{\"id\":\"msg-1\",\"title\":\"hello\"}");
        assertTrue(PushClient.deliverNotificationClicked(app, params));
        waitFor(() -> receiverLogged("onNotificationClicked, third channel msg is: {\"id\":\"msg-1\""));
        waitFor(() -> {
            for (Map<String, String> pingback : PushServers.pingbacks()) {
                if ("click".equals(pingback.get("t")) && "msg-1".equals(pingback.get("msgid"))) {
                    assertEquals("5", pingback.get("sdk"));
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void aMessageThatComesTwiceIsHandedOnOnce() throws Exception {
        QOnePushClient.init(app, params(), false);
        MiPushClient.registerPush(app, "mi-id", "mi-key");
        shadowOf(Looper.getMainLooper()).idle();

        String message = "{\"id\":\"msg-2\",\"title\":\"twice\"}";
        assertTrue(MiPushClient.deliverMessage(app, MiPushClient.KIND_PASS_THROUGH, message));
        assertTrue(MiPushClient.deliverMessage(app, MiPushClient.KIND_PASS_THROUGH, message));
        shadowOf(Looper.getMainLooper()).idle();
        int handedOn = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushMessageReceiver")) {
            handedOn += item.msg.startsWith("onMessage, passthrough msg is: " + message) ? 1 : 0;
        }
        assertEquals(1, handedOn);
    }

    @Test
    public void aNotificationWithoutContentIsNotHandedOn() throws Exception {
        PushClient.getInstance(app).initialize();
        PushClient.getInstance(app).turnOnPush(state -> { });

        assertTrue(PushClient.deliverNotificationClicked(app, Collections.singletonMap("title", "no data")));
        shadowOf(Looper.getMainLooper()).idle();
        boolean delivered = false;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            delivered |= PushClient.ACTION_RECEIVE.equals(intent.getAction());
            assertNotEquals("com.iqiyi.pushsdk.PUSH_MSG.notification_click", intent.getAction());
        }
        assertTrue(delivered);
        assertFalse(receiverLogged("onNotificationClicked"));
    }
}
