package standin;

import com.iqiyi.lemon.service.data.Config;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in of the app's own backend (Config.lemonServerConfig.baseUrl). Every call is checked:
 * the X-Lemon-Sign signature as LemonInterceptor computes it, and, but for
 * device registration, a device token that this server has issued. Data stays in memory.
 * This file holds the core the start uses: device registration, the update check and the
 * dynamic configs. The backend's other calls are added in their own files through handle(...).
 */
public final class LemonBackend {

    public static final String SUCCESS = "A00000";

    /** Issued device tokens, each to its device id. */
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    private static final Map<String, String> configs = new ConcurrentHashMap<>();
    private static volatile String[] release;

    private LemonBackend() {
    }

    static void register() {
        handleSigned("PUT", "operation/api/v1/device/register", false, req -> {
            Map<?, ?> body = req.json(Map.class);
            Object deviceId = body == null ? null : body.get("device_id");
            if (deviceId == null || deviceId.toString().isEmpty()) {
                return StandIns.Reply.json(400, StandIns.error("A00002", "device_id missing"));
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, deviceId.toString());
            return ok(token);
        });
        handle("POST", "operation/api/v1/app/check", req -> {
            Map<?, ?> body = req.json(Map.class);
            String version = body == null ? null : (String) body.get("app_version");
            String[] current = release;
            Map<String, Object> data = new LinkedHashMap<>();
            if (current != null && version != null && compareVersions(version, current[0]) < 0) {
                boolean force = current[1] != null && compareVersions(version, current[1]) < 0;
                data.put("app_update_type", force ? "2" : "1");
                data.put("download_url", current[2]);
            } else {
                data.put("app_update_type", "0");
            }
            return ok(data);
        });
        handle("GET", "operation/api/v1/configs/{key}", req -> {
            String value = configs.get(req.param("key"));
            if (value == null) {
                return ok(null);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("key", req.param("key"));
            data.put("value", value);
            return ok(data);
        });
    }

    /**
     * Answers a backend call (path relative to the base URL) for a signed request with a valid
     * device token; others get 401.
     */
    public static void handle(String method, String path, StandIns.Handler handler) {
        handleSigned(method, path, true, handler);
    }

    /** The device id whose token the request carries. */
    public static String deviceOf(StandIns.Request request) {
        return tokens.get(request.header("token"));
    }

    /** The answer body of a successful call: code A00000 and the data. */
    public static Map<String, Object> ok(Object data) {
        Map<String, Object> map = StandIns.error(SUCCESS, "success");
        map.put("data", data);
        return map;
    }

    /** Publishes a release: apps below version are told to update, below minVersion forced to; null withdraws it. */
    public static void publishRelease(String version, String minVersion, String downloadUrl) {
        release = version == null ? null : new String[]{version, minVersion, downloadUrl};
    }

    /** Sets the value of the dynamic config key; null removes it. */
    public static void setConfig(String key, String value) {
        if (value == null) {
            configs.remove(key);
        } else {
            configs.put(key, value);
        }
    }

    private static void handleSigned(String method, String path, boolean needToken, StandIns.Handler handler) {
        URL base;
        try {
            base = new URL(Config.lemonServerConfig.baseUrl);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String prefix = base.getPath().endsWith("/") ? base.getPath() : base.getPath() + "/";
        StandIns.handle(base.getHost(), method, prefix + (path.startsWith("/") ? path.substring(1) : path), req -> {
            if (!signed(req)) {
                return StandIns.Reply.json(401, StandIns.error("A00001", "bad signature"));
            }
            if (needToken && deviceOf(req) == null) {
                return StandIns.Reply.json(401, StandIns.error("A00003", "unknown device token"));
            }
            return handler.handle(req);
        });
    }

    /**
     * The signature is the MD5 of "k=v|..." over ts, app_key, uri, method and, for GET, the query
     * parameters, sorted by name, followed by "|" and the secret.
     */
    static boolean signed(StandIns.Request req) throws Exception {
        String ts = req.header("X-Lemon-TS");
        String appKey = req.header("X-Lemon-AppKey");
        String sign = req.header("X-Lemon-Sign");
        if (ts == null || sign == null || !Config.lemonServerConfig.signKey.equals(appKey)) {
            return false;
        }
        TreeMap<String, String> fields = new TreeMap<>();
        fields.put("ts", ts);
        fields.put("app_key", appKey);
        fields.put("uri", req.path);
        fields.put("method", req.method);
        if ("GET".equals(req.method)) {
            fields.putAll(req.query);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('|');
        }
        sb.append(Config.lemonServerConfig.signSecret);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString().equals(sign);
    }

    /** Compares dotted versions number by number: "1.3.0" < "1.10". */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
