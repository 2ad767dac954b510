/*
 * Gives callers an implementation of an interface for a named process. When the caller already
 * runs in that process, it makes a plain instance of the implementation class. Otherwise it
 * returns a dynamic proxy whose CableInvokeHandler forwards each call to that process, and it
 * caches that proxy. getAppContext asserts that initOnProviderCreate has stored the context, so
 * any call to of() must come after that.
 */
package com.iqiyi.cable;

import android.content.Context;
import android.support.annotation.NonNull;

import com.iqiyi.cable.init.CableInitializer;
import com.iqiyi.cable.util.Assertions;
import com.iqiyi.cable.util.LogUtils;
import com.iqiyi.cable.util.ProcessUtils;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * cable入口类，以及cable控制类。
 */
public class Cable {

    /**
     * Proxies are keyed only by implementation class name, so a later call for the same
     * implementation returns the first proxy, whatever interface or process name it passes.
     */
    private static final Map<String, Object> PROXY_CACHE = new ConcurrentHashMap<>();

    private static Context sAppContext;

    @NonNull
    public static <Interface> Interface of(@NonNull Class<Interface> interfaceClass, @NonNull Class<? extends Interface> implClass,
                                           @NonNull String processName) {
        Assertions.assertCableClass(interfaceClass, implClass);

        Object instance = null;
        // In the target process the implementation is built with its no-argument constructor; if
        // that throws, newInstance returns null and the code falls through to the proxy path.
        if (ProcessUtils.isCurrentProcess(getAppContext(), processName)) {
            instance = newInstance(implClass);
        }
        if (instance != null) {
            return (Interface) instance;
        }

        String key = implClass.getName();
        if (PROXY_CACHE.containsKey(key)) {
            return (Interface) PROXY_CACHE.get(key);
        }
        Object proxy = Proxy.newProxyInstance(interfaceClass.getClassLoader(),
                new Class<?>[]{interfaceClass}, new CableInvokeHandler(processName, implClass));
        PROXY_CACHE.put(key, proxy);
        return (Interface) proxy;
    }

    private static <Interface> Interface newInstance(@NonNull Class<? extends Interface> implClass) {
        try {
            return implClass.newInstance();
        } catch (Exception e) {
            LogUtils.e("Cable", "newInstance err %s", e);
            return null;
        }
    }

    @NonNull
    public static Context getAppContext() {
        Assertions.assertNotNull(sAppContext, "Cable not init");
        return sAppContext;
    }

    public static boolean isDebug() {
        return CableInitializer.getInitializer().isDebug();
    }

    /**
     * Stores the context that getAppContext asserts on, then runs init with no custom initializer.
     */
    static void initOnProviderCreate(@NonNull Context context) {
        sAppContext = context;
        init(null);
    }

    public static void init(CableInitializer initializer) {
        CableInitializer.init(initializer);
    }

}
