package com.iqiyi.nexus;

/**
 * Where and how the connection connects: the connector host, on the QIM port, with or without
 * TLS from the start. The SASL, certificate, roster and presence switches are those of the XMPP
 * connection; a QIM connection has no roster or presence, authenticates with QAuth and checks
 * the server's certificate as the platform does.
 */
public class NexusConfiguration {

    public static final int QIM_PORT = 5288;

    public enum SecurityMode {
        required,
        enabled,
        disabled
    }

    private final String host;
    private boolean debuggerEnabled;
    private SecurityMode securityMode = SecurityMode.enabled;
    private boolean saslAuthenticationEnabled = true;
    private boolean selfSignedCertificateEnabled;
    private boolean rosterLoadedAtLogin = true;
    private boolean sendPresence = true;

    public NexusConfiguration(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return QIM_PORT;
    }

    public boolean isDebuggerEnabled() {
        return debuggerEnabled;
    }

    public void setDebuggerEnabled(boolean debuggerEnabled) {
        this.debuggerEnabled = debuggerEnabled;
    }

    /**
     * required: TLS from the start; otherwise TLS only when the server asks for it.
     */
    public SecurityMode getSecurityMode() {
        return securityMode;
    }

    public void setSecurityMode(SecurityMode securityMode) {
        this.securityMode = securityMode;
    }

    public boolean isSASLAuthenticationEnabled() {
        return saslAuthenticationEnabled;
    }

    public void setSASLAuthenticationEnabled(boolean enabled) {
        this.saslAuthenticationEnabled = enabled;
    }

    public boolean isSelfSignedCertificateEnabled() {
        return selfSignedCertificateEnabled;
    }

    public void setSelfSignedCertificateEnabled(boolean enabled) {
        this.selfSignedCertificateEnabled = enabled;
    }

    public boolean isRosterLoadedAtLogin() {
        return rosterLoadedAtLogin;
    }

    public void setRosterLoadedAtLogin(boolean rosterLoadedAtLogin) {
        this.rosterLoadedAtLogin = rosterLoadedAtLogin;
    }

    public boolean isSendPresence() {
        return sendPresence;
    }

    public void setSendPresence(boolean sendPresence) {
        this.sendPresence = sendPresence;
    }
}
