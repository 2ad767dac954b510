/*
 * Adapts the passport SDK's HttpRequest to the app's org.velreren.net Request and reports what
 * happened. request copies the method, URL, retry count, timeout, multipart files, headers and
 * params into a Request.Builder. It attaches a parser that turns the response bytes into JSON and
 * then into the caller's type, and sends the request with a callback that routes success to the
 * HttpRequest's callback and every other outcome to onErrorResponse. The parser and the error path
 * append to one StringBuilder, seeded with the request text, so each passport-log message carries
 * the request followed by its outcome. Non-A00000 codes and transport errors go to the passport
 * module as abnormal-event bundles, except for pingback URLs, which skip logging, reporting and
 * the callback.
 */
package com.iqiyi.lemon.service.passport.passport;

import android.os.Bundle;

import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.external.http.IHttpProxy;
import com.iqiyi.passportsdk.external.http.IWithHeaderCallback;
import com.iqiyi.passportsdk.model.PassportExBean;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.StringUtils;
import org.velreren.basecore.widget.ToastUtils;
import org.velreren.context.QyContext;
import org.velreren.net.Request;
import org.velreren.net.callback.MultiHeadersHttpCallback;
import org.velreren.net.convert.IResponseConvert;
import org.velreren.net.exception.HttpException;
import org.velreren.net.httpengine.IDnsPolicy;
import org.velreren.net.postfile.MultipartBody;
import org.velreren.net.toolbox.ConvertTool;
import org.velreren.video.module.icommunication.ModuleManager;

public class DemoHttpProxy implements IHttpProxy {
    public static final String TAG = "GphoneHttpProxy";
    /**
     * Any URL containing this host counts as a pingback, and both the parser and onErrorResponse
     * test for it.
     */
    public static final String PINGBACK_URL_HOST = "msg.qy.net";

    @Override
    public <T> void request(HttpRequest httpRequest) {
        // The public entry passes no retry IP, so the DNS override further down is not installed
        // on this path.
        request(httpRequest, null);
    }

    private <T> void request(final HttpRequest httpRequest, final String retryIP) {
        // Starts with the request's toString so that each appended r_ok or r_err line is logged
        // next to the request that produced it.
        final StringBuilder logSb = new StringBuilder(httpRequest.toString());

        IResponseConvert<T> parser = new IResponseConvert<T>() {
            @Override
            public T convert(byte[] bytes, String encoding) throws Exception {
                // Decodes with the reported encoding and falls back to the platform default
                // charset if that fails. An OutOfMemoryError leaves content null, and that null is
                // what reaches convertToJSONObject.
                String content = null;
                try {
                    content = new String(bytes, encoding);
                } catch (Exception e) {
                    content = new String(bytes);
                } catch (OutOfMemoryError e) {
                    // content stays null
                }
                JSONObject result = ConvertTool.convertToJSONObject(content);
                return parse(result);
            }

            public T parse(JSONObject object) {
                // Pingback responses are dropped before logging. The null result fails
                // isSuccessData, and onErrorResponse then skips its work for the same host, so the
                // caller's callback is never reached.
                if (httpRequest.getUrl().contains(PINGBACK_URL_HOST)) {
                    return null;
                }

                addResponseToPassportLog(logSb, object);

                // Any code other than A00000 is reported as an abnormal response with HTTP status
                // 200. A missing code counts too, because optString then gives an empty string.
                if (object != null && !"A00000".equals(object.optString("code"))) {
                    sendResMsgToRemote(httpRequest.getUrl(), object);
                }

                if (object != null) {
                    // A00101 has already been reported above; here it becomes a null result, which
                    // the success check treats as a failure.
                    if ("A00101".equals(object.optString("code"))) {
                        DebugLog.d(TAG, "code:A00101");
                        return null;
                    }
                }

                // Hands the JSON to the request's own parser. The cast assumes that parser
                // produces the type given by getGenericType.
                return (T) httpRequest.getParser().parse(object);
            }

            @Override
            public boolean isSuccessData(T t) {
                // Only a non-null parse result counts as success. onResponse uses this test to
                // choose between the success callback and onErrorResponse(null).
                return t != null;
            }
        };


        // HttpRequest.POST is sent as POST; every other value gives GET.
        Request.Builder<T> builder = new Request.Builder<T>()
                .method(httpRequest.getMethod() == HttpRequest.POST ? Request.Method.POST : Request.Method.GET)
                .url(httpRequest.getUrl())
                .parser(parser);

        if (httpRequest.isDisableAddOtherParams()) {
            builder.disableAutoAddParams();
        }

        // Zero or negative values leave the builder's default retry count.
        if (httpRequest.getMaxRetry() > 0) {
            builder.maxRetry(httpRequest.getMaxRetry());
        }

        // A positive timeout is used for all three timeOut arguments alike.
        if (httpRequest.getTimeout() > 0) {
            builder.timeOut(httpRequest.getTimeout(),
                    httpRequest.getTimeout(),
                    httpRequest.getTimeout());
        }

        // A multipart body is built from the file params. File values become file parts named
        // after the file, other values become text parts through toString, and null values are
        // skipped.
        if (httpRequest.getFileParams() != null) {
            Map<String, Object> filePars = httpRequest.getFileParams();
            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
            for (Map.Entry<String, Object> entry : filePars.entrySet()) {
                if (entry.getValue() != null) {
                    if (entry.getValue() instanceof File) {
                        File file = (File) entry.getValue();
                        bodyBuilder.addFileInfo(entry.getKey(), file.getName(), file);
                    } else {
                        bodyBuilder.addParams(entry.getKey(), entry.getValue().toString());
                    }
                }

            }
            MultipartBody body = bodyBuilder.build();
            builder.setBody(body);
        }

        if (httpRequest.getHeaders() != null) {
            for (Map.Entry<String, String> entry : httpRequest.getHeaders().entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        if (httpRequest.getParams() != null) {
            for (Map.Entry<String, String> entry : httpRequest.getParams().entrySet()) {
                builder.addParam(entry.getKey(), entry.getValue());
            }
        }

        // Only the single host compared below is pinned to retryIP; for every other host the
        // policy returns null.
        if (!StringUtils.isEmpty(retryIP)) {
            builder.setDnsPolicy(new IDnsPolicy() {
                @Override
                public String getIpAddressByHostName(String s) {
                    if ("passport.iqiyi.com".equals(s)) {
                        return retryIP;
                    }
                    return null;
                }
            });
        }


        DebugLog.d(TAG, "url is %1$s", httpRequest.getUrl());
        Request<T> request = builder.build(httpRequest.getGenericType());

        request.sendRequest(new MultiHeadersHttpCallback<T>() {
            @Override
            public void onResponse(T t, Map<String, List<String>> headers) {
                // A null parse result (pingback, A00101, or the request parser returning null)
                // becomes an error with a null exception. An IWithHeaderCallback also receives the
                // response headers.
                if (parser.isSuccessData(t)) {
                    if (httpRequest.getCallback() != null) {
                        if (httpRequest.getCallback() instanceof IWithHeaderCallback) {
                            ((IWithHeaderCallback) httpRequest.getCallback())
                                    .onSuccess(t, headers);
                        } else {
                            httpRequest.getCallback().onSuccess(t);
                        }
                    }
                } else {
                    onErrorResponse(null);
                }
            }

            @Override
            public void onErrorResponse(HttpException httpException) {
                // For non-pingback URLs, this handler reports the failure and calls onFailed,
                // possibly with null. It shows a toast when the exception text contains SSL in
                // either case, and then appends the error to the log.
                if (!httpRequest.getUrl().contains(PINGBACK_URL_HOST)) {
                    sendErrorMsgToRemote(httpRequest.getUrl(), httpException);

                    if (httpRequest.getCallback() != null) {
                        httpRequest.getCallback().onFailed(httpException);
                    }

                    if (httpException != null && (httpException.toString().contains("SSL") ||
                            httpException.toString().contains("ssl"))) {
                        ToastUtils.defaultToast(QyContext.sAppContext, "网络异常");
                    }

                    addErrorToPassportLog(logSb, httpException);
                }
            }
        });
    }

    private void addErrorToPassportLog(StringBuilder sb, HttpException httpException) {
        // Writes the exception text, or the literal onErrorResponse when the failure came from a
        // null parse result, then sends the whole buffer.
        sb.append(String.format("%nr_err= %s", httpException != null
                ? httpException.toString() : "onErrorResponse"));
        sendMsgToPassportLog(sb.toString());
    }

    private void addResponseToPassportLog(StringBuilder sb, JSONObject jsonObject) {
        // Writes err when the response did not parse to JSON. The buffer keeps growing, so a later
        // error on the same request is logged after this line.
        sb.append(String.format("%nr_ok= %s", jsonObject != null
                ? jsonObject.toString() : "err"));
        sendMsgToPassportLog(sb.toString());
    }

    private void sendMsgToPassportLog(String log) {
        // Wraps the log text in a bean obtained with 315 and hands it to the passport module.
        PassportExBean bean = PassportExBean.obtain(315);
        bean.bundle = new Bundle();
        bean.bundle.putString("log", log);
        ModuleManager.getInstance().getPassportModule().sendDataToModule(bean);
    }

    private void sendErrorMsgToRemote(String uri, HttpException httpException) {
        DebugLog.d("abnormalPingback", "onErrorResponse");
        // With no exception, sc stays -1 and emsg stays empty. With a network response, sc is its
        // HTTP status code as text. fc and ec are always empty for transport errors.
        String sc = "-1";
        String emsg = "";
        if (httpException != null) {
            if (httpException.getNetworkResponse() != null) {
                sc = "" + httpException.getNetworkResponse().statusCode;
            }
            emsg = httpException.toString();
        }
        sendToRemote(uri, "", sc, "", emsg);
    }

    private void sendResMsgToRemote(String uri, JSONObject object) {
        DebugLog.d("abnormalPingback", "code is not A00000");
        // Reports status 200, with the server's code as ec and its msg as emsg.
        sendToRemote(uri, "", "200", object.optString("code"), object.optString("msg"));
    }

    private void sendToRemote(String uri, String fc, String sc, String ec, String emsg) {
        // All five values go into one bundle under their own keys, on a bean obtained with 316,
        // and the bean is sent to the passport module.
        PassportExBean bean = PassportExBean.obtain(316);
        bean.bundle = new Bundle();
        bean.bundle.putString("uri", uri);
        bean.bundle.putString("fc", fc);
        bean.bundle.putString("sc", sc);
        bean.bundle.putString("ec", ec);
        bean.bundle.putString("emsg", emsg);
        ModuleManager.getInstance().getPassportModule().sendDataToModule(bean);
    }

}
