package org.velreren.video.module.icommunication;

import org.velreren.video.module.icommunication.ipc.HostServiceManager;
import org.velreren.video.module.icommunication.ipc.IPCRequest;
import org.velreren.video.module.icommunication.ipc.IPCResponse;

/**
 * Base of the modules. A request without a callback is the same request with none. A query for
 * the host process goes through HostService when this process is bound to it; in the host
 * process, or unbound, this module answers itself.
 */
public abstract class BaseCommunication<T extends ModuleBean> implements ICommunication<T> {

    @Override
    public void sendDataToModule(T moduleBean) {
        sendDataToModule(moduleBean, null);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> V getDataFromHostProcessModule(T moduleBean) {
        HostServiceManager host = HostServiceManager.getInstance();
        if (ModuleManager.getInstance().isHostProcess() || !host.checkHostServiceContected()) {
            return getDataFromModule(moduleBean);
        }
        IPCResponse response = host.getDataFromModule(new IPCRequest<>(moduleBean, getModuleName()));
        if (response == null) {
            return null;
        }
        return (V) (response.isParceType() ? response.getParcelData() : response.getSerializeableData());
    }
}
