package standin;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-ins of the media platform that OvenService talks to: the auth server
 * (authservice.example), which gives a user signed in at the sign-in stand-in (PassportServer)
 * an access token, and the upload server (hypermedia.example), which stores the images and
 * videos sent with a valid token in memory and serves them back at the URL it answers with.
 */
public final class MediaServers {

    static final String AUTH_HOST = "authservice.example";
    static final String UPLOAD_HOST = "hypermedia.example";
    /** Seconds an access token stays valid. */
    static final long TOKEN_LIFETIME = 7200;

    /** Access token to its expiry (ms), and refresh token to the user it was issued to. */
    private static final Map<String, Long> accessTokens = new ConcurrentHashMap<>();
    private static final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    /** Stored file name (id.type) to its content. */
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private MediaServers() {
    }

    static void register() {
        StandIns.handle(AUTH_HOST, "GET", "api/auth/", req -> {
            String userId = req.query.get("userId");
            Long uid = PassportServer.uidOf(req.query.get("authCookie"));
            if (uid == null || !String.valueOf(uid).equals(userId)) {
                return StandIns.Reply.json(401, StandIns.error("401", "not signed in"));
            }
            return token(userId);
        });
        StandIns.handle(AUTH_HOST, "GET", "api/auth/refresh/", req -> {
            String userId = refreshTokens.remove(String.valueOf(req.query.get("refreshToken")));
            if (userId == null) {
                return StandIns.Reply.json(401, StandIns.error("401", "unknown refresh token"));
            }
            return token(userId);
        });
        StandIns.Handler upload = req -> {
            if (!valid(req.query.get("accessToken"))) {
                return StandIns.Reply.json(401, StandIns.error("401", "invalid access token"));
            }
            String type = req.query.get("fileType");
            if (type == null || !String.valueOf(req.body.length).equals(req.query.get("fileSize"))) {
                return StandIns.Reply.json(400, StandIns.error("400", "fileType or fileSize does not match the body"));
            }
            String id = UUID.randomUUID().toString().replace("-", "");
            files.put(id + "." + type, req.body);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", id);
            data.put("url", url(id));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("status", 0);
            answer.put("data", data);
            return answer;
        };
        StandIns.handle(UPLOAD_HOST, "POST", "api/image/", upload);
        StandIns.handle(UPLOAD_HOST, "POST", "api/video/", upload);
        StandIns.handle(UPLOAD_HOST, "GET", "files/{name}", req -> {
            byte[] content = files.get(req.param("name"));
            if (content == null) {
                return new StandIns.Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
            String type = req.param("name").substring(req.param("name").indexOf('.') + 1);
            return new StandIns.Reply(200, ("mp4".equals(type) ? "video/" : "image/") + type, content);
        });
    }

    /** Whether a file of this id is stored. */
    static boolean has(String id) {
        return url(id) != null;
    }

    /** The URL a stored file is served at, or null. */
    static String url(String id) {
        for (String name : files.keySet()) {
            if (name.startsWith(id + ".")) {
                return "https://" + UPLOAD_HOST + "/files/" + name;
            }
        }
        return null;
    }

    private static Map<String, Object> token(String userId) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        long expiredAt = System.currentTimeMillis() + TOKEN_LIFETIME * 1000;
        accessTokens.put(access, expiredAt);
        refreshTokens.put(refresh, userId);
        Map<String, Object> token = new LinkedHashMap<>();
        token.put("accessToken", access);
        token.put("refreshToken", refresh);
        token.put("expiredIn", TOKEN_LIFETIME);
        token.put("expiredAt", expiredAt);
        Map<String, Object> answer = StandIns.error("0", "success");
        answer.put("token", token);
        return answer;
    }

    private static boolean valid(String accessToken) {
        Long expiredAt = accessToken == null ? null : accessTokens.get(accessToken);
        return expiredAt != null && expiredAt > System.currentTimeMillis();
    }
}
