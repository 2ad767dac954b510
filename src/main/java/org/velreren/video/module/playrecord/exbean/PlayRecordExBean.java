/*
 * Carries play-record data between modules as a pooled, Parcelable message bean built on
 * ModuleBean. Callers take an instance with obtain, which reuses a pooled one or constructs a new
 * one and normalizes the action code. They then fill in the public fields and hand the bean back
 * with release, which clears the fields before returning it to a pool of up to five instances.
 * writeToParcel and the Parcel constructor must keep the same field order after the ModuleBean
 * part, and mContext is never parceled.
 */
package org.velreren.video.module.playrecord.exbean;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.Pools;

import java.util.List;

import org.velreren.video.module.icommunication.ModuleBean;

/**
 * 可广播、序列化
 */
public class PlayRecordExBean extends ModuleBean implements Parcelable {

    /**
     * Not written to the Parcel, so a bean rebuilt by CREATOR has a null context; release nulls it
     * so a pooled instance does not hold on to a Context.
     */
    public Context mContext;
    /**
     * 保存RC信息，在一次RC操作中，相关RC数据。
     */
    public RC mRc;
    /**
     * 在一次RC同步请求中，数据内容、超时状态... 内容是一种json字符串，需要额外解析
     * 有些操作不会和后台数据交互，可以是本地json生成、启动App参数
     */
    public String key;
    /**
     * 所有历史记录
     */
    public List<RC> mRCList;
    /**
     * 表示同步删除是否完成
     */
    public boolean syncDelete;
    /**
     * 远程发起同步播放记录 Sync 0:成功，1：失败
     * 播放记录是否更新 jump 0:成功，1：失败
     */
    public int type;
    /**
     * 传递参数
     */
    public Bundle params;
    /**
     * 实例缓存池
     */
    private static final Pools.SynchronizedPool<PlayRecordExBean> sPool =
            new Pools.SynchronizedPool<>(5);

    /**
     * obtain new instance form cache
     *
     * @return inctance
     */
    public static PlayRecordExBean obtain() {
        return obtain(0);
    }

    public static PlayRecordExBean obtain(int action) {
        // A pooled instance still holds its previous mAction, so both branches below overwrite it;
        // its other fields were already reset by release.
        PlayRecordExBean exBean = sPool.acquire();
        if (exBean == null) {
            exBean = new PlayRecordExBean(action);
        } else {
            if (checkHasModule(action)) {
                exBean.mAction = action;
            } else {
                // Same normalization as the constructor: an action of 5 has no bits in the
                // 0xffC00000 mask, so it becomes 5 | 0x2000000, and that added bit lies inside the
                // mask.
                exBean.mAction = (action | 0x2000000);
            }
        }
        return exBean;
    }

    public static PlayRecordExBean obtain(int action, Context context) {
        PlayRecordExBean exBean = obtain(action);
        exBean.mContext = context;
        return exBean;
    }

    /**
     * 重用
     *
     * @param exBean instance
     */
    public static void release(PlayRecordExBean exBean) {
        exBean.mContext = null;
        exBean.mRc = null;
        exBean.key = null;
        exBean.mRCList = null;
        exBean.syncDelete = false;
        exBean.type = -1;
        exBean.params = null;
        // If the pool already holds five instances the bean is dropped; either way the caller must
        // stop using it after this call because its fields are reset.
        sPool.release(exBean);
    }

    private PlayRecordExBean() {
        super();
    }

    private PlayRecordExBean(int action) {
        if (checkHasModule(action)) {
            this.mAction = action;
        } else {
            this.mAction = (action | 0x2000000);
        }
    }

    private PlayRecordExBean(int action, Context context) {
        this(action);
        mContext = context;
    }

    /**
     * action 的高位（低22位以上）表示模块
     */
    private static boolean checkHasModule(int action) {
        // Tests the top ten bits: an action of 0x400000 passes, while 0x3FFFFF gives zero and
        // fails.
        return (action & 0xffC00000) > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ModuleBean part goes first because the Parcel constructor reads it first through
        // super(in); the writes below must stay in the same order as the reads there.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.mRc, flags);
        dest.writeString(this.key);
        dest.writeTypedList(this.mRCList);
        dest.writeByte(this.syncDelete ? (byte) 1 : (byte) 0);
        dest.writeInt(this.type);
        dest.writeBundle(this.params);
    }

    protected PlayRecordExBean(Parcel in) {
        super(in);
        this.mRc = in.readParcelable(RC.class.getClassLoader());
        this.key = in.readString();
        this.mRCList = in.createTypedArrayList(RC.CREATOR);
        this.syncDelete = in.readByte() != 0;
        this.type = in.readInt();
        this.params = in.readBundle();
    }

    public static final Parcelable.Creator<PlayRecordExBean> CREATOR = new Parcelable.Creator<PlayRecordExBean>() {
        @Override
        public PlayRecordExBean createFromParcel(Parcel source) {
            return new PlayRecordExBean(source);
        }

        @Override
        public PlayRecordExBean[] newArray(int size) {
            return new PlayRecordExBean[size];
        }
    };
}
