/*
 * Single-method asynchronous result callback; in this package null signals failure.
 */
package com.iqiyi.lemon.service.giftemplate;

public interface ResultCallback<TResult> {
    void onResult(TResult result);
}
