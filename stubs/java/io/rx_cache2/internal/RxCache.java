/*
 * Reads the cache file from disk on every call, with no memory layer in front of it as RxCache
 * has. Arguments other than Observable, DynamicKey and EvictProvider, such as RxCache's
 * EvictDynamicKey or DynamicKeyGroup, are ignored.
 */
package io.rx_cache2.internal;

import io.reactivex.Observable;
import io.rx_cache2.DynamicKey;
import io.rx_cache2.EvictProvider;
import io.rx_cache2.LifeCache;
import io.rx_cache2.ProviderKey;
import io.victoralbertos.jolyglot.GsonSpeaker;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for RxCache (not served). using(Class) gives a proxy of a provider interface whose
 * methods take the loader Observable, an optional DynamicKey and an optional EvictProvider: the
 * loader's result is kept as JSON in a file named by the provider key (@ProviderKey, else the
 * method name) and the dynamic key, and given back instead of running the loader until its
 * @LifeCache runs out. An evicting call drops the provider's files first; with
 * useExpiredDataIfLoaderNotAvailable(true), an expired entry answers when the loader fails.
 */
public final class RxCache {
    private final boolean useExpiredDataIfLoaderNotAvailable;
    private final File cacheDirectory;
    private final GsonSpeaker jolyglot;

    private RxCache(Builder builder, File cacheDirectory, GsonSpeaker jolyglot) {
        this.useExpiredDataIfLoaderNotAvailable = builder.useExpiredDataIfLoaderNotAvailable;
        this.cacheDirectory = cacheDirectory;
        this.jolyglot = jolyglot;
    }

    @SuppressWarnings("unchecked")
    public <T> T using(Class<T> providers) {
        return (T) Proxy.newProxyInstance(providers.getClassLoader(), new Class<?>[]{providers}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                return provide(method, args);
            }
        });
    }

    private static class Record {
        long time;
        String data;
    }

    private Observable<Object> provide(Method method, Object[] args) {
        Observable<Object> loader = null;
        Object dynamicKey = "";
        boolean evict = false;
        for (Object arg : args) {
            if (arg instanceof Observable) {
                loader = (Observable<Object>) arg;
            } else if (arg instanceof DynamicKey) {
                dynamicKey = ((DynamicKey) arg).getDynamicKey();
            } else if (arg instanceof EvictProvider) {
                evict = ((EvictProvider) arg).evict();
            }
        }
        if (loader == null) {
            throw new IllegalArgumentException(method.getName() + " needs an Observable loader");
        }
        ProviderKey providerKey = method.getAnnotation(ProviderKey.class);
        final String provider = providerKey != null ? providerKey.value() : method.getName();
        LifeCache lifeCache = method.getAnnotation(LifeCache.class);
        final long lifeMillis = lifeCache != null ? lifeCache.timeUnit().toMillis(lifeCache.duration()) : 0;
        // The first type argument is taken as the data type unchanged; RxCache unwraps
        // Observable<Reply<T>> and answers with a Reply, which this stub never builds.
        final Type type = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
        final File file = new File(cacheDirectory, encode(provider) + "$" + encode(String.valueOf(dynamicKey)));
        final Observable<Object> source = loader;
        final boolean evictAll = evict;
        return Observable.defer(() -> {
            if (evictAll) {
                evict(provider);
            }
            final Record record = read(file);
            if (record != null && (lifeMillis <= 0 || System.currentTimeMillis() - record.time < lifeMillis)) {
                return Observable.just(jolyglot.fromJson(record.data, type));
            }
            return source.map(data -> {
                write(file, data);
                return data;
            }).onErrorResumeNext((Throwable error) -> record != null && useExpiredDataIfLoaderNotAvailable
                    ? Observable.just(jolyglot.fromJson(record.data, type))
                    : Observable.error(error));
        });
    }

    private static String encode(String name) {
        try {
            return URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized Record read(File file) {
        if (!file.isFile()) {
            return null;
        }
        try {
            return jolyglot.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Record.class);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private synchronized void write(File file, Object data) throws IOException {
        Record record = new Record();
        record.time = System.currentTimeMillis();
        record.data = jolyglot.toJson(data);
        cacheDirectory.mkdirs();
        Files.write(file.toPath(), jolyglot.toJson(record).getBytes(StandardCharsets.UTF_8));
    }

    private synchronized void evict(String provider) {
        File[] files = cacheDirectory.listFiles();
        if (files == null) {
            return;
        }
        String prefix = encode(provider) + "$";
        for (File file : files) {
            if (file.getName().startsWith(prefix)) {
                file.delete();
            }
        }
    }

    /**
     * Unlike RxCache's builder, this one has no setMaxMBPersistenceCache, and the stub sets no
     * size limit on its files.
     */
    public static final class Builder {
        private boolean useExpiredDataIfLoaderNotAvailable;

        public Builder useExpiredDataIfLoaderNotAvailable(boolean useExpiredDataIfLoaderNotAvailable) {
            this.useExpiredDataIfLoaderNotAvailable = useExpiredDataIfLoaderNotAvailable;
            return this;
        }

        public RxCache persistence(File cacheDirectory, GsonSpeaker jolyglot) {
            return new RxCache(this, cacheDirectory, jolyglot);
        }
    }
}
