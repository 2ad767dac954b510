/*
 * Declares the host services the passport code relies on: image loading through a listener, typed
 * key-value storage named by a store or file, string-to-file storage, logging, toasts and posting
 * work to run asynchronously.
 */
package com.iqiyi.passportsdk.external;

import android.content.Context;

import org.velreren.basecore.imageloader.AbstractImageLoader;

public interface IBaseCore {
    public void getBitmapRawData(Context context, String url, boolean isImageRecycle, AbstractImageLoader.ImageListener listener);

    /**
     * The getValue overloads are chosen by the static type of the default: getValue(k, 0, sp)
     * calls the int version, getValue(k, 0L, sp) the long one, and a null default reaches only the
     * String one.
     */
    public boolean getValue(String key, boolean defaultValue, String spName);

    public int getValue(String key, int defaultValue, String spName);

    public long getValue(String key, long defaultValue, String spName);

    public String getValue(String key, String defaultValue, String spName);

    public String getStringFromFile(String fName, String key);

    /**
     * A call such as printLog(tag, "x") resolves to the String overload below, since Java prefers
     * a fixed-arity match over varargs.
     */
    public void printLog(String tag, Object ... msg);

    public void printLog(String tag, String msg);

    public void saveKeyValue(String key,boolean pref, String file);

    public void saveKeyValue(String key,int pref, String file);

    public void saveKeyValue(String key,long pref, String file);

    public void saveKeyValue(String key,String pref, String file);

    public void saveStringToFile(String fName, String key);

    public void removeKeyValue(String key, String file);

    public void toast(Context context, String msg);

    public void toast(Context context, int resId);

    public void toastByCenter(Context context, String msg, int duration);
    void asyncPost(Runnable runnable);
}
