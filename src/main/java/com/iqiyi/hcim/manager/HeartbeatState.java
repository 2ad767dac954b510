/*
 * Adaptive heartbeat state machine: each constant's pingImple sends one ping through
 * sendPingPacket and may move the shared static state. EXPLORE lengthens the period in 180-second
 * steps until it settles, and STABLE then holds that period until repeated failures send it back
 * to EXPLORE. App, screen, network, message and login events are queued on one background thread
 * and move the state under STATE_LOCK, the same lock that ping holds. updateState resets all
 * counters on every change and notifies the listener. Each ping also logs a line and updates
 * ConnState, reconnecting or restarting login on failure.
 */
package com.iqiyi.hcim.manager;

import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.hcim.core.im.HCLogin;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.service.conn.ConnState;
import com.iqiyi.hcim.utils.HCTools;
import com.iqiyi.hcim.utils.L;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public enum HeartbeatState {
    /**
     * Pings at the default MIN_HEART period and never changes state itself; only the events below
     * move it out.
     */
    ACTIVE {
        void pingImple() {
            sendPingPacket();
        }
    },
    /**
     * After three successful pings, counted cumulatively since failures do not reset the count,
     * this moves to EXPLORE.
     */
    SEC_ACTIVE {
        void pingImple() {
            if (sendPingPacket()) secActiveSuccessCount++;
            if (secActiveSuccessCount >= 3) updateState(EXPLORE);
        }
    },
    /**
     * Period starts at MIN_HEART (180s) and grows by 180s per success. Failures only add to a
     * cumulative count.
     */
    EXPLORE {
        public long getPeriodSeconds() {
            return exploreCurrentHeart;
        }

        void pingImple() {
            if (sendPingPacket()) {
                exploreCurrentHeart += HEART_STEP;
            } else {
                exploreFailureCount++;
            }
            // Example: starting at 180, six successes reach 1260 > 1200, so the period is clamped
            // to 1140 and STABLE uses 1130. Alternatively, five failures settle at the current
            // value minus 10, such as 170 with no successes.
            boolean change = exploreFailureCount >= 5;
            if (exploreCurrentHeart > TimeUnit.MINUTES.toSeconds(20)) {
                exploreCurrentHeart = TimeUnit.MINUTES.toSeconds(19);
                change = true;
            }
            if (change) {
                // Must be computed before updateState, because clearRecord resets
                // exploreCurrentHeart to MIN_HEART; stableHeart itself is not cleared.
                stableHeart = exploreCurrentHeart - 10;
                updateState(STABLE);
            }
        }
    },
    STABLE {
        @Override
        public long getPeriodSeconds() {
            return stableHeart;
        }

        // Any success clears the failure count, so only five consecutive failures send it back to
        // EXPLORE, restarting at 180s.
        void pingImple() {
            if (sendPingPacket()) {
                stableFailureCount = 0;
            } else {
                stableFailureCount++;
            }
            if (stableFailureCount >= 5) {
                updateState(EXPLORE);
            }
        }
    },
    /**
     * Entered on network loss and left on login success or an unlock event. It pings at MIN_HEART
     * without changing state.
     */
    IDLE {
        void pingImple() {
            sendPingPacket();
        }
    };

    public interface HeartbeatCallback {
        void onStateChanged(HeartbeatState state);
    }

    /**
     * Counters and periods shared by all constants; they are changed only while STATE_LOCK is
     * held.
     */
    private static int exploreFailureCount;
    private static int stableFailureCount;
    private static long stableHeart;
    private static final long MIN_HEART = TimeUnit.MINUTES.toSeconds(3);

    private static int secActiveSuccessCount;
    /**
     * Equals 180 seconds, the same as MIN_HEART.
     */
    private static final long HEART_STEP = TimeUnit.SECONDS.toSeconds(180);
    private static long exploreCurrentHeart = MIN_HEART;
    private static HeartbeatState state = ACTIVE;
    private static HeartbeatCallback listener;
    private static ExecutorService eventThread;
    private static final Object STATE_LOCK = new Object();
    /**
     * Incremented for each ping inside sendPingPacket and shown in its log line.
     */
    private static int pingCount;

    abstract void pingImple();

    /**
     * Holding STATE_LOCK keeps counter updates and transitions from interleaving with queued event
     * tasks.
     */
    public void ping() {
        synchronized (STATE_LOCK) {
            pingImple();
        }
    }

    /**
     * Used by ACTIVE, SEC_ACTIVE and IDLE; EXPLORE and STABLE override it.
     */
    public long getPeriodSeconds() {
        return MIN_HEART;
    }

    public static HeartbeatState getState() {
        return state;
    }

    public static void setOnStateChangedListener(HeartbeatCallback listener) {
        HeartbeatState.listener = listener;
    }

    public static void onNetworkDisconnected() {
        // Event tasks run one at a time on a single thread, in the order they were submitted.
        getEventThread().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (STATE_LOCK) {
                    L.d("HeartbeatState onNetworkDisconnected.");
                    updateState(IDLE);
                }
            }
        });
    }

    public static void onForegroundUnlock() {
        getEventThread().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (STATE_LOCK) {
                    L.d("HeartbeatState onForegroundUnlock.");
                    // Any state other than ACTIVE returns to ACTIVE.
                    switch (state) {
                        case SEC_ACTIVE:
                        case EXPLORE:
                        case STABLE:
                        case IDLE:
                            updateState(ACTIVE);
                    }
                }
            }
        });
    }

    public static void onBackgroundUnlock() {
        getEventThread().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (STATE_LOCK) {
                    L.d("HeartbeatState onBackgroundUnlock.");
                    // SEC_ACTIVE goes up to ACTIVE, and EXPLORE, STABLE and IDLE drop to
                    // SEC_ACTIVE; ACTIVE is left unchanged.
                    switch (state) {
                        case SEC_ACTIVE:
                            updateState(ACTIVE);
                            break;
                        case EXPLORE:
                        case STABLE:
                        case IDLE:
                            updateState(SEC_ACTIVE);
                            break;
                    }
                }
            }
        });
    }

    public static void onScreenOff() {
        getEventThread().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (STATE_LOCK) {
                    L.d("HeartbeatState onScreenOff.");
                    // Only ACTIVE is affected, and it drops to SEC_ACTIVE.
                    switch (state) {
                        case ACTIVE:
                            updateState(SEC_ACTIVE);
                            break;
                    }
                }
            }
        });
    }

    public static void onMessageReceived() {
        // This unlocked check only avoids queuing a task. The state is rechecked under the lock
        // because it may change before the task runs.
        if (!EXPLORE.equals(state) && !STABLE.equals(state)) {
            return;
        }

        getEventThread().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (STATE_LOCK) {
                    L.d("HeartbeatState onMessageReceived.");
                    switch (state) {
                        case EXPLORE:
                        case STABLE:
                            updateState(SEC_ACTIVE);
                            break;
                    }
                }
            }
        });
    }

    public static void onLoginSuccess() {
        getEventThread().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (STATE_LOCK) {
                    L.d("HeartbeatState onLoginSuccess.");
                    switch (state) {
                        case IDLE:
                            updateIdleState();
                            break;
                    }
                }
            }

            // Leaving IDLE after login goes to ACTIVE if the app is in the foreground, otherwise
            // to SEC_ACTIVE.
            private void updateIdleState() {
                if (HCTools.isRunningForeground(HCSDK.INSTANCE.getSDKContext())) {
                    updateState(ACTIVE);
                } else {
                    updateState(SEC_ACTIVE);
                }
            }
        });
    }

    /**
     * Reads the connection state once so the log and the branch agree. It sends a socket-level
     * ping or an IM ping depending on login, then reports the outcome to ConnState.
     */
    public static boolean sendPingPacket() {
        boolean success = false;

        final int connStateCache = ConnState.getInstance().getState();
        QuillHelper.write(
                String.format("Ping send, @%s, [%s][%s](%s)",
                        Thread.currentThread().getName(),
                        ConnState.getStateContent(connStateCache),
                        state,
                        ++pingCount)
        );

        switch (connStateCache) {
            case ConnState.STATE_INIT:
                // When always-keep-alive is off, no packet is sent and the attempt counts as a
                // success.
                success = HCSDK.INSTANCE.getConfig().isAlwaysKeepAlive()
                    ? Connector.INSTANCE.ping()
                    : true;
                break;
            case ConnState.STATE_LOGIN_SUCCESS:
                // pingIm is used only when the cached state also reads STATE_LOGIN_SUCCESS;
                // otherwise this behaves like STATE_INIT.
                if (ConnState.getInstance().getConnStateCache() == ConnState.STATE_LOGIN_SUCCESS) {
                    success = Connector.INSTANCE.pingIm();
                } else {
                    success = HCSDK.INSTANCE.getConfig().isAlwaysKeepAlive()
                            ? Connector.INSTANCE.ping()
                            : true;
                }
                // Any other connection state leaves success false, so it takes the failure path.
                break;
        }

        if (success) {
            onPingSuccess();
        } else {
            onPingFailure();
        }
        return success;
    }

    /**
     * ConnState records the failure first; then an init state triggers a socket reconnect and an
     * invalid state triggers an async login restart.
     */
    private static void onPingFailure() {
        ConnState.getInstance().onPingFailure();
        if (ConnState.getInstance().isInitState()) Connector.INSTANCE.connectSocket();
        if (ConnState.getInstance().isInvalidState()) HCLogin.getInstance().asyncRestart();
    }

    private static void onPingSuccess() {
        ConnState.getInstance().onPingSuccess();
    }

    private static void clearRecord() {
        exploreCurrentHeart = MIN_HEART;
        secActiveSuccessCount = 0;
        exploreFailureCount = 0;
        stableFailureCount = 0;
    }

    /**
     * Setting the current state again does nothing and keeps the counters. Every shown caller
     * holds STATE_LOCK, so the listener runs under that lock.
     */
    private static void updateState(HeartbeatState state) {
        if (HeartbeatState.state != state) {
            L.d("HeartbeatState updateState: " + state);
            clearRecord();
            HeartbeatState.state = state;
            if (listener != null) {
                listener.onStateChanged(state);
            }
        }
    }

    /**
     * Created lazily; the class-level synchronization ensures only one executor is ever built.
     */
    private static synchronized ExecutorService getEventThread() {
        if (eventThread == null) {
            eventThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "HeartbeatState-single");
                }
            });
        }

        return eventThread;
    }

    public static int getPingCount() {
        return pingCount;
    }
}
