/*
 * Pooled request object that callers take from obtain, fill with a context, anchor views, a
 * Bundle, a data object and a callback, pass on, and hand back through release. obtain makes sure
 * the action carries module bits and reuses one of up to POOL_SIZE pooled instances before
 * building a new one. The context and views are held through weak references, so their getters may
 * return null once those objects are collected.
 */
package org.velreren.video.dlanmodule;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.Pools;
import android.text.TextUtils;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.velreren.video.module.icommunication.ModuleBean;

public class DlanExBean extends ModuleBean {
    public static final int POOL_SIZE = 5;
    /**
     * SynchronizedPool makes acquire and release thread-safe; once POOL_SIZE instances are held,
     * release simply drops any extra instance.
     */
    private static final Pools.SynchronizedPool<DlanExBean> QIMO_EXBEAN_POOL = new Pools.SynchronizedPool(POOL_SIZE);
    private Map<String, WeakReference<View>> mAnchorViewMap;
    private Bundle mBundle;
    private WeakReference<Context> mContext;
    private Object mDataObject;
    private int mHashCode;
    private IDlanCallBack mPlayDlabCallback;
    private boolean isFromThirdParty = false;

    private DlanExBean(int action) {
        // Repeats the check done in obtain; ORing the same bits a second time changes nothing, so
        // an action already adjusted by obtain passes through unchanged.
        if (!checkHasModule(action)) {
            action |= 0x4800000;
        }
        this.mAction = action;
    }

    // The module id lives in the bits above the low 22 bits of the action.
    private static boolean checkHasModule(int action) {
        // For action 501 the masked value is 0, so the check fails and the fixed bits get ORed in;
        // a negative action also fails, because the masked result is not greater than 0.
        return (action & ~0x3fffff) > 0;
    }

    public static DlanExBean obtain(int action) {
        if (!checkHasModule(action)) {
            action |= 0x4800000;
        }
        // acquire returns null when the pool is empty; a reused instance had its references
        // cleared by reset before it went back into the pool.
        DlanExBean result = QIMO_EXBEAN_POOL.acquire();
        if (result != null) {
            result.mAction = action;
        } else {
            result = new DlanExBean(action);
        }
        return result;
    }

    public static void release(DlanExBean exBean) {
        if (exBean != null) {
            try {
                exBean.reset();
                // The support-library pool throws IllegalStateException when an instance that is
                // already pooled is released again; it is caught and printed here, so the instance
                // stays in the pool only once.
                QIMO_EXBEAN_POOL.release(exBean);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the reference fields and the third-party flag; mAction is not touched here because
     * obtain overwrites it on reuse.
     */
    public void reset() {
        this.mContext = null;
        this.mAnchorViewMap = null;
        this.mBundle = null;
        this.mPlayDlabCallback = null;
        this.mDataObject = null;
        this.isFromThirdParty = false;
    }

    public void setContext(Context context) {
        // A null context is ignored and does not clear an earlier one; only reset clears it.
        if (context != null) {
            this.mContext = new WeakReference(context);
        }
    }

    public Context getContext() {
        return this.mContext != null ? this.mContext.get() : null;
    }

    public void addAnchorView(String key, View view) {
        // The map is created on the first call even if the key or view is then rejected; a
        // repeated key replaces the earlier view.
        if (this.mAnchorViewMap == null) {
            this.mAnchorViewMap = new HashMap();
        }
        if (!TextUtils.isEmpty(key) && view != null) {
            this.mAnchorViewMap.put(key, new WeakReference(view));
        }
    }

    /**
     * Returns null for an empty key, when no map exists yet, for an unknown key, or once the view
     * has been collected.
     */
    public View getAnChorView(String key) {
        if (!TextUtils.isEmpty(key) && this.mAnchorViewMap != null) {
            WeakReference<View> reference = this.mAnchorViewMap.get(key);
            if (reference != null) {
                return reference.get();
            }
        }
        return null;
    }

    public void setBundle(Bundle bundle) {
        this.mBundle = bundle;
    }

    public Bundle getBundle() {
        return this.mBundle;
    }

    public void setmPlayDlabCallback(IDlanCallBack mPlayDlabCallback) {
        this.mPlayDlabCallback = mPlayDlabCallback;
    }

    public IDlanCallBack getmPlayDlabCallback() {
        return this.mPlayDlabCallback;
    }

    public void setmHashCode(int mHashCode) {
        this.mHashCode = mHashCode;
    }

    public int getmHashCode() {
        return this.mHashCode;
    }

    public void setDataObject(Object dataObject) {
        this.mDataObject = dataObject;
    }

    public Object getmDataObject() {
        return this.mDataObject;
    }

    public boolean isFromThirdParty() {
        return this.isFromThirdParty;
    }

    public void setFromThirdParty(boolean fromThirdParty) {
        this.isFromThirdParty = fromThirdParty;
    }
}
