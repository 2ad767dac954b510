/*
 * Wraps the server's template-list request and the template file downloads as asynchronous calls
 * run through DataService, each reporting once through a ResultCallback. A download that gets a
 * successful HTTP response with a body hands that body to AsyncWriteResponseTask, which writes it
 * to destinationFile and delivers the resulting Uri. Every failure path, whether a network error,
 * a non-success status or an empty body, reports null instead. downloadTemplate is the only call
 * that passes a progress listener and the extra true argument.
 */
package com.iqiyi.lemon.service.giftemplate;

import android.net.Uri;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.data.DataService;
import com.iqiyi.lemon.service.data.bean.TemplatesBean;

import java.io.File;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds only static methods; the private constructor keeps it from being instantiated.
 */
final class GifTemplateApi {

    private static final String TAG = "GifTemplateApi";

    private GifTemplateApi() {}

    /**
     * The raw response body is passed on without a status check, so a non-success response (body
     * null) arrives as null just like a network failure. Callers must treat null as "no list". A
     * null resultCallback is accepted and the result is dropped.
     */
    static void getTemplates(final ResultCallback<TemplatesBean> resultCallback) {
        DataService.getInstance().execCall(DataService.getLemonServerApi().getTemplates(), new Callback<TemplatesBean>() {
            @Override
            public void onResponse(Call<TemplatesBean> call, Response<TemplatesBean> response) {
                if (resultCallback != null) {
                    resultCallback.onResult(response.body());
                }
            }

            @Override
            public void onFailure(Call<TemplatesBean> call, Throwable t) {
                QiyiLog.e(TAG, "getTemplates failed");
                if (resultCallback != null) {
                    resultCallback.onResult(null);
                }
            }
        });
    }

    static void downloadThumbnail(String url, final ResultCallback<Uri> resultCallback, final File destinationFile) {
        DataService.getInstance().execCall(DataService.getLemonServerApi().downloadTemplateFile(url), new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Both checks are needed. A non-success response leaves body() null, and a success
                // response can also carry no body. Either case ends with a single null result, and
                // no file is written.
                if (!response.isSuccessful() || response.body() == null) {
                    QiyiLog.e(TAG, "downloadThumbnail onResponse failed");
                    if (resultCallback != null) {
                        resultCallback.onResult(null);
                    }

                    return;
                }

                // The body is handed over unread, so the file write and the final onResult call
                // come from the task, not from this callback. The null fourth argument means
                // thumbnail downloads report no progress.
                AsyncWriteResponseTask.Param param = new AsyncWriteResponseTask.Param(response.body(), destinationFile, resultCallback, null);
                new AsyncWriteResponseTask(param).execute();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                QiyiLog.e(TAG, "downloadThumbnail failed");
                if (resultCallback != null) {
                    resultCallback.onResult(null);
                }
            }
        });
    }

    static void downloadPreview(String url, final ResultCallback<Uri> resultCallback, final File destinationFile) {
        DataService.getInstance().execCall(DataService.getLemonServerApi().downloadTemplateFile(url), new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    QiyiLog.e(TAG, "downloadPreview onResponse failed");
                    if (resultCallback != null) {
                        resultCallback.onResult(null);
                    }

                    return;
                }

                // Same hand-off as the thumbnail download, also without a progress listener.
                AsyncWriteResponseTask.Param param = new AsyncWriteResponseTask.Param(response.body(), destinationFile, resultCallback, null);
                new AsyncWriteResponseTask(param).execute();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                QiyiLog.e(TAG, "downloadPreview failed");
                if (resultCallback != null) {
                    resultCallback.onResult(null);
                }
            }
        });
    }

    static void downloadTemplate(String url, final ResultCallback<Uri> resultCallback, final File destinationFile, final AsyncWriteResponseTask.ProgressListener progressListener) {
        DataService.getInstance().execCall(DataService.getLemonServerApi().downloadTemplateFile(url), new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    QiyiLog.e(TAG, "downloadTemplate onResponse failed");
                    if (resultCallback != null) {
                        resultCallback.onResult(null);
                    }

                    return;
                }

                // Differs from the other two downloads in two ways. It forwards the caller's
                // progressListener, and it passes the extra true argument to Param.
                AsyncWriteResponseTask.Param param = new AsyncWriteResponseTask.Param(response.body(), destinationFile, resultCallback, progressListener, true);
                new AsyncWriteResponseTask(param).execute();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                QiyiLog.e(TAG, "downloadTemplate failed");
                if (resultCallback != null) {
                    resultCallback.onResult(null);
                }
            }
        });
    }
}
