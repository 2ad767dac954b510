package org.velreren.video.module.icommunication;

/**
 * What a module offers to the others: a synchronous query and a request with an optional
 * callback, both addressed by the action of the bean.
 */
public interface ICommunication<T extends ModuleBean> {

    String getModuleName();

    <V> V getDataFromModule(T moduleBean);

    void sendDataToModule(T moduleBean);

    <V> void sendDataToModule(T moduleBean, Callback<V> callback);

    /**
     * The same query, answered by the module of the host process.
     */
    <V> V getDataFromHostProcessModule(T moduleBean);
}
