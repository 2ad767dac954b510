package standin;

import com.iqiyi.pushsdk.QOnePushClient;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in of the push platform's servers: the channel negotiation and the device-token
 * registration (push-channel.example) and the push pingbacks (pingback.example). Requests are
 * signed with the app's token sign key (PushParams.token_sign_key) and checked here. The
 * negotiation picks the vendor channel the device reports (its pushType flag) and runs no second
 * channel; the registered tokens and the pingbacks stay in memory. The IM connector (ImServer),
 * which also carries the own push channel, is registered with these.
 */
public final class PushServers {

    public static final String PUSH_HOST = "push-channel.example";
    public static final String PINGBACK_HOST = "pingback.example";

    /** Channel path of each pushType flag the client reports: Huawei, Xiaomi, Oppo, vivo. */
    private static final Map<String, Integer> PATHS = new LinkedHashMap<>();

    static {
        PATHS.put("8", 5);
        PATHS.put("4", 4);
        PATHS.put("16", 6);
        PATHS.put("64", 8);
    }

    /** Registered tokens: "deviceId/pushType" to token. */
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    private static final List<Map<String, String>> pingbacks = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private PushServers() {
    }

    static void register() {
        StandIns.handle(PUSH_HOST, "GET", "channel-neg-mobile/api/v1/channel/pushApp", req -> {
            if (!signed(req.query, "appId", "pushType", "brand", "deviceId", "extraPushApp", "ua", "appVersion")) {
                return StandIns.Reply.json(401, StandIns.error("A00001", "bad signature"));
            }
            Integer path = PATHS.get(req.query.get("pushType"));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("push_app", path != null ? path : 1);
            data.put("dual_channel", false);
            return LemonBackend.ok(data);
        });
        StandIns.handle(PUSH_HOST, "GET", "api/v1/device/token", req -> {
            if (!signed(req.query, "appId", "deviceId", "token", "pushType", "appVersion", "uid", "platform")) {
                return StandIns.Reply.json(401, StandIns.error("A00001", "bad signature"));
            }
            String token = req.query.get("token");
            if (token == null || token.isEmpty()) {
                return StandIns.Reply.json(400, StandIns.error("A00002", "token missing"));
            }
            tokens.put(req.query.get("deviceId") + "/" + req.query.get("pushType"), token);
            return LemonBackend.ok(null);
        });
        StandIns.handle(PINGBACK_HOST, "GET", "v5/ypt/push", req -> {
            pingbacks.add(new LinkedHashMap<>(req.query));
            return LemonBackend.ok(null);
        });
        StandIns.handle(PINGBACK_HOST, "POST", "v5/ypt/push", req -> {
            pingbacks.add(new LinkedHashMap<>(req.form()));
            return LemonBackend.ok(null);
        });
        // the login SDK's error reports (PayUserHelper.abnormalPingback); a refused one is reported again
        StandIns.handle(PINGBACK_HOST, "GET", "v5/yhy/stderr", req -> LemonBackend.ok(null));
        // the IM connector, whose connection also carries the own push channel
        ImServer.register();
    }

    /** The token registered for the device on the channel (the server's code: 1 own, 4 Xiaomi, 5 Huawei, 6 Oppo, 8 vivo). */
    public static String token(String deviceId, String pushType) {
        return tokens.get(deviceId + "/" + pushType);
    }

    /** The pingbacks received so far, each as its parameters. */
    public static List<Map<String, String>> pingbacks() {
        synchronized (pingbacks) {
            return new ArrayList<>(pingbacks);
        }
    }

    /**
     * The sign parameter must be the lower-case MD5 of the named parameters as "k=v", sorted by
     * name and joined by "&", followed by the app's token sign key.
     */
    private static boolean signed(Map<String, String> query, String... names) throws Exception {
        TreeMap<String, String> fields = new TreeMap<>();
        for (String name : names) {
            fields.put(name, query.containsKey(name) ? query.get(name) : "");
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        String key = QOnePushClient.getPushParams() != null ? QOnePushClient.getPushParams().getToken_sign_key() : null;
        sb.append(key == null ? "" : key);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString().equals(query.get("sign"));
    }
}
