/*
 * Holds the single login state of the IM connection as one of six int codes, together with the
 * login info and device of the last successful login. Login results, logout and ping results move
 * the state through the private update, which writes and logs only on a real change. Ping results
 * are filtered by the current state: a failure demotes only LOGIN_SUCCESS, and a success restores
 * only PING_FAILURE. A timeout, a refusal or a logout is therefore never overwritten by a ping.
 */
package com.iqiyi.hcim.service.conn;

import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.hcim.entity.ImDevice;
import com.iqiyi.hcim.entity.ImLoginInfo;
import com.iqiyi.hcim.utils.L;

/**
 * The login state of the connection. A login that timed out, or a session whose ping failed, is
 * invalid: the SDK logs in again. A refused login or a logout is not retried.
 */
public enum ConnState {
    INSTANCE;

    public static final int STATE_INIT = 6000;
    public static final int STATE_LOGIN_SUCCESS = 6001;
    public static final int STATE_LOGIN_INCORRECT = 6002;
    public static final int STATE_LOGIN_TIMEOUT = 6003;
    public static final int STATE_PING_FAILURE = 6004;
    public static final int STATE_LOGOUT = 6005;

    /**
     * Volatile, so a state written on one thread is seen at once by checks on another; loginInfo
     * and device are plain fields.
     */
    private volatile int state = STATE_INIT;
    private ImLoginInfo loginInfo;
    private ImDevice device;

    public static ConnState getInstance() {
        return INSTANCE;
    }

    /**
     * Codes outside 6000 to 6005 print as UNKNOWN with the number, so 7000 gives "UNKNOWN(7000)".
     */
    public static String getStateContent(int state) {
        switch (state) {
            case STATE_INIT:
                return "INIT";
            case STATE_LOGIN_SUCCESS:
                return "LOGIN_SUCCESS";
            case STATE_LOGIN_INCORRECT:
                return "LOGIN_INCORRECT";
            case STATE_LOGIN_TIMEOUT:
                return "LOGIN_TIMEOUT";
            case STATE_PING_FAILURE:
                return "PING_FAILURE";
            case STATE_LOGOUT:
                return "LOGOUT";
            default:
                return "UNKNOWN(" + state + ")";
        }
    }

    public int getState() {
        return state;
    }

    public String getConnState() {
        return getStateContent(state);
    }

    /**
     * The state as the connector itself has it: logged in only while its session is up, which a
     * kick-off from the server ends without a state change here.
     */
    public int getConnStateCache() {
        // Reads the connector rather than the field, so it can report INIT while the field still
        // says LOGIN_SUCCESS.
        return Connector.INSTANCE.isQimConnected() ? STATE_LOGIN_SUCCESS : STATE_INIT;
    }

    public boolean isInitState() {
        return state == STATE_INIT;
    }

    public boolean isValidState() {
        return state == STATE_LOGIN_SUCCESS;
    }

    public boolean isInvalidState() {
        // These two are the states the class comment marks for a new login; INCORRECT and LOGOUT
        // are not counted.
        return state == STATE_LOGIN_TIMEOUT || state == STATE_PING_FAILURE;
    }

    public ImLoginInfo getLoginInfo() {
        return loginInfo;
    }

    public ImDevice getDevice() {
        return device;
    }

    public void onLoginSuccess(ImLoginInfo loginInfo, ImDevice device) {
        // Stored before the state change, so a reader that sees LOGIN_SUCCESS through the volatile
        // field also finds the info of this login.
        this.loginInfo = loginInfo;
        this.device = device;
        update(STATE_LOGIN_SUCCESS);
    }

    public void onAlreadyLoggedIn() {
        update(STATE_LOGIN_SUCCESS);
    }

    public void onLoginIncorrect() {
        update(STATE_LOGIN_INCORRECT);
    }

    public void onLoginTimeout() {
        update(STATE_LOGIN_TIMEOUT);
    }

    public void onLogout() {
        // Cleared along with the state, so getLoginInfo and getDevice return null after a logout
        // until the next successful login.
        loginInfo = null;
        device = null;
        update(STATE_LOGOUT);
    }

    public void onPingSuccess() {
        // After LOGIN_TIMEOUT, a successful ping leaves the state at LOGIN_TIMEOUT; only
        // PING_FAILURE goes back to LOGIN_SUCCESS.
        if (state == STATE_PING_FAILURE) {
            update(STATE_LOGIN_SUCCESS);
        }
    }

    public void onPingFailure() {
        if (state == STATE_LOGIN_SUCCESS) {
            update(STATE_PING_FAILURE);
        }
    }

    private void update(int newState) {
        // Repeated events, such as two ping failures in a row, neither log nor rewrite the state.
        if (state != newState) {
            L.d("ConnState " + getStateContent(state) + " -> " + getStateContent(newState));
            state = newState;
        }
    }
}
