/*
 * Process-wide singleton holding the host app's context, HTTP proxy, base core, client and UI
 * config. It also holds one implementation per annotated API interface. addHttpApi builds that
 * implementation once per interface through ApiProxyFactory, and getHttpApi returns it, or null if
 * the interface was never added. The plain fields are set and read without locking.
 */
package com.iqiyi.passportsdk.internal;

import com.iqiyi.passportsdk.external.IBaseCore;
import com.iqiyi.passportsdk.external.IClient;
import com.iqiyi.passportsdk.external.IContext;
import com.iqiyi.passportsdk.external.IUIConfig;
import com.iqiyi.passportsdk.external.http.IHttpProxy;
import com.iqiyi.passportsdk.http.ApiProxyFactory;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 保存接入方在 Passport.init 时给出的实现，以及按注解生成的各接口实现
 */
public class ClientDelegate {

    private static final ClientDelegate INSTANCE = new ClientDelegate();

    /**
     * Keyed by interface Class. Each value is what ApiProxyFactory.create returned for that
     * interface.
     */
    private final ConcurrentHashMap<Class<?>, Object> httpApis = new ConcurrentHashMap<>();
    private IContext getter;
    private IHttpProxy httpProxy;
    private IBaseCore baseCore;
    private IClient client;
    private IUIConfig uiConfig;

    private ClientDelegate() {
    }

    public static ClientDelegate getInstance() {
        return INSTANCE;
    }

    /**
     * 为接口生成实现，已有的不再生成
     */
    public void addHttpApi(Class clazz) {
        if (!httpApis.containsKey(clazz)) {
            httpApis.put(clazz, ApiProxyFactory.create(clazz));
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getHttpApi(Class<T> clazz) {
        // The unchecked cast is sound only because each value was created for its own key class.
        return (T) httpApis.get(clazz);
    }

    public IContext getGetter() {
        return getter;
    }

    public void setGetter(IContext getter) {
        this.getter = getter;
    }

    public IHttpProxy getHttpProxy() {
        return httpProxy;
    }

    public void setHttpProxy(IHttpProxy httpProxy) {
        this.httpProxy = httpProxy;
    }

    public IBaseCore getBaseCore() {
        return baseCore;
    }

    public void setBaseCore(IBaseCore baseCore) {
        this.baseCore = baseCore;
    }

    public IClient getClient() {
        return client;
    }

    public void setClient(IClient client) {
        this.client = client;
    }

    public IUIConfig getUIConfig() {
        return uiConfig;
    }

    public void setUIConfig(IUIConfig uiConfig) {
        this.uiConfig = uiConfig;
    }
}
