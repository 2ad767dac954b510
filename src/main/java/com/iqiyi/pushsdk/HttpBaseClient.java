/*
 * Wraps one OkHttpClient whose calls run on this instance's own fixed thread pool. The constructor
 * builds the connection pool, executor and dispatcher and wires them into the client. sendRequest
 * and sendAsyncRequest turn a URL into a GET call queued on that dispatcher, and the outcome
 * reaches the caller only through its okhttp3 Callback.
 */
package com.iqiyi.pushsdk;

import android.content.Context;

import com.iqiyi.pushsdk.log.DebugLog;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpBaseClient {
    private static final String TAG = "HttpBaseClient";
    private static final int VERSION = 3;
    private static final int DEFAULT_SOCKET_TIMEOUT = 30;
    private static final int DEFAULT_MAX_CONNECTIONS = 10;
    private static final int DEFAULT_THREAD_KEEP_ALIVE_TIME = 20;

    /**
     * Static, so a new value affects only clients built afterwards; the constructor reads
     * maxConnections as the connection pool's idle-connection limit.
     */
    private static int socketTimeout = DEFAULT_SOCKET_TIMEOUT;
    private static int maxConnections = DEFAULT_MAX_CONNECTIONS;
    private Dispatcher mRequestDispatcher;
    private ThreadPoolExecutor mThreadPool;
    private final OkHttpClient mClient;


    /**
     * Fire-and-forget entry point: an IOException is printed and swallowed, so the caller hears
     * nothing unless the Callback fires.
     */
    public void sendRequest(Context context, String urlStr, Callback callback) {
        try {
            sendAsyncRequest(context, urlStr, callback);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public HttpBaseClient() {
        final ConnectionPool connectionPool = new ConnectionPool(maxConnections, 30, TimeUnit.SECONDS);
        // Scales with cores, e.g. 4 cores gives 2*4+1 = 9; a fixed pool uses this as both core and
        // maximum size.
        final int corePoolSize = 2 * Runtime.getRuntime().availableProcessors() + 1;
        DebugLog.d("core thread pool size is " + corePoolSize);
        mThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(corePoolSize);
        mThreadPool.setKeepAliveTime(DEFAULT_THREAD_KEEP_ALIVE_TIME, TimeUnit.SECONDS); // 20s
        // Lets even core threads exit after 20 idle seconds, so an idle client keeps no threads
        // alive.
        mThreadPool.allowCoreThreadTimeOut(true);
        // Handing the executor to the Dispatcher makes OkHttp run every enqueued call on these
        // threads.
        mRequestDispatcher = new Dispatcher(mThreadPool);
        mClient = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_SOCKET_TIMEOUT, TimeUnit.SECONDS) // SECONDS
                .readTimeout(DEFAULT_SOCKET_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_SOCKET_TIMEOUT, TimeUnit.SECONDS)
                .connectionPool(connectionPool)
                .retryOnConnectionFailure(true) // 失败重试
                .dispatcher(mRequestDispatcher)
                .build();
    }


    /**
     * get request
     **/
    protected void sendAsyncRequest(Context ctx, String url, Callback callback) throws IOException {
        Request.Builder requestBuilder = new Request.Builder();

        // A null URL returns before enqueueing, so the callback is never invoked for it.
        if (url == null) {
            return;
        }
        DebugLog.d("start request : " + url);
        requestBuilder.url(url);
        Request request = requestBuilder.build();
        Call call = mClient.newCall(request);
        // enqueue returns at once; the callback later runs on a dispatcher thread, not the
        // caller's.
        call.enqueue(callback);
    }

}
