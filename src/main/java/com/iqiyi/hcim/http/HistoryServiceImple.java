/*
 * Client for the message-history HTTP service. Each public method first checks its arguments and,
 * on a failed check, returns an HttpResult that carries only an error message. Otherwise it builds
 * a Bundle of form fields, with the token stored under the field name from getAuthTypeName, and
 * sends it through performGetRequest or performPostRequest. Those two helpers add the client
 * version and build the endpoint by appending the service name to the URL from getHistoryUrl.
 * HttpResult.fill then pairs the JSON reply with an anonymous ResponseParser that turns the body
 * into maps, session lists, receipts or offline messages. Subclasses can change every request by
 * overriding the two protected helpers.
 */
package com.iqiyi.hcim.http;

import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.hcim.constants.Business;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.entity.HistoryParam;
import com.iqiyi.hcim.entity.HistoryReceipt;
import com.iqiyi.hcim.entity.HistorySession;
import com.iqiyi.hcim.entity.HttpResult;
import com.iqiyi.hcim.entity.OfflineMessage;
import com.iqiyi.hcim.manager.DomainManager;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.hcim.utils.http.HttpUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryServiceImple implements HistoryServiceApi {
    private static final String BASE_URL = "https://@path(host)/apis/@path(domain)/";

    /**
     * Holder idiom: INSTANCE is built when the JVM first initialises this nested class, which
     * happens on the first getInstance call, and class initialisation builds it only once.
     */
    private static class SingletonHolder {
        private static final HistoryServiceApi INSTANCE = new HistoryServiceImple();
    }

    public static HistoryServiceApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public HttpResult<Map<String, Long>> getGroupViewed(String authToken) {
        if(TextUtils.isEmpty(authToken)) {
            return new HttpResult<Map<String, Long>>().setMsg("authToken为空！");
        }
        Bundle data = new Bundle();
        data.putString(getAuthTypeName(), authToken);
        // The parser runs on the reply body; it yields null when the body is not JSON or has no
        // groupViewed object.
        return HttpResult.fill(performGetRequest("getGroupViewed", data),
                new ResponseParser<Map<String, Long>>() {
                    @Override
                    public Map<String, Long> parse(String body) {
                        return parseViewedStoreId(body, "groupViewed");
                    }
                });
    }

    @Override
    public HttpResult<Map<String, Long>> getGroupCurrent(String authToken, Collection<Long> gids) {
        if(TextUtils.isEmpty(authToken)) {
            return new HttpResult<Map<String, Long>>().setMsg("authToken为空！");
        }
        if(gids == null || gids.isEmpty()) {
            return new HttpResult<Map<String, Long>>().setMsg("gids为空！");
        }
        Bundle data = new Bundle();
        data.putString(getAuthTypeName(), authToken);
        // The ids go out as a JSON array string, for example [3,7], and the groupCurrent object of
        // the reply is read the same way as in getGroupViewed.
        data.putString("gids", new JSONArray(gids).toString());
        return HttpResult.fill(performPostRequest("getGroupCurrent", data),
                new ResponseParser<Map<String, Long>>() {
                    @Override
                    public Map<String, Long> parse(String body) {
                        return parseCurrentStoreId(body, "groupCurrent");
                    }
                });
    }

    @Override
    public HttpResult<List<HistorySession>> getGroupMessage(String authToken, Collection<HistoryParam> historyParams) {
        if(TextUtils.isEmpty(authToken)) {
            return new HttpResult<List<HistorySession>>().setMsg("authToken为空！");
        }
        if(historyParams == null || historyParams.isEmpty()) {
            return new HttpResult<List<HistorySession>>().setMsg("historyParams为空！");
        }
        // Each HistoryParam is serialised through its toString, which must give JSON object text.
        // The first one that fails to parse ends the loop, leaving storeIds holding only the
        // params before it, and the request is still sent.
        JSONArray storeIds = new JSONArray();
        try {
            for(HistoryParam historyParam : historyParams) {
                storeIds.put(new JSONObject(historyParam.toString()));
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        Bundle data = new Bundle();
        data.putString(getAuthTypeName(), authToken);
        data.putString("storeids", storeIds.toString());
        // The protocol field is fixed to qim for the message-fetching calls, and parseMessages
        // reads a protocol value back from the reply.
        data.putString("protocol", "qim");
        return HttpResult.fill(performPostRequest("getGroupMessage", data),
                new ResponseParser<List<HistorySession>>() {
                    @Override
                    public List<HistorySession> parse(String body) {
                        return parseMessages(body);
                    }
                });
    }

    @Override
    public HttpResult setGroupViewed(String authToken, Map<Long, Long> storeIds) {
        if(TextUtils.isEmpty(authToken)) {
            return new HttpResult().setMsg("authToken为空！");
        }
        if(storeIds == null || storeIds.isEmpty()) {
            return new HttpResult().setMsg("storeids为空！");
        }
        JSONObject storeIdObject = new JSONObject();
        try {
            for(Long groupId : storeIds.keySet()) {
                if(groupId != null) {
                    storeIdObject.put(groupId.toString(), storeIds.get(groupId));
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        Bundle data = new Bundle();
        data.putString(getAuthTypeName(), authToken);
        data.putString("storeids", storeIdObject.toString());
        return HttpResult.fill(performPostRequest("setGroupViewed", data), null);
    }

    @Override
    public HttpResult<HistoryReceipt> getGroupReceipt(String authToken, long groupId,
                                                      Collection<Long> storeIds) {
        if(TextUtils.isEmpty(authToken)) {
            return new HttpResult<HistoryReceipt>().setMsg("authToken为空！");
        }
        // Group ids below 1 are rejected locally, so 0 or a negative id produces an error result
        // without a request.
        if(groupId < 1) {
            return new HttpResult<HistoryReceipt>().setMsg("gid无效: " + groupId);
        }
        if(storeIds == null || storeIds.isEmpty()) {
            return new HttpResult<HistoryReceipt>().setMsg("storeIds为空！");
        }
        Bundle data = new Bundle();
        data.putString(getAuthTypeName(), authToken);
        data.putString("gid", String.valueOf(groupId));
        // Unlike the Map form used by setGroupViewed, the store ids here are sent as a plain JSON
        // array.
        data.putString("storeids", new JSONArray(storeIds).toString());
        return HttpResult.fill(performPostRequest("getGroupReceipt", data),
                new ResponseParser<HistoryReceipt>() {
                    @Override
                    public HistoryReceipt parse(String body) {
                        return parseReceipt(body);
                    }
                });
    }

    @Override
    public HttpResult<HistoryReceipt> getGroupReceiptMembers(String authToken, long groupId,
                                                             long storeId) {
        if(TextUtils.isEmpty(authToken)) {
            return new HttpResult<HistoryReceipt>().setMsg("authToken为空！");
        }
        if(groupId < 1) {
            return new HttpResult<HistoryReceipt>().setMsg("gid无效: " + groupId);
        }
        if(storeId < 1) {
            return new HttpResult<HistoryReceipt>().setMsg("storeId无效: " + storeId);
        }
        Bundle data = new Bundle();
        data.putString(getAuthTypeName(), authToken);
        data.putString("gid", String.valueOf(groupId));
        data.putString("storeid", String.valueOf(storeId));
        return HttpResult.fill(performPostRequest("getGroupReceiptMembers", data),
                new ResponseParser<HistoryReceipt>() {
                    @Override
                    public HistoryReceipt parse(String body) {
                        try {
                            return HistoryReceipt.fill(new JSONObject(body));
                        } catch(JSONException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                });
    }

    @Override
    public HttpResult<Map<String, Long>> getPrivateViewed(String authToken) {
        if(TextUtils.isEmpty(authToken)) {
            return new HttpResult<Map<String, Long>>().setMsg("authToken为空！");
        }
        Bundle data = new Bundle();
        data.putString(getAuthTypeName(), authToken);
        return HttpResult.fill(performGetRequest("getPrivateViewed", data),
                new ResponseParser<Map<String, Long>>() {
                    @Override
                    public Map<String, Long> parse(String body) {
                        return parseViewedStoreId(body, "privateViewed");
                    }
                });
    }

    @Override
    public HttpResult<Map<String, Long>> getPrivateCurrent(String authToken, Collection<Long> uids) {
        if(TextUtils.isEmpty(authToken)) {
            return new HttpResult<Map<String, Long>>().setMsg("authToken为空！");
        }
        if(uids == null || uids.isEmpty()) {
            return new HttpResult<Map<String, Long>>().setMsg("uids为空！");
        }
        Bundle data = new Bundle();
        data.putString(getAuthTypeName(), authToken);
        data.putString("uids", new JSONArray(uids).toString());
        return HttpResult.fill(performPostRequest("getPrivateCurrent", data),
                new ResponseParser<Map<String, Long>>() {
                    @Override
                    public Map<String, Long> parse(String body) {
                        return parseCurrentStoreId(body, "privateCurrent");
                    }
                });
    }

    @Override
    public HttpResult<List<HistorySession>> getPrivateMessage(String authToken, Collection<HistoryParam> historyParams) {
        if(TextUtils.isEmpty(authToken)) {
            return new HttpResult<List<HistorySession>>().setMsg("authToken为空！");
        }
        if(historyParams == null || historyParams.isEmpty()) {
            return new HttpResult<List<HistorySession>>().setMsg("historyParams为空！");
        }
        JSONArray storeIds = new JSONArray();
        try {
            for(HistoryParam historyParam : historyParams) {
                storeIds.put(new JSONObject(historyParam.toString()));
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        Bundle data = new Bundle();
        data.putString(getAuthTypeName(), authToken);
        data.putString("storeids", storeIds.toString());
        data.putString("protocol", "qim");
        return HttpResult.fill(performPostRequest("getPrivateMessage", data),
                new ResponseParser<List<HistorySession>>() {
                    @Override
                    public List<HistorySession> parse(String body) {
                        return parseMessages(body);
                    }
                });
    }

    @Override
    public HttpResult setPrivateViewed(String authToken, Map<Long, Long> storeIds) {
        if(TextUtils.isEmpty(authToken)) {
            return new HttpResult().setMsg("authToken为空！");
        }
        if(storeIds == null || storeIds.isEmpty()) {
            return new HttpResult().setMsg("storeids为空！");
        }
        JSONObject storeIdObject = new JSONObject();
        try {
            for(Long uid : storeIds.keySet()) {
                if(uid != null) {
                    storeIdObject.put(uid.toString(), storeIds.get(uid));
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        Bundle data = new Bundle();
        data.putString(getAuthTypeName(), authToken);
        data.putString("storeids", storeIdObject.toString());
        return HttpResult.fill(performPostRequest("setPrivateViewed", data), null);
    }

    @Override
    public HttpResult<HistoryReceipt> getPrivateReceipt(String authToken, long toUid,
                                                        Collection<Long> storeIds) {
        if(TextUtils.isEmpty(authToken)) {
            return new HttpResult<HistoryReceipt>().setMsg("authToken为空！");
        }
        // The target user id must be positive, checked before any request like the group id in
        // getGroupReceipt.
        if(toUid < 1) {
            return new HttpResult<HistoryReceipt>().setMsg("touid无效: " + toUid);
        }
        if(storeIds == null || storeIds.isEmpty()) {
            return new HttpResult<HistoryReceipt>().setMsg("storeIds为空！");
        }
        Bundle data = new Bundle();
        data.putString(getAuthTypeName(), authToken);
        data.putString("touid", String.valueOf(toUid));
        data.putString("storeids", new JSONArray(storeIds).toString());
        return HttpResult.fill(performPostRequest("getPrivateReceipt", data),
                new ResponseParser<HistoryReceipt>() {
                    @Override
                    public HistoryReceipt parse(String body) {
                        return parseReceipt(body);
                    }
                });
    }

    @Override
    public HttpResult<OfflineMessage> getAllBizOfflineMessage(String authToken, String dateTag, String filterType) {
        if(TextUtils.isEmpty(authToken)) {
            return new HttpResult<OfflineMessage>().setMsg("authToken为空！");
        }
        Bundle data = new Bundle();
        data.putString(getAuthTypeName(), authToken);
        if(!TextUtils.isEmpty(dateTag)) {
            data.putString("dateTag", dateTag);
        }
        data.putString("business", "all");
        if(!TextUtils.isEmpty(filterType)) {
            data.putString("filterType", filterType);
        }
        data.putString("protocol", "qim");
        return HttpResult.fill(performPostRequest("getOfflineMessage", data),
                new ResponseParser<OfflineMessage>() {
                    @Override
                    public OfflineMessage parse(String body) {
                        // A parse failure is logged and becomes a null payload rather than being
                        // thrown.
                        try {
                            return OfflineMessage.fill(new JSONObject(body));
                        } catch(Exception e) {
                            L.e("HistoryServiceImple getOfflineMessage, parse error: " +
                                    e.getMessage());
                        }
                        return null;
                    }
                });
    }

    @Override
    public HttpResult<OfflineMessage> getAllBizOfflineMessage(String authToken, String dateTag) {
        return getAllBizOfflineMessage(authToken, dateTag, null);
    }

    @Override
    public HttpResult<OfflineMessage> getOfflineMessage(String authToken, String dateTag,
                                                        Business business, String filterType) {
        if(TextUtils.isEmpty(authToken)) {
            return new HttpResult<OfflineMessage>().setMsg("authToken为空！");
        }
        Bundle data = new Bundle();
        data.putString(getAuthTypeName(), authToken);
        if(!TextUtils.isEmpty(dateTag)) {
            data.putString("dateTag", dateTag);
        }
        if(business != null) {
            data.putString("business", business.domain());
        }
        if(!TextUtils.isEmpty(filterType)) {
            data.putString("filterType", filterType);
        }
        data.putString("protocol", "qim");
        return HttpResult.fill(performPostRequest("getOfflineMessage", data),
                new ResponseParser<OfflineMessage>() {
                    @Override
                    public OfflineMessage parse(String body) {
                        try {
                            return OfflineMessage.fill(new JSONObject(body));
                        } catch(Exception e) {
                            L.e("HistoryServiceImple getOfflineMessage, parse error: " +
                                    e.getMessage());
                        }
                        return null;
                    }
                });
    }

    @Override
    public HttpResult<OfflineMessage> getOfflineMessage(String authToken, String dateTag, Business business) {
        return getOfflineMessage(authToken, dateTag, business, null);
    }

    @Override
    public HttpResult<OfflineMessage> getOfflineMessage(String authToken, String dateTag) {
        return getOfflineMessage(authToken, dateTag, null);
    }

    @Override
    public HttpResult<OfflineMessage> getOfflineMessage(String authToken) {
        return getOfflineMessage(authToken, null);
    }

    @Override
    public HttpResult<OfflineMessage> getRevokeMessage(String authToken, String timestamp) {
        if (TextUtils.isEmpty(authToken)) {
            return new HttpResult<OfflineMessage>().setMsg("authToken为空！");
        }
        Bundle data = new Bundle();
        data.putString(getAuthTypeName(), authToken);
        if (!TextUtils.isEmpty(timestamp)) {
            data.putString("timestamp", String.valueOf(timestamp));
        }
        data.putString("protocol", "qim");
        return HttpResult.fill(performPostRequest("getRevokeMessage", data),
                new ResponseParser<OfflineMessage>() {
                    @Override
                    public OfflineMessage parse(String body) {
                        try {
                            return OfflineMessage.fill(new JSONObject(body));
                        } catch (Exception e) {
                            L.e("HistoryServiceImple getOfflineMessage, parse error: " + e.getMessage());
                        }
                        return null;
                    }
                });
    }

    @Override
    public HttpResult<OfflineMessage> getOfflineCommand(String authToken, String dateTag, String business) {
        if(TextUtils.isEmpty(authToken)) {
            return new HttpResult<OfflineMessage>().setMsg("authToken为空！");
        }
        Bundle data = new Bundle();
        data.putString(getAuthTypeName(), authToken);
        data.putString("dateTag", dateTag);
        data.putString("business", business);
        data.putString("protocol", "qim");
        return HttpResult.fill(performGetRequest("getOfflineCommand", data),
                new ResponseParser<OfflineMessage>() {
                    @Override
                    public OfflineMessage parse(String body) {
                        try {
                            return OfflineMessage.fill(new JSONObject(body));
                        } catch(Exception e) {
                            L.e("HistoryServiceImple getOfflineCommand, parse error: " +
                                    e.getMessage());
                        }
                        return null;
                    }
                });
    }

    /**
     * Copies every key of the object named key into a HashMap, reading each value with optLong,
     * which gives 0 for a value it cannot read as a number. For example, {"groupViewed":{"5":120}}
     * gives {"5"=120}. Returns null when the body is not JSON or lacks the object, and an empty
     * map when the object is present but empty.
     */
    private Map<String, Long> parseViewedStoreId(String body, String key) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            JSONObject viewed = jsonObject.optJSONObject(key);
            if(viewed == null) {
                return null;
            }
            Map<String, Long> res = new HashMap<String, Long>();
            Iterator<String> iterator = viewed.keys();
            while(iterator.hasNext()) {
                String id = iterator.next();
                res.put(id, viewed.optLong(id));
            }
            return res;
        } catch(JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same walk as parseViewedStoreId, used for the replies to the current-position calls.
     */
    private Map<String, Long> parseCurrentStoreId(String body, String key) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            JSONObject current = jsonObject.optJSONObject(key);
            if(current == null) {
                return null;
            }
            Map<String, Long> res = new HashMap<String, Long>();
            Iterator<String> iterator = current.keys();
            while(iterator.hasNext()) {
                String id = iterator.next();
                res.put(id, current.optLong(id));
            }
            return res;
        } catch(JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Passes the messages array, with the reply's top-level protocol and receiver strings, to
     * HistorySession.fillList. A missing array is passed on as null, and missing strings arrive as
     * optString's default.
     */
    private List<HistorySession> parseMessages(String body) {
        try {
            JSONObject result = new JSONObject(body);
            JSONArray messages = result.optJSONArray("messages");
            return HistorySession.fillList(messages, result.optString("protocol"), result.optString("receiver"));
        } catch(JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shared by both receipt-list calls; a body that is not JSON yields null.
     */
    private HistoryReceipt parseReceipt(String body) {
        try {
            return HistoryReceipt.fill(new JSONObject(body));
        } catch(JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Chooses the form field that carries the token from the configured SASL type. PASSPORT and
     * DEMO map to authcookie, ATOKEN and a null type map to atoken, and OPEN_APP maps to token.
     * Any other type keeps the initial empty name.
     */
    private String getAuthTypeName() {
        String authTypeName = "";
        Connector.SaslType authType = HCSDK.INSTANCE.getConfig().getAuthType();
        if(authType == null) {
            return "atoken";
        }
        switch(authType) {
            case PASSPORT:
            case DEMO:
                authTypeName = "authcookie";
                break;
            case ATOKEN:
                authTypeName = "atoken";
                break;
            case OPEN_APP:
                authTypeName = "token";
                break;
            default:
                break;
        }
        return authTypeName;
    }

    /**
     * Every GET passes through here, so each request carries the client version.
     * PrivacyHistoryService overrides this method to add its own field before delegating back
     * here.
     */
    protected JSONObject performGetRequest(String serviceType, Bundle data) {
        data.putString("version", HCSDK.getInstance().getConfig().getClientVersion());
        return HttpUtils.performGetRequest(getHistoryUrl() + serviceType, data);
    }

    /**
     * POST counterpart of performGetRequest, with the same version stamping and URL building.
     */
    protected JSONObject performPostRequest(String serviceType, Bundle data) {
        data.putString("version", HCSDK.getInstance().getConfig().getClientVersion());
        return HttpUtils.performPostRequest(getHistoryUrl() + serviceType, data);
    }

    /**
     * Rebuilt on every request, so a change to the configured business or the history host takes
     * effect on the next call. If the substitution throws, for example on a null host, the error
     * is logged with both values and the empty url is returned.
     */
    private String getHistoryUrl() {
        String domain = HCSDK.INSTANCE.getConfig().getBusiness().toLowerCase();
        String url = "";
        try {
            url = BASE_URL.replace("@path(domain)", domain)
                    .replace("@path(host)", DomainManager.getInstance().history());
        } catch(Exception e){
            e.printStackTrace();
            L.i("HistoryServiceImpl getHistoryUrl, business:"+domain+", history:" + DomainManager.getInstance().history());
        }
        return url;
    }

}
