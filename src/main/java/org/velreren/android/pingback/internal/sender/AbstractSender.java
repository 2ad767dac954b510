/*
 * Holds the response handling shared by the GET and POST senders: each subclass builds and runs
 * its request, then passes the pingbacks it sent and the response here, and they are routed to the
 * callback's success or failure method.
 */
package org.velreren.android.pingback.internal.sender;

import com.velreren.net.adapter.HttpResponse;

import java.util.List;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.internal.logger.PingbackLog;

abstract class AbstractSender {
    protected static final String TAG = "PingbackManager.Sender";

    /**
     * 发送pingback
     */
    abstract void send(SenderCallback callback);

    /**
     * 处理网络回调
     */
    void handleResponse(List<Pingback> originalList, HttpResponse<Object> response, SenderCallback callback) {
        // A null response or a null callback ends handling silently, with neither a callback nor a
        // log line.
        if (response == null) {
            return;
        }
        if (callback == null) {
            return;
        }
        if (response.isSuccessful()) {
            callback.onSuccess(originalList);
        } else {
            // The same list that was sent is handed to the callback on both paths, so the caller
            // learns exactly which pingbacks succeeded or failed; the exception may be null.
            Exception e = response.getException();
            callback.onFailure(originalList, e);
            PingbackLog.w(TAG, "Failed: ", originalList.size(), " ", originalList);
            if (e != null) {
                PingbackLog.w(TAG, e);
            }
        }
    }
}
