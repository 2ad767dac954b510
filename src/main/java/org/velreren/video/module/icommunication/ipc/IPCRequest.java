/*
 * Parcelable carrier for one cross-process module call: the target module name, an optional
 * callback binder and a ModuleBean. writeToParcel writes the name, then the binder, then the
 * bean's class name and the bean, but only when a bean is set. The Parcel constructor reads in the
 * same order and uses the class name to pick the class loader for the bean.
 */
package org.velreren.video.module.icommunication.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.video.module.icommunication.ModuleBean;

/**
 * 跨进程用类
 */

public class IPCRequest<T extends ModuleBean> implements Parcelable {

    private static final String TAG = "ModuleManager";

    private T moduleBean;
    private String toModule;//目标模块名

    //跨进程回调接口
    private IBinder mCallbackAidl;

    public IBinder getCallbackAidl() {
        return mCallbackAidl;
    }

    public void setCallbackAidl(IBinder mCallbackAidl) {
        this.mCallbackAidl = mCallbackAidl;
    }

    public IPCRequest(T moduleBean, String toModule) {
        super();
        this.moduleBean = moduleBean;
        this.toModule = toModule;
    }

    public T getModuleBean() {
        return moduleBean;
    }

    public void setModuleBean(T moduleBean) {
        this.moduleBean = moduleBean;
    }

    public String getToModule() {
        return toModule;
    }

    public void setToModule(String toModule) {
        this.toModule = toModule;
    }

    /**
     * Required by Parcelable; the binder layer uses it to rebuild requests on the receiving side.
     */
    public static final Creator<IPCRequest> CREATOR = new Creator<IPCRequest>() {
        @Override
        public IPCRequest createFromParcel(Parcel in) {
            return new IPCRequest(in);
        }

        @Override
        public IPCRequest[] newArray(int size) {
            return new IPCRequest[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toModule);

        //hook callback
        dest.writeStrongBinder(mCallbackAidl);

        //hook modulebean
        if(moduleBean != null) {
            // The class name goes first so the reader can find a class loader that knows the
            // bean's concrete type.
            dest.writeString(moduleBean.getClass().getName());
            dest.writeParcelable(moduleBean, flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public IPCRequest(Parcel in) {
        toModule = in.readString();

        // Yields null when the sender set no callback, which HostService treats as a call without
        // a callback.
        mCallbackAidl = in.readStrongBinder();

        String className = in.readString();

        try {
            // An empty or missing class name leaves moduleBean null. An unknown class is caught
            // below and also leaves it null.
            if(!TextUtils.isEmpty(className)) {
                moduleBean = in.readParcelable(Class.forName(className).getClassLoader());
            }
        } catch (ClassNotFoundException e) {
            DebugLog.e(TAG, "error=", e);
        }
    }

    @Override
    public String toString() {
        try {
            // A null bean throws here, is caught, and falls back to Object.toString. The fields
            // are concatenated without separators.
            return "toModule:" + toModule + "mAction:" + moduleBean.getAction() + "className:" + moduleBean.getClass().getName();
        } catch (Exception e) {
            DebugLog.e(TAG, "error=", e);
        }
        return super.toString();
    }
}
