/*
 * Delivers messages through the vendor push clients and the Huawei transfer activity, then checks
 * what reaches the app's receiver. It reads that from log lines tagged PushMessageReceiver and
 * from the broadcasts the application recorded. Each test idles the main looper after delivering,
 * so queued broadcasts and handlers run before the assertions. The cases are a pass-through
 * message delivered twice, a notification click without content, Huawei click extras given as a
 * JSON array, and the start-push broadcast.
 */
package com.iqiyi.pushsdk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.velreren.android.commonphonepad.pushmessage.huawei.HWPushTransferActivity;

import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the vendor receivers hand on to the app's receiver (through UniPushMessageReceiver).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UniPushMessageReceiverTest {

    /**
     * Refreshed before each test from Robolectric's current application.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, for up to 15 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            // Fails the test once 15000 ms have passed; the condition is checked before each idle,
            // so a condition already true returns without pumping.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Matches by substring against every message logged under the receiver's tag.
     */
    private boolean receiverLogged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushMessageReceiver")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aMessageThatComesTwiceIsHandedOnOnce() throws Exception {
        MiPushClient.registerPush(app, "mi-id", "mi-key");
        // Idling after registration runs whatever it posted to the main looper before the first
        // delivery.
        shadowOf(Looper.getMainLooper()).idle();

        String message = "{\"id\":\"msg-2\",\"title\":\"twice\"}";
        // Both deliveries are accepted by the client, so dropping the duplicate is left to what
        // sits behind it.
        assertTrue(MiPushClient.deliverMessage(app, MiPushClient.KIND_PASS_THROUGH, message));
        assertTrue(MiPushClient.deliverMessage(app, MiPushClient.KIND_PASS_THROUGH, message));
        shadowOf(Looper.getMainLooper()).idle();
        // Counts log lines that start with the handed-on prefix followed by this exact message; a
        // count of 1 shows the second copy never reached the receiver.
        int handedOn = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushMessageReceiver")) {
            handedOn += item.msg.startsWith("onMessage, passthrough msg is: " + message) ? 1 : 0;
        }
        assertEquals(1, handedOn);
    }

    @Test
    public void aNotificationWithoutContentIsNotHandedOn() throws Exception {
        PushClient.getInstance(app).initialize();
        // The state callback is empty because only the turned-on state matters here.
        PushClient.getInstance(app).turnOnPush(state -> { });

        assertTrue(PushClient.deliverNotificationClicked(app, Collections.singletonMap("title", "no data")));
        shadowOf(Looper.getMainLooper()).idle();
        boolean delivered = false;
        // The vendor's own broadcast must appear, while no notification-click broadcast may be
        // sent on to the app.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            delivered |= PushClient.ACTION_RECEIVE.equals(intent.getAction());
            assertNotEquals("com.iqiyi.pushsdk.PUSH_MSG.notification_click", intent.getAction());
        }
        assertTrue(delivered);
        assertFalse(receiverLogged("onNotificationClicked"));
    }

    @Test
    public void aHuaweiClickHandsOnItsContentAmongOtherExtras() throws Exception {
        String message = "{\"id\":\"msg-3\",\"title\":\"hw\"}";
        // The extras are a JSON array whose first object carries the content and whose second
        // carries an unrelated channel, so the content has to be picked out among other entries.
        String extras = new JSONArray().put(new JSONObject().put("content", message))
                .put(new JSONObject().put("channel", "news")).toString();
        ActivityController<HWPushTransferActivity> controller = Robolectric.buildActivity(HWPushTransferActivity.class,
                new Intent(app, HWPushTransferActivity.class).putExtra("PUSH_MSG_EXTRA", extras)).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(receiverLogged("onNotificationClicked, third channel msg is: " + message));

        // a second click reaches the page while it is still alive
        String second = "{\"id\":\"msg-4\",\"title\":\"hw again\"}";
        // newIntent hands the second click to the activity that is still alive rather than
        // creating a new one.
        controller.newIntent(new Intent(app, HWPushTransferActivity.class)
                .putExtra("PUSH_MSG_EXTRA", new JSONArray().put(new JSONObject().put("content", second)).toString()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(receiverLogged("onNotificationClicked, third channel msg is: " + second));
    }

    @Test
    public void aStartRequestReachesTheReceiversOfTheStartAction() {
        // A one-element array lets the anonymous receiver write a value the test can read
        // afterwards.
        final String[] pushApp = new String[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pushApp[0] = intent.getStringExtra("push_app");
            }
        }, new IntentFilter(PushTaskManager.QY_PUSH_TO_STARTPUSH_BY_INITRESULT_ACTION), Context.RECEIVER_NOT_EXPORTED);
        PushTaskManager.startPush(app, PushTaskManager.ONLY_HUAWEI_PUSH_SDK_TYPE);
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver must have seen the same SDK type that was passed to startPush.
        assertEquals(PushTaskManager.ONLY_HUAWEI_PUSH_SDK_TYPE, pushApp[0]);
    }
}
