/*
 * Owns one socket to the connector and starts a daemon reader thread for each connection.
 * connectSocket opens the socket, first upgrading it to TLS when the configuration requires it,
 * and open then starts the reader. read parses each packet and gives QIM ones to processQim, which
 * records the logged-in user, hands the packet to every collector and may swap in a TLS socket
 * mid-stream. The packet then goes to the arcane listener. Writers share the current output stream
 * under writeLock, and close marks the shutdown so that the reader's resulting error is not
 * reported as a failure.
 */
package com.iqiyi.nexus;

import com.iqiyi.hcim.connector.Arcane;
import com.iqiyi.hcim.connector.ArcaneListener;
import com.iqiyi.hcim.connector.PacketConverter;
import com.iqiyi.hcim.proto.nano.ProtoPackets;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.nexus.filter.QiyiOneFilter;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The socket connection to the IM connector. A reader thread takes the incoming packets: QIM
 * packets go to the collectors waiting for them, every packet with a body goes to the arcane
 * listener. When the server answers a negotiation with "need TLS", the reader switches the
 * connection to TLS before it reads on, and startTls returns once that is done.
 */
public class Nexus {

    /**
     * Used both for the TCP connect and as the time startTls waits.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;

    private final NexusConfiguration config;
    /**
     * Copy-on-write lists, so the reader thread can iterate while other threads add or remove
     * entries.
     */
    private final List<NexusListener> listeners = new CopyOnWriteArrayList<>();
    private final List<QOneCollector> collectors = new CopyOnWriteArrayList<>();
    private final Object writeLock = new Object();
    private volatile ArcaneListener arcaneListener;
    /**
     * The socket, streams and flags are volatile because the reader thread replaces them during a
     * TLS switch while callers on other threads read them.
     */
    private volatile Socket socket;
    private volatile DataInputStream input;
    private volatile OutputStream output;
    private volatile boolean closing;
    /**
     * Released once the connection runs on TLS. open replaces it for each new connection.
     */
    private volatile CountDownLatch tlsDone = new CountDownLatch(1);
    private volatile String user;

    public Nexus(NexusConfiguration config) {
        this.config = config;
    }

    /**
     * Synchronized with close, so a connect and a close do not interleave. A live connection is
     * kept as it is, and no second reader starts.
     */
    public synchronized void connectSocket() throws NexusException {
        if (isConnected()) {
            return;
        }
        try {
            Socket plain = new Socket();
            // Fails after 10 seconds without a TCP connection. The IOException becomes a
            // NexusException naming the host and port.
            plain.connect(new InetSocketAddress(config.getHost(), config.getPort()), CONNECT_TIMEOUT_MS);
            Socket connected = plain;
            if (config.getSecurityMode() == NexusConfiguration.SecurityMode.required) {
                connected = toTls(plain);
            }
            open(connected);
        } catch (IOException e) {
            throw new NexusException("Cannot connect to " + config.getHost() + ":" + config.getPort(), e);
        }
    }

    private void open(Socket connected) throws IOException {
        socket = connected;
        input = new DataInputStream(new BufferedInputStream(connected.getInputStream()));
        output = connected.getOutputStream();
        closing = false;
        // A socket that is already TLS starts with a zero count, so startTls returns at once.
        tlsDone = new CountDownLatch(connected instanceof SSLSocket ? 0 : 1);
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read();
            }
        }, "Nexus-reader");
        // A daemon thread, so a reader blocked in a read does not keep the process alive.
        reader.setDaemon(true);
        reader.start();
    }

    private SSLSocket toTls(Socket plain) throws IOException {
        SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        // Layers TLS over the connected socket. The last argument makes closing the TLS socket
        // close the plain one too.
        SSLSocket tls = (SSLSocket) factory.createSocket(plain, config.getHost(), config.getPort(), true);
        tls.startHandshake();
        // SSLSocket checks the certificate chain but not the host name, so the platform's HTTPS
        // host name check runs after the handshake.
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(config.getHost(), tls.getSession())) {
            tls.close();
            throw new SSLPeerUnverifiedException("Certificate does not match host " + config.getHost());
        }
        return tls;
    }

    private void read() {
        // The socket this thread serves. Once a later open replaces the field, this loop ends at
        // its next check.
        Socket own = socket;
        try {
            while (!closing && own == socket) {
                Arcane arcane = Arcane.readFrom(input);
                if (arcane == null) {
                    continue;
                }
                // Business 3 marks a QIM packet. When processQim has switched to TLS, own moves to
                // the new socket so the loop keeps reading from it.
                if (arcane.getSpell().getBusiness() == 3
                        && processQim(ProtoPackets.QYOneMessage.parseFrom(arcane.getBody()))) {
                    own = socket;
                }
                ArcaneListener listener = arcaneListener;
                if (listener != null) {
                    // A listener that throws is only logged, so it cannot stop the reader.
                    try {
                        listener.onArcaneReceive(arcane);
                    } catch (Exception e) {
                        L.e("Nexus, arcane listener", e);
                    }
                }
            }
        } catch (IOException e) {
            // An IOException caused by close() or by a replaced socket is expected. Only an
            // unplanned failure on the current socket closes it and notifies the listeners.
            if (!closing && own == socket) {
                close();
                for (NexusListener listener : listeners) {
                    listener.connectionClosedOnError(e);
                }
            }
        }
    }

    /**
     * True when the connection switched to TLS.
     */
    private boolean processQim(ProtoPackets.QYOneMessage message) throws IOException {
        ProtoPackets.QAuthResponse auth = message.getAuthrsp();
        // Only a successful auth answer with a non-empty jid sets user.
        if (auth != null && "A00000".equals(auth.code) && !auth.jid.isEmpty()) {
            user = auth.jid;
        }
        // Collectors see every QIM packet before any TLS switch, so a waiting caller also gets the
        // negotiation answer.
        for (QOneCollector collector : collectors) {
            collector.processPacket(message);
        }
        ProtoPackets.QNegotiationResponse negotiation = message.getNegrsp();
        // The switch runs on the reader thread between two reads, so TLS bytes are never read as
        // plain ones. The socket type check keeps a second request from wrapping the socket twice.
        if (negotiation != null && negotiation.needTLS && !(socket instanceof SSLSocket)) {
            SSLSocket tls = toTls(socket);
            socket = tls;
            input = new DataInputStream(new BufferedInputStream(tls.getInputStream()));
            output = tls.getOutputStream();
            // Releases startTls only after the socket and both streams point at TLS.
            tlsDone.countDown();
            return true;
        }
        return false;
    }

    /**
     * Waits until the connection runs on TLS, which the server asks for in its negotiation answer.
     */
    public void startTls() throws NexusException, InterruptedException {
        // Reads the latch of the current connection and fails if the switch has not happened
        // within 10 seconds.
        if (!tlsDone.await(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
            throw new NexusException("TLS was not started", null);
        }
    }

    public boolean isConnected() {
        Socket current = socket;
        // A socket that was never connected, or has been closed, counts as down.
        return current != null && current.isConnected() && !current.isClosed();
    }

    /**
     * Whether the connection speaks the QIM protocol (on the QIM port) rather than XMPP.
     */
    public boolean isNewPort() {
        return config.getPort() == NexusConfiguration.QIM_PORT;
    }

    /**
     * The full id the server gave the logged-in user, or null before a login.
     */
    public String getUser() {
        return user;
    }

    public void addNexusListener(NexusListener listener) {
        // A listener that was already added is not added again, so it hears each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setArcaneListener(ArcaneListener listener) {
        this.arcaneListener = listener;
    }

    public QOneCollector createQOneCollector(QiyiOneFilter filter) {
        // The collector receives packets from the next read on, until cancel removes it.
        QOneCollector collector = new QOneCollector(this, filter);
        collectors.add(collector);
        return collector;
    }

    void removeCollector(QOneCollector collector) {
        collectors.remove(collector);
    }

    /**
     * False when the connection is down or the write failed.
     */
    public boolean sendPacket(PacketConverter packet) {
        // A single lock for all writers, so the bytes of two packets never interleave on the
        // stream.
        synchronized (writeLock) {
            if (!isConnected()) {
                return false;
            }
            try {
                // Writes to the output of the current socket, which is the TLS one after a switch.
                output.write(packet.toByteArray());
                output.flush();
                return true;
            } catch (IOException e) {
                L.e("Nexus sendPacket", e);
                return false;
            }
        }
    }

    public void disconnect() {
        // Listeners hear connectionClosed only when this call closed an open socket. A second
        // disconnect says nothing.
        if (close()) {
            for (NexusListener listener : listeners) {
                listener.connectionClosed();
            }
        }
    }

    /**
     * A QIM connection sends no presence, so this is disconnect.
     */
    public void disconnectWithoutPresence() {
        disconnect();
    }

    private synchronized boolean close() {
        Socket current = socket;
        if (current == null || current.isClosed()) {
            return false;
        }
        // Set before closing, so the reader stays quiet when its blocked read throws. open clears
        // the flag again.
        closing = true;
        // The login state ends with the connection.
        user = null;
        try {
            current.close();
        } catch (IOException e) {
            L.w(e);
        }
        return true;
    }
}
