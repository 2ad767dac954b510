/*
 * Sends one or more pingbacks to a shared host as form-encoded POST requests. Each pingback
 * becomes a JSON object of its params and query params, and these objects are joined into JSON
 * arrays in the msg field. The arrays are split so that the summed object sizes stay within half
 * the configured body limit. Each array goes out as its own request, and its response is passed to
 * handleResponse with the pingbacks it carried.
 */
package org.velreren.android.pingback.internal.sender;

import com.velreren.net.adapter.HttpRequest;
import com.velreren.net.adapter.HttpResponse;
import com.velreren.net.adapter.PostBody;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.config.PingbackConfiguration;
import org.velreren.android.pingback.context.PingbackContextHolder;
import org.velreren.android.pingback.internal.logger.PingbackLog;
import org.velreren.android.pingback.internal.utils.StringUtils;

class PostSender extends AbstractSender {
    private static final String TAG = "PingbackManager.PingbackRequestPost";
    private String mUrl;
    private boolean mIsAddNetSecurityParams;// 是否支持微服务加签
    private List<Pingback> mPingbacks;

    /**
     * The first pingback fixes the host and the security-signing flag for the whole batch;
     * pingbacks added later with append use these values, not their own.
     */
    PostSender(Pingback pingback) {
        mUrl = pingback.getHost();
        mIsAddNetSecurityParams = pingback.isAddNetSecurityParams();
        mPingbacks = new LinkedList<>();
        mPingbacks.add(pingback);
    }

    public void append(Pingback slave) {
        mPingbacks.add(slave);
    }

    /**
     * Params go in first and query params second, so a query param with the same key overwrites
     * the param value.
     */
    private JSONObject extractParams(Pingback originalPingback) {
        JSONObject o = new JSONObject();
        updateJSONFromMap(o, originalPingback.getParams());
        updateJSONFromMap(o, originalPingback.getQueryParams());
        return o;
    }

    private void updateJSONFromMap(JSONObject o, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            try {
                o.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                PingbackLog.e(TAG, e);
            }
        }
    }

    private int getBodyLimit() {
        // Integer division halves the configured size, so a limit of 64000 gives 32000 bytes per
        // request and an odd 5 gives 2.
        int max = PingbackConfiguration.getPingbackLimitBodySize(PingbackContextHolder.getContext());
        // 限制为一半
        return max / 2;
    }

    @Override
    void send(SenderCallback callback) {
        if (StringUtils.isEmpty(mUrl)) {
            return;
        }

        final boolean addSecSign = mIsAddNetSecurityParams;
        final int limitBodySize = getBodyLimit();

        List<Pingback> outList = new LinkedList<>();
        int jointSize = 0;
        StringBuilder sb = new StringBuilder("[");

        for (Pingback pingback : mPingbacks) {
            // processBeforeSend must run before extractParams so that values it sets make it into
            // the JSON.
            pingback.processBeforeSend();
            JSONObject formattedPingback = extractParams(pingback);
            String jsonStringPingback = formattedPingback.toString();
            // Sizes are measured in encoded bytes, not characters, and only the JSON objects count
            // toward the limit, not the brackets, commas or the msg= prefix.
            byte[] fp = jsonStringPingback.getBytes();
            int fpSize = fp.length;
            if (fpSize > limitBodySize) {
                // 丢弃
                PingbackLog.w(TAG, "Content too large to be posted, dropping...", "(expected: ", limitBodySize, ", actual: ", fpSize, "), ", pingback);
                continue;
            }

            // A pingback that would overflow flushes the current batch first. For example, with a
            // limit of 1000 and sizes 400, 500 and 300, the first two go together at 900 and the
            // 300 starts a new batch. Oversized pingbacks were already skipped, so the batch is
            // never empty here and its last character is a comma.
            if ((jointSize + fpSize) > limitBodySize) {
                // 这里就发出并回调
                sb.deleteCharAt(sb.length() - 1).append("]");
                doSend(outList, callback, sb.toString(), addSecSign);

                sb = new StringBuilder("[");// 初始化
                outList = new LinkedList<>();
                jointSize = 0;
            }

            jointSize += fpSize;
            outList.add(pingback);
            sb.append(jsonStringPingback).append(",");
        }

        // If every pingback was dropped as too large, no request is made and the callback is never
        // called.
        if (!outList.isEmpty()) {
            sb.deleteCharAt(sb.length() - 1).append("]");
            doSend(outList, callback, sb.toString(), addSecSign);
        }
    }

    private void doSend(List<Pingback> originalPingbacks, SenderCallback callback, String jsonBody, boolean addSecSign) {
        HttpRequest.Builder<Object> requestBuilder = new HttpRequest.Builder<>()
                .url(mUrl)
                .method(HttpRequest.Method.POST)
                .autoAddCommonParams(false)// 这里固定不添加通用参数
                .autoAddSecNetParams(addSecSign)
                .genericType(Object.class);
        String formattedBody = String.format("msg=%s", jsonBody);
        PostBody<String> postBody = new PostBody<>(formattedBody, "application/x-www-form-urlencoded", PostBody.BodyType.STRING_BODY);
        requestBuilder.setBody(postBody);

        HttpRequest<Object> httpRequest = requestBuilder.build();
        HttpResponse<Object> response = httpRequest.execute();

        handleResponse(originalPingbacks, response, callback);
    }
}
