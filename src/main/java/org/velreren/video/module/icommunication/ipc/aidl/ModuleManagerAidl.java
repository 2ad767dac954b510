/*
 * Binder interface of HostService, written out as the aidl tool writes it for:
 *   interface ModuleManagerAidl {
 *       void sendDataToModule(in IPCRequest request);
 *       IPCResponse getDataFromModule(in IPCRequest request);
 *   }
 */
package org.velreren.video.module.icommunication.ipc.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import org.velreren.video.module.icommunication.ipc.IPCRequest;
import org.velreren.video.module.icommunication.ipc.IPCResponse;

/**
 * Each transaction checks the caller's interface token with enforceInterface, after the Proxy has
 * written it with writeInterfaceToken, before it reads the request.
 */
public interface ModuleManagerAidl extends IInterface {

    /**
     * Server side of the interface: a Binder that a concrete subclass extends by implementing the
     * two methods, with onTransact unpacking each incoming parcel and calling them.
     */
    abstract class Stub extends Binder implements ModuleManagerAidl {
        private static final String DESCRIPTOR = "org.velreren.video.module.icommunication.ipc.aidl.ModuleManagerAidl";
        /**
         * The Proxy and onTransact must use the same codes: sendDataToModule is the first call
         * code and getDataFromModule the one after it, so reordering them would swap the calls
         * between processes.
         */
        static final int TRANSACTION_sendDataToModule = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getDataFromModule = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // find it when caller and service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder living in this process returns the Stub itself, so
         * calls go straight to it without parcels; any other binder is wrapped in a Proxy that
         * marshals each call.
         */
        public static ModuleManagerAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ModuleManagerAidl) {
                return (ModuleManagerAidl) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with the interface name.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_sendDataToModule: {
                    data.enforceInterface(DESCRIPTOR);
                    // An int marker of 1 is followed by the parcelled request, and 0 stands for
                    // null; this mirrors writeRequest in the Proxy.
                    IPCRequest request = data.readInt() != 0 ? IPCRequest.CREATOR.createFromParcel(data) : null;
                    sendDataToModule(request);
                    // The exception header must come before the result, because the Proxy calls
                    // readException before reading anything else from the reply.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getDataFromModule: {
                    data.enforceInterface(DESCRIPTOR);
                    IPCRequest request = data.readInt() != 0 ? IPCRequest.CREATOR.createFromParcel(data) : null;
                    IPCResponse result = getDataFromModule(request);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        // The flag marks the parcelable as a return value being written into the
                        // reply.
                        result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                default:
                    // Codes this interface does not know are left to the Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side, used when the service lives in another process; each call writes a parcel,
         * transacts and reads the reply.
         */
        private static class Proxy implements ModuleManagerAidl {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void sendDataToModule(IPCRequest request) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeRequest(data, request);
                    // With flags 0 the call is synchronous: it blocks until the remote onTransact
                    // has returned and filled the reply.
                    mRemote.transact(TRANSACTION_sendDataToModule, data, reply, 0);
                    // Rethrows an exception that the remote side wrote into the reply, so remote
                    // failures surface to the caller here.
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IPCResponse getDataFromModule(IPCRequest request) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeRequest(data, request);
                    mRemote.transact(TRANSACTION_getDataFromModule, data, reply, 0);
                    reply.readException();
                    // Reads the same 1-or-0 null marker that onTransact writes before the
                    // response.
                    return reply.readInt() != 0 ? IPCResponse.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private static void writeRequest(Parcel data, IPCRequest request) {
                if (request != null) {
                    data.writeInt(1);
                    request.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }
        }
    }

    void sendDataToModule(IPCRequest request) throws RemoteException;

    IPCResponse getDataFromModule(IPCRequest request) throws RemoteException;
}
