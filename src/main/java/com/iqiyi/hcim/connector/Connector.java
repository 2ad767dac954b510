/*
 * Wraps one Nexus socket connection as a process-wide singleton that the IM layer uses to connect,
 * negotiate, log in, exchange protobuf QYOneMessage packets and log out. init must run first to
 * set the context and domain and build the Nexus. connectSocket then opens the socket and
 * registers this object for close and arcane events. Outgoing protobuf requests go out as
 * business-3 arcane packets, and replies are matched by type and id with a timeout. Incoming
 * arcanes are routed to the QIM listener or the data listener, while isQimConnected tracks the
 * logged-in state.
 */
package com.iqiyi.hcim.connector;

import android.content.Context;
import android.text.TextUtils;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.entity.BaseCommand;
import com.iqiyi.hcim.entity.BaseError;
import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.entity.BaseNotice;
import com.iqiyi.hcim.entity.ConflictError;
import com.iqiyi.hcim.entity.ImDevice;
import com.iqiyi.hcim.entity.ImLoginInfo;
import com.iqiyi.hcim.entity.KickoffCommand;
import com.iqiyi.hcim.manager.DomainManager;
import com.iqiyi.hcim.manager.HeartbeatState;
import com.iqiyi.hcim.proto.nano.ProtoPackets;
import com.iqiyi.hcim.service.conn.ConnState;
import com.iqiyi.hcim.utils.CodeUtils;
import com.iqiyi.hcim.utils.HCPrefUtils;
import com.iqiyi.hcim.utils.HCTools;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.hcim.utils.NumUtils;
import com.iqiyi.hcim.utils.encode.EncoderUtils;
import com.iqiyi.hcim.utils.xmpp.XMPPUtils;
import com.iqiyi.nexus.Nexus;
import com.iqiyi.nexus.NexusConfiguration;
import com.iqiyi.nexus.NexusException;
import com.iqiyi.nexus.NexusListener;
import com.iqiyi.nexus.QOneCollector;
import com.iqiyi.nexus.filter.AndFilter;
import com.iqiyi.nexus.filter.IdFilter;
import com.iqiyi.nexus.filter.QiyiOneFilter;
import com.iqiyi.nexus.filter.TypeFilter;

import java.net.SocketException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * An enum with a single constant, so INSTANCE is the only Connector and every field below is
 * shared by all callers.
 */
public enum Connector implements NexusListener, ArcaneListener {

    INSTANCE;

    private Context context;
    /**
     * Set by init and replaced only when init gets a different host. sendAndCollectOne, testTls
     * and negotiate read this field directly, so init must have run first.
     */
    private Nexus connection;
    private ConnectorCallback connectorCallback;
    private QimMessageListener qimMessageListener;
    private DataListener dataListener;
    /**
     * Host last passed to init. A change drops the old connection so that the next one is built
     * for the new host.
     */
    private String domain;
    private boolean mDebuggerEnable;
    /**
     * Counts connect failures other than network errors. It is reset only when
     * DomainManager.update succeeds after more than three failures.
     */
    private int connectErrorCount;
    /**
     * Set by a successful authenticate. It is cleared by a logout reply, a kickoff command, a
     * conflict error or any socket close.
     */
    private boolean isQimConnected;


    /**
     * Context and debug flag are always updated, but an existing Nexus is kept when the host is
     * unchanged. A new debug value therefore takes effect only after a host change.
     */
    public void init(Context context, String host, boolean debug) {
        this.context = context;
        mDebuggerEnable = debug;

        // TextUtils.equals treats two nulls as equal, so the first call with a non-null host
        // always builds a connection.
        if (!TextUtils.equals(domain, host)) {
            domain = host;
            connection = null;
        }
        connection = getConnection();
    }

    public boolean hasInit() {
        return context != null;
    }

    public void setConnectorCallback(ConnectorCallback connectorCallback) {
        this.connectorCallback = connectorCallback;
    }

    public void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }

    public void setQimMessageListener(QimMessageListener qimMessageListener) {
        this.qimMessageListener = qimMessageListener;
    }

    /**
     * Builds a fresh Nexus from the current domain without storing it, so only init's assignment
     * keeps it. Presence is sent at login only when the SDK config enables automatic offline
     * messages.
     */
    private Nexus getConnection() {
        if (connection == null) {
            NexusConfiguration config = new NexusConfiguration(domain);
            config.setDebuggerEnabled(mDebuggerEnable);
            // TLS is not requested here; negotiate or testTls start it later on the open socket.
            config.setSecurityMode(NexusConfiguration.SecurityMode.disabled);
            config.setSASLAuthenticationEnabled(true);
            config.setSelfSignedCertificateEnabled(false);
            config.setRosterLoadedAtLogin(false);
            boolean offlineMessagesAutoReceive = HCSDK.INSTANCE.getConfig().isOfflineMessagesAutoReceive();
            config.setSendPresence(offlineMessagesAutoReceive);

            return new Nexus(config);
        }
        return connection;
    }

    /**
     * Returns success at once when already connected. Only a connect that leaves the socket
     * connected registers this object as the Nexus and arcane listener and fires
     * onSocketConnected.
     */
    public synchronized ConnectResult connectSocket() {
        Throwable throwable;
        try {
            Nexus nexus = getConnection();
            if (nexus.isConnected()) {
                L.d("Connector, connectSocket, isConnected! Return True.");
                return new ConnectResult(true);
            }
            L.d("Connector, connectSocket, begin.");
            nexus.connectSocket();
            L.d("Connector, connectSocket, connection isConnected: " + nexus.isConnected());

            if (nexus.isConnected()) {
                nexus.addNexusListener(this);
                nexus.setArcaneListener(this);
                if (connectorCallback != null) {
                    connectorCallback.onSocketConnected();
                }
                return new ConnectResult(true);
            }
            // A connect that neither throws nor connects falls into the null-throwable path and
            // yields ERROR_OTHER.
            throwable = null;
        } catch (Throwable t) {
            throwable = t;
        }
        // Network errors are not counted toward the domain switch, so only refused connections and
        // other failures advance connectErrorCount.
        ConnectResult connectResult = processConnectException(throwable);
        if (!ConnectResult.ERROR_NETWORK.equals(connectResult.getCode())) {
            onConnectError();
        }
        return connectResult;
    }

    /**
     * Example: a NexusException whose wrapped cause message contains "Connection refused" gives
     * ERROR_CONNECT (C00001). Any other NexusException gives ERROR_NETWORK (C00003); one with no
     * cause has an empty message. A non-Nexus throwable gives ERROR_OTHER (C00004).
     */
    private ConnectResult processConnectException(Throwable throwable) {
        if (throwable == null) {
            String message = "null throwable";
            return new ConnectResult(false, ConnectResult.ERROR_OTHER, message);
        }
        L.w(throwable);
        if (throwable instanceof NexusException) {
            Throwable cause = ((NexusException) throwable).getWrappedThrowable();
            String message = (cause != null ? cause.getMessage() : "");
            if (message != null && message.contains("Connection refused")) {
                return new ConnectResult(false, ConnectResult.ERROR_CONNECT, message);
            } else {
                return new ConnectResult(false, ConnectResult.ERROR_NETWORK, message);
            }
        } else {
            String message = throwable.getMessage();
            return new ConnectResult(false, ConnectResult.ERROR_OTHER, message);
        }
    }

    /**
     * Example: the fourth counted failure raises the count to 4, which exceeds 3, so
     * DomainManager.update is tried. If update returns false, the count keeps growing and update
     * is tried again on every later failure.
     */
    private synchronized void onConnectError() {
        connectErrorCount++;
        if (connectErrorCount > 3) {
            if (DomainManager.getInstance().update()) {
                connectErrorCount = 0;
            }
        }
    }

    /**
     * The collector is created before sending, so a reply that arrives immediately is still
     * captured, and it is cancelled on every path. A send failure or any exception returns null,
     * and callers treat any null result as a timeout.
     */
    private ProtoPackets.QYOneMessage sendAndCollectOne(QiyiOneFilter filter, ProtoPackets.QYOneMessage message, long timeout, TimeUnit timeUnit) {
        QOneCollector collector = null;
        try {
            collector = connection.createQOneCollector(filter);
            if (sendOne(message)) {
                L.d("sendOne state: Success");
            } else {
                L.d("sendOne state: Fail");
                return null;
            }
            return collector.nextResult(timeout, timeUnit);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (collector != null) {
                collector.cancel();
            }
        }
    }

    /**
     * Every QYOneMessage goes out as business 3, the number that onArcaneReceive routes to
     * processQimArcane. The packet is logged whether or not the send succeeded.
     */
    private boolean sendOne(ProtoPackets.QYOneMessage one) throws Exception {
        byte[] bytes = ProtoPackets.QYOneMessage.toByteArray(one);
        boolean res = castArcane(3, bytes);
        L.printProtoSent(one);
        return res;
    }

    /**
     * Starts TLS on the current connection unconditionally and reports only whether startTls
     * threw.
     */
    public boolean testTls() {
        try {
            connection.startTls();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends a negotiation request and waits five seconds for the NEGRSP with the same id. TLS
     * starts only when the response sets needTLS. Any exception on the way, including one from
     * startTls, returns false.
     */
    public boolean negotiate() {
        try {
            ProtoPackets.QNegotiation negotiation = Converter.convert(true);
            ProtoPackets.QYOneMessage one = Converter.buildOne(negotiation);
            QiyiOneFilter filter = buildTypeIdFilter(ProtoPackets.QYOneMessage.NEGRSP, negotiation.mId);
            ProtoPackets.QYOneMessage recv = sendAndCollectOne(filter, one, 5, TimeUnit.SECONDS);
            CodeUtils.checkNotNull(recv);
            ProtoPackets.QNegotiationResponse negResponse = recv.getNegrsp();
            boolean needTls = negResponse != null && negResponse.needTLS;
            L.d("Connector negotiate, negResponse needTls: " + needTls);
            if (needTls) {
                connection.startTls();
                L.d("Connector negotiate, start Tls successful!");
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            L.e("Connector negotiate, error: " + e.getMessage());
            return false;
        }
    }

    /** 如果连接已经创建使用此结果，否则重新创建 */
    public synchronized LoginResult authenticate(ImLoginInfo loginInfo, ImDevice imDevice) {
        // Skips the round trip when the flag and ConnState both say the session is live, and
        // returns ALREADY_CONNECTED.
        try {
            if (isQimConnected && ConnState.INSTANCE.isValidState()) {
                L.d("Connector authenticate, already connected.");
                ConnState.INSTANCE.onAlreadyLoggedIn();
                return LoginResult.ALREADY_CONNECTED;
            }
            // Reconnects the socket when needed. A failed connect returns SOCKET_TIMEOUT carrying
            // the ConnectResult's code and message.
            if (!isNexusConnected()) {
                L.d("authenticate,isNexusConnected : false.");
                ConnectResult connectResult = connectSocket();
                if (!connectResult.isSuccess()) {
                    ConnState.getInstance().onLoginTimeout();
                    return LoginResult.SOCKET_TIMEOUT
                            .setCode(connectResult.getCode())
                            .setMessage(connectResult.getMessage());
                }
            }
            ProtoPackets.QAuth qAuth = Converter.convert(loginInfo, imDevice);
            ProtoPackets.QYOneMessage one = Converter.buildOne(qAuth);
            QiyiOneFilter filter = buildTypeIdFilter(ProtoPackets.QYOneMessage.AUTHRSP, qAuth.mId);
            L.d("ConnState is " + ConnState.INSTANCE.getConnState());
            // Waits up to ten seconds for the AUTHRSP whose id equals qAuth.mId. No reply becomes
            // SESSION_TIMEOUT with code C00002, the same string as ConnectResult.ERROR_PROTO.
            ProtoPackets.QYOneMessage qYOneMessage = sendAndCollectOne(filter, one, 10, TimeUnit.SECONDS);
            if (qYOneMessage == null) {
                ConnState.getInstance().onLoginTimeout();
                return LoginResult.SESSION_TIMEOUT
                        .setCode("C00002")
                        .setMessage("no response")
                        .setMid(qAuth.mId);
            }
            L.d("Connector authenticate, recvOne type: " + qYOneMessage.getElementCase());
            String msg = "response: " + qYOneMessage.toString();
            ProtoPackets.QAuthResponse authResponse = qYOneMessage.getAuthrsp();
            // A matching packet without an auth response counts as an incorrect login, and the
            // whole packet text becomes the message.
            if (authResponse == null) {
                ConnState.getInstance().onLoginIncorrect();
                return LoginResult.AUTH_FAILED.setCode(null).setMessage(msg).setMid(qAuth.mId);
            }
            L.d("Connector authenticate, message: (" + authResponse.code + ") " + authResponse.msg);
            return processLoginResult(loginInfo, imDevice, authResponse).setMid(qAuth.mId);
        } catch (Throwable throwable) {
            ConnState.getInstance().onLoginTimeout();
            String errorCode = throwable.getClass().getSimpleName();
            String errorMessage = HCTools.codeLocation(throwable) + throwable.getMessage();
            L.e("Connector authenticate, " + errorCode + ": " + errorMessage);
            return LoginResult.SESSION_TIMEOUT.setCode(errorCode).setMessage(errorMessage).setMid(null);
        }
    }

    /**
     * Any failure while building or querying the connection counts as not connected, so
     * authenticate falls back to connectSocket.
     */
    private boolean isNexusConnected() {
        try {
            return getConnection().isConnected();
        } catch (Exception e) {
            L.e("Connector isNexusConnected, check connected", e);
            return false;
        }
    }

    /**
     * OK and REPEAT_LOGIN both count as logged in: ConnState is told, the session id and token are
     * stored, and the flag is set. BIND_ERROR and SERVER_UNKNOWN become SESSION_TIMEOUT. Every
     * other code, NOT_LAST_DEVICE included, is reported as an incorrect login with the server's
     * code and message.
     */
    private LoginResult processLoginResult(ImLoginInfo loginInfo, ImDevice imDevice, ProtoPackets.QAuthResponse authResponse) {
        LoginResult loginResult = toLoginResult(authResponse.code);
        switch (loginResult) {
            case OK:
            case REPEAT_LOGIN:
                //上报登录成功
                String sessionId = authResponse.sessionId;
                ConnState.getInstance().onLoginSuccess(loginInfo, imDevice);
                storeSessionInfo(sessionId, authResponse.hydratoken);
                setQimConnected();
                break;
            case BIND_ERROR:
            case SERVER_UNKNOWN:
                //上报超时
                ConnState.getInstance().onLoginTimeout();
                // Example: A00006 maps to BIND_ERROR, whose code A00006 is copied onto
                // SESSION_TIMEOUT. The caller therefore sees SESSION_TIMEOUT with code A00006.
                loginResult = LoginResult.SESSION_TIMEOUT
                        .setCode(loginResult.getCode())
                        .setMessage(loginResult.getMessage())
                        .setMid(loginResult.getMid());
                break;
            default:
                //上报密码错误
                ConnState.getInstance().onLoginIncorrect();
                loginResult.setCode(authResponse.code).setMessage(authResponse.msg);
                break;
        }
        return loginResult;
    }

    /**
     * Only the five listed server codes are mapped, and any other string becomes AUTH_FAILED. A
     * null code throws from the string switch, and authenticate's catch reports that as
     * SESSION_TIMEOUT.
     */
    private LoginResult toLoginResult(String code) {
        LoginResult loginResult;
        switch (code) {
            case "A00000":
                loginResult = LoginResult.OK;
                break;
            case "A00005":
                loginResult = LoginResult.NOT_LAST_DEVICE;
                break;
            case "A00006":
                loginResult = LoginResult.BIND_ERROR;
                break;
            case "A00007":
                loginResult = LoginResult.REPEAT_LOGIN;
                break;
            case "A10000":
                loginResult = LoginResult.SERVER_UNKNOWN;
                break;
            default:
                loginResult = LoginResult.AUTH_FAILED;
                break;
        }
        return loginResult;
    }


    /**
     * 写入sessionId hydraToken
     */
    private synchronized void storeSessionInfo(String sessionId, String hydraToken) {
        // The session id stored here is read back by logoutQim when it builds the logout request.
        HCPrefUtils.setQimSessionId(context, sessionId);
        HCPrefUtils.setHydraToken(context, hydraToken);
    }

    /**
     * Picks the protocol by the connection's isNewPort flag. The new port logs out with a QIM
     * request; otherwise the socket is closed and preferences are cleared.
     */
    public synchronized void logout() {
        try {
            Nexus cnn = getConnection();
            if (cnn.isNewPort()) {
                logoutQim();
            } else {
                logoutXmpp();
            }
        } catch (Exception e) {
            L.e("Connector logout, " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }


    /**
     * Sends the same logout packet up to three times, five seconds each, until a LOGOUTRSP with
     * its id arrives. Only a reply clears isQimConnected, but ConnState.onLogout runs either way.
     */
    private void logoutQim() {
        if (!isQimConnected) {
            L.d("Connector logoutQim, already disconnected.");
            return ;
        }
        ProtoPackets.QLogout qLogout = Converter.buildLogout(HCPrefUtils.getQimSessionId(context));
        ProtoPackets.QYOneMessage one = Converter.buildOne(qLogout);
        QiyiOneFilter filter = buildTypeIdFilter(ProtoPackets.QYOneMessage.LOGOUTRSP, qLogout.mId);
        int cnt = 0;
        ProtoPackets.QYOneMessage qYOneMessage = null;
        // Example: two timeouts then a reply end with cnt at 3 and the flag cleared. Three
        // timeouts end the loop with qYOneMessage still null, so isQimConnected stays true.
        while (qYOneMessage == null && cnt++ < 3) {
            qYOneMessage = sendAndCollectOne(filter, one, 5, TimeUnit.SECONDS);
        }
        if (qYOneMessage != null) {
            setQimDisconnected();
        }
        ConnState.getInstance().onLogout();
    }

    /**
     * Calls HCPrefUtils.clear and ConnState.onLogout even when the socket was already closed.
     */
    private void logoutXmpp() {
        Nexus cnn = getConnection();
        if (cnn.isConnected()) {
            cnn.disconnect();
        }
        HCPrefUtils.clear(context);
        ConnState.getInstance().onLogout();
    }

    /**
     * Leaves isQimConnected alone; the flag changes only through logoutQim, checkSpecialMessage or
     * the close callbacks.
     */
    public synchronized void disconnect() {
        try {
            getConnection().disconnectWithoutPresence();
        } catch (Exception e) {
            L.e("Connector disconnect", e);
        }
    }

    /**
     * Sends the fixed ConnectorHeartbeat frame without waiting for a reply. True only means
     * sendPacket did not throw, since its boolean result is ignored here.
     */
    public synchronized boolean ping() {
        try {
            ConnectorHeartbeat heartbeat = new ConnectorHeartbeat();
            PacketConverter converter = new PacketConverter(heartbeat);
            getConnection().sendPacket(converter);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Application-level ping that returns true only if a PONG with the ping's id arrives within
     * five seconds. An incoming PONG does not update HeartbeatState.
     */
    public synchronized boolean pingIm() {
        ProtoPackets.QPing qPing = Converter.buildPing();
        ProtoPackets.QYOneMessage one = Converter.buildOne(qPing);
        QiyiOneFilter filter = buildTypeIdFilter(ProtoPackets.QYOneMessage.PONG, qPing.mId);
        L.d("pingIm start");
        ProtoPackets.QYOneMessage respOne = sendAndCollectOne(filter, one, 5, TimeUnit.SECONDS);
        L.d("pingIm finish");
        return respOne != null;
    }

    /**
     * Reads the user id from the connection's current user JID, so the result depends on how
     * NumUtils.parseLong handles a missing or non-numeric id.
     */
    public long getUserId() {
        String jid = getConnection().getUser();
        String uid = XMPPUtils.parseUserId(jid);
        return NumUtils.parseLong(uid);
    }

    /**
     * Frames body as an Arcane whose Spell header carries the business number, the body length and
     * the MD5 of the body. A null or empty body throws before the try, so the caller gets the
     * exception. Send failures are logged and return false.
     */
    private boolean castArcane(int business, byte[] body) {
        if (body == null || body.length == 0) {
            throw new NullPointerException("Message body is null or empty");
        }

        try {
            byte[] md5 = EncoderUtils.encodeMD5Byte(body);
            Spell spell = Spell.build(business, body.length, md5);

            Arcane arcane = new Arcane(spell, body);
            PacketConverter pktConverter = new PacketConverter(arcane);
            return getConnection().sendPacket(pktConverter);
        } catch (Throwable e) {
            L.e("Connector castArcane", e);
            return false;
        }
    }


    /**
     * Matches only packets of the given element type whose id equals the request id, so concurrent
     * requests of the same type do not take each other's replies.
     */
    private QiyiOneFilter buildTypeIdFilter(int type, String id) {
        return new AndFilter(new TypeFilter(type), new IdFilter(id));
    }


    /**
     * Sends raw bytes under any business number and drops the send result. A null or empty body
     * still throws from castArcane.
     */
    public void sendData(int business, byte[] body) {
        castArcane(business, body);
    }


    /**
     * Notices are sent without waiting for a reply. Commands and plain messages wait for a
     * response and throw TimeoutException when none comes.
     */
    public String sendBaseMessage(BaseMessage message) throws TimeoutException {
        if (message instanceof BaseCommand) {
            return sendImCommand((BaseCommand) message);
        } else if (message instanceof BaseNotice) {
            return sendImNotice((BaseNotice) message);
        } else {
            return sendImMessage(message);
        }
    }

    /**
     * Returns the notice id even when sending fails, because send errors are only printed. It
     * returns null only when the converter yields no packet.
     */
    private String sendImNotice(BaseNotice baseNotice) throws TimeoutException {
        ProtoPackets.QNotice notice = Converter.convert(baseNotice);
        if (notice == null) {
            return null;
        }
        ProtoPackets.QYOneMessage one = Converter.buildOne(notice);
        try {
            sendOne(one);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseNotice.getMessageId();
    }

    /**
     * Waits five seconds for the MSGRSP matching the message id. A null result, from a timeout or
     * a failed send, becomes TimeoutException.
     */
    public String sendImMessage(BaseMessage baseMessage) throws TimeoutException {
        ProtoPackets.QMessage message = Converter.convert(baseMessage);
        ProtoPackets.QYOneMessage one = Converter.buildOne(message);

        QiyiOneFilter filter = buildTypeIdFilter(ProtoPackets.QYOneMessage.MSGRSP, message.mId);
        ProtoPackets.QYOneMessage respOne = sendAndCollectOne(filter, one, 5, TimeUnit.SECONDS);

        if (respOne == null) {
            throw new TimeoutException("Message Timeout.");
        }

        return baseMessage.getMessageId();
    }

    /**
     * Same pattern as sendImMessage, but it waits for a CMDRSP with the command's id.
     */
    public String sendImCommand(BaseCommand baseCommand) throws TimeoutException {
        ProtoPackets.QCommand command = Converter.convert(baseCommand);
        ProtoPackets.QYOneMessage one = Converter.buildOne(command);

        QiyiOneFilter filter = buildTypeIdFilter(ProtoPackets.QYOneMessage.CMDRSP, command.mId);
        ProtoPackets.QYOneMessage respOne = sendAndCollectOne(filter, one, 5, TimeUnit.SECONDS);

        if (respOne == null) {
            throw new TimeoutException("Command Timeout.");
        }

        return baseCommand.getMessageId();
    }

    private void setQimConnected() {
        L.d("Connector, setQimConnected");
        isQimConnected = true;
    }

    private void setQimDisconnected() {
        L.d("Connector, setQimDisconnected");
        isQimConnected = false;
    }


    public boolean isQimConnected() {
        return isQimConnected;
    }


    /** NexusListener **/

    @Override
    public void connectionClosed() {
        // Any socket close clears the QIM flag before the callback runs, so the next authenticate
        // logs in again.
        L.d("Connector, connectionClosed");
        setQimDisconnected();
        if (connectorCallback != null) {
            connectorCallback.onSocketClosed();
        }
    }

    @Override
    public void connectionClosedOnError(Throwable e) {
        L.d("Connector, connectionClosedOnError");
        setQimDisconnected();
        if (connectorCallback != null) {
            connectorCallback.onSocketClosedOnError(e);
        }
        if (e instanceof SocketException) {
            e.printStackTrace();
        }
    }

    @Override
    public void reconnectingIn(int seconds) {
        L.d("Connector, reconnectingIn " + seconds + "s");
    }

    /**
     * Only logs. A Nexus reconnection does not restore isQimConnected, so a new authenticate is
     * needed.
     */
    @Override
    public void reconnectionSuccessful() {
        L.d("Connector, reconnectionSuccessful");

    }

    @Override
    public void reconnectionFailed(Exception e) {
        L.e("Connector, reconnectionFailed");
    }

    /**
     * ArcaneListener
     */
    @Override
    public void onArcaneReceive(Arcane arcane) throws Exception {
        // Without a data listener every arcane is dropped, including business-3 packets meant for
        // qimMessageListener.
        if (dataListener == null) {
            L.d("Connector onArcaneReceive: dataListener == null");
            return ;
        }
        int business = arcane.getSpell().getBusiness();
        L.d("Connector onArcaneReceive, biz: " + business);
        // business 1 is ignored, 3 carries QIM protobuf packets
        if (business != 1) {
            if (business != 3) {
                dataListener.onDataReceived(business, arcane.getBody());
            } else {
                processQimArcane(arcane);
            }
        }
    }

    /**
     * Parses the body as a QYOneMessage and dispatches by element case to qimMessageListener,
     * which has no null check here and must be set first. Cases not listed are skipped by the
     * switch but still reset HeartbeatState.
     */
    private void processQimArcane(Arcane arcane) throws InvalidProtocolBufferNanoException {
        L.d("Connector processQimArcane");
        if (arcane.getSpell().getBusiness() != 3 || arcane.getBody() == null) {
            return;
        }
        ProtoPackets.QYOneMessage recvOne = ProtoPackets.QYOneMessage.parseFrom(arcane.getBody());
        int oneCaseType = recvOne.getElementCase();
        L.d("Connector processQimArcane, parse one, case: " + oneCaseType);

        switch (oneCaseType) {
            case ProtoPackets.QYOneMessage.MSG: //文本消息
                BaseMessage message = Converter.convert(recvOne.getMsg());
                qimMessageListener.onMessageReceived(message.setFromCloudStore(false));
                break;
            case ProtoPackets.QYOneMessage.MSGRSP:
                String messageResponse = Converter.convert(recvOne.getMsgrsp());
                qimMessageListener.onMessageResponseReceived(messageResponse);
                break;
            case ProtoPackets.QYOneMessage.CMD: //命令
                BaseCommand command = Converter.convert(recvOne.getCmd());
                // Checked before the listener runs, so a kickoff has already cleared
                // isQimConnected when the listener sees it.
                checkSpecialMessage(command);
                qimMessageListener.onCommandReceived(command);
                break;
            // After notifying the listener, the ERROR case continues into the PONG label and
            // leaves the switch there.
            case ProtoPackets.QYOneMessage.ERROR: //错误信息
                L.e("Connector, processQimArcane, parse error: " + recvOne.toString());
                BaseError error = Converter.convert(recvOne.getError());
                checkSpecialMessage(error);
                qimMessageListener.onErrorReceived(error);
            case ProtoPackets.QYOneMessage.PONG:
                break;

            case ProtoPackets.QYOneMessage.NOTICE:
                BaseNotice notice = Converter.convert(recvOne.getNotice());
                qimMessageListener.onNoticeReceived(notice);
                break;
        }
        // the pong does not count as received traffic
        if (oneCaseType != ProtoPackets.QYOneMessage.PONG) {
            HeartbeatState.onMessageReceived();
        }
    }

    /**
     * Only KickoffCommand and ConflictError instances clear the QIM flag; any other object, or
     * null, changes nothing.
     */
    private void checkSpecialMessage(Object object) {
        if (object == null) {
            return;
        }
        if (object instanceof KickoffCommand) {
            setQimDisconnected();
        } else if (object instanceof ConflictError) {
            setQimDisconnected();
        }
    }

    /**
     * Acknowledges a received message by id without waiting for a reply; send failures are only
     * printed.
     */
    public void sendMessageResponse(String id, BaseMessage.SessionType sessionType) {
        try {
            sendOne(Converter.buildOne(Converter.buildMessageResponse(id, sessionType)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Constants built without a code start with a null code. The setters overwrite fields on the
     * shared constant and return it. A code, message or mid set during one login stays on that
     * constant until a later call overwrites it.
     */
    public enum LoginResult {
        OK("A00000"),
        SESSION_TIMEOUT,
        SOCKET_TIMEOUT,
        AUTH_FAILED,
        STATE_ERROR,
        ALREADY_CONNECTED,

        NOT_LAST_DEVICE("A00005"),
        BIND_ERROR("A00006"),
        REPEAT_LOGIN("A00007"),
        SERVER_UNKNOWN("A10000"),// 服务器未知错误
        OTHER_ERROR,
        ;
        String code;
        String message;
        String mid;

        LoginResult() {

        }

        LoginResult(String code) {
            this.code = code;
        }

        public String getMid() {
            return mid;
        }

        public LoginResult setMid(String mid) {
            this.mid = mid;
            return this;
        }

        public String getCode() {
            return code;
        }

        public LoginResult setCode(String code) {
            this.code = code;
            return this;
        }

        public String getMessage() {
            return message;
        }

        public LoginResult setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Example: SESSION_TIMEOUT with mid m1, code C00002 and message "no response" prints
         * "[SESSION_TIMEOUT] <m1>(C00002) no response".
         */
        @Override
        public String toString() {
            String str = "[" + this.name() + "] ";
            str += (mid == null ? "" : "<" + mid + ">");
            str += (code == null ? "" : "(" + code + ")");
            str += (message == null ? "" : " " + message);
            return str;
        }
    }

    /**
     * onSocketConnected fires only from connectSocket after a fresh connect. The two close
     * callbacks come from the Nexus listener methods above.
     */
    public interface ConnectorCallback {
        void onSocketConnected();

        void onSocketClosed();

        void onSocketClosedOnError(Throwable e);
    }

    public interface QimMessageListener {
        void onMessageReceived(BaseMessage message);
        void onMessageResponseReceived(String messageId);
        void onCommandReceived(BaseCommand command);
        void onNoticeReceived(BaseNotice notice);
        void onErrorReceived(BaseError error);
    }

    public interface DataListener {
        void onDataReceived(int biz, byte[] data);
    }

    /**
     * toString returns the string given to the constant, so DEVICE prints anonymous.
     */
    public enum SaslType {
        ATOKEN("atoken"),

        DEVICE("anonymous"),

        PASSPORT("passport_authcookie"),

        OPEN_APP("open_app"),

        DEMO("demo"),
        ;

        private String value;

        SaslType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Success results carry no code or message. connectSocket produces C00001, C00003 and C00004,
     * and authenticate reuses the string C00002 for a missing auth reply. Only ERROR_NETWORK is
     * visible outside the package.
     */
    public static class ConnectResult {
        static final String ERROR_CONNECT = "C00001";
        static final String ERROR_PROTO = "C00002";
        public static final String ERROR_NETWORK = "C00003";
        static final String ERROR_OTHER = "C00004";

        private boolean success;
        private String code;
        private String message;

        ConnectResult(boolean success) {
            this.success = success;
        }

        ConnectResult(boolean success, String code, String message) {
            this.success = success;
            this.code = code;
            this.message = message;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }

        public String getCode() {
            return code;
        }
    }

}
