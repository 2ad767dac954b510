/*
 * Keeps an in-memory model of feed activity and serves it through handlers that register()
 * installs on LemonBackend, so none of these routes answer until register() has run. Posts, stored
 * file entries, comments, favourites and messages all take their ids from the one nextId counter.
 * Posts and messages are inserted at the head of their lists, so the paged views return them
 * newest first. Feed views pass each post through files(), which keeps only the file maps that the
 * album's file list still contains; the post's own files list stays as it was published. Replies
 * point at their thread's first comment through topCommentId. Likes, comments, replies and joins
 * may add an entry to the recipient's message list through message() or systemMessage(), which
 * both go through add().
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in of the backend's feed calls: posts published into albums, the home, album and user
 * feed lists, likes, favourites, comments and replies, reports, the text check, the plates (the
 * public albums, by category, and the albums a user is in), joining a public album and the
 * messages that likes, comments, replies and joins leave for users. Posts, comments, favourites
 * and messages stay in memory; posts keep their files in the album they are published to
 * (AlbumServer), so deleting a file there removes it from the post. The acting user is the
 * X-Lemon-Uid header, or for messages the user of the authCookie (PassportServer).
 */
public final class FeedServer {

    static final String NOT_ALLOWED = "A00006";
    /** Ids of posts, files, comments, favourites and messages; kept apart from AlbumServer's. */
    private static final AtomicLong nextId = new AtomicLong(1_000_000);
    /** Posts, newest first. */
    private static final List<Post> posts = new CopyOnWriteArrayList<>();
    private static final Map<Long, Comment> comments = new ConcurrentHashMap<>();
    /** Favourite feed ids of each user, newest first. */
    private static final Map<Long, List<long[]>> favorites = new ConcurrentHashMap<>();
    /** Messages of each user, newest first. */
    private static final Map<Long, List<Map<String, Object>>> messages = new ConcurrentHashMap<>();
    private static final List<Map<String, Object>> reports = new CopyOnWriteArrayList<>();
    private static final Set<String> bannedWords = Collections.synchronizedSet(new LinkedHashSet<String>());

    static final class Post {
        long id;
        long albumId;
        long creatorId;
        String uuid;
        String title;
        String description;
        String createTime = UserServer.now();
        /** The post's files, as stored in the album. */
        final List<Map<String, Object>> files = new ArrayList<>();
        final Set<Long> likes = Collections.synchronizedSet(new LinkedHashSet<Long>());
        final Set<Long> favoredBy = Collections.synchronizedSet(new LinkedHashSet<Long>());
    }

    static final class Comment {
        long id;
        long feedId;
        long uid;
        long topCommentId;
        long replyCommentId;
        long replyUid;
        String content;
        String createTime = UserServer.now();
    }

    private FeedServer() {
    }

    /** Texts containing this word fail the text check. */
    public static void bannedWord(String word) {
        bannedWords.add(word);
    }

    /** The reports received, each with its reporter, target, reason and remarks. */
    public static List<Map<String, Object>> reports() {
        return new ArrayList<>(reports);
    }

    /** Publishes a post of the user (without files) into the album, as if made in the app; its feed id. */
    public static long post(long albumId, long uid, String title, String description) {
        return add(AlbumServer.albums.get(albumId), uid, "", title, description, new ArrayList<Map<String, Object>>()).id;
    }

    /** The user comments on the feed, as if in the app; the comment's id. */
    public static long comment(long feedId, long uid, String content) {
        return comment(post(feedId), uid, content, null).id;
    }

    private static Post add(AlbumServer.Album album, long uid, String uuid, String title, String description, List<Map<String, Object>> files) {
        Post post = new Post();
        post.id = nextId.incrementAndGet();
        post.albumId = album.id;
        post.creatorId = uid;
        post.uuid = uuid;
        post.title = title;
        post.description = description;
        post.files.addAll(files);
        synchronized (album) {
            album.files.addAll(0, files);
            album.updateTime = post.createTime;
            album.lastOperator = AlbumServer.nickname(uid);
        }
        posts.add(0, post);
        return post;
    }

    private static Comment comment(Post post, long uid, String content, Comment replied) {
        Comment comment = new Comment();
        comment.id = nextId.incrementAndGet();
        comment.feedId = post.id;
        comment.uid = uid;
        comment.content = content;
        if (replied != null) {
            comment.replyCommentId = replied.id;
            comment.replyUid = replied.uid;
            comment.topCommentId = replied.topCommentId > 0 ? replied.topCommentId : replied.id;
        }
        comments.put(comment.id, comment);
        if (replied != null && replied.uid != uid) {
            message(replied.uid, 2, uid, post, comment);
        } else if (replied == null && post.creatorId != uid) {
            message(post.creatorId, 1, uid, post, comment);
        }
        return comment;
    }

    static void register() {
        LemonBackend.handle("POST", "albums/api/v1/post/auth", req -> {
            Map<?, ?> body = req.json(Map.class);
            long uid = UserServer.uid(req);
            AlbumServer.Album album = AlbumServer.albums.get(((Number) body.get("albumId")).longValue());
            if (album == null || !album.members.contains(uid)) {
                return StandIns.error(AlbumServer.NOT_MEMBER, "not a member of the album");
            }
            List<?> files = body.get("files") == null ? Collections.emptyList() : (List<?>) body.get("files");
            if (string(body.get("title")).trim().isEmpty() && string(body.get("description")).trim().isEmpty() && files.isEmpty()) {
                return StandIns.error("A00002", "empty post");
            }
            List<Map<String, Object>> stored = new ArrayList<>();
            for (Object item : files) {
                Map<?, ?> file = (Map<?, ?>) item;
                String ovenId = string(file.get("ovenId"));
                if (!MediaServers.has(ovenId)) {
                    return StandIns.error("A00007", "no such file on the media platform: " + ovenId);
                }
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("id", nextId.incrementAndGet());
                entry.put("creatorId", uid);
                entry.put("ovenId", ovenId);
                entry.put("fileSize", ((Number) file.get("fileSize")).longValue());
                entry.put("fileType", ((Number) file.get("fileType")).intValue());
                entry.put("fileShotTime", file.get("fileShotTime"));
                entry.put("poiContent", file.get("poiContent"));
                entry.put("streamUrl", MediaServers.url(ovenId));
                entry.put("previewUrl", MediaServers.url(ovenId));
                entry.put("reviewStatus", 0);
                entry.put("createTime", UserServer.now());
                stored.add(entry);
            }
            Post post = add(album, uid, string(body.get("uuid")), string(body.get("title")), string(body.get("description")), stored);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", post.id);
            data.put("albumId", post.albumId);
            data.put("uuid", post.uuid);
            data.put("creatorId", uid);
            data.put("description", post.description);
            data.put("createTime", post.createTime);
            data.put("updateTime", post.createTime);
            data.put("auditStatus", "0");
            data.put("deleted", false);
            data.put("files", post.files);
            return LemonBackend.ok(data);
        });
        StandIns.Handler deletePost = req -> {
            Post post = post(Long.parseLong(req.param("postId")));
            long uid = UserServer.uid(req);
            AlbumServer.Album album = post == null ? null : AlbumServer.albums.get(post.albumId);
            if (post == null || (post.creatorId != uid && (album == null || album.members.get(0) != uid))) {
                return StandIns.error(NOT_ALLOWED, "only the author or the album's admin deletes a post");
            }
            posts.remove(post);
            if (album != null) {
                synchronized (album) {
                    album.files.removeAll(post.files);
                }
            }
            return LemonBackend.ok(true);
        };
        LemonBackend.handle("DELETE", "albums/api/v1/post/auth/{postId}", deletePost);
        LemonBackend.handle("GET", "albums/api/v2/feed/auth/mix", req -> {
            long uid = UserServer.uid(req);
            List<Post> list = new ArrayList<>();
            for (Post post : posts) {
                AlbumServer.Album album = AlbumServer.albums.get(post.albumId);
                if (album != null && ("0".equals(album.typeEnum) || album.members.contains(uid))) {
                    list.add(post);
                }
            }
            return LemonBackend.ok(page(list, req, uid));
        });
        LemonBackend.handle("GET", "albums/api/v2/feed/auth/album/{albumId}", req -> {
            long uid = UserServer.uid(req);
            AlbumServer.Album album = AlbumServer.albums.get(Long.parseLong(req.param("albumId")));
            if (album == null || !("0".equals(album.typeEnum) || album.members.contains(uid))) {
                return StandIns.error(AlbumServer.NOT_MEMBER, "not a member of the album");
            }
            List<Post> list = new ArrayList<>();
            for (Post post : posts) {
                if (post.albumId == album.id) {
                    list.add(post);
                }
            }
            return LemonBackend.ok(page(list, req, uid));
        });
        LemonBackend.handle("GET", "albums/api/v2/feed/auth/user/{creatorUid}", req -> {
            long creator = Long.parseLong(req.param("creatorUid"));
            List<Post> list = new ArrayList<>();
            for (Post post : posts) {
                if (post.creatorId == creator) {
                    list.add(post);
                }
            }
            return LemonBackend.ok(page(list, req, UserServer.uid(req)));
        });
        LemonBackend.handle("GET", "albums/api/v2/feed/auth/feeds/{feedId}", req -> {
            Post post = post(Long.parseLong(req.param("feedId")));
            return post == null ? StandIns.error("A00004", "no such feed") : LemonBackend.ok(feed(post, UserServer.uid(req)));
        });
        LemonBackend.handle("GET", "albums/api/v2/feed/auth/feeds/{feedId}/share", req -> {
            Post post = post(Long.parseLong(req.param("feedId")));
            if (post == null) {
                return StandIns.error("A00004", "no such feed");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            List<Map<String, Object>> files = files(post);
            data.put("coverUrl", files.isEmpty() ? "" : files.get(0).get("previewUrl"));
            data.put("h5Url", "https://lemon-api.example/share/feed/" + post.id);
            return LemonBackend.ok(data);
        });
        StandIns.Handler like = req -> {
            Post post = post(Long.parseLong(req.param("feedId")));
            long uid = UserServer.uid(req);
            if (post == null) {
                return StandIns.error("A00004", "no such feed");
            }
            if (post.likes.add(uid) && post.creatorId != uid) {
                message(post.creatorId, 0, uid, post, null);
            }
            return LemonBackend.ok(true);
        };
        StandIns.Handler dislike = req -> {
            Post post = post(Long.parseLong(req.param("feedId")));
            if (post == null) {
                return StandIns.error("A00004", "no such feed");
            }
            post.likes.remove(UserServer.uid(req));
            return LemonBackend.ok(true);
        };
        LemonBackend.handle("POST", "interaction/api/v1/like/auth/like/{feedId}", like);
        LemonBackend.handle("POST", "interaction/api/v1/like/auth/dislike/{feedId}", dislike);
        LemonBackend.handle("POST", "albums/api/v1/like/auth/dislike/{feedId}", dislike);
        LemonBackend.handle("POST", "albums/api/v1/favorites/auth/feeds/{feedId}", req -> {
            Post post = post(Long.parseLong(req.param("feedId")));
            long uid = UserServer.uid(req);
            if (post == null) {
                return StandIns.error("A00004", "no such feed");
            }
            long id = nextId.incrementAndGet();
            if (post.favoredBy.add(uid)) {
                favorites.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).add(0, new long[]{id, post.id, System.currentTimeMillis()});
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", id);
            data.put("feedId", post.id);
            data.put("favoritesId", -1);
            data.put("createTime", UserServer.now());
            data.put("updateTime", UserServer.now());
            data.put("deleted", false);
            return LemonBackend.ok(data);
        });
        LemonBackend.handle("DELETE", "albums/api/v1/favorites/auth/feeds/{feedId}", req -> {
            long feedId = Long.parseLong(req.param("feedId"));
            long uid = UserServer.uid(req);
            Post post = post(feedId);
            if (post != null) {
                post.favoredBy.remove(uid);
            }
            List<long[]> list = favorites.get(uid);
            if (list != null) {
                list.removeIf(f -> f[1] == feedId);
            }
            return LemonBackend.ok(true);
        });
        LemonBackend.handle("GET", "albums/api/v1/favorites/auth/feeds", req -> {
            long uid = UserServer.uid(req);
            int page = Math.max(0, Integer.parseInt(req.query.get("page")));
            int size = Integer.parseInt(req.query.get("size"));
            List<long[]> list = favorites.containsKey(uid) ? new ArrayList<>(favorites.get(uid)) : new ArrayList<long[]>();
            List<Map<String, Object>> content = new ArrayList<>();
            for (int i = page * size; i < list.size() && content.size() < size; i++) {
                long[] favorite = list.get(i);
                Post post = post(favorite[1]);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", favorite[0]);
                item.put("favoritesId", -1);
                item.put("favoritesTime", UserServer.now());
                item.put("deleted", post == null);
                item.put("feedV2VO", post == null ? null : feed(post, uid));
                content.add(item);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("content", content);
            data.put("page", page);
            data.put("size", size);
            data.put("totalElements", list.size());
            data.put("totalPages", (list.size() + size - 1) / size);
            return LemonBackend.ok(data);
        });
        LemonBackend.handle("POST", "interaction/api/v1/comments/auth/publish", req -> {
            Map<?, ?> body = req.json(Map.class);
            long uid = UserServer.uid(req);
            Post post = post(((Number) body.get("feedId")).longValue());
            String content = string(body.get("content"));
            if (post == null) {
                return StandIns.error("A00004", "no such feed");
            }
            if (content.trim().isEmpty()) {
                return StandIns.error("A00002", "empty comment");
            }
            Comment replied = body.get("replyCommentId") == null ? null : comments.get(((Number) body.get("replyCommentId")).longValue());
            comment(post, uid, content, replied != null && replied.feedId == post.id ? replied : null);
            return LemonBackend.ok(true);
        });
        LemonBackend.handle("DELETE", "interaction/api/v1/comments/auth/{commentId}", req -> {
            Comment comment = comments.get(Long.parseLong(req.param("commentId")));
            long uid = UserServer.uid(req);
            Post post = comment == null ? null : post(comment.feedId);
            if (comment == null || (comment.uid != uid && (post == null || post.creatorId != uid))) {
                return StandIns.error(NOT_ALLOWED, "only the author or the feed's author deletes a comment");
            }
            comments.remove(comment.id);
            comments.values().removeIf(c -> c.topCommentId == comment.id);
            return LemonBackend.ok(true);
        });
        LemonBackend.handle("GET", "interaction/api/v2/comments/auth/{feedId}", req -> {
            long feedId = Long.parseLong(req.param("feedId"));
            List<Comment> top = new ArrayList<>();
            for (Comment comment : sortedComments()) {
                if (comment.feedId == feedId && comment.topCommentId == 0) {
                    top.add(comment);
                }
            }
            List<Map<String, Object>> content = new ArrayList<>();
            int start = offset(req);
            int size = Integer.parseInt(req.query.get("size"));
            for (int i = start; i < top.size() && content.size() < size; i++) {
                Map<String, Object> item = comment(top.get(i));
                List<Comment> replies = replies(top.get(i).id);
                List<Map<String, Object>> shown = new ArrayList<>();
                for (int j = 0; j < replies.size() && j < 3; j++) {
                    shown.add(comment(replies.get(j)));
                }
                item.put("replies", shown);
                item.put("replyCount", replies.size());
                content.add(item);
            }
            return LemonBackend.ok(pageData(content, start, top.size()));
        });
        LemonBackend.handle("GET", "interaction/api/v2/comments/auth/{feedId}/{commentId}/replies", req -> {
            List<Comment> replies = replies(Long.parseLong(req.param("commentId")));
            List<Map<String, Object>> content = new ArrayList<>();
            int start = offset(req);
            int size = Integer.parseInt(req.query.get("size"));
            for (int i = start; i < replies.size() && content.size() < size; i++) {
                content.add(comment(replies.get(i)));
            }
            return LemonBackend.ok(pageData(content, start, replies.size()));
        });
        LemonBackend.handle("POST", "albums/api/v1/report/report", req -> report(req, "fileId"));
        LemonBackend.handle("POST", "albums/api/v1/report/report_feed", req -> report(req, "feedId"));
        StandIns.Handler audit = req -> {
            String text = req.json(String.class);
            synchronized (bannedWords) {
                for (String word : bannedWords) {
                    if (text != null && text.contains(word)) {
                        return LemonBackend.ok(false);
                    }
                }
            }
            return LemonBackend.ok(true);
        };
        LemonBackend.handle("POST", "albums/api/v1/audit/check", audit);
        LemonBackend.handle("GET", "albums/api/v2/shared/auth", req -> {
            long uid = UserServer.uid(req);
            List<Map<String, Object>> list = new ArrayList<>();
            for (AlbumServer.Album album : AlbumServer.albums.values()) {
                if (album.members.contains(uid)) {
                    list.add(plate(album));
                }
            }
            return LemonBackend.ok(list);
        });
        LemonBackend.handle("GET", "albums/api/v2/shared/auth/forums", req -> {
            List<Map<String, Object>> groups = new ArrayList<>();
            synchronized (AlbumServer.class) {
                for (Map<String, Object> category : AlbumServer.categories) {
                    int type = ((Number) category.get("type")).intValue();
                    List<Map<String, Object>> albums = new ArrayList<>();
                    for (AlbumServer.Album album : AlbumServer.albums.values()) {
                        if ("0".equals(album.typeEnum) && album.categoryType == type) {
                            albums.add(plate(album));
                        }
                    }
                    Map<String, Object> group = new LinkedHashMap<>();
                    group.put("id", type);
                    group.put("forumName", category.get("categoryName"));
                    group.put("albums", albums);
                    groups.add(group);
                }
            }
            return LemonBackend.ok(groups);
        });
        LemonBackend.handle("POST", "albums/api/v1/shared/auth/{albumId}/join_share_album", req -> {
            AlbumServer.Album album = AlbumServer.albums.get(Long.parseLong(req.param("albumId")));
            long uid = UserServer.uid(req);
            if (album == null || !"0".equals(album.typeEnum)) {
                return StandIns.error(NOT_ALLOWED, "not a public album");
            }
            synchronized (album) {
                if (!album.members.contains(uid)) {
                    if (album.members.size() >= AlbumServer.MAX_MEMBERS) {
                        return StandIns.error("A00005", "album is full");
                    }
                    album.members.add(uid);
                    systemMessage(album.members.get(0), 4, AlbumServer.nickname(uid), album.name);
                }
            }
            return LemonBackend.ok(true);
        });
        LemonBackend.handle("GET", "message/api/v1/auth/messages", req -> {
            Long uid = PassportServer.uidOf(req.header("authCookie"));
            if (uid == null) {
                return StandIns.Reply.json(401, StandIns.error("A00001", "not signed in"));
            }
            List<Map<String, Object>> all = messages.containsKey(uid) ? new ArrayList<>(messages.get(uid)) : new ArrayList<Map<String, Object>>();
            int start = (int) Math.max(0, Long.parseLong(req.query.get("start")));
            int num = Integer.parseInt(req.query.get("num"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = start; i < all.size() && list.size() < num; i++) {
                list.add(all.get(i));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", list);
            data.put("total", all.size());
            data.put("has_more", start + list.size() < all.size());
            data.put("index", start + list.size());
            return LemonBackend.ok(data);
        });
        LemonBackend.handle("POST", "message/api/v1/auth/messages/viewedId", req -> {
            Long uid = PassportServer.uidOf(req.header("authCookie"));
            if (uid == null) {
                return StandIns.Reply.json(401, StandIns.error("A00001", "not signed in"));
            }
            if (messages.containsKey(uid)) {
                for (Map<String, Object> message : messages.get(uid)) {
                    message.put("viewed", true);
                }
            }
            return LemonBackend.ok(true);
        });
    }

    /** The messages a user has, newest first. */
    public static List<Map<String, Object>> messages(long uid) {
        return messages.containsKey(uid) ? new ArrayList<>(messages.get(uid)) : new ArrayList<Map<String, Object>>();
    }

    private static Post post(long id) {
        for (Post post : posts) {
            if (post.id == id) {
                return post;
            }
        }
        return null;
    }

    /** The post's files that its album still holds. */
    private static List<Map<String, Object>> files(Post post) {
        AlbumServer.Album album = AlbumServer.albums.get(post.albumId);
        List<Map<String, Object>> files = new ArrayList<>();
        if (album != null) {
            synchronized (album) {
                for (Map<String, Object> file : post.files) {
                    if (album.files.contains(file)) {
                        files.add(file);
                    }
                }
            }
        }
        return files;
    }

    /** A feed as the lists and the detail page read it, seen by uid. */
    static Map<String, Object> feed(Post post, long uid) {
        AlbumServer.Album album = AlbumServer.albums.get(post.albumId);
        UserServer.Profile profile = UserServer.profile(post.creatorId);
        Map<String, Object> creator = new LinkedHashMap<>();
        creator.put("uid", post.creatorId);
        creator.put("nickname", UserServer.name(profile));
        creator.put("icon", UserServer.avatar(profile));
        Map<String, Object> user = UserServer.verifiedInfo(profile);
        // the feed's user bean reads occupationEnum as a number
        Object occupation = user.remove("occupationEnum");
        if (!"".equals(occupation)) {
            user.put("occupationEnum", Long.parseLong(occupation.toString()));
        }
        Map<String, Object> interaction = new LinkedHashMap<>();
        interaction.put("liked", post.likes.contains(uid));
        interaction.put("likedCount", post.likes.size());
        interaction.put("collected", post.favoredBy.contains(uid));
        interaction.put("collectedCount", post.favoredBy.size());
        int count = 0;
        for (Comment comment : comments.values()) {
            if (comment.feedId == post.id) {
                count++;
            }
        }
        interaction.put("commentCount", count);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", post.id);
        data.put("uuid", post.uuid);
        data.put("title", post.title);
        data.put("description", post.description);
        data.put("auditStatus", 0);
        data.put("createTime", post.createTime);
        data.put("updateTime", post.createTime);
        data.put("creator", creator);
        data.put("album", album == null ? null : plate(album));
        data.put("files", files(post));
        data.put("deleted", false);
        Map<String, Object> feed = new LinkedHashMap<>();
        feed.put("feedId", post.id);
        feed.put("type", 0);
        feed.put("published", true);
        feed.put("recommend", 0);
        feed.put("createTime", post.createTime);
        feed.put("content", post.description);
        feed.put("albumCategoryType", album == null ? -1 : album.categoryType);
        feed.put("creator", creator);
        feed.put("user", user);
        feed.put("interaction", interaction);
        feed.put("data", data);
        return feed;
    }

    /** A page of a feed list from the offset in "index" (0 or below for the first page). */
    private static Map<String, Object> page(List<Post> list, StandIns.Request req, long uid) {
        int start = offset(req);
        int size = Integer.parseInt(req.query.get("size"));
        List<Map<String, Object>> content = new ArrayList<>();
        for (int i = start; i < list.size() && content.size() < size; i++) {
            content.add(feed(list.get(i), uid));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("content", content);
        data.put("has_more", start + content.size() < list.size());
        data.put("index", start + content.size());
        data.put("totalElements", list.size());
        return data;
    }

    private static Map<String, Object> pageData(List<Map<String, Object>> content, int start, int total) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("content", content);
        data.put("has_more", start + content.size() < total);
        data.put("index", start + content.size());
        data.put("size", content.size());
        data.put("totalElements", total);
        return data;
    }

    private static int offset(StandIns.Request req) {
        String index = req.query.get("index");
        return index == null ? 0 : (int) Math.max(0, Long.parseLong(index));
    }

    private static List<Comment> sortedComments() {
        List<Comment> list = new ArrayList<>(comments.values());
        list.sort((a, b) -> Long.compare(a.id, b.id));
        return list;
    }

    private static List<Comment> replies(long topCommentId) {
        List<Comment> list = new ArrayList<>();
        for (Comment comment : sortedComments()) {
            if (comment.topCommentId == topCommentId) {
                list.add(comment);
            }
        }
        return list;
    }

    private static Map<String, Object> comment(Comment comment) {
        UserServer.Profile profile = UserServer.profile(comment.uid);
        Post post = post(comment.feedId);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("commentId", comment.id);
        item.put("feedId", comment.feedId);
        item.put("albumId", post == null ? 0 : post.albumId);
        item.put("content", comment.content);
        item.put("createTime", comment.createTime);
        item.put("uid", comment.uid);
        item.put("uname", UserServer.name(profile));
        item.put("profilePic", UserServer.avatar(profile));
        item.put("organization", profile.organization);
        item.put("title", profile.title);
        item.put("topCommentId", comment.topCommentId);
        item.put("replyCommentId", comment.replyCommentId);
        item.put("replyUid", comment.replyUid);
        item.put("replyUname", comment.replyUid == 0 ? null : UserServer.name(UserServer.profile(comment.replyUid)));
        item.put("auditStatus", "0");
        item.put("deleted", false);
        return item;
    }

    private static Map<String, Object> plate(AlbumServer.Album album) {
        String cover;
        synchronized (album) {
            cover = album.files.isEmpty() ? "" : (String) album.files.get(0).get("previewUrl");
        }
        Map<String, Object> plate = new LinkedHashMap<>();
        plate.put("id", album.id);
        plate.put("adminUid", album.members.isEmpty() ? 0 : album.members.get(0));
        plate.put("albumName", album.name);
        plate.put("albumIntroduction", album.introduction);
        plate.put("coverUrl", cover);
        plate.put("bgUrl", cover);
        plate.put("iconUrl", cover);
        return plate;
    }

    private static Object report(StandIns.Request req, String target) {
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("uid", UserServer.uid(req));
        report.put(target, Long.parseLong(req.query.get(target)));
        report.put("reasonId", Long.parseLong(req.query.get("reasonId")));
        report.put("remarks", req.query.get("remarks"));
        reports.add(report);
        return LemonBackend.ok(true);
    }

    /** A like (0), comment (1) or reply (2) message to the user, from the actor. */
    private static void message(long to, int type, long actor, Post post, Comment comment) {
        UserServer.Profile profile = UserServer.profile(actor);
        Map<String, Object> userInfo = new LinkedHashMap<>();
        userInfo.put("uid", actor);
        userInfo.put("icon", UserServer.avatar(profile));
        userInfo.put("nickname", UserServer.name(profile));
        List<Map<String, Object>> files = files(post);
        Map<String, Object> feedInfo = new LinkedHashMap<>();
        feedInfo.put("feedId", post.id);
        feedInfo.put("title", post.title);
        feedInfo.put("fileType", files.isEmpty() ? 0 : files.get(0).get("fileType"));
        feedInfo.put("thumbnailUrl", files.isEmpty() ? "" : files.get(0).get("previewUrl"));
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("messageType", type);
        msg.put("messageTime", UserServer.now());
        msg.put("userInfo", userInfo);
        msg.put("feedInfo", feedInfo);
        if (comment != null) {
            Map<String, Object> commentInfo = new LinkedHashMap<>();
            commentInfo.put("album_id", post.albumId);
            commentInfo.put("comment_id", comment.id);
            commentInfo.put("content", comment.content);
            Comment top = comments.get(comment.topCommentId > 0 ? comment.topCommentId : comment.id);
            Map<String, Object> topComment = new LinkedHashMap<>();
            topComment.put("top_comment_id", top.id);
            topComment.put("top_comment_content", top.content);
            Map<String, Object> topUser = new LinkedHashMap<>();
            topUser.put("uid", top.uid);
            topUser.put("nickname", UserServer.name(UserServer.profile(top.uid)));
            topUser.put("icon", UserServer.avatar(UserServer.profile(top.uid)));
            topComment.put("top_comment_user", topUser);
            commentInfo.put("top_comment", topComment);
            msg.put("commentInfo", commentInfo);
        }
        add(to, msg, type);
    }

    /** A system message of the type to the user: a nickname and the album's name. */
    private static void systemMessage(long to, int type, String nickname, String content) {
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("messageType", type);
        msg.put("messageTime", UserServer.now());
        msg.put("nickname", nickname);
        msg.put("content", content);
        add(to, msg, type);
    }

    private static void add(long to, Map<String, Object> msg, int type) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("messageId", nextId.incrementAndGet());
        item.put("subtype", type);
        item.put("itype", "SYSTEM_NOTIFICATION");
        item.put("msg", msg);
        messages.computeIfAbsent(to, k -> new CopyOnWriteArrayList<>()).add(0, item);
    }

    private static String string(Object value) {
        return value == null ? "" : value.toString();
    }
}
