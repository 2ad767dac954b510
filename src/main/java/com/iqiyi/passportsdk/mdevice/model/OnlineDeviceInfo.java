/*
 * Holds a device listing, made up of a protect flag, two limits, an alert message, a list of
 * Device entries and a NumItem of four counts, and makes the whole tree Parcelable.
 * OnlineDeviceInfo writes its list through each Device's writeToParcel and reads it back through
 * Device.CREATOR. It writes its counts as a nested NumItem. Each class's writeToParcel and Parcel
 * constructor must stay in step, so changing a field means editing both the writer and the reader
 * of that class.
 */
package com.iqiyi.passportsdk.mdevice.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The parcel order is open_protect as one byte, then max_safe_num, max_num, alert_msg,
 * device_list and numItem. The constructor below must read in exactly that order.
 */
public class OnlineDeviceInfo implements Parcelable {
    public boolean open_protect;
    public int max_safe_num;
    public int max_num;
    public String alert_msg;
    public List<Device> device_list;
    public NumItem numItem;

    public OnlineDeviceInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is sent as one byte, 1 or 0, and the reader treats any non-zero byte as true.
        dest.writeByte(this.open_protect ? (byte) 1 : (byte) 0);
        dest.writeInt(this.max_safe_num);
        dest.writeInt(this.max_num);
        dest.writeString(this.alert_msg);
        // A null list is written as a marker that createTypedArrayList turns back into null;
        // otherwise each element is written through Device.writeToParcel.
        dest.writeTypedList(this.device_list);
        // writeParcelable records the class name before the fields, which is why the reader passes
        // a class loader that can find NumItem. A null numItem round-trips as null.
        dest.writeParcelable(this.numItem, flags);
    }

    protected OnlineDeviceInfo(Parcel in) {
        this.open_protect = in.readByte() != 0;
        this.max_safe_num = in.readInt();
        this.max_num = in.readInt();
        this.alert_msg = in.readString();
        // createTypedArrayList needs Device.CREATOR because a typed list carries no class names,
        // only each element's fields.
        this.device_list = in.createTypedArrayList(Device.CREATOR);
        this.numItem = in.readParcelable(NumItem.class.getClassLoader());
    }

    public static final Creator<OnlineDeviceInfo> CREATOR = new Creator<OnlineDeviceInfo>() {
        @Override
        public OnlineDeviceInfo createFromParcel(Parcel source) {
            return new OnlineDeviceInfo(source);
        }

        @Override
        public OnlineDeviceInfo[] newArray(int size) {
            return new OnlineDeviceInfo[size];
        }
    };

    public static class Device implements Parcelable {
        public String deviceId;
        public String agenttype;
        public String deviceName;
        public String deviceType;
        public String location;
        public String platform;
        public String isMaster;
        public String isSafe;
        public String isPlaying;
        public String picType;
        public int addTime;
        public int isCurrent;

        public Device() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order puts isSafe before isMaster and picType before isPlaying, unlike the
            // field declaration order. The Parcel constructor below follows the write order, so
            // both must change together.
            dest.writeString(this.deviceId);
            dest.writeString(this.agenttype);
            dest.writeString(this.deviceName);
            dest.writeString(this.deviceType);
            dest.writeString(this.location);
            dest.writeString(this.platform);
            dest.writeString(this.isSafe);
            dest.writeString(this.isMaster);
            dest.writeString(this.picType);
            dest.writeString(this.isPlaying);
            dest.writeInt(this.addTime);
            dest.writeInt(this.isCurrent);
        }

        protected Device(Parcel in) {
            // Reads in exactly the order writeToParcel wrote: ten strings, then addTime and
            // isCurrent as ints. A mismatch would silently shift values into the wrong fields.
            this.deviceId = in.readString();
            this.agenttype = in.readString();
            this.deviceName = in.readString();
            this.deviceType = in.readString();
            this.location = in.readString();
            this.platform = in.readString();
            this.isSafe = in.readString();
            this.isMaster = in.readString();
            this.picType = in.readString();
            this.isPlaying = in.readString();
            this.addTime = in.readInt();
            this.isCurrent = in.readInt();
        }

        public static final Creator<Device> CREATOR = new Creator<Device>() {
            @Override
            public Device createFromParcel(Parcel source) {
                return new Device(source);
            }

            @Override
            public Device[] newArray(int size) {
                return new Device[size];
            }
        };
    }

    public static class NumItem implements Parcelable {
        public int all;
        public int pad;
        public int mba;
        public int pca;

        public NumItem() {
        }

        /**
         * Reads all, pad, mba and pca in the same order that writeToParcel below writes them.
         */
        protected NumItem(Parcel in) {
            this.all = in.readInt();
            this.pad = in.readInt();
            this.mba = in.readInt();
            this.pca = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.all);
            dest.writeInt(this.pad);
            dest.writeInt(this.mba);
            dest.writeInt(this.pca);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<NumItem> CREATOR = new Creator<NumItem>() {
            @Override
            public NumItem createFromParcel(Parcel source) {
                return new NumItem(source);
            }

            @Override
            public NumItem[] newArray(int size) {
                return new NumItem[size];
            }
        };
    }
}
