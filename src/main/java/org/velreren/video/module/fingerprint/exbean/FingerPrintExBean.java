/*
 * Carries a fingerprint request as an action with the module id folded in. Only the fields of
 * ModuleBean are parceled, so a bean read from a Parcel has a null context and callback.
 */
package org.velreren.video.module.fingerprint.exbean;

import android.content.Context;
import android.os.Parcel;

import org.velreren.video.module.icommunication.ModuleBean;

/**
 * Bean of the fingerprint module (module id 0x2c00000). The context and callback stay in this
 * process.
 */
public class FingerPrintExBean extends ModuleBean {

    public Context context;
    public FingerPrintCallBack callBack;

    public FingerPrintExBean(int action) {
        // Action 5 has no bits above the low 22, so it becomes 5 | 0x2c00000; an action that
        // already carries module bits is stored unchanged.
        if ((action & ~0x3fffff) > 0) {
            mAction = action;
        } else {
            mAction = action | 0x2c00000;
        }
    }

    protected FingerPrintExBean(Parcel in) {
        super(in);
    }

    public static final Creator<FingerPrintExBean> CREATOR = new Creator<FingerPrintExBean>() {
        @Override
        public FingerPrintExBean createFromParcel(Parcel in) {
            return new FingerPrintExBean(in);
        }

        @Override
        public FingerPrintExBean[] newArray(int size) {
            return new FingerPrintExBean[size];
        }
    };
}
