/*
 * Pairs a region name with its code and makes the pair Parcelable so it can be written to and
 * rebuilt from a Parcel.
 */
package com.iqiyi.passportsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 国家/地区及其电话区号
 */
public class Region implements Parcelable {

    public String regionName;
    public String regionCode;

    public Region(String regionName, String regionCode) {
        this.regionName = regionName;
        this.regionCode = regionCode;
    }

    /**
     * Reads the strings in the same order writeToParcel writes them, name then code; changing
     * either order alone would swap the two fields after unparceling.
     */
    protected Region(Parcel in) {
        regionName = in.readString();
        regionCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(regionName);
        dest.writeString(regionCode);
    }

    @Override
    public int describeContents() {
        // Returning 0 reports no special contents such as file descriptors.
        return 0;
    }

    public static final Creator<Region> CREATOR = new Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel in) {
            return new Region(in);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };
}
