/*
 * Defines the Binder contract for running an IPCInvocation in another process, written in the AIDL
 * style. The server side extends Stub, whose onTransact decodes each transaction and calls invoke
 * or invokeAsync. Clients get an IPCable from asInterface, which returns either the local object
 * or a Proxy that marshals calls into Parcels. invoke is a two-way call that returns an
 * IPCInvokeResult, while invokeAsync is one-way and returns nothing.
 */
package com.iqiyi.cable;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * 跨进程调用
 */
public interface IPCable extends IInterface {

    /**
     * 调用指定 ipc 方法
     * @param invocation ipc 调用（调用的方法、参数等必要的信息）
     * @return 调用结果
     */
    IPCInvokeResult invoke(IPCInvocation invocation) throws RemoteException;

    /**
     * 异步调用指定 ipc 方法
     * @param invocation ipc 调用（调用的方法、参数等必要的信息）
     */
    void invokeAsync(IPCInvocation invocation) throws RemoteException;

    abstract class Stub extends Binder implements IPCable {
        /**
         * Interface token written by Proxy and checked by enforceInterface, so both sides must use
         * the same string.
         */
        private static final String DESCRIPTOR = "com.iqiyi.cable.IPCable";
        /**
         * Transaction codes shared by Proxy and onTransact. Changing either value breaks calls
         * between builds that disagree.
         */
        static final int TRANSACTION_invoke = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_invokeAsync = IBinder.FIRST_CALL_TRANSACTION + 1;

        /**
         * attachInterface lets queryLocalInterface return this object to callers in the same
         * process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * For a null binder it returns null. In the same process it returns the Stub itself, so
         * invocations are passed as object references with no Parcel round trip. Otherwise it
         * wraps the binder in a Proxy.
         */
        public static IPCable asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IPCable) {
                return ((IPCable) iInterface);
            } else {
                return new Proxy(binder);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_invoke: {
                    data.enforceInterface(DESCRIPTOR);
                    IPCInvocation invocation;
                    // A leading int of 0 marks a null invocation, matching the marker that Proxy
                    // writes.
                    if (data.readInt() != 0) {
                        invocation = IPCInvocation.CREATOR.createFromParcel(data);
                    } else {
                        invocation = null;
                    }
                    IPCInvokeResult result = invoke(invocation);
                    // The no-exception status is written before the payload because Proxy calls
                    // readException before it reads the result marker.
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // A one-way call has no reply to fill, so nothing is written back after
                // invokeAsync.
                case TRANSACTION_invokeAsync: {
                    data.enforceInterface(DESCRIPTOR);
                    IPCInvocation invocation;
                    if (data.readInt() != 0) {
                        invocation = IPCInvocation.CREATOR.createFromParcel(data);
                    } else {
                        invocation = null;
                    }
                    invokeAsync(invocation);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client-side marshaller. It writes the token, a null marker and the invocation, then
         * transacts on the remote binder.
         */
        private static class Proxy implements IPCable {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public IPCInvokeResult invoke(IPCInvocation invocation) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                IPCInvokeResult result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (invocation != null) {
                        data.writeInt(1);
                        invocation.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags of 0 make this a blocking call that waits for the remote onTransact to
                    // finish and fill the reply.
                    mRemote.transact(Stub.TRANSACTION_invoke, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = IPCInvokeResult.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    // The finally block recycles both Parcels whether the call succeeds or throws.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void invokeAsync(IPCInvocation invocation) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (invocation != null) {
                        data.writeInt(1);
                        invocation.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY returns without waiting and passes no reply Parcel, so results
                    // and remote exceptions never come back.
                    mRemote.transact(Stub.TRANSACTION_invokeAsync, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

        }
    }
}
