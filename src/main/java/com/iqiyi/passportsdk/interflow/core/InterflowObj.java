/*
 * Parcelable carrier for a login flag, a login name and a token passed between apps. The fields
 * are written and read in one fixed order, with the boolean stored as the int 1 or 0. Any new
 * field must therefore go at the same position in both writeToParcel and the Parcel constructor.
 */
package com.iqiyi.passportsdk.interflow.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 跨应用传递的登录信息，字符串字段用 DataEncryptor 加密
 */
public class InterflowObj implements Parcelable {

    public boolean isIqiyiLogin;
    public String iqiyiLoginName;
    public String interflowToken;

    public InterflowObj() {
    }

    protected InterflowObj(Parcel in) {
        isIqiyiLogin = in.readInt() == 1;
        iqiyiLoginName = in.readString();
        interflowToken = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isIqiyiLogin ? 1 : 0);
        dest.writeString(iqiyiLoginName);
        dest.writeString(interflowToken);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InterflowObj> CREATOR = new Creator<InterflowObj>() {
        @Override
        public InterflowObj createFromParcel(Parcel in) {
            return new InterflowObj(in);
        }

        @Override
        public InterflowObj[] newArray(int size) {
            return new InterflowObj[size];
        }
    };
}
