package org.velreren.android.pingback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.velreren.android.pingback.params.PingbackParameterAppender;

/**
 * The default pingback URL and the parameter appenders: one per URL path, a default one for the
 * other URLs, and the network security one.
 */
public class PingbackParameterRegistry {

    private static final PingbackParameterRegistry INSTANCE = new PingbackParameterRegistry();

    private final Map<String, PingbackParameterAppender> mAppenders = new ConcurrentHashMap<>();
    private volatile String mDefaultUrl;
    private volatile PingbackParameterAppender mDefaultAppender;
    private volatile PingbackParameterAppender mNetworkSecurityAppender;

    public static PingbackParameterRegistry getInstance() {
        return INSTANCE;
    }

    public void registerDefaultUrl(String url) {
        mDefaultUrl = url;
    }

    public String getDefaultPingbackUrl() {
        return mDefaultUrl;
    }

    public void registerDefaultCommonParameterAppender(PingbackParameterAppender appender) {
        mDefaultAppender = appender;
    }

    /**
     * The appender for the URLs whose path is the given one, e.g. "/v5/alt/act".
     */
    public void registerCommonParameterAppender(String path, PingbackParameterAppender appender) {
        mAppenders.put(path, appender);
    }

    public void registerNetworkSecurityParameterAppender(PingbackParameterAppender appender) {
        mNetworkSecurityAppender = appender;
    }

    public PingbackParameterAppender getNetworkSecurityParameterAppender() {
        return mNetworkSecurityAppender;
    }

    /**
     * The appender registered for the URL's path, else the default one.
     */
    public PingbackParameterAppender getCommonParameter(String url) {
        if (url != null) {
            String path = android.net.Uri.parse(url).getPath();
            PingbackParameterAppender appender = path == null ? null : mAppenders.get(path);
            if (appender != null) {
                return appender;
            }
        }
        return mDefaultAppender;
    }
}
