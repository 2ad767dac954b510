/*
 * Singleton facade over the IM SDK. init registers an init-complete callback and then initialises
 * the SDK with a fixed configuration. On completion, the callback starts ClientService and logs in
 * as the current passport user. sendMessage sends plain text from that user, and onReceiveMessage
 * turns incoming-message notices into an EventBus event.
 */
package com.iqiyi.lemon.service.im;

import android.content.Context;
import android.content.Intent;

import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.hcim.core.im.HCConfig;
import com.iqiyi.hcim.core.im.HCLogin;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.core.im.HCSender;
import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.entity.ImDevice;
import com.iqiyi.hcim.entity.ImLoginInfo;
import com.iqiyi.hcim.service.IMBinder;
import com.iqiyi.hcim.service.IMService;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.service.eventbus.Events;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.service.systeminfo.SystemInfoService;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class LemonIMService {

    private static final LemonIMService instance = new LemonIMService();
    private LemonIMService() {
    }

    public static LemonIMService getInstance() {
        return instance;
    }

    public void init() {
        // Registered before HCSDK.init runs, so the callback is already in place when
        // initialisation completes. It must not be moved after that call.
        IMService.getImBinder().setImServiceCallback(new IMBinder.ImServiceCallback() {
            @Override
            public void onInitComplete() {
                Context context = LemonApplication.getInstance();
                context.startService(new Intent(context, ClientService.class));
                login();
            }
        });

        HCSDK.init(LemonApplication.getInstance(), config());
    }

    /**
     * Identifies this client to the SDK by app version and device ID, and uses passport
     * authentication with a persistent connection.
     */
    private HCConfig config() {
        HCConfig config = new HCConfig();
        config.setDebuggerEnable(true);
        config.setResource("phone");
        config.setClientVersion(SystemInfoService.getInstance().getAppVersion());
        config.setUniqueId(SystemInfoService.getInstance().getDeviceId());
        config.setBusiness("lemon");
        config.setDirectory("LemonIM");
        config.setAuthType(Connector.SaslType.PASSPORT);
        config.setServiceName("lemon");
        // Outgoing messages can wait in the send queue for up to ten minutes.
        config.setSenderQueueTimeout(10, TimeUnit.MINUTES);
        config.setAlwaysKeepAlive(true);
        // Server hosts keyed by role: connector, api and history.
        HashMap<String,String> hosts = new HashMap<String, String>();
        hosts.put("connector", "chat-conn.example");
        hosts.put("api", "chat-api.example");
        hosts.put("history", "chat-history.example");
        config.setHostMap(hosts);
        return config;
    }

    public void login() {
        // Uses the passport user ID as the account and the auth cookie as the token. This is
        // called automatically once SDK initialisation finishes.
        login(PassportService.getInstance().getUserId(), PassportService.getInstance().getAuthCookie());
    }

    public void login(String account, String token) {

        ImDevice device = new ImDevice().setDeviceName(SystemInfoService.getInstance().getDeviceName());

        ImLoginInfo userInfo = new ImLoginInfo(account
                , token, ImLoginInfo.LoginType.manual);

        ImLoginInfo.Option option = new ImLoginInfo.Option();
        option.multiterminal = 1;
        userInfo.setOption(option);

        // Both outcomes are ignored, so a failed login is not reported to any caller.
        HCLogin.INSTANCE.login(userInfo, device, new HCLogin.Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(HCLogin.ResultCode resultCode) {
            }
        });
    }

    public void sendMessage(String to, String content) {
        // The sender is read from the passport at call time, so a message sent while logged out
        // carries whatever ID that returns.
        String from = PassportService.getInstance().getUserId();
        BaseMessage message = new BaseMessage(content);
        message.setType(BaseMessage.Type.TEXT);
        message.setFrom(from);
        message.setTo(to);
        HCSender.INSTANCE.sendMessage(message);
    }

    public void onReceiveMessage() {
        // The event carries no payload; subscribers must fetch any messages themselves.
        EventBus.getDefault().post(new Events.IMMessageReceviedEvent());
    }
}
