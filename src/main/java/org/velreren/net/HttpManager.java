/*
 * Holds the one OkHttpClient that every request starts from. initHttpEnvironment replaces it with
 * a client from a Builder; if client() is asked first, a default Builder makes one lazily. The
 * Builder adds a disk cache when given a directory and, when extra certificates were read, sets up
 * TLS that accepts a server chain if either the system trust store or a store of those
 * certificates accepts it.
 */
package org.velreren.net;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * 网络库的全局环境：一个 OkHttpClient（缓存目录、额外信任的证书），所有 Request 共用
 */
public class HttpManager {

    /**
     * 10 MiB, the size cap of the OkHttp disk cache.
     */
    private static final long CACHE_SIZE = 10 * 1024 * 1024;

    private static final HttpManager INSTANCE = new HttpManager();

    /**
     * volatile so a client set or lazily made on one thread is seen on others; a later
     * initHttpEnvironment still replaces a default client.
     */
    private volatile OkHttpClient client;

    private HttpManager() {
    }

    public static HttpManager getInstance() {
        return INSTANCE;
    }

    /**
     * The context is not used. Requests sent after this copy the new client; calls already sent
     * keep the client they were built from.
     */
    public void initHttpEnvironment(Context context, Builder builder) {
        client = builder.build();
    }

    /**
     * 未初始化时用默认配置
     */
    OkHttpClient client() {
        // Double-checked: the first test skips the lock once a client exists, and the second stops
        // two threads from both building one.
        if (client == null) {
            synchronized (this) {
                if (client == null) {
                    client = new Builder().build();
                }
            }
        }
        return client;
    }

    public static class Builder {
        private File cacheDir;
        private final List<Certificate> certificates = new ArrayList<>();

        public Builder cacheDir(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        /**
         * 除系统信任的证书外，再信任这些证书（X.509，PEM或DER），流会被关闭
         */
        public Builder beliveCertificate(InputStream... certs) {
            // A certificate that fails to parse is logged and skipped, and the finally closes
            // every stream either way. Only a missing X.509 factory reaches the outer catch, and
            // then no certificate is added.
            try {
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                for (InputStream in : certs) {
                    try {
                        certificates.add(factory.generateCertificate(in));
                    } catch (CertificateException e) {
                        HttpLog.d("beliveCertificate: %s", e);
                    } finally {
                        try {
                            in.close();
                        } catch (IOException e) {
                            HttpLog.d("beliveCertificate: %s", e);
                        }
                    }
                }
            } catch (CertificateException e) {
                HttpLog.d("beliveCertificate: %s", e);
            }
            return this;
        }

        OkHttpClient build() {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            if (cacheDir != null) {
                builder.cache(new Cache(cacheDir, CACHE_SIZE));
            }
            // With no extra certificates OkHttp's default TLS setup is kept. If any step below
            // throws, the error is logged and the client is built with the system trust alone.
            if (!certificates.isEmpty()) {
                try {
                    X509TrustManager trustManager = new CompositeTrustManager(systemTrustManager(), extraTrustManager());
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    // Null key managers and null randomness select the platform defaults.
                    sslContext.init(null, new TrustManager[]{trustManager}, null);
                    builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
                } catch (Exception e) {
                    HttpLog.d("trust setup failed: %s", e);
                }
            }
            return builder.build();
        }

        private X509TrustManager extraTrustManager() throws Exception {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            for (int i = 0; i < certificates.size(); i++) {
                // Aliases cert0, cert1 and so on keep each entry distinct in the key store that
                // load(null, null) created empty.
                keyStore.setCertificateEntry("cert" + i, certificates.get(i));
            }
            return trustManager(keyStore);
        }

        private static X509TrustManager systemTrustManager() throws Exception {
            return trustManager(null);
        }

        /**
         * With a null key store the factory loads the system trust store; with one, it trusts just
         * that store's certificates. The first X509TrustManager offered is returned.
         */
        private static X509TrustManager trustManager(KeyStore keyStore) throws Exception {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
            throw new IllegalStateException("no X509TrustManager");
        }
    }

    /**
     * 任一 trust manager 信任即信任
     */
    private static class CompositeTrustManager implements X509TrustManager {
        private final X509TrustManager first;
        private final X509TrustManager second;

        CompositeTrustManager(X509TrustManager first, X509TrustManager second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // The system manager is tried first; only its CertificateException sends the chain to
            // the second manager, whose own exception then rejects the chain.
            try {
                first.checkClientTrusted(chain, authType);
            } catch (CertificateException e) {
                second.checkClientTrusted(chain, authType);
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                first.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                second.checkServerTrusted(chain, authType);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Issuers of both managers in one array, the first manager's first.
            List<X509Certificate> issuers = new ArrayList<>(Arrays.asList(first.getAcceptedIssuers()));
            issuers.addAll(Arrays.asList(second.getAcceptedIssuers()));
            return issuers.toArray(new X509Certificate[0]);
        }
    }
}
