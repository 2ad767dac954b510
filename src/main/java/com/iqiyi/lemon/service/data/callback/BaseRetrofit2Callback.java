/*
 * Retrofit callback base that routes every outcome to one of two abstract methods: onSuccessful
 * for HTTP 200, and onFail for any other code or for a transport failure.
 */
package com.iqiyi.lemon.service.data.callback;

import com.iqiyi.lemon.common.QiyiLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 服务端返回的状态码是200，回调onSuccessful；其他状态码则回调onFail
 */
public abstract class BaseRetrofit2Callback<T> implements Callback<T> {
    private static final String TAG = "BaseRetrofit2Callback";

    /**
     * 成功
     */
    public abstract void onSuccessful(Call<T> call, Response<T> response);

    /**
     * 失败
     */
    public abstract void onFail(Call<T> call, Throwable throwable, Response<T> response);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        QiyiLog.d(TAG, ": onResponse: " + response.toString());

        // Only exactly 200 counts; a 201 or 204 goes to onFail with a null throwable.
        if (200 == response.code()) {
            onSuccessful(call, response);
        } else {
            onFail(call, null, response);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
        QiyiLog.d(TAG, ": onFailure");
        // No response exists here, so onFail gets the throwable and a null response; subclasses
        // must check which of the two is set.
        onFail(call, throwable, null);
    }

}
