/*
 * Carries events from the connection and the sender to callbacks the app registers. Connector
 * delivers incoming messages, acks, commands, notices and errors through the QimMessageListener
 * methods; HCSender reports sent messages and reads the app's unsent queue; HCSDK.init posts the
 * ready signal. Each method reads its callback holder once into a local, and when the app set none
 * it does nothing or answers with an empty list or false.
 */
package com.iqiyi.hcim.service;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;

import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.hcim.entity.BaseCommand;
import com.iqiyi.hcim.entity.BaseError;
import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.entity.BaseNotice;
import com.iqiyi.hcim.entity.ConflictError;

import java.util.Collections;
import java.util.List;

/**
 * What IMService hands its clients: the app sets its callbacks here, and the connection's
 * messages, notices, commands and errors reach them through it. A received message the app took
 * (onMessageReceive answered true) is acknowledged to the server.
 */
public class IMBinder extends Binder implements Connector.QimMessageListener {

    /**
     * Receives only the ready signal, which notifyInitComplete delivers on the main thread.
     */
    public interface ImServiceCallback {
        void onInitComplete();
    }

    public interface ImCallback {
        void onUserConflict();

        /**
         * Returning true makes onMessageReceived acknowledge the message to the server; false, or
         * no callback at all, sends no acknowledgement.
         */
        boolean onMessageReceive(BaseMessage message);

        boolean onNoticeReceive(BaseNotice notice);

        boolean onCommandReceive(BaseCommand command);

        void onMessageSent(BaseMessage message);

        void onMessageAckReceive(String messageId);

        /**
         * Receives every error except ConflictError, which goes to onUserConflict instead.
         */
        void onErrorReceive(BaseError error);
    }

    /**
     * The app's own queue of messages being sent, which the SDK sends again after a new login.
     */
    public interface ImNewFeatureCallback {
        /**
         * HCSender walks this list and resends each entry that is not yet sent and no older than
         * the sender queue timeout; a null answer is read as empty.
         */
        List<BaseMessage> getSortedSendingMessages();

        boolean isMessageSent(String messageId);
    }

    /**
     * Volatile so that a callback set on one thread is seen by the threads that deliver events;
     * each reader copies the field to a local first, so a concurrent reset to null between the
     * check and the call cannot throw.
     */
    private volatile ImServiceCallback imServiceCallback;
    private volatile ImCallback imCallback;
    private volatile ImNewFeatureCallback imNewFeatureCallback;

    public void setImServiceCallback(ImServiceCallback callback) {
        this.imServiceCallback = callback;
    }

    public void setImCallback(ImCallback callback) {
        this.imCallback = callback;
    }

    public void setImNewFeatureCallback(ImNewFeatureCallback callback) {
        this.imNewFeatureCallback = callback;
    }

    /**
     * Tells the app, on the main thread, that the SDK is ready.
     */
    public void notifyInitComplete() {
        // The holder is read when the post runs, not when it is made, so a callback set before the
        // main thread gets to it still receives the signal, while one set afterwards misses it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ImServiceCallback callback = imServiceCallback;
                if (callback != null) {
                    callback.onInitComplete();
                }
            }
        });
    }

    public void notifyMessageSent(BaseMessage message) {
        // Runs on HCSender's single worker thread, once for each message that
        // Connector.sendBaseMessage returned without throwing.
        ImCallback callback = imCallback;
        if (callback != null) {
            callback.onMessageSent(message);
        }
    }

    /**
     * The app's messages still to be sent, oldest first; empty when the app keeps none.
     */
    public List<BaseMessage> getUnsentMessages() {
        ImNewFeatureCallback callback = imNewFeatureCallback;
        List<BaseMessage> messages = callback != null ? callback.getSortedSendingMessages() : null;
        return messages != null ? messages : Collections.<BaseMessage>emptyList();
    }

    public boolean isMessageSent(String messageId) {
        ImNewFeatureCallback callback = imNewFeatureCallback;
        return callback != null && callback.isMessageSent(messageId);
    }

    @Override
    public void onMessageReceived(BaseMessage message) {
        ImCallback callback = imCallback;
        // The acknowledgement depends on the app's answer, so a message the app refuses stays
        // unacknowledged.
        if (callback != null && callback.onMessageReceive(message)) {
            // The acknowledgement carries the received message's id and session type.
            Connector.INSTANCE.sendMessageResponse(message.getMessageId(), message.getSessionType());
        }
    }

    @Override
    public void onMessageResponseReceived(String messageId) {
        ImCallback callback = imCallback;
        if (callback != null) {
            callback.onMessageAckReceive(messageId);
        }
    }

    @Override
    public void onCommandReceived(BaseCommand command) {
        ImCallback callback = imCallback;
        if (callback != null) {
            // The boolean answer is ignored; unlike messages, commands and notices get no
            // acknowledgement here.
            callback.onCommandReceive(command);
        }
    }

    @Override
    public void onNoticeReceived(BaseNotice notice) {
        ImCallback callback = imCallback;
        if (callback != null) {
            callback.onNoticeReceive(notice);
        }
    }

    @Override
    public void onErrorReceived(BaseError error) {
        ImCallback callback = imCallback;
        if (callback == null) {
            return;
        }
        // A conflict means another device took over the session; it goes only to onUserConflict
        // and never also reaches onErrorReceive.
        if (error instanceof ConflictError) {
            callback.onUserConflict();
        } else {
            callback.onErrorReceive(error);
        }
    }
}
