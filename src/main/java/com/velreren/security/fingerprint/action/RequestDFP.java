/*
 * Requests a fresh device fingerprint from the sign endpoint and stores a successful result in
 * both local caches with one timestamp. Each request carries the cached dfp, newly collected dim,
 * a fixed version and platform, and an HMAC over them. Failures escalate through three stages: a
 * plain request, one retry with DFPDNSPolicyImpl, then a request sent after a cloud IP list is
 * obtained through FingerPrintUtils. Only the third stage reports failure to the callback and
 * writes the error file; the first two move on silently.
 */
package com.velreren.security.fingerprint.action;

import android.content.Context;

import com.velreren.security.fingerprint.FingerPrintManager;
import com.velreren.security.fingerprint.cache.LocalFingerPrintCacheHelper;
import com.velreren.security.fingerprint.dns.DFPDNSPolicyImpl;
import com.velreren.security.fingerprint.entity.DFPAbstractEntity;
import com.velreren.security.fingerprint.entity.DFPErrorData;
import com.velreren.security.fingerprint.entity.FingerPrintData;
import com.velreren.security.fingerprint.exception.FingerPrintExpiredException;
import com.velreren.security.fingerprint.utils.FingerPintHelper;
import com.velreren.security.fingerprint.utils.FingerPrintUtils;

import java.util.List;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.net.Request;
import org.velreren.net.callback.IHttpCallback;
import org.velreren.net.exception.HttpException;
import org.velreren.video.module.fingerprint.exbean.FingerPrintCallBack;

/**
 * Request to remote server and Get DFP
 */
public class RequestDFP {

    private static final String TAG = "Finger:RequestDFP---->";

    private static final String DFP = "dfp";
    private static final String VER = "ver";
    private static final String PLAT = "plat";
    private static final String SIG = "sig";
    private static final String DIM = "dim";

    public void requestFingerPrint(Context context, FingerPrintCallBack callBack) {
        // Starts stage one: no DNS policy, no backup IP, stage count 1.
        doFailedStuf(context, false, false, callBack, 1);
    }

    private Request<DFPAbstractEntity> buildHttpRequest(Context context, boolean useDns, boolean useBackUpIp) {
        // An expired or missing cache gives "", so the request then goes out with an empty dfp.
        String dfp = getCachedFingerPrint(context);
        // Runs device collection synchronously, which also rewrites the cached env info before
        // each attempt.
        String dim = FingerPrintManager.getInstance().getEnvInfo();
        // Signs the same concatenation order as FingerPrintManager.getAllFingerPrintInfo.
        String sig = FingerPrintUtils.calcHmac(dfp + dim + "ANDROID" + "6.0");

        DebugLog.i(TAG, "dim length : ", dim.length());
        // The backup-IP choice is recorded in FingerPintHelper, not on the request itself.
        FingerPintHelper.setIsUseBackUpIp(useBackUpIp);
        Request.Builder<DFPAbstractEntity> requestBuilder = new Request.Builder<DFPAbstractEntity>().
                url("https://api.example/security/dfp/sign").
                parser(new DFPRequestParser()).
                method(Request.Method.POST).
                retryOnSslError(true).
                maxRetry(1).
                connectTimeOut(10000).
                callBackOnWorkThread().
                readTimeOut(10000).
                addParam(DFP, dfp).
                addParam(DIM, dim).
                addParam(VER, "6.0").
                addParam(PLAT, "ANDROID").
                addParam(SIG, sig);

        // Only stages two and three pass true here.
        if (useDns) {
            DFPDNSPolicyImpl dnsPolicy = new DFPDNSPolicyImpl(context);
            requestBuilder.setDnsPolicy(dnsPolicy);
        }

        return requestBuilder.build(DFPAbstractEntity.class);
    }

    private Request<DFPAbstractEntity> buildHttpRequestWithDns(Context context, boolean useBackUpIp) {
        return buildHttpRequest(context, true, useBackUpIp);
    }

    private String getCachedFingerPrint(Context context) {
        if (context == null) {
            return "";
        }
        LocalFingerPrintCacheHelper helper = new LocalFingerPrintCacheHelper(context);

        String fingerPrintStr;
        try {
            fingerPrintStr = helper.readFingerPrintFromSP();
            // Only null, not "", falls back to the file; expiry from either cache returns "".
            if (fingerPrintStr == null) {
                fingerPrintStr = helper.readFingerPrintFromFile();
            }
        } catch (FingerPrintExpiredException e) {
            return "";
        }
        return (null == fingerPrintStr ? "" : fingerPrintStr);
    }

    private void saveFingerPrintToLocalCache(Context currentContext, FingerPrintData currentFingerPrintData) {
        // To avoid the null point of the context
        if (currentContext == null || currentFingerPrintData == null)
            return;

        LocalFingerPrintCacheHelper helper = new LocalFingerPrintCacheHelper(currentContext);
        // One timestamp goes to both caches so their stored times agree.
        long currentTimeMs = System.currentTimeMillis();
        helper.writeFingerPrintToSP(currentFingerPrintData, currentTimeMs);
        helper.writeFingerPrintToFile(currentFingerPrintData, currentTimeMs);
    }

    /**
     * requestFailedCount is the stage number: 1 for the first attempt, 2 for the DNS retry.
     */
    private void doFailedStuf(final Context currentContext, final boolean useDns, final boolean useBackUpIp,
                              final FingerPrintCallBack currentCallBack, final int requestFailedCount) {
        buildHttpRequest(currentContext, useDns, useBackUpIp).sendRequest(new IHttpCallback<DFPAbstractEntity>() {
            @Override
            public void onResponse(DFPAbstractEntity fingerPrintData) {
                DebugLog.d(TAG, "doFailedStuf onResponse fingerPrintData : ", fingerPrintData);
                // Both null and DFPErrorData escalate to the next stage, and the server message is
                // dropped there.
                if (fingerPrintData != null) {
                    if (fingerPrintData instanceof FingerPrintData) {
                        FingerPrintData data = (FingerPrintData) fingerPrintData;
                        saveFingerPrintToLocalCache(currentContext, data);
                        if (currentCallBack != null)
                            currentCallBack.onSuccess(data.getFingerPrint());
                    } else if (fingerPrintData instanceof DFPErrorData) {
                        doFailedStufReal(currentContext, true, false, currentCallBack, requestFailedCount);
                    }
                } else {
                    doFailedStufReal(currentContext, true, false, currentCallBack, requestFailedCount);
                }
            }

            @Override
            public void onErrorResponse(HttpException httpException) {
                doFailedStufReal(currentContext, true, false, currentCallBack, requestFailedCount);
                DebugLog.w(TAG, "HttpException e : ", httpException, "; message : ", httpException.getMessage());
            }
        });
    }

    private void doFailedStufReal(Context currentContext, boolean dnsPolicy, boolean shouldUseBackUpIp,
                                  FingerPrintCallBack currentCallBack, int requestFailedCount) {
        // With count 1, the request is repeated with DNS as count 2; with count 2, stage three
        // starts with useBackUp true; any other count stops with no callback.
        if (requestFailedCount == 1) {
            // Every caller passes false for shouldUseBackUpIp, so stage two uses DNS without the
            // backup IP.
            doFailedStuf(currentContext, dnsPolicy, shouldUseBackUpIp, currentCallBack, requestFailedCount + 1);
        } else if (requestFailedCount == 2) {
            doFailedStuf2(currentContext, true, currentCallBack);
        }
    }

    private void doFailedStuf2(final Context currentContext, final boolean useBackUp, final FingerPrintCallBack callBack) {
        Callback<List<String>> ipListCallback = new Callback<List<String>>() {
            @Override
            public void onSuccess(List<String> ipList) {
                // A non-empty list replaces the stored IPs and count; an empty list keeps earlier
                // values, and the count check below decides.
                if (!ipList.isEmpty()) {
                    FingerPrintUtils.setCloudIpNum(ipList.size());
                    FingerPrintUtils.setCloudIp(ipList);
                }
                // For example, if no IPs are recorded and the download returns an empty list, the
                // count stays 0, so the callback gets "download ip from net is null" and no
                // request is sent.
                if (FingerPrintUtils.getCloudIpNum() <= 0) {
                    if (callBack != null)
                        callBack.onFailed("download ip from net is null");
                } else {
                    // The final request uses the DNS policy and sets the backup-IP flag to true.
                    buildHttpRequestWithDns(currentContext, useBackUp).sendRequest(new IHttpCallback<DFPAbstractEntity>() {

                        @Override
                        public void onResponse(DFPAbstractEntity fingerPrintData) {
                            DebugLog.d(TAG, "doFailedStuf2 onResponse fingerPrintData : ", fingerPrintData);
                            if (fingerPrintData instanceof FingerPrintData) {
                                FingerPrintData data = (FingerPrintData) fingerPrintData;
                                saveFingerPrintToLocalCache(currentContext, data);
                                if (callBack != null)
                                    callBack.onSuccess(data.getFingerPrint());
                            } else if (fingerPrintData instanceof DFPErrorData) {
                                if (callBack != null)
                                    callBack.onFailed(((DFPErrorData) fingerPrintData).getErrorMsg());
                                // Records the entity's string form with error type 0.
                                FingerPrintUtils.saveErrDateToFile(currentContext, String.valueOf(fingerPrintData), 0,
                                        "dfp data responsed successfully but it was error");
                            } else {
                                if (callBack != null)
                                    callBack.onFailed("Unknown error");
                                FingerPrintUtils.saveErrDateToFile(currentContext, null, 0,
                                        "dfp data responsed successfully but it was null");
                            }
                        }

                        @Override
                        public void onErrorResponse(HttpException httpException) {
                            if (callBack != null)
                                callBack.onFailed(httpException.getMessage());
                            DebugLog.w(TAG, "HttpException e : ", httpException, "; message : ", httpException.getMessage());
                            FingerPrintUtils.saveErrDateToFile(currentContext, null, 0,
                                    "dfp data responsed failed:" + httpException.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onFailed() {
                if (callBack != null)
                    callBack.onFailed("get remote Ip failed");

                FingerPrintUtils.saveErrDateToFile(currentContext, null, 0, "get remote Ip failed");
            }
        };
        // The IP list is fetched only when no cloud IP count above zero is recorded; otherwise the
        // recorded IPs are used as they are.
        if (FingerPrintUtils.getCloudIpNum() <= 0) {
            FingerPrintUtils.getCloudIpList(ipListCallback);
        } else {
            ipListCallback.onSuccess(FingerPrintUtils.getCloudIp());
        }
    }
}
