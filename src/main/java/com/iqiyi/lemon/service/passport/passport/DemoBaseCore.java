/*
 * Implements the passport SDK's IBaseCore by forwarding its storage, logging, toast, image and
 * background-work requests to the app's base libraries. Typed key/value pairs go to the named
 * SharedPreferences file through SharedPreferencesFactory, and long strings go to
 * SPBigStringFileFactory, each call resolving the context through Passport.getApplicationContext()
 * rather than holding one. Logs go to DebugLog at debug level, toasts to ToastUtils, bitmap
 * loading to ImageLoader and queued work to JobManagerUtils.
 */
package com.iqiyi.lemon.service.passport.passport;

import android.content.Context;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.external.IBaseCore;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.imageloader.AbstractImageLoader;
import org.velreren.basecore.imageloader.ImageLoader;
import org.velreren.basecore.jobquequ.JobManagerUtils;
import org.velreren.basecore.utils.SPBigStringFileFactory;
import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.basecore.widget.ToastUtils;

/**
 * Stateless: every method only forwards its arguments, so the instance given to PassportConfig
 * carries nothing between calls.
 */
public class DemoBaseCore implements IBaseCore {

    @Override
    public void saveKeyValue(String key, String value, String sharePreferenceName) {

        // Saves and reads use the same addressing: a key inside the SharedPreferences file named
        // by sharePreferenceName, with one overload per value type.
        SharedPreferencesFactory.set(Passport.getApplicationContext(), key, value, sharePreferenceName);
    }

    @Override
    public void saveKeyValue(String key, int value, String sharePreferenceName) {

        SharedPreferencesFactory.set(Passport.getApplicationContext(), key, value, sharePreferenceName);
    }

    @Override
    public void saveKeyValue(String key, boolean value, String sharePreferenceName) {

        SharedPreferencesFactory.set(Passport.getApplicationContext(), key, value, sharePreferenceName);
    }

    @Override
    public void saveKeyValue(String key, long value, String sharePreferenceName) {

        SharedPreferencesFactory.set(Passport.getApplicationContext(), key, value, sharePreferenceName);
    }

    @Override
    public String getValue(String key, String defaultValue, String sharePreferenceName) {

        return SharedPreferencesFactory.get(Passport.getApplicationContext(), key, defaultValue, sharePreferenceName);
    }

    @Override
    public int getValue(String key, int defaultValue, String sharePreferenceName) {

        return SharedPreferencesFactory.get(Passport.getApplicationContext(), key, defaultValue, sharePreferenceName);
    }

    @Override
    public boolean getValue(String key, boolean defaultValue, String sharePreferenceName) {

        return SharedPreferencesFactory.get(Passport.getApplicationContext(), key, defaultValue, sharePreferenceName);
    }

    @Override
    public long getValue(String key, long defaultValue, String sharePreferenceName) {

        return SharedPreferencesFactory.get(Passport.getApplicationContext(), key, defaultValue, sharePreferenceName);
    }

    @Override
    public void removeKeyValue(String key, String sharePreferenceName) {

        SharedPreferencesFactory.remove(Passport.getApplicationContext(), key, sharePreferenceName);
    }

    @Override
    public void saveStringToFile(String fileName, String value) {

        // Big strings are stored by file name through SPBigStringFileFactory, written with
        // addKeyAsync and read back with getKeySync, which is given defaultValue as its fallback.
        SPBigStringFileFactory.getInstance(Passport.getApplicationContext()).addKeyAsync(fileName, value);
    }

    @Override
    public String getStringFromFile(String fileName, String defaultValue) {

        return SPBigStringFileFactory.getInstance(Passport.getApplicationContext()).getKeySync(fileName, defaultValue);
    }

    @Override
    public void printLog(String tag, String msg) {

        DebugLog.d(tag, msg);
    }

    @Override
    public void printLog(String tag, Object... msgs) {

        DebugLog.d(tag, msgs);
    }

    @Override
    public void toast(Context context, String text) {

        ToastUtils.defaultToast(context, text);
    }

    @Override
    public void toastByCenter(Context context, String text, int duration) {

        // The position arguments to makeTextByLoaction are fixed here; only the text and the
        // caller's duration vary, and show() is called right away.
        ToastUtils.makeTextByLoaction(context, text, 1, 81, duration).show();
    }

    @Override
    public void toast(Context context, int resId) {

        ToastUtils.defaultToast(context, resId);
    }

    @Override
    public void getBitmapRawData(Context context, String url, boolean flag, AbstractImageLoader.ImageListener imageListener) {

        ImageLoader.getBitmapRawData(context, url, flag, imageListener);
    }

    @Override
    public void asyncPost(Runnable runnable) {

        // Every SDK background task is posted under the same job name, Passport, on
        // JobManagerUtils, the same runner PassportService uses for its deferred initialization.
        JobManagerUtils.postRunnable(runnable, "Passport");
    }
}
