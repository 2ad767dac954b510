package com.velreren.net.adapter;

/**
 * The answer to an HttpRequest: success (a 2xx status), the result, or the failure.
 */
public class HttpResponse<T> {

    private final boolean mSuccessful;
    private final T mResult;
    private final Exception mException;

    HttpResponse(boolean successful, T result, Exception exception) {
        mSuccessful = successful;
        mResult = result;
        mException = exception;
    }

    public boolean isSuccessful() {
        return mSuccessful;
    }

    public T getResult() {
        return mResult;
    }

    public Exception getException() {
        return mException;
    }
}
