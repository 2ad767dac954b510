/*
 * Binder callback of HostService, written out as the aidl tool writes it for:
 *   interface CallbackAidl {
 *       void onSuccess(in IPCResponse response);
 *       void onError(in IPCResponse response);
 *   }
 */
package org.velreren.video.module.icommunication.ipc.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import org.velreren.video.module.icommunication.ipc.IPCResponse;

public interface CallbackAidl extends IInterface {

    /**
     * Stub runs in the process that implements the callback and unpacks incoming transactions;
     * Proxy runs on the calling side and packs them.
     */
    abstract class Stub extends Binder implements CallbackAidl {
        private static final String DESCRIPTOR = "org.velreren.video.module.icommunication.ipc.aidl.CallbackAidl";
        /**
         * Both sides must agree on these codes: onSuccess uses the first call code and onError the
         * next one.
         */
        static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering this stub lets queryLocalInterface find it when the caller lives in the
            // same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static CallbackAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Within the same process the real object is returned and nothing is parceled; a
            // remote binder is wrapped in a Proxy instead.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof CallbackAidl) {
                return (CallbackAidl) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is answered with the descriptor so the other side can check
            // which interface it reached.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onSuccess || code == TRANSACTION_onError) {
                // Checks the token written by writeInterfaceToken in call; a mismatch throws
                // SecurityException.
                data.enforceInterface(DESCRIPTOR);
                // A leading 1 means a response follows and 0 means null, mirroring the flag that
                // call writes.
                IPCResponse response = data.readInt() != 0 ? IPCResponse.CREATOR.createFromParcel(data) : null;
                if (code == TRANSACTION_onSuccess) {
                    onSuccess(response);
                } else {
                    onError(response);
                }
                // Lets reply.readException on the calling side return normally.
                reply.writeNoException();
                return true;
            }
            // Unknown codes go to the default Binder handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements CallbackAidl {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onSuccess(IPCResponse response) throws RemoteException {
                call(TRANSACTION_onSuccess, response);
            }

            @Override
            public void onError(IPCResponse response) throws RemoteException {
                call(TRANSACTION_onError, response);
            }

            private void call(int code, IPCResponse response) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (response != null) {
                        data.writeInt(1);
                        response.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags of 0 make this a synchronous call that blocks until the remote
                    // onTransact returns.
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void onSuccess(IPCResponse response) throws RemoteException;

    void onError(IPCResponse response) throws RemoteException;
}
