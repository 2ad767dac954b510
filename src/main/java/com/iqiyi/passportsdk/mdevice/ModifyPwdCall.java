/*
 * Holds one int, from, which is meant to take one of the FROM_* values, and makes it Parcelable so
 * it can be passed through a Parcel. The value is written and read back as a single int, so
 * create(2) gives from 2 both before and after a round trip.
 */
package com.iqiyi.passportsdk.mdevice;

import android.os.Parcel;
import android.os.Parcelable;

public class ModifyPwdCall  implements Parcelable {
    public static final int FROM_OTHER = 0;
    public static final int FROM_PWDLOGIN = 1;
    public static final int FROM_REPWDLOGIN = 2;
    public static final int FROM_EMAILLOGIN = 3;
    public static final int FROM_UNDERLOGIN = 4;
    public static final int FROM_HITLIBRRY = 5;
    /**
     * Not range-checked: create and direct assignment accept any int, and it is parcelled
     * unchanged.
     */
    public int from;

    public static ModifyPwdCall create(int from) {
        ModifyPwdCall modifyPwdCall = new ModifyPwdCall();
        modifyPwdCall.from = from;
        return modifyPwdCall;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.from);
    }

    public ModifyPwdCall() {
    }

    protected ModifyPwdCall(Parcel in) {
        this.from = in.readInt();
    }

    public static final Parcelable.Creator<ModifyPwdCall> CREATOR = new Parcelable.Creator<ModifyPwdCall>() {
        @Override
        public ModifyPwdCall createFromParcel(Parcel source) {
            return new ModifyPwdCall(source);
        }

        @Override
        public ModifyPwdCall[] newArray(int size) {
            return new ModifyPwdCall[size];
        }
    };
}
