/*
 * Reads and writes the SDK's values in one private SharedPreferences file, "hcim_sdk". Hosts are
 * kept as a single JSON object string and turned back into a map on read; the domain, session id,
 * token and uid are plain strings. Every public method accepts a null context: getters then return
 * an empty map or "", and setters do nothing. Writes use apply, so they are queued rather than
 * finished when the method returns.
 */
package com.iqiyi.hcim.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The IM SDK's preferences: the hosts the app configured, the hosts the server gave, and the
 * session of the logged-in user.
 */
public class HCPrefUtils {

    private static final String PREFS_NAME = "hcim_sdk";
    private static final String KEY_HOST = "host";
    private static final String KEY_DOMAIN = "domain";
    private static final String KEY_SESSION_ID = "qim_session_id";
    private static final String KEY_HYDRA_TOKEN = "hydra_token";
    private static final String KEY_UID = "uid";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The hosts by name ("connector", "api", "history"); empty when none were set.
     */
    public static Map<String, String> getHost(Context context) {
        Map<String, String> hosts = new HashMap<>();
        if (context == null) {
            return hosts;
        }
        try {
            // A missing key reads as "{}", which gives an empty map; each value is read back as a
            // string through optString.
            JSONObject json = new JSONObject(prefs(context).getString(KEY_HOST, "{}"));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                hosts.put(key, json.optString(key));
            }
        } catch (Exception e) {
            // A stored value that is not valid JSON is logged rather than thrown, and the caller
            // gets a map without the stored hosts.
            L.w(e);
        }
        return hosts;
    }

    public static void setHost(Context context, Map<String, String> hosts) {
        if (context == null || hosts == null) {
            return;
        }
        // The whole map replaces the stored one, so hosts missing from the new map are lost:
        // storing only an "api" entry drops "connector".
        prefs(context).edit().putString(KEY_HOST, new JSONObject(hosts).toString()).apply();
    }

    public static String getDomain(Context context) {
        return context == null ? "" : prefs(context).getString(KEY_DOMAIN, "");
    }

    public static void setDomain(Context context, String domainJson) {
        if (context != null) {
            prefs(context).edit().putString(KEY_DOMAIN, domainJson).apply();
        }
    }

    public static String getQimSessionId(Context context) {
        return context == null ? "" : prefs(context).getString(KEY_SESSION_ID, "");
    }

    public static void setQimSessionId(Context context, String sessionId) {
        if (context != null) {
            prefs(context).edit().putString(KEY_SESSION_ID, sessionId).apply();
        }
    }

    public static void setHydraToken(Context context, String hydraToken) {
        if (context != null) {
            prefs(context).edit().putString(KEY_HYDRA_TOKEN, hydraToken).apply();
        }
    }

    public static String getUid(Context context) {
        return context == null ? "" : prefs(context).getString(KEY_UID, "");
    }

    public static void setUid(Context context, String uid) {
        if (context != null) {
            prefs(context).edit().putString(KEY_UID, uid).apply();
        }
    }

    /**
     * Forgets the session of the logged-in user; the hosts stay.
     */
    public static void clear(Context context) {
        if (context != null) {
            // The three session keys go in one edit, while host and domain stay in place, so the
            // configured hosts survive a logout.
            prefs(context).edit().remove(KEY_SESSION_ID).remove(KEY_HYDRA_TOKEN).remove(KEY_UID).apply();
        }
    }
}
