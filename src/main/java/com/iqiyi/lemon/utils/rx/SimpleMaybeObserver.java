package com.iqiyi.lemon.utils.rx;

import io.reactivex.MaybeObserver;
import io.reactivex.disposables.Disposable;

/**
 * A MaybeObserver that ignores everything; subclasses override what they need, usually onSuccess.
 */
public class SimpleMaybeObserver<T> implements MaybeObserver<T> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onSuccess(T t) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
