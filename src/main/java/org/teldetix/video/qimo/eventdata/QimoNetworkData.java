/*
 * Holds a boolean result and a status string for a network event and flattens them into a Parcel.
 * writeToParcel writes the result through ParcelTool and then the status, and the Parcel
 * constructor reads them back in that same order.
 */
package org.teldetix.video.qimo.eventdata;

import android.os.Parcel;
import android.os.Parcelable;

import org.teldetix.video.qimo.ParcelTool;

public class QimoNetworkData implements Parcelable {
	private String mStatus;
	private boolean mResult;

	public boolean getResult() {
		return mResult;
	}

	public String getStatus() {
		return mStatus;
	}

	public QimoNetworkData(boolean res, String status) {
		mResult = res;
		// status may be null; Parcel's writeString and readString carry a null across unchanged.
		mStatus = status;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelTool.writeBooleanToParcel(dest, this.mResult);
		dest.writeString(this.mStatus);
	}

	protected QimoNetworkData(Parcel in) {
		this.mResult = ParcelTool.readBooleanFromParcel(in);
		this.mStatus = in.readString();
	}

	public static final Parcelable.Creator<QimoNetworkData> CREATOR = new Parcelable.Creator<QimoNetworkData>() {
		public QimoNetworkData createFromParcel(Parcel source) {
			return new QimoNetworkData(source);
		}

		public QimoNetworkData[] newArray(int size) {
			return new QimoNetworkData[size];
		}
	};
}
