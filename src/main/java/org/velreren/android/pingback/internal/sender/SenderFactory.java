/*
 * Groups pingbacks into senders and runs them in list order. Each GET pingback and each NO_BATCH
 * POST pingback gets its own sender. Batchable POST pingbacks that share a host and default-params
 * flag are merged into one PostSender, which may still split them into several requests by size.
 */
package org.velreren.android.pingback.internal.sender;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.velreren.android.pingback.PbBatchSupport;
import org.velreren.android.pingback.PbMethod;
import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.internal.logger.PingbackLog;

public class SenderFactory {
    private static final String TAG = "PingbackManager.PingbackRequestFactory";

    private SenderFactory() {}

    /**
     * Senders run one after another on the calling thread, each making its own request and
     * callback calls.
     */
    public static void send(List<Pingback> pingbacks, SenderCallback callback) {
        List<AbstractSender> senders = build(pingbacks);
        for (AbstractSender sender : senders) {
            sender.send(callback);
        }
    }

    @NonNull
    @VisibleForTesting
    public static List<AbstractSender> build(List<Pingback> pingbacks) {
        List<AbstractSender> out = new LinkedList<>();
        // 支持BATCH的POST按host和是否添加默认参数合并到同一个请求
        Map<Key, PostSender> postMap = null;
        for (Pingback pingback : pingbacks) {
            // GET不支持BATCH
            if (pingback.getMethod() == PbMethod.GET) {
                // A GET marked as BATCH is only warned about and is still sent alone.
                if (pingback.getBatchType() == PbBatchSupport.BATCH) {
                    PingbackLog.w(TAG, "Invalid pingback: BATCH and GET, ", pingback);
                }
                out.add(new GetSender(pingback));
            } else {
                // POST 请求
                if (pingback.getBatchType() == PbBatchSupport.NO_BATCH) {
                    out.add(new PostSender(pingback));
                } else {
                    if (postMap == null) {
                        postMap = new HashMap<>(2);
                    }
                    Key key = new Key(pingback);
                    PostSender sender = postMap.get(key);
                    if (sender == null) {
                        sender = new PostSender(pingback);
                        postMap.put(key, sender);

                        // A merged sender is added at its first pingback's position, so senders
                        // keep the order in which each group first appears.
                        out.add(sender);
                    } else {
                        sender.append(pingback);
                    }
                }
            }
        }
        return out;
    }

    /**
     * Two keys are equal when their host strings and default-params flags match, compared through
     * the joined string; for example, host "h" with true gives "h-true".
     */
    private static class Key {
        private final String url;
        private final boolean isAddDefaultParam;
        private final String realKey;

        Key(Pingback pingback) {
            this.url = pingback.getHost();
            this.isAddDefaultParam = pingback.isAddDefaultParams();
            this.realKey = url + "-" + isAddDefaultParam;
        }

        @Override
        public int hashCode() {
            return realKey.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Key)) {
                return false;
            }
            return ((Key) o).realKey.equals(realKey);
        }
    }
}
