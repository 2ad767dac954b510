package standin;

import com.iqiyi.hcim.connector.Arcane;
import com.iqiyi.hcim.connector.Spell;
import com.iqiyi.hcim.proto.nano.ProtoPackets;
import com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage;
import com.iqiyi.hcim.utils.encode.EncoderUtils;
import com.iqiyi.nexus.NexusConfiguration;
import com.google.protobuf.nano.MessageNano;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Stand-in of the IM connector (chat-conn.example): a socket server on the QIM port of the
 * stand-ins' per-run address, speaking the connector's packets (see the connector's Mana and
 * ProtoPackets). It answers negotiation (no TLS), login (a passport login needs the auth cookie of
 * that account's session at the sign-in stand-in), ping, logout, messages and commands; it passes
 * a message on to its receiver when that one is logged in, and sendMessage lets a run send a user
 * a message.
 */
public final class ImServer {

    public static final String CONNECTOR_HOST = "chat-conn.example";
    private static final String SERVER_KEY = "standin.imserver";
    private static final String HANDLER_KEY = "standin.imserver.handler";

    private static final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private static final List<String> acks = Collections.synchronizedList(new ArrayList<String>());

    private ImServer() {
    }

    @SuppressWarnings("unchecked")
    static void register() {
        // Robolectric may load this class again in another sandbox: the socket stays, kept in the
        // system properties, and the new class takes over the connections it accepts.
        System.getProperties().put(HANDLER_KEY, (Consumer<Socket>) socket -> new Session(socket).start());
        if (System.getProperties().get(SERVER_KEY) == null) {
            final ServerSocket server;
            try {
                server = new ServerSocket(NexusConfiguration.QIM_PORT, 50, InetAddress.getByName(StandIns.start()));
            } catch (Exception e) {
                throw new IllegalStateException("can't listen on the QIM port", e);
            }
            System.getProperties().put(SERVER_KEY, server);
            Thread acceptor = new Thread(() -> {
                while (!server.isClosed()) {
                    try {
                        Socket socket = server.accept();
                        ((Consumer<Socket>) System.getProperties().get(HANDLER_KEY)).accept(socket);
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "ImServer-accept");
            acceptor.setDaemon(true);
            acceptor.start();
        }
        StandIns.host(CONNECTOR_HOST);
    }

    /** Sends the logged-in user a text message; returns its id, null when that user is not logged in. */
    public static String sendMessage(String from, String to, String body) {
        Session session = sessions.get(to);
        if (session == null) {
            return null;
        }
        ProtoPackets.QMessage message = new ProtoPackets.QMessage();
        message.mId = UUID.randomUUID().toString().replace("-", "");
        message.from = from;
        message.to = to;
        message.body = body;
        message.date = System.currentTimeMillis();
        return session.sendQim(QYOneMessage.MSG, message) ? message.mId : null;
    }

    /** Whether the account is logged in. */
    public static boolean isLoggedIn(String account) {
        return sessions.containsKey(account);
    }

    /** The ids of the messages the clients acknowledged. */
    public static List<String> acks() {
        synchronized (acks) {
            return new ArrayList<>(acks);
        }
    }

    private static final class Session extends Thread {
        private final Socket socket;
        private OutputStream out;
        private String account;

        Session(Socket socket) {
            super("ImServer-session");
            setDaemon(true);
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                out = socket.getOutputStream();
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (true) {
                    Arcane arcane = Arcane.readFrom(in);
                    if (arcane == null) {
                        continue;
                    }
                    int business = arcane.getSpell().getBusiness();
                    if (business == 3) {
                        onQim(QYOneMessage.parseFrom(arcane.getBody()));
                    }
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                if (account != null) {
                    sessions.remove(account, this);
                }
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // already closed
                }
            }
        }

        private void onQim(QYOneMessage one) {
            ProtoPackets.Element request = one.getElement();
            switch (one.getElementCase()) {
                case QYOneMessage.NEGOTIATION:
                    sendQim(QYOneMessage.NEGRSP, reply(new ProtoPackets.QNegotiationResponse(), request));
                    break;
                case QYOneMessage.AUTH:
                    ProtoPackets.QAuth auth = one.getAuth();
                    ProtoPackets.QAuthResponse authResponse = reply(new ProtoPackets.QAuthResponse(), request);
                    if (!accepts(auth)) {
                        authResponse.code = "A00001";
                        authResponse.msg = "not signed in";
                    } else {
                        authResponse.code = "A00000";
                        authResponse.msg = "success";
                        authResponse.sessionId = UUID.randomUUID().toString();
                        authResponse.hydratoken = UUID.randomUUID().toString();
                        authResponse.jid = auth.account + "@" + auth.domain + "/" + auth.resource;
                        account = auth.account;
                        sessions.put(account, this);
                    }
                    sendQim(QYOneMessage.AUTHRSP, authResponse);
                    break;
                case QYOneMessage.PING:
                    sendQim(QYOneMessage.PONG, reply(new ProtoPackets.QPong(), request));
                    break;
                case QYOneMessage.MSG:
                    ProtoPackets.QMessage message = one.getMsg();
                    sendQim(QYOneMessage.MSGRSP, reply(new ProtoPackets.QMessageResponse(), request));
                    Session receiver = sessions.get(message.to);
                    if (receiver != null && receiver != this) {
                        receiver.sendQim(QYOneMessage.MSG, message);
                    }
                    break;
                case QYOneMessage.MSGRSP:
                    acks.add(request.mId);
                    break;
                case QYOneMessage.CMD:
                    sendQim(QYOneMessage.CMDRSP, reply(new ProtoPackets.QCommandResponse(), request));
                    break;
                case QYOneMessage.LOGOUT:
                    sendQim(QYOneMessage.LOGOUTRSP, reply(new ProtoPackets.QLogoutResponse(), request));
                    if (account != null) {
                        sessions.remove(account, this);
                        account = null;
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * A passport login (the app's only login type) needs the auth cookie of a live session of
         * that account at the sign-in stand-in.
         */
        private boolean accepts(ProtoPackets.QAuth auth) {
            if (auth.account.isEmpty() || !"passport_authcookie".equals(auth.authType)) {
                return false;
            }
            Long uid = PassportServer.uidOf(auth.token);
            return uid != null && auth.account.equals(String.valueOf(uid));
        }

        private static <T extends ProtoPackets.Element> T reply(T response, ProtoPackets.Element request) {
            response.mId = request.mId;
            return response;
        }

        boolean sendQim(int elementCase, ProtoPackets.Element element) {
            return send(3, MessageNano.toByteArray(new QYOneMessage().setElement(elementCase, element)));
        }

        synchronized boolean send(int business, byte[] body) {
            try {
                out.write(new Arcane(Spell.build(business, body.length, EncoderUtils.encodeMD5Byte(body)), body).toByteArray());
                out.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }
}
