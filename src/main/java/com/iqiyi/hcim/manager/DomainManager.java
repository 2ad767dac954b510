/*
 * Resolves the three IM hosts (connector, history, api) and keeps them in a static cache that
 * every accessor reads through getDomain. Remote hosts are used only when isPermit holds, meaning
 * the service name is the HOTCHAT domain and the config allows backup; otherwise, and in the demo
 * environment, hosts come from getDefaultDomain. update asks a host-list endpoint for fresh
 * values, persists the response data to prefs and replaces the cache. When the cache is empty,
 * getDomain rebuilds it from that persisted JSON and falls back to the defaults.
 */
package com.iqiyi.hcim.manager;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.hcim.constants.Business;
import com.iqiyi.hcim.core.im.HCConfig;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.entity.HttpResult;
import com.iqiyi.hcim.http.EnvironmentHelper;
import com.iqiyi.hcim.http.ResponseParser;
import com.iqiyi.hcim.utils.HCPrefUtils;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.hcim.utils.http.HttpUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DomainManager {
    /**
     * Plain holder for the three host strings; any field can be "" when the JSON lacks the key or
     * no default applies.
     */
    private static class HostValues {
        private String connector;
        private String history;
        private String api;
    }

    public static final String HOST_API = "api";
    public static final String HOST_HISTORY = "history";
    public static final String HOST_CONNECTOR = "connector";
    private static final String[] DEBUG_HOST_KEYS = {
            HOST_CONNECTOR, HOST_HISTORY, HOST_API
    };

    /**
     * Static cache shared by all callers. getDomain fills it lazily, a successful update replaces
     * it, and getDomain overwrites it with defaults on every call while remote hosts are not
     * permitted.
     */
    private static HostValues sDomain;

    /**
     * Holder idiom: INSTANCE is created the first time getInstance touches this class.
     */
    private static class Singleton {
        private static DomainManager INSTANCE = new DomainManager();
    }

    public static DomainManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Returns false without any request when not permitted; otherwise it fetches, parses and
     * caches. The return value reports only whether the server marked the result as successful.
     */
    public boolean update() {
        final HCConfig config = HCSDK.INSTANCE.getConfig();
        if (!isPermit(config.isAllowBackup())) {
            return false;
        }

        String connector = getDomain().connector;
        // The connector host currently in use is sent as the ip parameter, so the request depends
        // on getDomain having resolved a value first.
        String url = String.format("https://%s/apis/public/hosts/dc?domain=%s&ip=%s",
                "im-api.example", config.getServiceName(), connector);
        L.d("DomainManager update, url: " + url);
        String res = HttpUtils.doGetRequestForString(url);
        L.d("DomainManager update, res: " + res);
        // Any failure, including a response that is not JSON, is logged and returns false, and the
        // cached hosts are left as they were.
        try {
            JSONObject json = new JSONObject(res);
            HttpResult<HostValues> result = HttpResult.fill(json,
                    new ResponseParser<HostValues>() {
                        @Override
                        public HostValues parse(String json) {
                            return parseJson(json);
                        }
                    });
            if (!result.isSuccess()) {
                return false;
            } else {
                // A successful result with a null body still returns true but leaves both prefs
                // and sDomain unchanged.
                if (result.getBody() != null) {
                    // Persisting to prefs lets getDomain rebuild the cache from this JSON whenever
                    // sDomain is null.
                    HCPrefUtils.setDomain(HCSDK.INSTANCE.getSDKContext(), result.getData());
                    sDomain = result.getBody();
                }
                return true;
            }
        } catch (Exception e) {
            L.w(e);
            return false;
        }
    }

    public boolean isHotchat() {
        return Business.HOTCHAT.domain().equals(currentDomain());
    }

    /**
     * If reading the config throws, this reports the PAOPAO domain, so isHotchat and isPermit then
     * come out false.
     */
    String currentDomain() {
        try {
            return HCSDK.INSTANCE.getConfig().getServiceName();
        } catch (Exception e) {
            return Business.PAOPAO.domain();
        }
    }

    /**
     * Returns null for null or empty input and for malformed JSON, which is logged. Keys missing
     * from valid JSON become "" through optString.
     */
    private HostValues parseJson(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                HostValues values = new HostValues();
                JSONObject jsonObject = new JSONObject(json);
                values.connector = jsonObject.optString(HOST_CONNECTOR);
                values.api = jsonObject.optString(HOST_API);
                values.history = jsonObject.optString(HOST_HISTORY);
                return values;
            }
        } catch (JSONException e) {
            L.w(e);
        }
        return null;
    }

    /**
     * The order matters: not permitted means defaults, which are also written to the cache; demo
     * means defaults without caching; otherwise the cache is used, then prefs, then defaults.
     */
    private HostValues getDomain() {
        boolean isPermit = isPermit(HCSDK.INSTANCE.getConfig().isAllowBackup());

        if (!isPermit) {
            sDomain = getDefaultDomain();
            return sDomain;
        }

        Context context = HCSDK.INSTANCE.getSDKContext();

        // Demo builds fresh defaults on every call and never touches sDomain.
        if (EnvironmentHelper.isDemo(context)) {
            return getDefaultDomain();
        }

        if (sDomain == null) {
            sDomain = parseJson(HCPrefUtils.getDomain(context));
            if (sDomain == null) {
                sDomain = getDefaultDomain();
            }
        }
        return sDomain;
    }

    /**
     * True only for a non-null map in which all three host keys map to non-empty strings.
     */
    private boolean isDebugHostValid(Map<String, String> domainOfService) {
        if (domainOfService == null) {
            return false;
        }
        for (String key : DEBUG_HOST_KEYS) {
            if (TextUtils.isEmpty(domainOfService.get(key))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds hosts from local settings rather than the server. The stored host map is read before
     * the OPEN_APP check even though that branch ignores it.
     */
    private HostValues getDefaultDomain() {
        HostValues values = new HostValues();

        HCConfig config = HCSDK.INSTANCE.getConfig();
        Map<String, String> map = HCPrefUtils.getHost(HCSDK.INSTANCE.getSDKContext());

        // OPEN_APP auth always uses the open-platform hosts and skips the stored map entirely.
        if (Connector.SaslType.OPEN_APP.equals(config.getAuthType())) {
            values.connector = EnvironmentHelper.getOpenAuthHost();
            values.history = EnvironmentHelper.getOpenHistoryHost();
            values.api = EnvironmentHelper.getOpenApiHost();
            return values;
        }

        // Each key follows the same rule. A non-empty stored value wins. Otherwise the "sns"
        // business gets the EnvironmentHelper host and any other business gets "". For example, an
        // empty stored "api" with business "sns" yields getApiHost().
        if (map.containsKey(HOST_API) && !TextUtils.isEmpty(map.get(HOST_API))) {
            values.api = map.get(HOST_API);
        } else {
            if ("sns".equals(config.getBusiness())) {
                values.api = EnvironmentHelper.getApiHost();
            } else {
                values.api = "";
            }
        }

        if (map.containsKey(HOST_CONNECTOR) && !TextUtils.isEmpty(map.get(HOST_CONNECTOR))) {
            values.connector = map.get(HOST_CONNECTOR);
        } else {
            if ("sns".equals(config.getBusiness())) {
                values.connector = EnvironmentHelper.getImHost();
            } else {
                values.connector = "";
            }
        }

        if (map.containsKey(HOST_HISTORY) && !TextUtils.isEmpty(map.get(HOST_HISTORY))) {
            values.history = map.get(HOST_HISTORY);
        } else {
            if ("sns".equals(config.getBusiness())) {
                values.history = EnvironmentHelper.getHistoryHost();
            } else {
                values.history = "";
            }
        }
        return values;
    }

    public String connector() {
        return getDomain().connector;
    }

    public String api() {
        return getDomain().api;
    }

    public String history() {
        return getDomain().history;
    }

    /**
     * Both conditions are required: the HOTCHAT service name and allowBackup true.
     */
    private boolean isPermit(boolean allowBackup) {
        return isHotchat() && allowBackup;
    }
}
