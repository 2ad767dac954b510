package org.teldetix.video.qimo;

import android.os.Parcel;

/**
 * A boolean in a Parcel, as an int.
 */
public class ParcelTool {

    public static void writeBooleanToParcel(Parcel dest, boolean value) {
        dest.writeInt(value ? 1 : 0);
    }

    public static boolean readBooleanFromParcel(Parcel in) {
        return in.readInt() != 0;
    }
}
