/*
 * Carries a plugin-center request as a pooled, parcelable message. obtain takes a bean from a
 * shared pool of up to 20 or creates a new one, and release clears the bean's fields and returns
 * it to the pool. An action id with no module bits gets a fixed module value OR-ed in. Of this
 * class's own fields, only the two ints, the two strings, the flag, the package name and the start
 * intent cross a Parcel; the context and the observer stay local.
 */
package org.velreren.video.module.plugincenter.exbean;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.Pools;

import org.velreren.video.module.icommunication.ModuleBean;

public class PluginCenterExBean extends ModuleBean implements Parcelable {

    private static final Pools.SynchronizedPool<PluginCenterExBean> POOL = new Pools.SynchronizedPool<>(20);
    public Context mContext;

    public String packageName;
    public int iVal1;
    public int iVal2;
    public String sValue1;
    public String sValue2;
    public boolean bValue1;
    public Intent startIntent;

    public IPluginObserver observer;

    public static PluginCenterExBean obtain() {
        return obtain(0);
    }

    public static PluginCenterExBean obtain(int actionId) {
        // A pooled bean was cleared by release, so only its action needs setting here.
        PluginCenterExBean pluginCenterExBean = POOL.acquire();
        if (pluginCenterExBean != null) {
            if (checkHasModule(actionId)) {
                pluginCenterExBean.mAction = actionId;
            } else {
                // For example, action 3 becomes 0x3800003; an id that already has bits above the
                // low 22 is kept as it is.
                pluginCenterExBean.mAction = actionId | 0x3800000;
            }
        } else {
            pluginCenterExBean = new PluginCenterExBean(actionId);
        }
        return pluginCenterExBean;
    }

    public static void release(PluginCenterExBean bean) {
        // The bean must not be used after release, since a later obtain may hand it out again; the
        // string fields reset to empty rather than null.
        bean.mContext = null;
        bean.packageName = "";
        bean.iVal1 = 0;
        bean.iVal2 = 0;
        bean.sValue1 = "";
        bean.sValue2 = "";
        bean.bValue1 = false;
        bean.startIntent = null;
        bean.observer = null;
        POOL.release(bean);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor, and the boolean is sent as the int 1
        // or 0.
        super.writeToParcel(dest, flags);
        dest.writeInt(iVal1);
        dest.writeInt(iVal2);
        dest.writeString(sValue1);
        dest.writeString(sValue2);
        dest.writeInt(bValue1 ? 1 : 0);
        dest.writeString(packageName);
        dest.writeParcelable(startIntent, flags);
    }

    protected PluginCenterExBean(Parcel in) {
        super(in);
        iVal1 = in.readInt();
        iVal2 = in.readInt();
        sValue1 = in.readString();
        sValue2 = in.readString();
        bValue1 = (in.readInt() == 1);
        packageName = in.readString();
        // Intent's class loader is used to rebuild the start intent.
        startIntent = in.readParcelable(Intent.class.getClassLoader());
    }

    private PluginCenterExBean(int actionId) {
        if(checkHasModule(actionId)){
            mAction = actionId;
        } else {
            mAction = actionId | 0x3800000;
        }
    }

    // an action id carries its module in the bits above the low 22 bits
    private static boolean checkHasModule(int actionId){
        // For example, 0x3800003 masked gives 0x3800000, which is positive, so the result is true.
        int module = actionId  & ~0x3fffff;
        return module > 0;
    }

    public static final Parcelable.Creator<PluginCenterExBean> CREATOR = new Creator<PluginCenterExBean>() {
        @Override
        public PluginCenterExBean createFromParcel(Parcel source) {
            return new PluginCenterExBean(source);
        }

        @Override
        public PluginCenterExBean[] newArray(int size) {
            return new PluginCenterExBean[size];
        }
    };
}
