/*
 * Defines a Binder IPC contract for registering, removing and looking up per-module IBinder
 * objects by module name across processes. Stub is the receiving side: a service subclasses it and
 * implements the three methods, and onTransact unpacks each incoming Parcel and calls them. Proxy
 * is the calling side: each method writes the interface token and arguments, sends a synchronous
 * transaction, then reads back any remote exception and the result. asInterface picks between the
 * two, so a caller in the Stub's own process gets the Stub directly and others get a Proxy. Both
 * sides must agree on descriptor, transaction codes and argument order.
 */
package org.velreren.video.module.v2.dispatcher;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDispatcher extends IInterface {


    void registerCommBinder(String module, IBinder binder) throws RemoteException;

    void unregisterCommBinder(String module) throws RemoteException;

    IBinder getCommBinder(String module) throws RemoteException;


    abstract class Stub extends Binder implements IDispatcher {

        /**
         * The proxy writes this string as the interface token and the stub checks it with
         * enforceInterface, which throws SecurityException when the token differs.
         */
        private static final String DESCRIPTOR = "org.velreren.video.module.v2.dispatcher.IDispatcher";
        /**
         * Codes start at FIRST_CALL_TRANSACTION so they stay clear of system codes such as
         * INTERFACE_TRANSACTION; both sides use these same constants.
         */
        static final int TRANSACTION_registerCommBinder = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_unregisterCommBinder = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getCommBinder = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            // Attaching lets queryLocalInterface return this object, so same-process callers
            // bypass parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDispatcher asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only when obj is a local object attached with this same descriptor;
            // otherwise every call must go through a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IDispatcher) {
                return ((IDispatcher) iin);
            }
            return new Proxy(obj);
        }


        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            IBinder binder;
            switch (code) {
                // Descriptor queries are answered without a token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerCommBinder:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads must follow the proxy's write order, string then binder, or the values
                    // are misread.
                    registerCommBinder(data.readString(), data.readStrongBinder());
                    // The no-exception header goes before any result so that the proxy's
                    // readException consumes it first; in getCommBinder the binder follows it.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterCommBinder:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterCommBinder(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getCommBinder:
                    data.enforceInterface(DESCRIPTOR);
                    binder = getCommBinder(data.readString());
                    reply.writeNoException();
                    reply.writeStrongBinder(binder);
                    return true;
            }

            // Unrecognised codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IDispatcher {

            private IBinder mRemote;

            Proxy(IBinder binder) {
                mRemote = binder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void registerCommBinder(String module, IBinder binder) throws RemoteException {
                // Parcels come from a pool; the finally block returns both even when transact
                // throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(module);
                    data.writeStrongBinder(binder);

                    // Flag 0 makes the call synchronous, blocking until the remote onTransact
                    // returns.
                    mRemote.transact(TRANSACTION_registerCommBinder, data, reply, 0);
                    // Rethrows here any exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterCommBinder(String module) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(module);

                    mRemote.transact(TRANSACTION_unregisterCommBinder, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder getCommBinder(String module) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                IBinder binder;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(module);

                    mRemote.transact(TRANSACTION_getCommBinder, data, reply, 0);
                    reply.readException();

                    // Reads the binder written after the no-exception header; a null written by
                    // the stub comes back as null.
                    binder = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return binder;
            }

            /**
             * Not declared by IDispatcher; it returns the same descriptor the stub enforces.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
