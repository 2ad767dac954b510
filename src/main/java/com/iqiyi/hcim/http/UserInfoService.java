/*
 * Reads and writes a user's profile over HTTP at BASE_URL plus an action name ("get" or "update").
 * Two private helpers do the transport and always return a JSONObject, falling back to an empty
 * one when the reply cannot be parsed. Both API methods send token, uid, atype, ver and domain,
 * and then pass the helper's object to HttpResult.fill. The instance is a lazily created
 * singleton.
 */
package com.iqiyi.hcim.http;

import android.os.Bundle;

import com.iqiyi.hcim.entity.BaseUser;
import com.iqiyi.hcim.entity.HttpResult;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.hcim.utils.http.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoService implements UserInfoApi {

    public static UserInfoApi getInstance() {
        return UserInfoService.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final UserInfoApi INSTANCE = new UserInfoService();
    }

    /**
     * The query string is appended only for the request itself. Any reply that fails to parse is
     * printed and replaced by an empty JSONObject, so callers never see an exception from here.
     */
    private JSONObject performGetRequest(String action, Bundle parameters) {
        String url = HttpUtils.appendParams(BASE_URL + action, parameters);
        // Log without the query parameters, which carry the token
        L.i("UserInfoService performGetRequest, URL: " + BASE_URL + action);
        String response = HttpUtils.doGetRequestForString(url);
        L.i("UserInfoService performGetRequest, RES: " + response);

        try {
            return new JSONObject(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Parameters go to doPostJsonRequest alongside the JSON body rather than being appended to the
     * URL here. A reply that is not JSON is logged as an error and becomes an empty JSONObject.
     */
    private JSONObject performPostJsonRequest(String action,
                                             Bundle parameters,
                                             String data) {
        String url = BASE_URL + action;
        L.i("UserInfoService performPostJsonRequest, URL: " + url + "\nJSON: " + data);
        String response = HttpUtils.doPostJsonRequest(url, parameters, data);
        L.i("UserInfoService performPostJsonRequest, RES: " + response);
        try {
            return new JSONObject(response);
        } catch (Exception e) {
            L.e("CommandServiceImple performPostRequest, RES: " + response);
            return new JSONObject();
        }
    }

    @Override
    public HttpResult<BaseUser> get(String token, String uid, int atype, String ver, String domain) {
        // atype is sent as a decimal string, e.g. 1 becomes "1". The parser returns null, not an
        // exception, when the response string is not valid JSON.
        Bundle parameters = new Bundle();
        parameters.putString("token", token);
        parameters.putString("uid", uid);
        parameters.putString("atype", String.valueOf(atype));
        parameters.putString("ver", ver);
        parameters.putString("domain",domain);
        return HttpResult.fill(performGetRequest("get", parameters), new ResponseParser<BaseUser>() {
            @Override
            public BaseUser parse(String response) {
                try {
                    return BaseUser.fill(new JSONObject(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
    }

    @Override
    public HttpResult update(String token, String uid, int atype, String ver, String domain, BaseUser user) {
        Bundle parameters = new Bundle();
        parameters.putString("uid", uid);
        parameters.putString("token", token);
        parameters.putString("atype", String.valueOf(atype));
        parameters.putString("ver", ver);
        parameters.putString("domain",domain);
        // Posts the user's JSON to "update" and passes null as the parser to HttpResult.fill.
        return HttpResult.fill(performPostJsonRequest("update", parameters, user.toJson()),null);
    }

}
