/*
 * Logins run on a single-thread executor, so they queue and never overlap. Each call records its
 * arguments as the last login, which asyncRestart replays. doLogin initialises the connector with
 * the host from DomainManager, connects the socket, negotiates, then authenticates. A failure
 * before authentication marks a login timeout in ConnState. On success it saves the uid, notifies
 * HeartbeatState and resends unsent messages before the callback runs. A socket closed on error
 * restarts the login only while ConnState reports a valid state.
 */
package com.iqiyi.hcim.core.im;

import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.hcim.entity.ImDevice;
import com.iqiyi.hcim.entity.ImLoginInfo;
import com.iqiyi.hcim.manager.DomainManager;
import com.iqiyi.hcim.manager.HeartbeatState;
import com.iqiyi.hcim.service.conn.ConnState;
import com.iqiyi.hcim.utils.HCPrefUtils;
import com.iqiyi.hcim.utils.L;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Logs the user in to the IM connector, one login at a time on its own thread: connects the
 * socket, negotiates, authenticates; on success starts the heartbeat and sends the app's unsent
 * messages again. A connection lost on error logs the same user in again.
 */
public enum HCLogin implements Connector.ConnectorCallback {
    INSTANCE;

    public interface Callback {
        void onSuccess();

        void onFailure(ResultCode resultCode);
    }

    public enum ResultCode {
        SOCKET_TIMEOUT,
        SESSION_TIMEOUT,
        AUTH_FAILED,
        NOT_LAST_DEVICE,
        OTHER_ERROR
    }

    /**
     * One worker thread: a login requested during another waits and runs after it, in call order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile ImLoginInfo lastLoginInfo;
    private volatile ImDevice lastDevice;
    private volatile Callback lastCallback;

    public static HCLogin getInstance() {
        return INSTANCE;
    }

    public void login(final ImLoginInfo loginInfo, final ImDevice device, final Callback callback) {
        // Stored before the task runs, so an asyncRestart during a pending login replays the
        // newest arguments.
        lastLoginInfo = loginInfo;
        lastDevice = device;
        lastCallback = callback;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Connector.LoginResult result = doLogin(loginInfo, device);
                L.d("HCLogin login, result: " + result);
                // A null callback is allowed; the login still runs and only the result is dropped.
                if (callback == null) {
                    return;
                }
                if (isSuccess(result)) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(toResultCode(result));
                }
            }
        });
    }

    /**
     * Logs the last user in again; nothing happens when no one logged in yet.
     */
    public void asyncRestart() {
        if (lastLoginInfo != null) {
            login(lastLoginInfo, lastDevice, lastCallback);
        }
    }

    private Connector.LoginResult doLogin(ImLoginInfo loginInfo, ImDevice device) {
        Connector connector = Connector.INSTANCE;
        HCSDK sdk = HCSDK.INSTANCE;
        // The connector is initialised on every login, so the host and debug flag are read fresh
        // each time.
        connector.init(sdk.getSDKContext(), DomainManager.getInstance().connector(), sdk.getConfig().isDebuggerEnable());
        Connector.ConnectResult connectResult = connector.connectSocket();
        if (!connectResult.isSuccess()) {
            // Connection failures and negotiation failures both report a login timeout to
            // ConnState before returning.
            ConnState.getInstance().onLoginTimeout();
            return Connector.LoginResult.SOCKET_TIMEOUT
                    .setCode(connectResult.getCode())
                    .setMessage(connectResult.getMessage());
        }
        if (!connector.negotiate()) {
            ConnState.getInstance().onLoginTimeout();
            return Connector.LoginResult.SESSION_TIMEOUT.setMessage("negotiation failed");
        }
        Connector.LoginResult result = connector.authenticate(loginInfo, device);
        if (isSuccess(result)) {
            // The uid is saved only after authentication succeeds.
            HCPrefUtils.setUid(sdk.getSDKContext(), loginInfo.getAccount());
            HeartbeatState.onLoginSuccess();
            // Runs on the executor thread, after the heartbeat has started and before the caller's
            // callback.
            HCSender.INSTANCE.resendUnsentMessages();
        }
        return result;
    }

    private static boolean isSuccess(Connector.LoginResult result) {
        // An existing session (REPEAT_LOGIN, ALREADY_CONNECTED) counts as success, not failure.
        return result == Connector.LoginResult.OK
                || result == Connector.LoginResult.REPEAT_LOGIN
                || result == Connector.LoginResult.ALREADY_CONNECTED;
    }

    private static ResultCode toResultCode(Connector.LoginResult result) {
        switch (result) {
            case SOCKET_TIMEOUT:
                return ResultCode.SOCKET_TIMEOUT;
            case SESSION_TIMEOUT:
                return ResultCode.SESSION_TIMEOUT;
            case AUTH_FAILED:
                return ResultCode.AUTH_FAILED;
            case NOT_LAST_DEVICE:
                return ResultCode.NOT_LAST_DEVICE;
            // Any result without its own ResultCode maps to OTHER_ERROR.
            default:
                return ResultCode.OTHER_ERROR;
        }
    }

    @Override
    public void onSocketConnected() {
        L.d("HCLogin, socket connected");
    }

    @Override
    public void onSocketClosed() {
        L.d("HCLogin, socket closed");
    }

    @Override
    public void onSocketClosedOnError(Throwable e) {
        L.d("HCLogin, socket closed on error: " + e);
        // Reconnects only while ConnState is in a valid state. The restart is queued on the
        // executor, so it waits for any login still running.
        if (ConnState.getInstance().isValidState()) {
            ConnState.getInstance().onLoginTimeout();
            asyncRestart();
        }
    }
}
