/*
 * Provides the device fingerprint (dfp) and the Base64-encoded environment info (dim), reading
 * each from a shared-preferences cache first and a file cache second through
 * LocalFingerPrintCacheHelper. When no fingerprint is cached, or the cache reports expiry,
 * getCachedFingerPrintOrDoRequest starts a RequestDFPThread, which runs RequestDFP off the
 * caller's thread and reports through the caller's callback. Environment info is gathered by
 * DataCollector, encoded, and written to both caches, and getCachedEnvInfo starts that collection
 * on a background thread when neither cache holds it. getAllFingerPrintInfo joins both values with
 * a platform, a version and an HMAC signature into one JSON object.
 */
package com.velreren.security.fingerprint;

import android.content.Context;
import android.text.TextUtils;

import com.velreren.security.fingerprint.action.DataCollector;
import com.velreren.security.fingerprint.action.RequestDFP;
import com.velreren.security.fingerprint.cache.LocalFingerPrintCacheHelper;
import com.velreren.security.fingerprint.exception.FingerPrintExpiredException;
import com.velreren.security.fingerprint.utils.FingerPrintUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.algorithm.Base64;
import org.velreren.context.QyContext;
import org.velreren.video.module.fingerprint.exbean.FingerPrintCallBack;

/**
 * Finger print manager
 */
public class FingerPrintManager {

    public static final String TAG = "FingerPrintManager : ";

    /**
     * The constructor is private, so the only instance is the one created by SingletonHolder.
     */
    private FingerPrintManager(){}

    public static FingerPrintManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Class initialization of this holder runs once, on the first getInstance call, so every
     * caller shares one instance.
     */
    private static class SingletonHolder {
        static FingerPrintManager instance = new FingerPrintManager();
    }

    /**
     * 获取当前缓存的设备指纹
     *
     * @return 设备指纹，若无sp也没有file缓存，则返回空，不会再次请求指纹
     */
    public String getCachedFingerPrint(Context context) {
        // Expiry is logged and swallowed, so callers get "" instead of an exception, and no
        // request is started here; a null from both caches also becomes "".
        String fingerPrint = null;
        try {
            // If the SP read throws expiry, the file cache is never consulted.
            fingerPrint = getSPCachedFingerPrint(context);
            if (TextUtils.isEmpty(fingerPrint)) {
                fingerPrint = getFileCachedFingerPrint(context);
            }
        } catch (FingerPrintExpiredException e) {
            DebugLog.log(TAG, e);
        }

        return (null == fingerPrint ? "" : fingerPrint);
    }

    private String getSPCachedFingerPrint(Context context) throws FingerPrintExpiredException {
        LocalFingerPrintCacheHelper helper = new LocalFingerPrintCacheHelper(context);
        return helper.readFingerPrintFromSP();
    }

    /**
     * Unlike getCachedFingerPrint, this method never falls back to the file cache.
     */
    public String getOnlySPCachedFingerPrint(Context context) {
        LocalFingerPrintCacheHelper helper = new LocalFingerPrintCacheHelper(context);
        try {
            String result =helper.readFingerPrintFromSP();
            return null == result ? "" : result;
        } catch (FingerPrintExpiredException e) {
            DebugLog.log(TAG, e);
        }

        return "";
    }

    private String getFileCachedFingerPrint(Context context) throws FingerPrintExpiredException {
        LocalFingerPrintCacheHelper helper = new LocalFingerPrintCacheHelper(context);
        return helper.readFingerPrintFromFile();
    }

    /**
     * 从缓存中获取指纹数据, 若缓存无有效数据则请求更新本地缓存
     *
     * @return 获得当前缓存中有效的设备指纹数据，若需要更新，请参考回调
     */
    public String getCachedFingerPrintOrDoRequest(Context context, FingerPrintCallBack callBack) {

        try {
            // 先从sp缓存中获取,取不到再从文件缓存中获取
            String fingerPrint = getSPCachedFingerPrint(context);
            if(TextUtils.isEmpty(fingerPrint)) {
                fingerPrint = getFileCachedFingerPrint(context);
            }

            // 本地的文件和sp都取不到,则请求最新的指纹,并且回调
            if (TextUtils.isEmpty(fingerPrint)) {
                // The request runs on its own thread and this call returns "" at once; the fresh
                // value arrives later through callBack, if one is given, after RequestDFP has
                // written it to both caches.
                doRequestToServer(context, callBack);
                return "";
            } else {
                if (null != callBack) {
                    // In this branch the callback fires synchronously on the caller's thread,
                    // before the value is returned.
                    callBack.onSuccess(fingerPrint);
                }
                return fingerPrint;
            }
        } catch (Exception fe) {
            // Any exception starts a new request. On expiry its result reaches the callback; any
            // other exception reports onFailed and the request only refreshes the cache.
            boolean expired = fe instanceof FingerPrintExpiredException;
            doRequestToServer(context, expired ? callBack : null);
            if (!expired && null != callBack) {
                callBack.onFailed("local dfp get exception : " + fe.getMessage());
                DebugLog.log(TAG, fe);
            }
            return "";
        }
    }

    private void doRequestToServer(Context context, FingerPrintCallBack callBack) {
        // Each call creates and starts a new named thread, so the network work never runs on the
        // caller's thread.
        RequestDFPThread requestDFPThread = new RequestDFPThread(context, callBack);
        requestDFPThread.start();
    }

    public String getEnvInfo() {
        // Collects synchronously on the calling thread and rewrites both env-info caches on each
        // call; RequestDFP uses it to build the dim parameter.
        return collectEnvInfo();
    }

    private static String collectEnvInfo() {
        // Uses the application context held by QyContext, not a caller-supplied one.
        DataCollector dataCollector = new DataCollector(QyContext.sAppContext);
        dataCollector.collectDeviceInfo();
        // getBytes() uses the platform default charset.
        byte[] jsonBytes = dataCollector.getJsonString().getBytes();
        // 2: no line wrapping
        String encodedJson = new String(Base64.encode(jsonBytes, 2));

        LocalFingerPrintCacheHelper helper = new LocalFingerPrintCacheHelper(QyContext.sAppContext);
        // 设备信息同时写入sp和文件
        helper.writeDevInfoDataToBigSP(encodedJson);
        helper.writeDevInfoDataToFile(encodedJson);

        return encodedJson;
    }

    /**
     * The collected value only lands in the caches; nothing waits for it or returns it.
     */
    private void collectDevInfoAsync() {
        CollectDevInfoRunnable runnable = new CollectDevInfoRunnable();
        Thread thread = new Thread(runnable);
        thread.start();
    }

    public String getCachedEnvInfo(Context context) {
        LocalFingerPrintCacheHelper helper = new LocalFingerPrintCacheHelper(context);
        String envInfo = helper.readDevInfoDataFromBigSP();
        // Only null triggers the file read. An empty SP value is kept, yet the isEmpty check below
        // still starts a collection; for example, SP "" returns "" without the file being read.
        if (null == envInfo) {
            // sp中取不到则从文件中取
            envInfo = helper.readDevInfoDataFromFile();
        }

        if (TextUtils.isEmpty(envInfo)) {
            // This call still returns the empty value; the collected info is visible only to a
            // later call.
            collectDevInfoAsync();
        }

        return (null == envInfo ? "" : envInfo);
    }

    /**
     * 获取设备指纹、设备信息以及签名
     */
    public JSONObject getAllFingerPrintInfo(Context context) {
        JSONObject fingerPrintJson = new JSONObject();
        try {
            // Either value may be "", and the signature is still computed over it.
            String dfp = getCachedFingerPrint(context);
            String dim = getCachedEnvInfo(context);
            // The signature covers dfp, dim, "ANDROID" and "6.0" concatenated in that order, the
            // same sequence RequestDFP signs for its request.
            String sig = FingerPrintUtils.calcHmac(dfp + dim + "ANDROID" + "6.0");
            fingerPrintJson.put("dfp", dfp);
            fingerPrintJson.put("dim", dim);
            fingerPrintJson.put("ver", "6.0");
            fingerPrintJson.put("plat", "ANDROID");
            fingerPrintJson.put("sig", sig);
        } catch (JSONException e) {
            DebugLog.log(TAG, e);
        }

        return fingerPrintJson;
    }


    /**
     * 用来做收集设备信息
     */
    private static class CollectDevInfoRunnable implements Runnable {
        @Override
        public void run() {
            FingerPrintManager.collectEnvInfo();
        }
    }

    /**
     * Holds the context and callback until run() passes them to a new RequestDFP.
     */
    private class RequestDFPThread extends Thread{
        private Context context;
        private FingerPrintCallBack callBack;
        public RequestDFPThread(Context context, FingerPrintCallBack callBack) {
            super("RequestDFPThread");
            this.context = context;
            this.callBack = callBack;
        }

        @Override
        public void run() {
            // Only the first request is sent from this thread; the retry stages start from
            // RequestDFP's HTTP callbacks.
            new RequestDFP().requestFingerPrint(context, callBack);
        }
    }
}
