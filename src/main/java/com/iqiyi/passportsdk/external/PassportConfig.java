/*
 * Bundles the six collaborators the passport code is configured with, assembled through a chained
 * Builder. Each setter stores its argument and returns the same builder, and build() copies
 * whatever was set into final fields.
 */
package com.iqiyi.passportsdk.external;

import com.iqiyi.passportsdk.external.http.IHttpProxy;

public class PassportConfig {
    public final IContext getter;
    public final IHttpProxy httpProxy;
    public final UserCache cache;
    public final IClient client;
    public final IBaseCore basecore;
    public final IUIConfig uiconfig;

    /**
     * The builder's fields are read once here, so changing the builder later leaves this config
     * untouched. final fixes only the references, not the state of the objects they point to.
     */
    public PassportConfig(Builder builder) {
        this.getter = builder.getter;
        this.httpProxy = builder.httpProxy;
        this.cache = builder.cache;
        this.client = builder.client;
        this.basecore = builder.basecore;
        this.uiconfig = builder.uiconfig;
    }

    public static class Builder {
        private IContext getter;
        private IHttpProxy httpProxy;
        private UserCache cache;
        private IClient client;
        private IBaseCore basecore;
        private IUIConfig uiconfig;

        public Builder setGetter(IContext getter) {
            this.getter = getter;
            return this;
        }

        public Builder setHttpProxy(IHttpProxy httpProxy) {
            this.httpProxy = httpProxy;
            return this;
        }

        public Builder setCache(UserCache cache) {
            this.cache = cache;
            return this;
        }

        public Builder setClient(IClient client) {
            this.client = client;
            return this;
        }

        public Builder setBaseCore(IBaseCore basecore) {
            this.basecore = basecore;
            return this;
        }

        public Builder setUIConfig(IUIConfig uiconfig) {
            this.uiconfig = uiconfig;
            return this;
        }
        /**
         * build() performs no checks, so any setter never called leaves its field null in the
         * result.
         */
        public PassportConfig build() {
            return new PassportConfig(this);
        }
    }
}
