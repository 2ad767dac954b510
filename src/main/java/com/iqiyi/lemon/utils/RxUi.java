/*
 * Wraps a view's clicks as an RxJava Observable that installs a click listener on subscribe and
 * removes it on dispose.
 */
package com.iqiyi.lemon.utils;

import android.view.View;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

public class RxUi {

    /**
     * Emits the view on each click while subscribed; disposing removes the click listener.
     */
    public static Observable<Object> clicks(final View view) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) {
                // A view keeps only one click listener, so this replaces any listener set before,
                // including one from an earlier subscription.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        emitter.onNext(v);
                    }
                });
                // Runs when the subscriber disposes, so the view no longer holds on to the
                // emitter.
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        view.setOnClickListener(null);
                    }
                });
            }
        });
    }
}
