/*
 * Calls the user service for rosters, profile info, follow lists, profile updates and recent
 * rosters. Each API method fills a Bundle that starts with the auth cookie, adds only the optional
 * values the caller gave, and goes through performGetRequest, so every endpoint here, including
 * those that change data, is reached by GET with query parameters. That helper joins a fixed base
 * path with the action, parses the reply as JSON into an HttpResult, and returns an empty
 * HttpResult when parsing fails.
 */
package com.iqiyi.hcim.http;

import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.hcim.entity.HttpResult;
import com.iqiyi.hcim.entity.RecentRoster;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.hcim.utils.http.HttpUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserServiceImple implements UserServiceApi {

    public static UserServiceApi getInstance() {
        return UserServiceImple.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final UserServiceApi INSTANCE = new UserServiceImple();
    }

    /**
     * Converts each roster's toJson string into a JSONObject and collects them into one array
     * string. A roster whose JSON fails to parse is printed and skipped, an empty list gives "[]",
     * and the list itself must not be null because the for-each loop dereferences it.
     */
    private  String getJsonFromBeanList(List<RecentRoster> recentRosters){
        JSONArray result = new JSONArray();
        for(RecentRoster roster: recentRosters){
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(roster.toJson());
                result.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result.toString();
    }

    /**
     * All endpoints share this path prefix. A reply that is not JSON yields a new empty HttpResult
     * instead of an exception.
     */
    private HttpResult performGetRequest(String action, Bundle parameters) {
        String path = "https://user-api.example/api/public/user/" + action;
        String url = HttpUtils.appendParams(path, parameters);
        // Log without the query parameters, which carry the auth cookie
        L.i("[Api][User] performGetRequest, URL: " + path);
        String response = HttpUtils.doGetRequestForString(url);
        L.i("[Api][User] performGetRequest, RES: " + response);
        try {
            return HttpResult.fill(new JSONObject(response));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new HttpResult();
    }

    @Override
    public HttpResult roster(String authCookie, Integer size, Integer page) {
        // Page size defaults to 20 when null, while a null page is left out of the query entirely.
        Bundle parameters = new Bundle();
        parameters.putString("authcookie", authCookie);
        parameters.putInt("size", size == null ? 20 : size);
        if (page != null) {
            parameters.putInt("page", page);
        }
        return performGetRequest("roster", parameters);
    }

    @Override
    public HttpResult info(String authCookie, String uid) {
        Bundle parameters = new Bundle();
        parameters.putString("authcookie", authCookie);
        parameters.putString("uid", uid);
        return performGetRequest("info", parameters);
    }

    @Override
    public HttpResult follow(String authCookie, List<String> uids, List<String> names) {
        Bundle parameters = new Bundle();
        parameters.putString("authcookie", authCookie);
        // Lists are sent as JSON array strings, e.g. uids ["a","b"] become the text ["a","b"]. A
        // null or empty list omits the parameter.
        if (uids != null && !uids.isEmpty()) {
            parameters.putString("uid", new JSONArray(uids).toString());
        }
        if (names != null && !names.isEmpty()) {
            parameters.putString("name", new JSONArray(names).toString());
        }
        return performGetRequest("follow", parameters);
    }

    @Override
    public HttpResult unfollow(String authCookie, List<String> uids) {
        Bundle parameters = new Bundle();
        parameters.putString("authcookie", authCookie);
        // Same encoding as follow; with no uids, only the auth cookie is sent.
        if (uids != null && !uids.isEmpty()) {
            parameters.putString("uid", new JSONArray(uids).toString());
        }
        return performGetRequest("unfollow", parameters);
    }

    @Override
    public HttpResult update(String authCookie, String gender, Integer locality, String description, String phone, String photoUrl) {
        // gender, description and photoUrl are dropped when null or empty, but phone is dropped
        // only when null, so an empty phone is still sent. locality is sent as its decimal string.
        Bundle parameters = new Bundle();
        parameters.putString("authcookie", authCookie);
        if (!TextUtils.isEmpty(gender)) {
            parameters.putString("gender", gender);
        }
        if (locality != null) {
            parameters.putString("locality", String.valueOf(locality));
        }
        if (!TextUtils.isEmpty(description)) {
            parameters.putString("description", description);
        }
        if (phone != null) {
            parameters.putString("phone", phone);
        }
        if (!TextUtils.isEmpty(photoUrl)) {
            parameters.putString("photourl", photoUrl);
        }
        return performGetRequest("update", parameters);
    }

    @Override
    public HttpResult allUsers(String authCookie) {
        Bundle parameters = new Bundle();
        parameters.putString("authcookie", authCookie);
        return performGetRequest("all_users", parameters);
    }

    @Override
    public HttpResult addRecentRosters(String authCookie, List<RecentRoster> recentRosters ) {
        // The whole roster list travels as one JSON array string in the query, built by
        // getJsonFromBeanList.
        Bundle parameters = new Bundle();
        parameters.putString("authcookie", authCookie);
        parameters.putString("recentRosters", getJsonFromBeanList(recentRosters) );
        return performGetRequest("add-recent-rosters", parameters );
    }

    @Override
    public HttpResult getRecentRosters(String authCookie) {
        // Only the auth cookie is sent; the reply is wrapped the same way as every other call.
        Bundle parameters = new Bundle();
        parameters.putString("authcookie", authCookie);
        return performGetRequest("get-recent-rosters", parameters );
    }

    @Override
    public HttpResult removeRecentRosters(String authCookie, List<RecentRoster> recentRosters) {
        // Same shape as addRecentRosters, differing only in the action name.
        Bundle parameters = new Bundle();
        parameters.putString("authcookie", authCookie);
        parameters.putString("recentRosters", getJsonFromBeanList(recentRosters) );
        return performGetRequest("remove-recent-rosters", parameters );
    }
}
