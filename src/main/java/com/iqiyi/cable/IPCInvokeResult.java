/*
 * Carries the return value of a cross-process call back to the caller. writeToParcel and the
 * Parcel constructor both use CableParcel's shared flag-and-value encoding, so whatever that
 * encoding supports can be returned.
 */
package com.iqiyi.cable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 结果
 */
class IPCInvokeResult extends CableParcel implements Parcelable {

    /**
     * Both String arguments are discarded; only the result is stored.
     */
    public IPCInvokeResult(Object result, String ignore1, String ignore2) {
        mResult = result;
    }

    private final Object mResult;

    Object getResult() {
        return mResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeFlagAndValue(dest, mResult);
    }

    static final Creator<IPCInvokeResult> CREATOR = new Creator<IPCInvokeResult>() {
        @Override
        public IPCInvokeResult createFromParcel(Parcel in) {
            return new IPCInvokeResult(in);
        }

        @Override
        public IPCInvokeResult[] newArray(int size) {
            return new IPCInvokeResult[size];
        }
    };

    protected IPCInvokeResult(Parcel in) {
        mResult = readFlagAndValue(in);
    }

}
