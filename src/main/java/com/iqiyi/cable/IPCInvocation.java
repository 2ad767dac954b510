/*
 * Carries one cross-process method call: the implementing class, the method name, the argument
 * values and types, and an optional callback binder. The sending side takes instances from a small
 * synchronized pool through obtain and returns them with release. The receiving side rebuilds them
 * from a Parcel through CREATOR. The Parcel layout is the flag and parameters, then the class, the
 * method name and the types, with the binder last and only when a callback was set.
 */
package com.iqiyi.cable;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.Pools;

/**
 * IPC 调用的信息
 */
class IPCInvocation extends CableParcel implements Parcelable {

    /**
     * The pool keeps at most three idle instances. When it is empty, obtain allocates a new one,
     * and instances released beyond that capacity are simply not kept.
     */
    private static final int POOL_SIZE = 3;
    @SuppressWarnings("rawtypes")
    private static final Pools.Pool<IPCInvocation> POOL = new Pools.SynchronizedPool(POOL_SIZE);

    static IPCInvocation obtain(Class<?> implClass, String methodName, Object[] parameters, Class<?>[] parameterTypes) {
        return obtain(implClass, methodName, parameters, parameterTypes, null);
    }

    static IPCInvocation obtain(Class<?> implClass,
                                String methodName,
                                Object[] parameters,
                                Class<?>[] parameterTypes,
                                IBinder callback) {
        // acquire returns null when no pooled instance is free.
        IPCInvocation invocation = POOL.acquire();
        if (invocation == null) {
            invocation = new IPCInvocation();
        }
        invocation.mImplClass = implClass;
        invocation.mMethodName = methodName;
        invocation.mParameters = parameters;
        invocation.mParameterTypes = parameterTypes;
        invocation.mCallbackBinder = callback;
        return invocation;
    }

    /**
     * writeToParcel only ever adds the callback flag, so the flags are reset before pooling.
     * Otherwise a reused instance without a callback would still try to write a binder. The caller
     * must not touch the instance after release, because another obtain may hand it out again.
     */
    void release() {
        resetFlag();
        mImplClass = null;
        mMethodName = null;
        mParameters = null;
        mParameterTypes = null;
        mCallbackBinder = null;
        POOL.release(this);
    }

    private Object[] mParameters;
    private Class<?> mImplClass;
    private String mMethodName;
    private Class<?>[] mParameterTypes;
    private IBinder mCallbackBinder;

    private IPCInvocation() {
    }

    Object[] getParameters() {
        return mParameters;
    }

    Class<?> getImplClasss() {
        return mImplClass;
    }

    String getMethodName() {
        return mMethodName;
    }

    Class<?>[] getParameterTypes() {
        return mParameterTypes;
    }

    IBinder getCallbackBinder() {
        return mCallbackBinder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The callback flag is set before writeFlagAndValue writes it along with the parameters,
     * because the reading constructor checks hasCallbackFlag only after readFlagAndValue. Class
     * and Class[] go through writeSerializable, and the field order must match the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (mCallbackBinder != null) {
            addCallbackFlag();
        }
        writeFlagAndValue(dest, mParameters);
        dest.writeSerializable(mImplClass);
        dest.writeString(mMethodName);
        dest.writeSerializable(mParameterTypes);
        if (hasCallbackFlag()) {
            dest.writeStrongBinder(mCallbackBinder);
        }
    }

    public static final Creator<IPCInvocation> CREATOR = new Creator<IPCInvocation>() {
        @Override
        public IPCInvocation createFromParcel(Parcel in) {
            return new IPCInvocation(in);
        }

        @Override
        public IPCInvocation[] newArray(int size) {
            return new IPCInvocation[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them. The binder is read only when the
     * flag restored with the parameters says one was written.
     */
    @SuppressWarnings("unchecked")
    protected IPCInvocation(Parcel in) {
        mParameters = (Object[]) readFlagAndValue(in);
        mImplClass = (Class<?>) in.readSerializable();
        mMethodName = in.readString();
        mParameterTypes = (Class<?>[]) in.readSerializable();
        if (hasCallbackFlag()) {
            mCallbackBinder = in.readStrongBinder();
        }
    }

    @Override
    public String toString() {
        return "IPCInvocation{" +
                "mImplClass='" + mImplClass + '\'' +
                ", mMethodName='" + mMethodName + '\'' +
                '}';
    }
}
