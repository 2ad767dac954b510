/*
 * Parcelable bean that carries one login action code and four strings: data, message, icon URL and
 * title. It can travel through Intents or Bundles, and CREATOR rebuilds it through the Parcel
 * constructor.
 */
package com.iqiyi.passportsdk.login;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Inner call bean for authorization to login.
 */

public class AuthorizationCall implements Parcelable {

    /**
     * login action, 0
     */
    public static final int ACTION_LOGIN = 0;

    /**
     * login action, 1
     */
    public static final int ACTION_H5URL = 1;

    /**
     * login action, 2
     */
    public static final int ACTION_QR_NEWDEVICE = 2;

    /**
     * login action, 3
     */
    public static final int ACTION_OPT_TOKEN_LOGIN = 3;

    public static final int ACTION_OUTER_LOTTERY_H5 = 4;

    /**
     * Meant to hold one of the ACTION_* codes (0 to 4), but neither construction nor parceling
     * checks the value.
     */
    public int action;
    // login data
    public String data;
    // prompt message
    public String msg;
    // prompt information icon
    public String iconUrl;
    // prompt information title
    public String title;

    public AuthorizationCall(){}

    /**
     * Reads must follow the exact order that writeToParcel writes: one int, then data, msg,
     * iconUrl, title. Reordering either side would shift every string into the wrong field.
     */
    protected AuthorizationCall(Parcel in) {
        action = in.readInt();
        data = in.readString();
        msg = in.readString();
        iconUrl = in.readString();
        title = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(action);
        dest.writeString(data);
        dest.writeString(msg);
        dest.writeString(iconUrl);
        dest.writeString(title);
    }

    public static final Parcelable.Creator<AuthorizationCall> CREATOR = new Parcelable.Creator<AuthorizationCall>() {
        public AuthorizationCall createFromParcel(Parcel in) {
            return new AuthorizationCall(in);
        }

        public AuthorizationCall[] newArray(int size) {
            return new AuthorizationCall[size];
        }
    };
}
