package com.iqiyi.hcim.core.im;

import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.service.IMService;
import com.iqiyi.hcim.utils.L;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends messages one after another on its own thread. A message the server acknowledged is
 * reported to the app as sent; one that failed stays in the app's queue and goes again after the
 * next login, unless it is older than the configured sender queue timeout.
 */
public enum HCSender {
    INSTANCE;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void sendMessage(final BaseMessage message) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                send(message);
            }
        });
    }

    void resendUnsentMessages() {
        long timeout = HCSDK.INSTANCE.getConfig().getSenderQueueTimeout();
        for (BaseMessage message : IMService.getImBinder().getUnsentMessages()) {
            boolean expired = System.currentTimeMillis() - message.getDate() > timeout;
            if (!expired && !IMService.getImBinder().isMessageSent(message.getMessageId())) {
                sendMessage(message);
            }
        }
    }

    private void send(BaseMessage message) {
        try {
            String id = Connector.INSTANCE.sendBaseMessage(message);
            L.d("HCSender, sent: " + id);
            IMService.getImBinder().notifyMessageSent(message);
        } catch (Exception e) {
            L.e("HCSender, not sent: " + message.getMessageId(), e);
        }
    }
}
