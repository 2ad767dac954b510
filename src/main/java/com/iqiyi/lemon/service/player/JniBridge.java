/*
 * Routes string messages to Java callbacks by an integer ticket. A caller registers a JniCallback
 * and gets a ticket, which it hands to code that later calls invokeJniBridgeCallback with that
 * ticket and two strings. Entries live in a static map keyed by the ticket's decimal string and
 * stay until unregistered. Each entry chooses whether its callback runs on the calling thread or
 * is posted to the main looper.
 */
package com.iqiyi.lemon.service.player;

import android.os.Handler;
import android.os.Looper;

import com.iqiyi.lemon.common.KeepClass;
import com.iqiyi.lemon.common.QiyiLog;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class JniBridge implements KeepClass {

    /**
     * Tickets count up from 0; after Integer.MAX_VALUE the counter wraps to negative values.
     */
    public static AtomicInteger sTicketCounter = new AtomicInteger(0);


    public static ConcurrentHashMap<String, JniBridgeInfo> sCallbackMap = new ConcurrentHashMap<String, JniBridgeInfo>();

    public static Handler sHandler = null;

    public static int registerJniBridgeTicket(JniCallback callback, String tag, boolean isInvokeCallbackOnMainThread) {
        int ticket = sTicketCounter.getAndIncrement();
        sCallbackMap.put(String.valueOf(ticket), new JniBridgeInfo(callback, tag, isInvokeCallbackOnMainThread));
        return ticket;
    }

    /**
     * Replaces the callback and thread choice in place; returns false when the ticket is not
     * registered.
     */
    public static boolean updateJniBridgeCallback(int ticket, JniCallback callback, boolean isInvokeCallbackOnMainThread) {
        JniBridgeInfo jniBridgeInfo = sCallbackMap.get(String.valueOf(ticket));
        if (jniBridgeInfo != null) {
            jniBridgeInfo.callback = callback;
            jniBridgeInfo.isInvokeCallbackOnMainThread = isInvokeCallbackOnMainThread;
            return true;
        } else {
            return false;
        }
    }

    public static void unregisterJniBridgeTicket(int ticket) {
        sCallbackMap.remove(String.valueOf(ticket));
    }

    /**
     * Unknown tickets and entries with a null callback are silently ignored. A posted runnable
     * reads the entry's callback when it runs, so an update made before then takes effect, and
     * unregistering does not cancel it.
     */
    public static void invokeJniBridgeCallback(final int ticket, final String msg0, final String msg1) {
        QiyiLog.d("JniBridge", "invokeJniBridgeCallback : " + ticket + ", " + msg0 + ", " + msg1);
        final JniBridgeInfo jniBridgeInfo = sCallbackMap.get(String.valueOf(ticket));
        if (jniBridgeInfo != null && jniBridgeInfo.callback != null) {
            if (jniBridgeInfo.isInvokeCallbackOnMainThread) {
                // The main-thread Handler is created lazily on first use and then reused.
                if (sHandler == null) {
                    sHandler = new Handler(Looper.getMainLooper());
                }
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        jniBridgeInfo.callback.onCallback(msg0, msg1, jniBridgeInfo.tag, ticket);
                    }
                });
            } else {
                jniBridgeInfo.callback.onCallback(msg0, msg1, jniBridgeInfo.tag, ticket);
            }
        }
    }

    private static class JniBridgeInfo {
        public JniCallback callback;
        public String tag;
        public boolean isInvokeCallbackOnMainThread;

        public JniBridgeInfo(JniCallback callback, String tag, boolean isInvokeCallbackOnMainThread) {
            this.callback = callback;
            this.tag = tag;
            this.isInvokeCallbackOnMainThread = isInvokeCallbackOnMainThread;
        }
    }

    public interface JniCallback {
        void onCallback(String msg0, String msg1, String tag, int ticket);
    }
}
