/*
 * Resolves a domain name through an HTTP DNS endpoint. dns posts the domain as a form field, and
 * its parser turns the dns array of the reply into a list of strings.
 */
package com.iqiyi.hcim.http;

import android.os.Bundle;

import com.iqiyi.hcim.entity.HttpResult;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.hcim.utils.http.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImBaseService implements ImBaseApi {

    @Override
    public HttpResult<List<String>> dns(String domain) {
        Bundle data = new Bundle();
        data.putString("domain", domain);
        return HttpResult.fill(HttpUtils.performPostRequest(
                "https://im-base.example/apis/publicdns", data), new ResponseParser<List<String>>() {
            @Override
            public List<String> parse(String body) {
                List<String> result = new ArrayList<String>();
                try {
                    JSONArray resultArray = new JSONObject(body).optJSONArray("dns");
                    for (int i = 0; resultArray != null && i < resultArray.length(); i++) {
                        result.add(resultArray.optString(i));
                    }
                } catch (JSONException e) {
                    L.e("ImBaseService dns", e);
                }
                return result;
            }
        });
    }

}
