package com.iqiyi.hcim.core.im;

import android.app.Application;

import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.hcim.entity.BaseCommand;
import com.iqiyi.hcim.entity.BaseError;
import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.entity.BaseNotice;
import com.iqiyi.hcim.entity.ImDevice;
import com.iqiyi.hcim.entity.ImLoginInfo;
import com.iqiyi.hcim.service.IMBinder;
import com.iqiyi.hcim.service.IMService;
import com.iqiyi.pushsdk.QOnePushClient;
import com.iqiyi.pushsdk.token.PushParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.ImServer;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The IM job through the IM SDK as the app starts it: login against the IM connector stand-in,
 * and a message the server sends reaching the app's callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImJobsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        // The app starts push before IM: the push channel takes the connection's data, without
        // which the connector drops what comes in.
        PushParams pushParams = new PushParams();
        pushParams.setDevice_id("im-test-device");
        pushParams.setConnectorHost("chat-conn.example");
        QOnePushClient.init(app, pushParams, false);
        // the SDK is one per process: a session of an earlier test ends first
        Connector.INSTANCE.logout();
    }

    private static HCConfig config() {
        HCConfig config = new HCConfig();
        config.setResource("phone");
        config.setBusiness("lemon");
        config.setServiceName("lemon");
        config.setAuthType(Connector.SaslType.PASSPORT);
        config.setAlwaysKeepAlive(true);
        Map<String, String> hosts = new HashMap<>();
        hosts.put("connector", "chat-conn.example");
        hosts.put("api", "chat-api.example");
        hosts.put("history", "chat-history.example");
        config.setHostMap(hosts);
        return config;
    }

    private static BlockingQueue<Object> login(String account, String token) {
        final BlockingQueue<Object> result = new ArrayBlockingQueue<>(1);
        HCLogin.INSTANCE.login(new ImLoginInfo(account, token, ImLoginInfo.LoginType.manual),
                new ImDevice().setDeviceName("test"), new HCLogin.Callback() {
                    @Override
                    public void onSuccess() {
                        result.offer(Boolean.TRUE);
                    }

                    @Override
                    public void onFailure(HCLogin.ResultCode resultCode) {
                        result.offer(resultCode);
                    }
                });
        return result;
    }

    @Test
    public void aLoggedInUserReceivesTheServersMessage() throws Exception {
        final BlockingQueue<BaseMessage> received = new ArrayBlockingQueue<>(1);
        IMService.getImBinder().setImCallback(new ReceivingCallback(received));
        HCSDK.init(app, config());

        assertEquals(Boolean.TRUE, login("1001", "cookie-1001").poll(10, TimeUnit.SECONDS));
        assertTrue(ImServer.sendMessage("2002", "1001", "hello"));

        BaseMessage message = received.poll(10, TimeUnit.SECONDS);
        assertNotNull(message);
        assertEquals("hello", message.getBody());
        assertEquals("2002", message.getFrom());
        long end = System.currentTimeMillis() + 5000;
        while (!ImServer.acks().contains(message.getMessageId()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(ImServer.acks().contains(message.getMessageId()));
    }

    @Test
    public void aLoginWithoutTokenIsRefused() throws Exception {
        HCSDK.init(app, config());
        assertEquals(HCLogin.ResultCode.AUTH_FAILED, login("1003", "").poll(10, TimeUnit.SECONDS));
    }

    private static class ReceivingCallback implements IMBinder.ImCallback {
        private final BlockingQueue<BaseMessage> received;

        ReceivingCallback(BlockingQueue<BaseMessage> received) {
            this.received = received;
        }

        @Override
        public void onUserConflict() {
        }

        @Override
        public boolean onMessageReceive(BaseMessage message) {
            return received.offer(message);
        }

        @Override
        public boolean onNoticeReceive(BaseNotice notice) {
            return true;
        }

        @Override
        public boolean onCommandReceive(BaseCommand command) {
            return true;
        }

        @Override
        public void onMessageSent(BaseMessage message) {
        }

        @Override
        public void onMessageAckReceive(String messageId) {
        }

        @Override
        public void onErrorReceive(BaseError error) {
        }
    }
}
