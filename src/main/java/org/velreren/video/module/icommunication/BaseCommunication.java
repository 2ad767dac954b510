package org.velreren.video.module.icommunication;

/**
 * Base of the modules. A request without a callback is the same request with none.
 */
public abstract class BaseCommunication<T extends ModuleBean> implements ICommunication<T> {

    @Override
    public void sendDataToModule(T moduleBean) {
        sendDataToModule(moduleBean, null);
    }
}
