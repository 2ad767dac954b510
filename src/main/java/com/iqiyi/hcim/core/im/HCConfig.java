package com.iqiyi.hcim.core.im;

import com.iqiyi.hcim.connector.Connector;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * How the app uses the IM SDK: who it is (business, service name, resource, client version,
 * unique id), how it logs in, where the servers are, and how long unsent messages are retried.
 */
public class HCConfig {

    private boolean debuggerEnable;
    private String resource;
    private String clientVersion;
    private String uniqueId;
    private String business;
    private String directory;
    private Connector.SaslType authType = Connector.SaslType.PASSPORT;
    private String serviceName;
    private long senderQueueTimeout = TimeUnit.MINUTES.toMillis(10);
    private boolean alwaysKeepAlive;
    private final boolean allowBackup = false;
    private final boolean offlineMessagesAutoReceive = true;
    private Map<String, String> hostMap = new HashMap<>();

    public boolean isDebuggerEnable() {
        return debuggerEnable;
    }

    public void setDebuggerEnable(boolean debuggerEnable) {
        this.debuggerEnable = debuggerEnable;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getBusiness() {
        return business;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    /**
     * The app's folder for the SDK's files.
     */
    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public Connector.SaslType getAuthType() {
        return authType;
    }

    public void setAuthType(Connector.SaslType authType) {
        this.authType = authType;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * In milliseconds: a message older than this is no longer sent again after a new login.
     */
    public long getSenderQueueTimeout() {
        return senderQueueTimeout;
    }

    public void setSenderQueueTimeout(long timeout, TimeUnit unit) {
        this.senderQueueTimeout = unit.toMillis(timeout);
    }

    /**
     * Whether the heartbeat also keeps the socket alive while no user is logged in.
     */
    public boolean isAlwaysKeepAlive() {
        return alwaysKeepAlive;
    }

    public void setAlwaysKeepAlive(boolean alwaysKeepAlive) {
        this.alwaysKeepAlive = alwaysKeepAlive;
    }

    /**
     * Whether the SDK may take backup hosts from the server; the app's own hosts are used.
     */
    public boolean isAllowBackup() {
        return allowBackup;
    }

    /**
     * Whether the server sends the messages that came while the user was offline on login.
     */
    public boolean isOfflineMessagesAutoReceive() {
        return offlineMessagesAutoReceive;
    }

    /**
     * The hosts by name: "connector", "api", "history".
     */
    public Map<String, String> getHostMap() {
        return hostMap;
    }

    public void setHostMap(Map<String, String> hostMap) {
        this.hostMap = hostMap;
    }
}
