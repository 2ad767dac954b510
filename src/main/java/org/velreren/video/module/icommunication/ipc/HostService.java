/*
 * Exposes a binder through which other processes reach the modules of this process. Each bind gets
 * a new ModuleManagerAidl stub. Both of its methods look up the target module through
 * ModuleManager by the request's toModule and pass it the request's ModuleBean. sendDataToModule
 * returns nothing itself; when the request carries a callback binder, the module's result is
 * wrapped in an IPCResponse and pushed back over CallbackAidl. getDataFromModule wraps the result
 * and returns it directly. A result must be Parcelable or Serializable, or an
 * IllegalArgumentException is thrown.
 */
package org.velreren.video.module.icommunication.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import java.io.Serializable;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.module.icommunication.ipc.aidl.CallbackAidl;
import org.velreren.video.module.icommunication.ipc.aidl.ModuleManagerAidl;

public class HostService extends Service{

    private static final String TAG = "HostService";

    public HostService() {
    }
    
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        DebugLog.v(TAG, "HostService onBind....");
        // A new stub is built on every bind; stubs share nothing but the ModuleManager singleton.
        return initBinder();
    }

    private ModuleManagerAidl.Stub initBinder() {
        return new ModuleManagerAidl.Stub() {
            @Override
            public void sendDataToModule(IPCRequest mRequeset) throws RemoteException {
                // A null request is logged and dropped, so the remote caller sees a normal return
                // instead of an exception.
                if(mRequeset == null) {
                    DebugLog.v(TAG, "sendDataToModule but mRequest is null");
                    return;
                }

                DebugLog.v(TAG, "sendDataToModule:" + mRequeset.toString());
                
                // With no callback binder, the overload without a callback is used and any result
                // the module produces never leaves this process.
                if(mRequeset.getCallbackAidl() == null) {
                    ModuleManager.getInstance().getModule(mRequeset.getToModule(), false)
                            .sendDataToModule(mRequeset.getModuleBean());
                } else {
                    // Turns the raw binder carried in the request into a CallbackAidl proxy; calls
                    // on it run in the process that sent the request.
                    final CallbackAidl mAdilCallback = CallbackAidl.Stub.asInterface(mRequeset.getCallbackAidl());
                    ModuleManager.getInstance().getModule(mRequeset.getToModule(), false)
                            .sendDataToModule(mRequeset.getModuleBean(), new Callback<Object>() {
                                @Override
                                public void onSuccess(Object obj) {
                                    if(mAdilCallback != null) {
                                        IPCResponse iPCResponse = new IPCResponse();
                                        // A null result is still delivered as an empty response
                                        // whose isParceType is false.
                                        if(obj != null) {
                                            // Parcelable is tested first, so a value that is both
                                            // goes as parcel data. A String fails this test and is
                                            // sent through setSerializeableData.
                                            if(obj instanceof Parcelable) {
                                                iPCResponse.setParcelData((Parcelable) obj);
                                            } else if(obj instanceof Serializable) {
                                                iPCResponse.setSerializeableData((Serializable) obj);
                                            } else {
                                                DebugLog.e(TAG, "sendDataToModule not support result..." +
                                                        mRequeset.toString());
                                                // Thrown on whatever thread the module calls
                                                // onSuccess from, so the remote callback is never
                                                // invoked for this result.
                                                throw new IllegalArgumentException("sendDataToModule not support result...");
                                            }
                                        }
                                        try {
                                            // A RemoteException here, such as one raised when the
                                            // caller's process has gone away, is only logged.
                                            mAdilCallback.onSuccess(iPCResponse);
                                        } catch (RemoteException e) {
                                            DebugLog.e(TAG, "error=", e);
                                        }
                                    }
                                }

                                @Override
                                public void onFail(Object objError) {
                                    IPCResponse iPCResponse = new IPCResponse();
                                    try {
                                        // The error is reduced to its toString so it fits the
                                        // Serializable slot. A null error becomes the fixed text
                                        // "unknow error!".
                                        iPCResponse.setSerializeableData(objError == null ? "unknow error!" : objError.toString());
                                        mAdilCallback.onError(iPCResponse);
                                    } catch (RemoteException e) {
                                        DebugLog.e(TAG, "error=", e);
                                    }
                                }
                            });
                }
            }

            @Override
            public IPCResponse getDataFromModule(IPCRequest request) throws RemoteException {
                // Runs synchronously on the binder thread and blocks the caller until the module
                // answers.
                Object obj = ModuleManager.getInstance().getModule(request.getToModule(), false)
                        .getDataFromModule(request.getModuleBean());
                
                IPCResponse iPCResponse = new IPCResponse();
                if(obj != null) {
                    if(obj instanceof Parcelable) {
                        iPCResponse.setParcelData((Parcelable) obj);
                    } else if(obj instanceof Serializable) {
                        iPCResponse.setSerializeableData((Serializable) obj);
                    } else {
                        // Thrown inside the binder call, so the failure surfaces in the calling
                        // process.
                        throw new IllegalArgumentException("getDataFromModule not support result...");
                    }
                }
                
                return iPCResponse;
            }
        };
    }
}
