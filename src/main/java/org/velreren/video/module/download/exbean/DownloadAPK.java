/*
 * Represents one APK download task through the XTaskBean interface. It holds an id, URL, sizes,
 * progress, speed, status, target path and a params map of Serializable extras. It can cross
 * process boundaries as a Parcelable, with the Parcel constructor reading fields in the order
 * writeToParcel writes them. Several interface answers are fixed: type 2, isAllowInMobile false,
 * isNeedForeground false, and true for both autoNextTaskWhenError and recoverToDoStatus. clone
 * gives a shallow copy.
 */
package org.velreren.video.module.download.exbean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

import org.velreren.android.corejar.debug.DebugLog;

public class DownloadAPK implements XTaskBean, Parcelable {
	public static final String TAG = "DownloadAPK";
	public static final String KEY_EXCEPTION_INFO = "KEY_EXCEPTION_INFO";

	public DownloadAPK() {

	}

	/**
	 * Reads in exactly the order writeToParcel writes. mNeedDel is not parceled, so a copy rebuilt
	 * from a Parcel always has 0 there.
	 */
	DownloadAPK(Parcel parcel) {
		this.id = parcel.readString();
		this.name = parcel.readString();
		this.downloadUrl = parcel.readString();
		this.errorCode = parcel.readString();
		this.totalSize = parcel.readLong();
		this.completeSize = parcel.readLong();
		this.status = parcel.readInt();
		this.packageName = parcel.readString();
		this.fileAbsPath = parcel.readString();
		this.fid = parcel.readString();
		this.downloadWay = parcel.readInt();
		this.apktype = parcel.readInt();
		this.speed = parcel.readLong();
		this.version = parcel.readString();
		// params values must be types a Parcel can write, such as Serializable. readHashMap
		// rebuilds them with this class's loader.
		this.params = parcel.readHashMap(this.getClass().getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.downloadUrl);
		dest.writeString(this.errorCode);
		dest.writeLong(this.totalSize);
		dest.writeLong(this.completeSize);
		dest.writeInt(this.status);
		dest.writeString(this.packageName);
		dest.writeString(this.fileAbsPath);
		dest.writeString(this.fid);
		dest.writeInt(this.downloadWay);
		dest.writeInt(this.apktype);
		dest.writeLong(this.speed);
		dest.writeString(this.version);
		dest.writeMap(this.params);
	}

	public static final Creator<DownloadAPK> CREATOR = new Creator<DownloadAPK>() {
		@Override
		public DownloadAPK createFromParcel(Parcel source) {
			return new DownloadAPK(source);
		}

		@Override
		public DownloadAPK[] newArray(int size) {
			return new DownloadAPK[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public String id;
	public String name;
	public String downloadUrl;
	public String errorCode;
	public long totalSize;
	public long completeSize;
	public int status;
	public String packageName;
	public String fileAbsPath;
	/**
	 * fid starts as an empty string and not null, and getDownWay reports -1 until a download way
	 * is assigned.
	 */
	public String fid = "";
	public int downloadWay = -1;
	public int mNeedDel = 0;
	public int apktype;
	
	public long speed;
	public String version;
	
	/**
	 * Created eagerly so callers can put entries without a null check. It is replaced by the map
	 * read from a Parcel when unparceling.
	 */
	public HashMap<String, Serializable> params = new HashMap<String, Serializable>();

	@Override
	public String getId() {
		return id;
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public int getDownWay() {
		return downloadWay;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Error info is dropped; only the code given to setErrorCode is kept and parceled.
	 */
	@Override
	public void setErrorInfo(String errorInfo) {
	}

	@Override
	public int getNeeddel() {
		return mNeedDel;
	}

	@Override
	public boolean autoNextTaskWhenError() {
		return true;
	}
	
	@Override
    public boolean isAllowInMobile() {
        return false;
    }

	/**
	 * Derives the directory from the parent of fileAbsPath and returns null when no path is set.
	 * File.getParent also returns null for a bare name such as "a.apk", which has no directory
	 * part.
	 */
	@Override
	public String getSaveDir() {
		if (fileAbsPath != null) {
			String mPath = new File(fileAbsPath).getParent();
			DebugLog.log(TAG, "DownloadAPK:getSaveDir->mPath:",mPath);
			return mPath;
		} else {
			return null;
		}
	}

	@Override
	public long getFileSzie() {
		return totalSize;
	}

	@Override
	public long getCompleteSize() {
		return completeSize;
	}

	@Override
	public String getDownloadUrl() {
		return downloadUrl;
	}

	@Override
	public String getFileName() {
		return name;
	}

	@Override
	public String getDownloadPath() {
		return fileAbsPath;
	}

	@Override
	public ScheduleBean getScheduleBean() {
		return null;
	}

	@Override
	public void setFileSize(long totalSize) {
		this.totalSize = totalSize;
	}

	@Override
	public void setCompleteSize(long completeSize) {
		this.completeSize = completeSize;
	}

	@Override
	public void setDownloadUrl(String url) {
		this.downloadUrl = url;
	}

	@Override
	public long getSpeed() {
		return speed;
	}

	@Override
	public void setSpeed(long speed) {
		this.speed = speed;
	}

	@Override
	public String getDownloadingPath() {
		return fileAbsPath;
	}

	@Override
	public boolean recoverToDoStatus() {
		return true;
	}

	@Override
    public boolean isNeedForeground() {
        return false;
    }
    
	/**
	 * super.clone copies fields shallowly, so the clone shares the params map with this bean. If
	 * cloning is refused, this same object is returned instead of an exception being thrown.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		DownloadAPK bean = null;
		try {
			bean = (DownloadAPK) super.clone();
		} catch (CloneNotSupportedException e) {
			bean = this;
		}
		return bean;
	}

	@Override
	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append("DownloadAPK{").append("id='").append(id).append('\'').append(", name='").append(name)
				.append('\'').append(", downloadUrl='").append(downloadUrl).append('\'')
				.append(", errorCode='").append(errorCode).append('\'').append(", totalSize=")
				.append(totalSize).append(", completeSize=").append(completeSize).append(", status=")
				.append(status).append(", packageName='").append(packageName).append('\'')
				.append(", fileAbsPath='").append(fileAbsPath).append('\'').append(", fid='").append(fid)
				.append('\'').append(", downloadWay=").append(downloadWay).append(", mNeedDel=")
				.append(mNeedDel).append(", apktype=").append(apktype).append(", speed=").append(speed)
				.append(", version='").append(version).append('\'').append(", params=").append(params)
				.append('}');
		return b.toString();
	}
}
