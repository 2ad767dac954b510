/*
 * A request bean for the passport module, reused through a pool of up to ten instances. obtain
 * takes a bean from the pool or creates one, and release clears every field and returns the bean
 * to the pool. Only bundle, isStatic, authcookie, bduid and bduss are written to a Parcel; the
 * context, callbacks, user info, config and HTTP request stay in-process. Action codes carry the
 * passport module number in their high bits.
 */
package com.iqiyi.passportsdk.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.util.Pools;

import com.iqiyi.passportsdk.external.PassportCallback;
import com.iqiyi.passportsdk.external.PassportConfig;
import com.iqiyi.passportsdk.external.http.HttpRequest;

import org.velreren.video.module.icommunication.ModuleBean;

/**
 * passport模块的请求参数，请用 obtain 获取，模块用完后 release
 */
public class PassportExBean extends ModuleBean {

    /**
     * 0x800000 sets bit 23, which is above the low 22 bits that obtain(int) masks with 0x3fffff.
     */
    private static final int MODULE_PASSPORT = 0x800000;

    /**
     * Synchronized, so obtain and release may run on different threads; once it holds 10 beans,
     * further released beans are not kept.
     */
    private static final Pools.SynchronizedPool<PassportExBean> sPool = new Pools.SynchronizedPool<>(10);

    public Context context;
    public Bundle bundle;
    public boolean isStatic;
    public String authcookie;
    public String bduid;
    public String bduss;
    public Object contacts;
    public UserInfo userInfo;
    public UserInfo.LoginResponse errResponse;
    public HttpRequest httpRequest;
    public PassportConfig passportConfig;
    public PassportCallback passportCallback;

    private PassportExBean() {
        // Every new bean starts tagged with the passport module.
        mAction = MODULE_PASSPORT;
    }

    /**
     * 跨进程时只带 bundle、isStatic、authcookie 和百度账号字段
     */
    protected PassportExBean(Parcel in) {
        super(in);
        // This class's loader is used so that classes stored inside the Bundle can be
        // unmarshalled.
        bundle = in.readBundle(getClass().getClassLoader());
        // The boolean travels as 1 or 0, and these reads must follow the exact order of
        // writeToParcel.
        isStatic = in.readInt() == 1;
        authcookie = in.readString();
        bduid = in.readString();
        bduss = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor, or the values will be read into
        // the wrong fields.
        super.writeToParcel(dest, flags);
        dest.writeBundle(bundle);
        dest.writeInt(isStatic ? 1 : 0);
        dest.writeString(authcookie);
        dest.writeString(bduid);
        dest.writeString(bduss);
    }

    public static final Creator<PassportExBean> CREATOR = new Creator<PassportExBean>() {
        @Override
        public PassportExBean createFromParcel(Parcel in) {
            return new PassportExBean(in);
        }

        @Override
        public PassportExBean[] newArray(int size) {
            return new PassportExBean[size];
        }
    };

    public static PassportExBean obtain() {
        PassportExBean bean = sPool.acquire();
        return bean != null ? bean : new PassportExBean();
    }

    public static PassportExBean obtain(int action) {
        PassportExBean bean = obtain();
        // 已带模块号的action原样保留
        bean.mAction = (action & ~0x3fffff) != 0 ? action : action | MODULE_PASSPORT;
        return bean;
    }

    /**
     * 清空后放回池中
     */
    public static void release(PassportExBean bean) {
        if (bean == null) {
            return;
        }
        // The action is reset as well, so a reused bean does not carry the previous caller's
        // action.
        bean.mAction = MODULE_PASSPORT;
        bean.context = null;
        bean.bundle = null;
        bean.isStatic = false;
        bean.authcookie = null;
        bean.bduid = null;
        bean.bduss = null;
        bean.contacts = null;
        bean.userInfo = null;
        bean.errResponse = null;
        bean.httpRequest = null;
        bean.passportConfig = null;
        bean.passportCallback = null;
        // After this the bean must not be touched, because a later obtain may hand it to another
        // caller.
        sPool.release(bean);
    }
}
