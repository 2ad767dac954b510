/*
 * Observer base whose only behavior is to dispose itself on error or completion; subclasses
 * override onNext to handle items.
 */
package com.iqiyi.lemon.utils.rx;

import io.reactivex.observers.DisposableObserver;

public class SimpleObserver<T> extends DisposableObserver<T> {
    @Override
    public void onError(Throwable e) {
        dispose();
    }

    @Override
    public void onComplete() {
        dispose();
    }

    @Override
    public void onNext(T o) {

    }
}
