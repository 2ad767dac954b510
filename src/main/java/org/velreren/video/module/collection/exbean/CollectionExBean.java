/*
 * Parameter object for the collection module. It holds a list of QidanInfor items, one single item
 * and a subType/subKey pair, alongside the inherited action. Instances come from obtain, which
 * reuses pooled objects (up to five) and adds 0x2800000 to actions that carry no module. They go
 * back through release, which clears the payload first. Parceling writes the superclass state,
 * then the list, item, subType and subKey, and the Parcel constructor reads them back in that
 * order.
 */
package org.velreren.video.module.collection.exbean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.Pools;

import java.util.List;

import org.velreren.video.module.icommunication.ModuleBean;

/**
 * 追剧
 * 
 */
public class CollectionExBean extends ModuleBean implements Parcelable {

	private static final Pools.SynchronizedPool<CollectionExBean> sPool =
			new Pools.SynchronizedPool<CollectionExBean>(5);

	public static CollectionExBean obtain() {
		return obtain(0);
	}

	/**
	 * mAction is set on both the reuse path and the new-object path, so a pooled instance never
	 * keeps its old action. obtain() passes 0, which yields 0x2800000.
	 */
	public static CollectionExBean obtain(int action) {
		CollectionExBean instance = sPool.acquire();
		if (instance != null) {
			if (checkHasModule(action)){
				instance.mAction = action;
			}else {
				instance.mAction = action | 0x2800000;
			}
			return instance;
		}
		return new CollectionExBean(action);
	}

	public static CollectionExBean obtain(int action, Context context) {
		CollectionExBean instance = obtain(action);
		instance.mContext = context;
		return instance;
	}

	/**
	 * Callers must not use the instance after this call. If five instances are already pooled, the
	 * pool turns it away and it is simply dropped. mAction is not reset here because obtain always
	 * overwrites it.
	 */
	public static void release(CollectionExBean instance) {
		instance.mContext = null;
		instance.qidanInforList = null;
		instance.mQidanInfor = null;
		instance.subKey = null;
		instance.subType = 0;
		sPool.release(instance);
	}

	private CollectionExBean() {
		super();
	}
	
    /**
     * 宿主提供给模块的上下文对象
     */
    public Context mContext = null;

    /**
     * 追剧列表
     */
    public List<QidanInfor> qidanInforList;

    /**
     * 单个追剧数据
     */
    public QidanInfor mQidanInfor;

    /** id. */
    public String subKey;

    public int subType;

	private CollectionExBean(int action) {
        super();
        if (checkHasModule(action)){
            mAction = action;
        }else {
            mAction = action | 0x2800000;
        }
    }

    private CollectionExBean(int action,Context context) {
        this( action);
        mContext = context;
    }
    
    // An action already carries a module when any bit above the low 22 bits is set
    private static boolean checkHasModule(int action) {
       int exceptModuleAction = action & (~0x3fffff);
       if (exceptModuleAction > 0)
           return true;
       else
           return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(qidanInforList);
        dest.writeParcelable(this.mQidanInfor, flags);
        dest.writeInt(this.subType);
        dest.writeString(this.subKey);
    }

    protected CollectionExBean(Parcel in) {
        super(in);
        // A null list written by writeTypedList comes back as null here, not as an empty list.
        this.qidanInforList = in.createTypedArrayList(QidanInfor.CREATOR);
        this.mQidanInfor = in.readParcelable(QidanInfor.class.getClassLoader());
        this.subType = in.readInt();
        this.subKey = in.readString();
    }

    public static final Creator<CollectionExBean> CREATOR = new Creator<CollectionExBean>() {
        @Override
        public CollectionExBean createFromParcel(Parcel source) {
            return new CollectionExBean(source);
        }

        @Override
        public CollectionExBean[] newArray(int size) {
            return new CollectionExBean[size];
        }};
}
