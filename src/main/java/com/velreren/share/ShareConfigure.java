/*
 * Holds the app's hooks and target keys for the share library in one object filled through
 * Builder. The Builder creates a single instance up front, each setter writes one field and
 * returns the Builder for chaining, and build hands back that same instance. Fields never set stay
 * null, and setters called after build still change the returned configure.
 */
package com.velreren.share;

import com.velreren.share.delegate.IDebuglog;
import com.velreren.share.delegate.IImageLoader;
import com.velreren.share.delegate.IToast;
import com.velreren.share.deliver.IPingback;

/**
 * What the app gives the share library: its log, toast, image loader and statistics, and the app
 * keys of the platforms. Made with the Builder and handed to ShareDelegate.config.
 */
public class ShareConfigure {

    private IDebuglog debugLog;
    private IToast toast;
    private IImageLoader imageLoader;
    private IPingback pingback;
    /**
     * Keys, the redirect url and the scope are stored as given; no null or empty check happens
     * here.
     */
    private String qqKey;
    private String wechatKey;
    private String sinaKey;
    private String sinaRredirectUrl;
    private String sinaScope;

    /**
     * Private so that instances come only from Builder.
     */
    private ShareConfigure() {
    }

    public IDebuglog getDebugLog() {
        return debugLog;
    }

    public IToast getToast() {
        return toast;
    }

    public IImageLoader getImageLoader() {
        return imageLoader;
    }

    public IPingback getPingback() {
        return pingback;
    }

    public String getQQKey() {
        return qqKey;
    }

    public String getWechatKey() {
        return wechatKey;
    }

    public String getSinaKey() {
        return sinaKey;
    }

    public String getSinaRredirectUrl() {
        return sinaRredirectUrl;
    }

    public String getSinaScope() {
        return sinaScope;
    }

    public static class Builder {
        /**
         * One instance per Builder, filled in place rather than assembled at build time.
         */
        private final ShareConfigure configure = new ShareConfigure();

        public Builder debug(IDebuglog debugLog) {
            configure.debugLog = debugLog;
            return this;
        }

        public Builder toast(IToast toast) {
            configure.toast = toast;
            return this;
        }

        public Builder imageLoader(IImageLoader imageLoader) {
            configure.imageLoader = imageLoader;
            return this;
        }

        public Builder pingback(IPingback pingback) {
            configure.pingback = pingback;
            return this;
        }

        public Builder qqKey(String key) {
            configure.qqKey = key;
            return this;
        }

        public Builder weChatKey(String key) {
            configure.wechatKey = key;
            return this;
        }

        public Builder sinaKey(String key) {
            configure.sinaKey = key;
            return this;
        }

        public Builder sinaRredirectUrl(String url) {
            configure.sinaRredirectUrl = url;
            return this;
        }

        public Builder sinaScope(String scope) {
            configure.sinaScope = scope;
            return this;
        }

        /**
         * Returns the same object on each call, so calling build twice gives two references to one
         * configure.
         */
        public ShareConfigure build() {
            return configure;
        }
    }
}
