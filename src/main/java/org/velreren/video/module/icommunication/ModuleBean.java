package org.velreren.video.module.icommunication;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the beans that travel between modules. mAction holds the module id in the bits above
 * the low 22 bits and the action itself in the low 22 bits.
 */
public abstract class ModuleBean implements Parcelable {

    protected int mAction;

    /**
     * Set by ModuleManager.notifyEvent on the beans it builds for an event.
     */
    protected Parcelable mEventData;

    public ModuleBean() {
    }

    protected ModuleBean(Parcel in) {
        mAction = in.readInt();
        mEventData = in.readParcelable(getClass().getClassLoader());
    }

    public int getAction() {
        return mAction & 0x3fffff;
    }

    public int getModule() {
        return mAction & ~0x3fffff;
    }

    public void setEventData(Parcelable eventData) {
        mEventData = eventData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mAction);
        dest.writeParcelable(mEventData, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
