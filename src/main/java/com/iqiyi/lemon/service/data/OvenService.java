/*
 * Uploads image and video files to a media service after getting an access token from an auth
 * service. Each outcome goes to a ResultCallback, which receives the server's result bean, or null
 * on any failure. getToken requires a passport login and reuses a cached token until its deadline.
 * Otherwise it requests a new token and refreshes it while the returned lifetime is under an hour.
 * Each upload then enqueues a Call and records it under the caller's taskId in a static map.
 * stopUploadTask uses that map to cancel one upload, while stopUploading cancels every call on the
 * shared media client.
 */
package com.iqiyi.lemon.service.data;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.data.bean.oven.AuthResultBean;
import com.iqiyi.lemon.service.data.bean.oven.UploadResultBean;
import com.iqiyi.lemon.service.data.serverapi.HypermediaServerApi;
import com.iqiyi.lemon.service.data.serverapi.OvenServerApi;
import com.iqiyi.lemon.service.giftemplate.ResultCallback;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.utils.ImageUtil;
import com.iqiyi.lemon.utils.JsonUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class OvenService {
    private static final String TAG = "OvenService";

    /**
     * Created on first use through createApi, with its own default OkHttp client.
     */
    private static OvenServerApi ovenServerApi;
    private static OvenServerApi getOvenServerApi() {
        if (ovenServerApi == null) {
            ovenServerApi = createApi(OvenServerApi.class, "https://authservice.example/");
        }
        return ovenServerApi;
    }

    /**
     * Cached access token. getToken returns it until its lifetime has passed.
     */
    private static String token;
    /**
     * Absolute deadline in milliseconds on the elapsedRealtime clock, which counts from boot, so
     * wall-clock changes do not affect it.
     */
    private static long tokenExpireTime;

    /**
     * A null callback returns silently. When not logged in, the method logs and delivers null
     * to the callback. A cached token is delivered synchronously.
     */
    private static void getToken(@NonNull final ResultCallback<String> callback) {
        if (callback == null) {
            return;
        }

        if (!PassportService.getInstance().isLogin()) {
            QiyiLog.e(TAG, "not login");
            callback.onResult(null);
            return;
        }

        if (token != null && SystemClock.elapsedRealtime() < tokenExpireTime) {
            callback.onResult(token);
            return;
        }

        getOvenServerApi().auth(PassportService.getInstance().getUserId(),
                PassportService.getInstance().getAuthCookie())
                .enqueue(new Callback<AuthResultBean>() {
                    // The same callback object is re-enqueued for each refresh, so retryCount
                    // persists across attempts.
                    private static final int MAX_RETRY_COUNT = 3;

                    private int retryCount = 0;

                    @Override
                    public void onResponse(Call<AuthResultBean> call, Response<AuthResultBean> response) {
                        QiyiLog.i(TAG, "getToken onResponse");
                        if (response.isSuccessful() && response.body() != null
                                && response.body().token != null) {
                            // token expires within an hour: refresh it
                            if (response.body().token.expiredIn < 3600) {
                                // Trace: the first short-lived response makes retryCount 1 and
                                // triggers a refresh. The second makes it 2 and triggers another.
                                // The third makes it 3 and delivers null, so at most two refresh
                                // requests are sent.
                                if (++retryCount < MAX_RETRY_COUNT) {
                                    // The refresh response comes back to this same callback and
                                    // goes through the same success and lifetime checks.
                                    getOvenServerApi().refreshAuth(
                                            response.body().token.refreshToken,
                                            PassportService.getInstance().getAuthCookie())
                                            .enqueue(this);
                                } else {
                                    QiyiLog.e(TAG, "token expired, refresh failed");
                                    callback.onResult(null);
                                }
                            } else {
                                // Only a token with at least an hour of lifetime is cached.
                                // expiredIn is treated as seconds, so 7200 sets the deadline
                                // 7,200,000 ms after now. The 1000L keeps the multiplication in
                                // long.
                                token = response.body().token.accessToken;
                                tokenExpireTime = SystemClock.elapsedRealtime()
                                        + response.body().token.expiredIn * 1000L;
                                callback.onResult(token);
                            }
                        } else {
                            QiyiLog.e(TAG, response.toString());
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onFailure(Call<AuthResultBean> call, Throwable throwable) {
                        // Network or conversion failures of either the auth request or a refresh
                        // request end here with null.
                        QiyiLog.e(TAG, "auth failed " + throwable);
                        callback.onResult(null);
                    }
                });
    }

    /**
     * The upload calls share this client so that stopUploading can reach all of them through its
     * dispatcher. APIs built with the two-argument createApi get their own client and are not
     * affected.
     */
    private static OkHttpClient hypermediaClient = new OkHttpClient.Builder().build();
    private static HypermediaServerApi hypermediaServerApi;
    private static HypermediaServerApi getHypermediaServerApi() {
        if (hypermediaServerApi == null) {
            hypermediaServerApi = createApi(HypermediaServerApi.class,
                    "https://hypermedia.example/", hypermediaClient);
        }
        return hypermediaServerApi;
    }

    static void stopUploading() {
        QiyiLog.d(TAG, "stopUploading");
        // Cancels both running and queued calls on the media client. Retrofit reports each
        // cancelled upload through onFailure, which removes its entry and delivers null to that
        // upload's callback.
        for (okhttp3.Call call : hypermediaClient.dispatcher().runningCalls()) {
            call.cancel();
        }
        for (okhttp3.Call call : hypermediaClient.dispatcher().queuedCalls()) {
            call.cancel();
        }

        // Clearing after the cancels also drops entries whose failure callbacks have not run yet.
        clearTask();
    }

    /**
     * Does nothing when no call is recorded for taskId or the call is already cancelled. A
     * cancelled call still reaches its onFailure, so the upload's callback receives null.
     */
    static void stopUploadTask(@NonNull Object taskId) {
        QiyiLog.d(TAG, "stopUploadTask");
        Call<UploadResultBean> task = getTask(taskId);
        if (task != null && !task.isCanceled()) {
            task.cancel();
            removeTask(taskId);
        }
    }

    // key: taskId value: upload call
    private static Map<Object, Call<UploadResultBean>> allTask = new HashMap<>();

    /**
     * Width and height stay 0 when the image size cannot be read, and the upload still goes ahead
     * with those values.
     */
    static void uploadImage(@NonNull final Object taskId, @NonNull final File file, @NonNull final String fileExtension,
                            final int model, @NonNull final ResultCallback<UploadResultBean> callback) {
        getToken(new ResultCallback<String>() {
            @Override
            public void onResult(String newToken) {
                if (newToken == null) {
                    QiyiLog.e(TAG, "getToken failed");
                    callback.onResult(null);
                    return;
                }

                int width = 0;
                int height = 0;
                try {
                    long startTime = SystemClock.elapsedRealtime();
                    // Any exception here, including a result array shorter than two, is caught
                    // below and leaves both dimensions at 0.
                    final int[] wh = ImageUtil.getImageWidthHeight(file.getAbsolutePath());
                    width = wh[0];
                    height = wh[1];
                    QiyiLog.d(TAG, "decode image size time: " + (SystemClock.elapsedRealtime() - startTime));
                } catch (Exception e) {
                    QiyiLog.w(TAG, e);
                }

                uploadImage(taskId, newToken, file, width, height, fileExtension, model, callback);
            }
        });
    }

    private static void uploadImage(final @NonNull Object taskId, @NonNull String secretToken, @NonNull final File file,
                                    int width, int height, @NonNull String fileExtension, int model,
                                    @NonNull final ResultCallback<UploadResultBean> callback) {
        // Checked after the token is obtained. A missing file ends with null and records nothing
        // in the task map.
        if (!file.exists()) {
            QiyiLog.e(TAG, file.getAbsolutePath() + " not exist");
            callback.onResult(null);
            return;
        }

        // The media type comes from the extension, for example "png" gives image/png. The same
        // extension and the byte length are also passed to the API method.
        RequestBody fileRequestBody = RequestBody.create(MediaType.parse("image/" + fileExtension), file);
        Call<UploadResultBean> task = getHypermediaServerApi().uploadImage(secretToken,
                fileExtension, file.length(), width, height, model, fileRequestBody);
        // Recorded before enqueueing so that stopUploadTask can cancel the call while it is in
        // flight. A second upload under the same taskId replaces the first entry, and whichever
        // call finishes first removes the key.
        putTask(taskId, task);
        task.enqueue(new Callback<UploadResultBean>() {
            @Override
            public void onResponse(Call<UploadResultBean> call, Response<UploadResultBean> response) {
                QiyiLog.i(TAG, "uploadImage onResponse");
                // The entry is removed as soon as any response arrives, whether it succeeded or
                // not.
                removeTask(taskId);
                boolean ok = false;
                if (response.isSuccessful()) {
                    UploadResultBean result = response.body();
                    // HTTP success alone is not enough: the body must be present and report
                    // isSuccess. Otherwise the body is logged and the ok flag below delivers null.
                    if (result != null && result.isSuccess()) {
                        callback.onResult(result);
                        ok = true;
                    } else {
                        QiyiLog.e(TAG, "UploadResultBean failed " + response.toString());
                        if (result != null) {
                            QiyiLog.e(TAG, JsonUtil.toJsonString(result));
                        }
                    }
                } else {
                    QiyiLog.e(TAG, "uploadImage failed " + response.toString());
                    if (response.errorBody() != null) {
                        try {
                            QiyiLog.e(TAG, response.errorBody().string());
                        } catch (Exception e) {
                            QiyiLog.e(TAG, e);
                        }
                    }
                }
                // Makes every non-success path of onResponse deliver null exactly once.
                if (!ok) {
                    callback.onResult(null);
                }
            }

            @Override
            public void onFailure(Call<UploadResultBean> call, Throwable throwable) {
                // The message is built before the task is removed. file.length() gives 0 if the
                // file has since been deleted.
                String message = "uploadImage failed " + file.getAbsolutePath() + " size: " + file.length();
                removeTask(taskId);
                QiyiLog.e(TAG, message, throwable);
                callback.onResult(null);
            }
        });
    }

    /**
     * Same token-then-upload flow as images, but with no size decoding and a fixed mp4 format.
     */
    static void uploadVideo(@NonNull final Object taskId, @NonNull final  File file,
                            @NonNull final ResultCallback<UploadResultBean> callback) {
        getToken(new ResultCallback<String>() {
            @Override
            public void onResult(String newToken) {
                if (newToken == null) {
                    QiyiLog.e(TAG, "getToken failed");
                    callback.onResult(null);
                    return;
                }

                uploadVideo(taskId, newToken, file, callback);
            }
        });
    }

    private static void uploadVideo(@NonNull final Object taskId, @NonNull String secretToken, @NonNull final File file,
                                    @NonNull final ResultCallback<UploadResultBean> callback) {
        if (!file.exists()) {
            QiyiLog.e(TAG, file.getAbsolutePath() + " not exist");
            callback.onResult(null);
            return;
        }

        // The content type is always video/mp4, whatever the file's actual format.
        RequestBody fileRequestBody = RequestBody.create(MediaType.parse("video/" + "mp4"), file);
        Call<UploadResultBean> task = getHypermediaServerApi().uploadVideo(secretToken,
                "mp4", file.length(), fileRequestBody);
        // Video and image uploads share one map, so their taskIds share one key space.
        putTask(taskId, task);
        task.enqueue(new Callback<UploadResultBean>() {
            @Override
            public void onResponse(Call<UploadResultBean> call, Response<UploadResultBean> response) {
                QiyiLog.i(TAG, "uploadVideo onResponse");
                removeTask(taskId);
                boolean ok = false;
                if (response.isSuccessful()) {
                    UploadResultBean result = response.body();
                    if (result != null && result.isSuccess()) {
                        callback.onResult(result);
                        ok = true;
                    } else {
                        QiyiLog.e(TAG, "UploadResultBean failed " + response.toString());
                        if (result != null) {
                            QiyiLog.e(TAG, JsonUtil.toJsonString(result));
                        }
                    }
                } else {
                    QiyiLog.e(TAG, "uploadVideo failed " + response.toString());
                    if (response.errorBody() != null) {
                        try {
                            QiyiLog.e(TAG, response.errorBody().string());
                        } catch (Exception e) {
                            QiyiLog.e(TAG, e);
                        }
                    }
                }
                // As with images, every non-success response path delivers null exactly once.
                if (!ok) {
                    callback.onResult(null);
                }
            }

            @Override
            public void onFailure(Call<UploadResultBean> call, Throwable throwable) {
                String message = "uploadVideo failed " + file.getAbsolutePath() + " size: " + file.length();
                removeTask(taskId);
                QiyiLog.e(TAG, message, throwable);
                callback.onResult(null);
            }
        });
    }

    /**
     * Any exception from the map is logged and swallowed. If the put fails, the upload still runs,
     * but stopUploadTask cannot find it.
     */
    private static void putTask(@NonNull Object taskId, @NonNull Call<UploadResultBean> task) {
        try {
            allTask.put(taskId, task);
        } catch (Exception e) {
            QiyiLog.w(TAG, e);
        }
    }

    /**
     * Returns null both for an unknown taskId and when the lookup throws.
     */
    @Nullable
    private static Call<UploadResultBean> getTask(@NonNull Object taskId) {
        try {
            return allTask.get(taskId);
        } catch (Exception e) {
            QiyiLog.w(TAG, e);
        }

        return null;
    }

    private static void removeTask(@NonNull Object taskId) {
        try {
            allTask.remove(taskId);
        } catch (Exception e) {
            QiyiLog.w(TAG, e);
        }
    }

    private static void clearTask() {
        try {
            allTask.clear();
        } catch (Exception e) {
            QiyiLog.w(TAG, e);
        }
    }

    /**
     * Each API built through this overload gets a new OkHttp client with default settings.
     */
    private static <T>T createApi(Class<T> api, String baseUrl) {
        return createApi(api, baseUrl, new OkHttpClient.Builder().build());
    }

    /**
     * Gson converts the bodies and no call adapter is added, so API methods must return Call
     * objects.
     */
    private static <T>T createApi(Class<T> api, String baseUrl, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
                .create(api);
    }
}
