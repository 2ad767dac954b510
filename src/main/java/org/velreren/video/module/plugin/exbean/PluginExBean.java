/*
 * Carries a plugin action across processes as an action id, a target package name, a Bundle of
 * data and an optional binder callback, all written to a Parcel and read back in the same order.
 * Constructors add a fixed module value to an action id that has no module bits. setResult records
 * a success flag in the Bundle and, on failure, a reason as well.
 */
package org.velreren.video.module.plugin.exbean;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.velreren.android.plugin.ipc.AidlPlugCallback;
import org.velreren.video.module.icommunication.ModuleBean;

public class PluginExBean extends ModuleBean implements Parcelable {
    private String mPackageName;
    /**
     * Starts non-null so that setResult and toString work even when setBundle is never called; the
     * class loader lets parcelled values of this module's classes be read back.
     */
    private Bundle mBundle = new Bundle(getClass().getClassLoader());
    private IBinder mCallBack;

    public static final String RESULT_KEY = "RESULT_KEY";
    public static final String REASON_KEY = "REASON_KEY";

    public void setPackageName(String packageName){
        mPackageName = packageName;
    }

    public void setBundle(Bundle bundle){
        // A null argument is ignored, so the Bundle stays non-null.
        if(bundle != null){
            mBundle = bundle;
        }
    }

    public Bundle getBundle(){
        return mBundle;
    }

    public String getPackageName(){
        return mPackageName;
    }

    public void setCallBack(AidlPlugCallback.Stub callback){
        mCallBack = callback;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written after the superclass's own data, and their order must match the
        // Parcel constructor exactly.
        super.writeToParcel(dest, flags);
        dest.writeString(mPackageName);
        dest.writeBundle(mBundle);
        dest.writeStrongBinder(mCallBack);
    }

    protected PluginExBean(Parcel in) {
        super(in);
        mPackageName = in.readString();
        mBundle = in.readBundle(getClass().getClassLoader());
        mCallBack = in.readStrongBinder();
    }

    public static final Parcelable.Creator<PluginExBean> CREATOR = new Creator<PluginExBean>() {
        @Override
        public PluginExBean createFromParcel(Parcel source) {
            return new PluginExBean(source);
        }

        @Override
        public PluginExBean[] newArray(int size) {
            return new PluginExBean[size];
        }
    };

    public PluginExBean(int actionId) {
        if(checkHasModule(actionId)){
            mAction = actionId;
        } else {
            // No module bits are set, so the fixed module value is OR-ed in; for example, action 5
            // becomes 0x3c00005.
            mAction = actionId | 0x3c00000;
        }
    }

    public PluginExBean(int actionId, String pkgName) {
        if(checkHasModule(actionId)){
            mAction = actionId;
        } else {
            mAction = actionId | 0x3c00000;
        }
        mPackageName = TextUtils.isEmpty(pkgName) ? "PluginReceiver" : pkgName;
        // 默认结果true
        setResult(true, "default_value");
    }

    // an action id carries its module in the bits above the low 22 bits
    private static boolean checkHasModule(int actionId){
        // Clears the low 22 bits: 0x3c00005 leaves 0x3c00000, which is positive, so the result is
        // true, while 5 leaves 0 and the result is false. An id with the sign bit set gives a
        // negative value and counts as having no module.
        int module = actionId  & ~0x3fffff;
        return module > 0;
    }

    public void setResult(boolean result, String reason_key){
        mBundle.putBoolean(RESULT_KEY, result);
        // Only a failure stores a reason; a success leaves any earlier REASON_KEY in the Bundle.
        if (!result) {
            reason_key = TextUtils.isEmpty(reason_key) ? "unknow_error!" : reason_key;
            mBundle.putString(REASON_KEY, reason_key);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder;
        if (!TextUtils.isEmpty(mPackageName)) {
            stringBuilder = new StringBuilder(mPackageName);
        } else {
            stringBuilder = new StringBuilder("");
        }
        stringBuilder.append("actionId:").append(getAction());
        stringBuilder.append("data:").append(mBundle.toString());
        return stringBuilder.toString();
    }
}
