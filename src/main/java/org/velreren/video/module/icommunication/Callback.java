package org.velreren.video.module.icommunication;

/**
 * Answer of a module to a request. onFail carries whatever the module gives as the reason.
 */
public abstract class Callback<V> {

    public abstract void onSuccess(V result);

    public void onFail(Object error) {
    }
}
