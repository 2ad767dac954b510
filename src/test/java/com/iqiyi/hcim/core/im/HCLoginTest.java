/*
 * Robolectric test of the IM SDK's login. Each test first calls StandIns.start() and logs out any
 * session left by an earlier test. It then initialises HCSDK with a config naming the connector,
 * API and history hosts, and logs in with an empty token. The asynchronous callback hands its
 * outcome to a one-slot queue, so the test thread can wait for it with a timeout and expect
 * AUTH_FAILED.
 */
package com.iqiyi.hcim.core.im;

import android.app.Application;

import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.hcim.entity.ImDevice;
import com.iqiyi.hcim.entity.ImLoginInfo;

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

import standin.StandIns;

import static org.junit.Assert.assertEquals;

/**
 * Login against the IM connector stand-in through the IM SDK as the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HCLoginTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // StandIns must be running before the SDK is set up and the login is sent.
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        // the SDK is one per process: a session of an earlier test ends first
        Connector.INSTANCE.logout();
    }

    /**
     * Resource "phone", business and service name "lemon", PASSPORT SASL authentication and
     * keep-alive, with the host map keyed by connector, api and history.
     */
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
        // Capacity 1 keeps the first callback outcome; offer does not block, so any later outcome
        // is dropped.
        final BlockingQueue<Object> result = new ArrayBlockingQueue<>(1);
        HCLogin.INSTANCE.login(new ImLoginInfo(account, token, ImLoginInfo.LoginType.manual),
                new ImDevice().setDeviceName("test"), new HCLogin.Callback() {
                    @Override
                    public void onSuccess() {
                        result.offer(Boolean.TRUE);
                    }

                    @Override
                    public void onFailure(HCLogin.ResultCode resultCode) {
                        // The failure code itself goes into the queue, so the test can compare it
                        // directly.
                        result.offer(resultCode);
                    }
                });
        return result;
    }

    @Test
    public void aLoginWithoutTokenIsRefused() throws Exception {
        HCSDK.init(app, config());
        // poll waits up to 10 s and gives null on timeout, which also fails the comparison with
        // AUTH_FAILED.
        assertEquals(HCLogin.ResultCode.AUTH_FAILED, login("1003", "").poll(10, TimeUnit.SECONDS));
    }
}
