package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in of the backend's shared-album calls (albums, their files, members, invite tokens,
 * joining, uploads into albums) and of its place-name (POI) query. It keeps albums, files and
 * places in memory and answers from them; the acting user is the X-Lemon-Uid header, as the app
 * sends it. Files must be on the media platform stand-in (MediaServers) before they are added.
 */
public final class AlbumServer {

    /** The answer code of a call made by someone who is not a member of the album. */
    static final String NOT_MEMBER = "A00101";
    static final int MAX_MEMBERS = 100;
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /** A place gives the address of photos taken within this distance, in metres. */
    private static final double ADDRESS_RANGE = 100000;
    /** A place is named as a point of interest of photos taken within this distance, in metres. */
    private static final double POI_RANGE = 1000;

    static final class Album {
        long id;
        String name;
        String introduction;
        String announcement;
        int categoryType;
        String typeEnum;
        String token = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
        String createTime = now();
        String updateTime = createTime;
        String lastOperator = "";
        /** Member uids; the first one is the admin. */
        final List<Long> members = new ArrayList<>();
        /** Files, newest first. */
        final List<Map<String, Object>> files = new ArrayList<>();
    }

    static final class Place {
        final String name;
        final String[] address;
        final double latitude;
        final double longitude;

        Place(String name, String[] address, double latitude, double longitude) {
            this.name = name;
            this.address = address;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    static final Map<Long, Album> albums = new ConcurrentHashMap<>();
    private static final Map<Long, String[]> users = new ConcurrentHashMap<>();
    static final List<Map<String, Object>> categories = new ArrayList<>();
    private static final List<Place> places = new ArrayList<>();
    private static final AtomicLong nextId = new AtomicLong(1000);
    private static final AtomicInteger unknownTokens = new AtomicInteger();

    private AlbumServer() {
    }

    /** How many look-ups of an album by token named no album, each attempt counted. */
    public static int unknownTokens() {
        return unknownTokens.get();
    }

    /** Sets the name and avatar shown for a user. */
    public static void user(long uid, String nickname, String icon) {
        users.put(uid, new String[]{nickname, icon});
    }

    /** Adds a named place; address is country, province, city, district and town. */
    public static synchronized void place(String name, double latitude, double longitude, String... address) {
        places.add(new Place(name, address, latitude, longitude));
    }

    /** Adds an album category offered when an album is created. */
    public static synchronized void category(int type, String name, String description, int location) {
        Map<String, Object> category = new LinkedHashMap<>();
        category.put("type", type);
        category.put("id", type);
        category.put("categoryName", name);
        category.put("categoryDescription", description);
        category.put("location", location);
        categories.add(category);
    }

    static void register() {
        // the categories of SharedAlbumCategoryType that the create screen draws icons for
        category(1, "班级相册", "和同学一起记录班级生活", 0);
        category(0, "社团相册", "和社团成员分享活动照片", 1);
        String v1 = "albums/api/v1/shared/auth";
        LemonBackend.handle("GET", v1, req -> {
            long uid = uid(req);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Album album : sortedAlbums()) {
                if (album.members.contains(uid)) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("albumId", album.id);
                    item.put("albumName", album.name);
                    item.put("updateTime", album.updateTime);
                    item.put("fileCount", album.files.size());
                    item.put("lastOperator", album.lastOperator);
                    list.add(item);
                }
            }
            return LemonBackend.ok(list);
        });
        LemonBackend.handle("POST", v1, req -> {
            Map<?, ?> body = req.json(Map.class);
            Object name = body == null ? null : body.get("albumName");
            if (name == null || name.toString().trim().isEmpty()) {
                return StandIns.error("A00002", "albumName missing");
            }
            Album album = new Album();
            album.id = nextId.incrementAndGet();
            album.name = name.toString();
            album.introduction = string(body.get("albumIntroduction"));
            album.announcement = string(body.get("albumAnnouncement"));
            album.categoryType = body.get("albumCategoryType") == null ? 0 : ((Number) body.get("albumCategoryType")).intValue();
            album.typeEnum = string(body.get("albumTypeEnum"));
            album.members.add(uid(req));
            albums.put(album.id, album);
            return LemonBackend.ok(albumData(album, uid(req)));
        });
        LemonBackend.handle("GET", "albums/api/v1/shared/auth/fetch_album_category", req -> LemonBackend.ok(categories));
        LemonBackend.handle("GET", v1 + "/album_info/{token}", req -> {
            Album album = byToken(req.param("token"));
            if (album == null) {
                unknownTokens.incrementAndGet();
                return StandIns.Reply.json(404, StandIns.error("A00004", "no album of this token"));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("albumId", String.valueOf(album.id));
            data.put("albumName", album.name);
            data.put("albumIntroduction", album.introduction);
            data.put("albumCoverUrl", cover(album));
            data.put("albumCreateTime", album.createTime);
            data.put("albumCreatorName", nickname(album.members.get(0)));
            data.put("fileCount", album.files.size());
            data.put("memberCount", album.members.size());
            data.put("joined", album.members.contains(uid(req)));
            data.put("available", album.members.size() < MAX_MEMBERS);
            return LemonBackend.ok(data);
        });
        LemonBackend.handle("POST", v1 + "/join_album", req -> {
            Album album = byToken(req.query.get("token"));
            if (album == null) {
                return StandIns.Reply.json(404, StandIns.error("A00004", "no album of this token"));
            }
            synchronized (album) {
                long uid = uid(req);
                if (!album.members.contains(uid)) {
                    if (album.members.size() >= MAX_MEMBERS) {
                        return StandIns.Reply.json(403, StandIns.error("A00005", "album is full"));
                    }
                    album.members.add(uid);
                }
            }
            return LemonBackend.ok(true);
        });
        LemonBackend.handle("GET", v1 + "/token/{albumId}", req -> {
            Album album = albums.get(id(req));
            if (album == null || !album.members.contains(uid(req))) {
                return notMember(null);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("token", album.token);
            data.put("link", "https://lemon-api.example/share/" + album.token);
            return LemonBackend.ok(data);
        });
        StandIns.Handler albumInfo = req -> {
            Album album = albums.get(id(req));
            if (album == null) {
                return StandIns.error("A00004", "no such album");
            }
            Map<String, Object> answer = LemonBackend.ok(albumData(album, uid(req)));
            if (!album.members.contains(uid(req)) && !"0".equals(album.typeEnum)) {
                answer.put("code", NOT_MEMBER);
            }
            return answer;
        };
        LemonBackend.handle("GET", v1 + "/{albumId}", albumInfo);
        LemonBackend.handle("GET", "albums/api/v2/shared/auth/{albumId}", albumInfo);
        LemonBackend.handle("PUT", v1 + "/{albumId}", req -> {
            Album album = albums.get(id(req));
            if (album == null || !album.members.contains(uid(req))) {
                return notMember(false);
            }
            Map<?, ?> body = req.json(Map.class);
            Object name = body == null ? null : body.get("albumName");
            if (name == null || name.toString().trim().isEmpty()) {
                return StandIns.error("A00002", "albumName missing");
            }
            album.name = name.toString();
            album.introduction = string(body.get("albumIntroduction"));
            return LemonBackend.ok(true);
        });
        LemonBackend.handle("DELETE", v1 + "/{albumId}/quit", req -> {
            Album album = albums.get(id(req));
            if (album == null || !album.members.remove(uid(req))) {
                return notMember(false);
            }
            if (album.members.isEmpty()) {
                albums.remove(album.id);
            }
            return LemonBackend.ok(true);
        });
        LemonBackend.handle("DELETE", v1 + "/{albumId}/remove_member", req -> {
            Album album = albums.get(id(req));
            long removeId = Long.parseLong(req.query.get("removeId"));
            if (album == null || album.members.get(0) != uid(req) || removeId == uid(req)) {
                return StandIns.error("A00006", "only the admin removes other members");
            }
            return album.members.remove(removeId) ? LemonBackend.ok("") : StandIns.error("A00004", "not a member");
        });
        LemonBackend.handle("GET", "albums/api/v2/shared/auth/{albumId}/members", req -> {
            Album album = albums.get(id(req));
            if (album == null || !album.members.contains(uid(req))) {
                return notMember(null);
            }
            long start = Long.parseLong(req.query.get("index")) + 1;
            int size = Integer.parseInt(req.query.get("size"));
            List<Map<String, Object>> content = new ArrayList<>();
            for (int i = (int) start; i < album.members.size() && content.size() < size; i++) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("role", i == 0 ? "0" : "1");
                item.put("user", member(album.members.get(i)));
                content.add(item);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("content", content);
            data.put("index", start + content.size() - 1);
            data.put("has_more", start + content.size() < album.members.size());
            data.put("size", content.size());
            data.put("totalElements", album.members.size());
            return LemonBackend.ok(data);
        });
        LemonBackend.handle("GET", v1 + "/{albumId}/files", req -> {
            Album album = albums.get(id(req));
            if (album == null || !album.members.contains(uid(req))) {
                return notMember(null);
            }
            int page = Integer.parseInt(req.query.get("page"));
            int size = Integer.parseInt(req.query.get("size"));
            List<Map<String, Object>> content = new ArrayList<>();
            synchronized (album) {
                for (int i = page * size; i >= 0 && i < album.files.size() && content.size() < size; i++) {
                    content.add(album.files.get(i));
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("content", content);
            data.put("page", page);
            data.put("size", size);
            data.put("totalElements", album.files.size());
            data.put("totalPages", (album.files.size() + size - 1) / size);
            return LemonBackend.ok(data);
        });
        LemonBackend.handle("POST", v1 + "/{albumId}/upload_file", req -> {
            Album album = albums.get(id(req));
            long uid = uid(req);
            if (album == null || !album.members.contains(uid)) {
                return notMember(null);
            }
            List<Map<String, Object>> added = new ArrayList<>();
            for (Object item : req.json(List.class)) {
                Map<?, ?> file = (Map<?, ?>) item;
                String ovenId = string(file.get("ovenId"));
                if (!MediaServers.has(ovenId)) {
                    return StandIns.error("A00007", "no such file on the media platform: " + ovenId);
                }
                Map<String, Object> stored = new LinkedHashMap<>();
                stored.put("id", nextId.incrementAndGet());
                stored.put("creatorId", uid);
                stored.put("ovenId", ovenId);
                stored.put("fileSize", ((Number) file.get("fileSize")).longValue());
                stored.put("fileType", ((Number) file.get("fileType")).intValue());
                stored.put("fileShotTime", file.get("fileShotTime"));
                stored.put("poiContent", file.get("poiContent"));
                stored.put("streamUrl", MediaServers.url(ovenId));
                stored.put("previewUrl", MediaServers.url(ovenId));
                stored.put("reviewStatus", 0);
                stored.put("createTime", now());
                added.add(stored);
            }
            synchronized (album) {
                album.files.addAll(0, added);
                album.updateTime = now();
                album.lastOperator = nickname(uid);
            }
            List<Map<String, Object>> data = new ArrayList<>();
            for (Map<String, Object> stored : added) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("fileId", stored.get("id"));
                item.put("ovenId", stored.get("ovenId"));
                data.add(item);
            }
            return LemonBackend.ok(data);
        });
        LemonBackend.handle("DELETE", v1 + "/{albumId}/delete_files", req -> {
            Album album = albums.get(id(req));
            long uid = uid(req);
            if (album == null || !album.members.contains(uid)) {
                return notMember(null);
            }
            List<Map<String, Object>> data = new ArrayList<>();
            for (Object fileId : req.json(List.class)) {
                long id = ((Number) fileId).longValue();
                boolean deleted = false;
                synchronized (album) {
                    for (Iterator<Map<String, Object>> it = album.files.iterator(); it.hasNext(); ) {
                        Map<String, Object> file = it.next();
                        if (((Number) file.get("id")).longValue() == id
                                && (((Number) file.get("creatorId")).longValue() == uid || album.members.get(0) == uid)) {
                            it.remove();
                            deleted = true;
                        }
                    }
                }
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("fileId", id);
                item.put("deleted", deleted);
                data.add(item);
            }
            return LemonBackend.ok(data);
        });
        LemonBackend.handle("POST", "poi/api/v1/pois/query", req -> {
            Map<String, Object> data = new LinkedHashMap<>();
            for (Object item : req.json(List.class)) {
                Map<?, ?> location = (Map<?, ?>) item;
                double latitude = ((Number) location.get("latitude")).doubleValue();
                double longitude = ((Number) location.get("longitude")).doubleValue();
                Map<String, Object> result = placesNear(latitude, longitude);
                if (result != null) {
                    data.put(latitude + ";" + longitude, result);
                }
            }
            return LemonBackend.ok(data);
        });
    }

    private static synchronized Map<String, Object> placesNear(double latitude, double longitude) {
        Place nearest = null;
        double nearestDistance = ADDRESS_RANGE;
        List<Map<String, Object>> pois = new ArrayList<>();
        for (Place place : places) {
            double distance = distance(latitude, longitude, place.latitude, place.longitude);
            if (distance <= nearestDistance) {
                nearest = place;
                nearestDistance = distance;
            }
            if (distance <= POI_RANGE) {
                Map<String, Object> poi = new LinkedHashMap<>();
                poi.put("name", place.name);
                poi.put("distance", Math.round(distance));
                pois.add(poi);
            }
        }
        if (nearest == null) {
            return null;
        }
        String[] keys = {"country", "province", "city", "district", "town"};
        Map<String, Object> address = new LinkedHashMap<>();
        for (int i = 0; i < keys.length && i < nearest.address.length; i++) {
            address.put(keys[i], nearest.address[i]);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("addressComponent", address);
        result.put("pois", pois);
        return result;
    }

    /** Metres between two coordinates on the earth's surface. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Map<String, Object> albumData(Album album, long uid) {
        List<Map<String, Object>> members = new ArrayList<>();
        for (long member : album.members) {
            members.add(member(member));
        }
        Map<String, Object> category = new LinkedHashMap<>();
        category.put("type", album.categoryType);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", album.id);
        data.put("albumName", album.name);
        data.put("albumIntroduction", album.introduction);
        data.put("albumAnnouncement", album.announcement);
        data.put("albumCoverUrl", cover(album));
        data.put("albumCreatorName", nickname(album.members.get(0)));
        data.put("albumType", "0");
        data.put("albumCategory", category);
        data.put("adminUid", album.members.get(0));
        data.put("memberCount", album.members.size());
        data.put("memberIdList", members);
        data.put("fileCount", album.files.size());
        data.put("createTime", album.createTime);
        data.put("updateTime", album.updateTime);
        data.put("status", 0);
        data.put("userRole", album.members.indexOf(uid) == 0 ? "0" : album.members.contains(uid) ? "1" : "2");
        return data;
    }

    private static Map<String, Object> member(long uid) {
        Map<String, Object> member = new LinkedHashMap<>();
        member.put("uid", uid);
        member.put("nickname", nickname(uid));
        member.put("icon", users.containsKey(uid) ? users.get(uid)[1] : "");
        return member;
    }

    static String nickname(long uid) {
        return users.containsKey(uid) ? users.get(uid)[0] : String.valueOf(uid);
    }

    private static String cover(Album album) {
        synchronized (album) {
            return album.files.isEmpty() ? "" : (String) album.files.get(0).get("previewUrl");
        }
    }

    private static Map<String, Object> notMember(Object data) {
        Map<String, Object> answer = LemonBackend.ok(data);
        answer.put("code", NOT_MEMBER);
        return answer;
    }

    private static List<Album> sortedAlbums() {
        List<Album> list = new ArrayList<>(albums.values());
        list.sort((a, b) -> b.updateTime.compareTo(a.updateTime) != 0 ? b.updateTime.compareTo(a.updateTime) : Long.compare(b.id, a.id));
        return list;
    }

    private static Album byToken(String token) {
        for (Album album : albums.values()) {
            if (album.token.equals(token)) {
                return album;
            }
        }
        return null;
    }

    private static long uid(StandIns.Request req) {
        String uid = req.header("X-Lemon-Uid");
        return uid == null ? 0 : Long.parseLong(uid);
    }

    private static long id(StandIns.Request req) {
        try {
            return Long.parseLong(req.param("albumId"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String string(Object value) {
        return value == null ? "" : value.toString();
    }

    private static String now() {
        return new SimpleDateFormat(TIME_FORMAT).format(new Date());
    }
}
