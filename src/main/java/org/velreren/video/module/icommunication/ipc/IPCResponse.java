/*
 * Parcelable result that carries either a Parcelable or a Serializable value, with a flag saying
 * which one. Each setter sets the flag to match its own field but does not clear the other field.
 * The parcel form is the flag, then, when the flag is set and a parcel value exists, its class
 * name and the value, and last the Serializable field, which is always written.
 */
package org.velreren.video.module.icommunication.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.velreren.android.corejar.debug.DebugLog;

public class IPCResponse<T extends Parcelable, V extends Serializable> implements Parcelable {

    private static final String TAG = "ModuleManager";

    private T mParcelData; //parce data
    private V mSerializeableData; //serializeable data
    /**
     * Reflects only the most recent setter call: setParcelData then setSerializeableData leaves
     * both fields filled with the flag false.
     */
    private boolean isParceData = false;

    public T getParcelData() {
        return mParcelData;
    }

    public void setParcelData(T mParcelData) {
        this.isParceData = true;
        this.mParcelData = mParcelData;
    }

    public V getSerializeableData() {
        return mSerializeableData;
    }

    public void setSerializeableData(V mSerializeableData) {
        this.isParceData = false;
        this.mSerializeableData = mSerializeableData;
    }

    public boolean isParceType() {
        return isParceData;
    }

    public void setParceType(boolean parceData) {
        isParceData = parceData;
    }

    public static final Creator<IPCResponse> CREATOR = new Creator<IPCResponse>() {
        @Override
        public IPCResponse createFromParcel(Parcel in) {
            return new IPCResponse(in);
        }

        @Override
        public IPCResponse[] newArray(int size) {
            return new IPCResponse[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isParceData ? 1 : 0);

        // The parcel part is written only when the flag is true and a value is present.
        if (isParceData && mParcelData != null) {
            dest.writeString(mParcelData.getClass().getName());
            dest.writeParcelable(mParcelData, flags);
        }
        // Written unconditionally, even when null or when parcel data was sent, so the reader
        // always reads it last.
        dest.writeSerializable(mSerializeableData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public IPCResponse() {
    }

    IPCResponse(Parcel in) {
        isParceData = in.readInt() == 1 ? true : false;

        if (isParceData) {
            String className = in.readString();

            try {
                // The named class's loader is passed so readParcelable can resolve the concrete
                // type. An unknown class leaves mParcelData null.
                mParcelData = in.readParcelable(Class.forName(className).getClassLoader());
            } catch (ClassNotFoundException e) {
                DebugLog.e(TAG, "error=", e);
            }
        }

        // Unchecked cast: a value of the wrong type only fails later, when a caller uses it as V.
        mSerializeableData = (V)in.readSerializable();
    }
}
