/*
 * Holds one lazily created instance whose constructor builds three Retrofit clients. The VR client
 * has an RxJava 2 adapter and an RxCache layer stored in the application cache directory. The
 * statistics client supports only Retrofit's default Call return type. The main client takes its
 * base URL from Config and uses 30-second timeouts. Callers take an API interface from a getter,
 * then run a Call through execCall, which waits for LemonApi's token check before enqueueing, or
 * an Observable through execObservable, which subscribes on a new thread.
 */
package com.iqiyi.lemon.service.data;

import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.data.cacheapi.VRCacheApi;
import com.iqiyi.lemon.service.data.interceptor.LemonInterceptor;
import com.iqiyi.lemon.service.data.interceptor.VRInterceptor;
import com.iqiyi.lemon.service.data.serverapi.LemonServerApi;
import com.iqiyi.lemon.service.data.serverapi.StatisticServerApi;
import com.iqiyi.lemon.service.data.serverapi.VRServerApi;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.rx_cache2.internal.RxCache;
import io.victoralbertos.jolyglot.GsonSpeaker;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class DataService {
    private static final String TAG = "DataService";

    /* singleton begin */
    private static DataService instance;
    /**
     * Synchronized so that concurrent first callers cannot each build an instance, which would
     * create duplicate HTTP clients and caches.
     */
    public static synchronized DataService getInstance() {
        if (instance == null) {
            instance = new DataService();
        }
        return instance;
    }
    /* singleton end */

    private DataService() {
        // All setup happens here, and initVrServer reads the application cache directory, so
        // LemonApplication.getInstance() must already return a live instance before the first
        // getInstance call.
        initVrServer();
        // false selects the non-test base URL.
        initStatisticServer(false);
        initLemonServer();
    }

    /* vr start */
    private Retrofit vrRetrofit;
    private VRServerApi vrServerApi;

    public VRServerApi getVrServerApi() {
        return vrServerApi;
    }

    private VRCacheApi vrCacheApi;
    public VRCacheApi getVrCacheApi() {
        return vrCacheApi;
    }

    private void initVrServer() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new VRInterceptor()).build();

        // Every request made through vrServerApi passes through VRInterceptor. The RxJava 2
        // adapter lets interface methods return Observable types as well as Call.
        vrRetrofit = new Retrofit.Builder()
                .baseUrl("http://vr-api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();

        vrServerApi = vrRetrofit.create(VRServerApi.class);

        // RxCache stores results as JSON through Gson under the app cache directory. With
        // useExpiredDataIfLoaderNotAvailable(true), a cached value past its lifetime is still
        // emitted when the network loader fails, instead of an error.
        vrCacheApi = new RxCache.Builder()
                .useExpiredDataIfLoaderNotAvailable(true)
                .persistence(getCacheDir(), new GsonSpeaker())
                .using(VRCacheApi.class);
    }

    private File getCacheDir() {
        File cacheDir = LemonApplication.getInstance().getCacheDir();
        QiyiLog.d(TAG, "getCacheDir : " + cacheDir.getAbsolutePath());
        return cacheDir;
    }
    /* vr end */

    /* statistic start */
    private Retrofit statisticRetrofit;
    private StatisticServerApi statisticServerApi;
    private void initStatisticServer(boolean testmode) {
        OkHttpClient client = new OkHttpClient.Builder().build();
        String baseUrl = testmode ? "http://10.121.48.93/" : "http://msg.example/";
        // No call adapter factory is added, so StatisticServerApi methods can only return Retrofit
        // Call objects.
        statisticRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        statisticServerApi = statisticRetrofit.create(StatisticServerApi.class);
    }
    public StatisticServerApi getStatisticServerApi() {
        return statisticServerApi;
    }
    /* statistic end */

    /* lemon start */
    private Retrofit lemonRetrofit;
    private LemonServerApi lemonServerApi;

    private void initLemonServer() {
        // Connect, read and write timeouts are each raised to 30 seconds, and every request passes
        // through LemonInterceptor.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new LemonInterceptor())
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        lemonRetrofit = new Retrofit.Builder()
                .baseUrl(Config.lemonServerConfig.baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        lemonServerApi = lemonRetrofit.create(LemonServerApi.class);
    }

    /**
     * Static shortcut; the first call to it creates the singleton and therefore all three clients.
     */
    public static LemonServerApi getLemonServerApi() {
        return getInstance().lemonServerApi;
    }

    /**
     * The call is held until LemonApi reports that its token check has finished. It is enqueued
     * whatever the check's result, and a null call is only logged, so the callback never fires in
     * that case.
     */
    public <T> void execCall(final Call<T> call, final Callback<T> callback) {
        LemonApi.getInstance().checkToken(new LemonApi.CheckTokenCallback() {
            @Override
            public void onFinished(boolean result) {
                if (call != null) {
                    call.enqueue(callback);
                } else {
                    QiyiLog.w(TAG, "execCall : call == null !");
                }
            }
        });
    }

    /**
     * Each subscription runs on a newly created thread and no observeOn is applied. onNext and
     * onError therefore run off the main thread unless the observable switches threads itself. A
     * null observable is only logged.
     */
    public <T> void execObservable(Observable<T> observable,
                                   Consumer<T> onNext,
                                   Consumer<Throwable> onError) {
        if (observable != null) {
            observable
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(onNext, onError);
        } else {
            QiyiLog.w(TAG, "execObservable : observable == null !");
        }
    }

    private class LemonConverterFactory extends Converter.Factory {
        private Converter.Factory gsonConverterFactory;

        public LemonConverterFactory() {
            gsonConverterFactory = GsonConverterFactory.create();
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Wraps the converter the Gson factory returns for this type, so each response body is
            // decoded by Gson through a LemonConverter.
            return new LemonConverter<>(
                    gsonConverterFactory.responseBodyConverter(type, annotations, retrofit));
        }

    }

    private class LemonConverter<T> implements Converter<ResponseBody, T> {
        private Converter<ResponseBody, T> gsonConverter;

        public LemonConverter(Converter<ResponseBody, T> converter) {
            gsonConverter = converter;
        }

        @Override
        public T convert(ResponseBody responseBody) throws IOException {
            // Delegates unchanged to the wrapped Gson converter.
            return gsonConverter.convert(responseBody);
        }
    }

    /* lemon end */

    private class VRCallAdapterFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(final Type returnType, Annotation[] annotations, Retrofit retrofit) {
            QiyiLog.d(TAG, "VRCallAdapterFactory.get : returnType = " + returnType
                    + ", rawType = " + getRawType(returnType) );
            if(returnType instanceof ParameterizedType){
                for(Type type : ((ParameterizedType)returnType).getActualTypeArguments()){
                    QiyiLog.d(TAG, "VRCallAdapterFactory.get : returnType = " + returnType + ", ownerType = " + type);
                }
            }
            for (Annotation annotation : annotations) {
                QiyiLog.d(TAG, "VRCallAdapterFactory.get : annotations = " + annotation);
            }
            // In Retrofit, a null adapter means this factory declines the return type. Here the
            // method only logs the type, its type arguments and its annotations.
            return null;
        }
    }

    private static class VRCallAdapter<T> implements CallAdapter<T, Observable<?>> {
        private final Type responseType;

        public VRCallAdapter(Type responseType) {
            this.responseType = responseType;
        }

        @Override
        public Type responseType() {
            // The body type Retrofit converts responses into before adapt is called.
            return responseType;
        }

        @Override
        public Observable<T> adapt(Call<T> call) {
            QiyiLog.d(TAG, "VRCallAdapter.adapt : call = " + call);
            return null;
        }
    }
}
