/*
 * Keeps user profiles, a college and department catalogue and pending mail codes in static
 * in-memory collections; register seeds two colleges and three departments, then maps backend
 * routes onto lambdas that read and change them. A profile is made on its first lookup, and
 * handlers change its fields under a lock on that profile, while the college and department lists
 * are guarded by the class lock. The acting user comes from the X-Lemon-Uid header, or from the
 * uid in the body where a handler reads one, and a missing or empty header counts as zero. Mail
 * verification takes two calls in order: send_verification stores a six-digit code for the uid,
 * and verify compares it, removes it and marks the profile verified. The login save and the avatar
 * call both push the resulting display name and avatar to AlbumServer, and a real-name change
 * within 183 days of the last one is refused with NAME_LOCKED.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in of the backend's user calls: the profile a user saves at login, the avatar, the real
 * name and sex, the education and work records, the colleges and departments to pick them from,
 * and the campus mail check. It keeps profiles, colleges and mail codes in memory and answers from
 * them; the acting user is the X-Lemon-Uid header (or the uid in the body where the app sends none).
 */
public final class UserServer {

    /** Answer code of a name change within six months of the last one. */
    static final String NAME_LOCKED = "A00108";
    private static final long NAME_LOCK_MS = 183L * 24 * 3600 * 1000;
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /** Mail codes, by uid: the mailbox and the code sent to it. */
    private static final Map<Long, String[]> mailCodes = new ConcurrentHashMap<>();
    private static final Map<Long, Profile> profiles = new ConcurrentHashMap<>();
    private static final List<Map<String, Object>> colleges = new ArrayList<>();
    private static final List<Map<String, Object>> departments = new ArrayList<>();
    private static final Random RANDOM = new Random();

    static final class Profile {
        final long uid;
        String nickname = "";
        String icon = "";
        String avatarUrl = "";
        String avatarOvenId = "";
        String userName = "";
        Integer gender;
        String userModifyTime = "";
        String college = "";
        Integer collegeCode;
        String depart = "";
        String departCode;
        Integer diploma;
        String organization = "";
        String title = "";
        String occupationEnum = "";
        String mailbox = "";
        boolean verified;
        final List<Map<String, Object>> education = new ArrayList<>();
        final List<Map<String, Object>> work = new ArrayList<>();

        Profile(long uid) {
            this.uid = uid;
        }
    }

    private UserServer() {
    }

    /** Adds a college that users pick their education from. */
    public static synchronized void college(int code, String name, int provCode, String province) {
        Map<String, Object> college = new LinkedHashMap<>();
        college.put("code", code);
        college.put("name", name);
        college.put("provCode", provCode);
        college.put("province", province);
        colleges.add(college);
    }

    /** Adds a department of a college. */
    public static synchronized void department(int collegeCode, String code, String name) {
        Map<String, Object> department = new LinkedHashMap<>();
        department.put("code", code);
        department.put("collegeCode", collegeCode);
        department.put("name", name);
        departments.add(department);
    }

    static void register() {
        college(10001, "示例大学", 11, "北京");
        college(10002, "示例理工大学", 31, "上海");
        department(10001, "1000101", "计算机学院");
        department(10001, "1000102", "新闻学院");
        department(10002, "1000201", "机械工程学院");
        LemonBackend.handle("POST", "user/api/v2/auth/save", req -> {
            Map<?, ?> body = req.json(Map.class);
            Profile profile = profile(body.get("uid") != null ? ((Number) body.get("uid")).longValue() : uid(req));
            synchronized (profile) {
                Object userName = body.get("userName");
                if (userName != null && !userName.toString().equals(profile.userName)) {
                    if (!profile.userModifyTime.isEmpty()
                            && System.currentTimeMillis() - time(profile.userModifyTime) < NAME_LOCK_MS) {
                        return StandIns.error(NAME_LOCKED, "the name was changed less than six months ago");
                    }
                    profile.userName = userName.toString();
                    profile.userModifyTime = now();
                }
                if (body.get("gender") != null) {
                    profile.gender = ((Number) body.get("gender")).intValue();
                }
                if (body.get("nickname") != null) {
                    profile.nickname = body.get("nickname").toString();
                }
                if (body.get("icon") != null) {
                    profile.icon = body.get("icon").toString();
                }
                AlbumServer.user(profile.uid, name(profile), avatar(profile));
            }
            return LemonBackend.ok(true);
        });
        LemonBackend.handle("POST", "user/api/v2/auth/user/avatar", req -> {
            String ovenId = req.query.get("ovenId");
            if (ovenId == null || !MediaServers.has(ovenId)) {
                return StandIns.error("A00007", "no such file on the media platform: " + ovenId);
            }
            Profile profile = profile(uid(req));
            synchronized (profile) {
                profile.avatarOvenId = ovenId;
                profile.avatarUrl = req.query.get("ovenUrl");
                AlbumServer.user(profile.uid, name(profile), avatar(profile));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("ovenUrl", profile.avatarUrl);
            data.put("resourceId", ovenId);
            return LemonBackend.ok(data);
        });
        LemonBackend.handle("GET", "user/api/v2/auth/{uid}/user", req -> LemonBackend.ok(verifiedInfo(profile(Long.parseLong(req.param("uid"))))));
        LemonBackend.handle("POST", "user/api/v1/auth/user", req -> {
            Map<?, ?> body = req.json(Map.class);
            Profile profile = profile(uid(req));
            synchronized (profile) {
                if (body.get("collegeCode") != null) {
                    profile.collegeCode = ((Number) body.get("collegeCode")).intValue();
                    profile.college = string(body.get("college"));
                }
                if (body.get("departCode") != null) {
                    profile.departCode = body.get("departCode").toString();
                    profile.depart = string(body.get("depart"));
                }
                if (body.get("diploma") != null) {
                    profile.diploma = ((Number) body.get("diploma")).intValue();
                }
                if (body.get("gender") != null) {
                    profile.gender = ((Number) body.get("gender")).intValue();
                }
            }
            return LemonBackend.ok(true);
        });
        LemonBackend.handle("GET", "user/api/v1/auth/send_verification", req -> {
            String mail = req.query.get("mail");
            long uid = uid(req);
            if (uid <= 0) {
                return LemonBackend.ok(2);
            }
            if (mail == null || !mail.matches("[^@\\s]+@[^@\\s]+\\.edu(\\.[a-z]+)?")) {
                return LemonBackend.ok(3);
            }
            for (Profile other : profiles.values()) {
                if (other.uid != uid && other.verified && mail.equalsIgnoreCase(other.mailbox)) {
                    return LemonBackend.ok(4);
                }
            }
            mailCodes.put(uid, new String[]{mail, String.format("%06d", RANDOM.nextInt(1000000))});
            return LemonBackend.ok(0);
        });
        LemonBackend.handle("GET", "user/api/v1/auth/verify/{code}", req -> {
            long uid = uid(req);
            String[] sent = mailCodes.get(uid);
            if (uid <= 0) {
                return LemonBackend.ok(1);
            }
            if (sent == null) {
                return LemonBackend.ok(2);
            }
            if (!sent[1].equals(req.param("code"))) {
                return LemonBackend.ok(4);
            }
            mailCodes.remove(uid);
            Profile profile = profile(uid);
            synchronized (profile) {
                profile.mailbox = sent[0];
                profile.verified = true;
            }
            return LemonBackend.ok(0);
        });
        StandIns.Handler collegeList = req -> {
            int provCode = Integer.parseInt(req.query.get("prov_code"));
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (UserServer.class) {
                for (Map<String, Object> college : colleges) {
                    if (provCode < 0 || provCode == (Integer) college.get("provCode")) {
                        list.add(college);
                    }
                }
            }
            return LemonBackend.ok(list);
        };
        StandIns.Handler departmentList = req -> {
            int collegeCode = Integer.parseInt(req.query.get("college_code"));
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (UserServer.class) {
                for (Map<String, Object> department : departments) {
                    if (collegeCode == (Integer) department.get("collegeCode")) {
                        list.add(department);
                    }
                }
            }
            return LemonBackend.ok(list);
        };
        LemonBackend.handle("GET", "user/api/v1/colleges", collegeList);
        LemonBackend.handle("GET", "user/api/v2/colleges", collegeList);
        LemonBackend.handle("GET", "user/api/v1/departments", departmentList);
        LemonBackend.handle("GET", "user/api/v2/departments", departmentList);
        LemonBackend.handle("POST", "user/api/v2/user/education/save", req -> {
            Map<?, ?> body = req.json(Map.class);
            if (body.get("college") == null || body.get("year") == null) {
                return StandIns.error("A00002", "college or year missing");
            }
            Profile profile = profile(((Number) body.get("uid")).longValue());
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("college", string(body.get("college")));
            item.put("depart", string(body.get("depart")));
            item.put("diplomaEnum", body.get("diplomaEnum") == null ? 0 : Integer.parseInt(body.get("diplomaEnum").toString()));
            item.put("year", ((Number) body.get("year")).intValue());
            item.put("uid", profile.uid);
            synchronized (profile) {
                profile.education.add(item);
                profile.college = string(body.get("college"));
                profile.collegeCode = body.get("collegeCode") == null ? null : ((Number) body.get("collegeCode")).intValue();
                profile.depart = string(body.get("depart"));
                profile.departCode = body.get("departCode") == null ? null : body.get("departCode").toString();
                profile.diploma = (Integer) item.get("diplomaEnum");
                profile.organization = profile.college;
                profile.title = profile.depart;
                profile.occupationEnum = "0";
            }
            return LemonBackend.ok(true);
        });
        LemonBackend.handle("POST", "user/api/v2/user/work/save", req -> {
            Map<?, ?> body = req.json(Map.class);
            if (string(body.get("company")).isEmpty() || string(body.get("position")).isEmpty()) {
                return StandIns.error("A00002", "company or position missing");
            }
            Profile profile = profile(((Number) body.get("uid")).longValue());
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("company", body.get("company").toString());
            item.put("position", body.get("position").toString());
            item.put("year", String.valueOf(((Number) body.get("year")).longValue()));
            item.put("uid", profile.uid);
            synchronized (profile) {
                profile.work.add(item);
                profile.organization = item.get("company").toString();
                profile.title = item.get("position").toString();
                profile.occupationEnum = "1";
            }
            return LemonBackend.ok(true);
        });
        LemonBackend.handle("GET", "user/api/v2/user/{userId}/education", req -> {
            Profile profile = profile(Long.parseLong(req.param("userId")));
            synchronized (profile) {
                return LemonBackend.ok(new ArrayList<>(profile.education));
            }
        });
        LemonBackend.handle("GET", "user/api/v2/user/{userId}/work", req -> {
            Profile profile = profile(Long.parseLong(req.param("userId")));
            synchronized (profile) {
                return LemonBackend.ok(new ArrayList<>(profile.work));
            }
        });
    }

    /** The profile of a user; one is made on first use. */
    static Profile profile(long uid) {
        return profiles.computeIfAbsent(uid, Profile::new);
    }

    /** The name shown for a user: the real name if set, else the nickname, else the album one. */
    static String name(Profile profile) {
        if (!profile.userName.isEmpty()) {
            return profile.userName;
        }
        return profile.nickname.isEmpty() ? AlbumServer.nickname(profile.uid) : profile.nickname;
    }

    /** The avatar shown for a user: the uploaded one if set, else the one saved at login. */
    static String avatar(Profile profile) {
        return profile.avatarUrl.isEmpty() ? profile.icon : profile.avatarUrl;
    }

    /** The user as the feeds and the user center show it. */
    static Map<String, Object> verifiedInfo(Profile profile) {
        Map<String, Object> data = new LinkedHashMap<>();
        synchronized (profile) {
            data.put("uid", profile.uid);
            data.put("nickname", profile.nickname.isEmpty() ? AlbumServer.nickname(profile.uid) : profile.nickname);
            data.put("icon", profile.icon);
            data.put("avatarUrl", avatar(profile));
            data.put("avatarOvenId", profile.avatarOvenId);
            data.put("userName", profile.userName);
            data.put("gender", profile.gender);
            data.put("userModifyTime", profile.userModifyTime);
            data.put("college", profile.college);
            data.put("collegeCode", profile.collegeCode);
            data.put("depart", profile.depart);
            data.put("departCode", profile.departCode);
            data.put("diploma", profile.diploma);
            data.put("organization", profile.organization);
            data.put("title", profile.title);
            data.put("occupationEnum", profile.occupationEnum);
            data.put("mailbox", profile.mailbox);
            data.put("verified", profile.verified);
        }
        return data;
    }

    static long uid(StandIns.Request req) {
        String uid = req.header("X-Lemon-Uid");
        return uid == null || uid.isEmpty() ? 0 : Long.parseLong(uid);
    }

    static String now() {
        return new SimpleDateFormat(TIME_FORMAT).format(new Date());
    }

    private static long time(String text) {
        try {
            return new SimpleDateFormat(TIME_FORMAT).parse(text).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    private static String string(Object value) {
        return value == null ? "" : value.toString();
    }
}
