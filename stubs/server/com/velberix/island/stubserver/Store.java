/*
 * Part of the stand-in for the app's backend server (see StubServer): everything the server
 * keeps, in memory, seeded from seed.json at start (users, sessions, sign-in codes, islands,
 * videos, follows, likes, collections, comments, barrage, notices, watch history, uploads), and
 * the JSON views whose field names follow the app's models (Video, UserInfo, IslandInfo,
 * IslandEntity, Comment, MessageRecord, MessageLikedRecord, LoginInfo ...).
 */
package com.velberix.island.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Function;
import java.util.stream.Collectors;

final class Store {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final int PAGE = 10;

    static final class User {
        String id, nickname, headIcon, sign = "", province = "", city = "", district = "", birthday = "";
        String phone = "", wechatId, pushRegId;
        int gender = -1;
        boolean collectHide, hasNewFans;
        long createTime, lastFocusView, replyReadTime, likeReadTime;
    }

    static final class Island {
        String tagId, tagName, islandName, iconUrl, introduce = "", bgColor = "#BF0a131e", followerNickName = "";
        String displayName, desc = "", type = "normal", parentId, islandsIcon;
        int level, shape;
        double x, y, area = 1;
        float transparency = 1f;
        boolean recFlag;
        JsonArray relations = new JsonArray();
    }

    static final class Video {
        String id, authorId, tagId, title = "", desc = "", category = "", status = "2", source = "origin";
        String videoUrl, posterUrl;
        long duration, createTime, shareCount, viewCount;
        int width = 720, height = 1280;
        /** user id -> time of the like, in like order */
        final Map<String, Long> likes = new LinkedHashMap<>();
    }

    static final class Comment {
        String id, videoId, userId, text, rootId, sourceId;
        long time;
        final Map<String, Long> likes = new LinkedHashMap<>();
    }

    static final class Barrage {
        String id, videoId, userId, text, color, pool, progress, fontsize, type;
        long time;
    }

    /** kind "reply" (CommentAnnounce / ReplyComment) or "fav" (SupportAnnounce / SupportComment). */
    static final class Notice {
        String id, to, from, kind, type, videoId, dataId, rootId, parentId, content = "", parentContent = "";
        long time;
    }

    static final class Upload {
        String videoId, token, userId, fileName;
        byte[] data;
        boolean published;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Island> islands = new LinkedHashMap<>();
    final Map<String, Video> videos = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final List<Barrage> barrage = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    /** follower -> (followee -> time) */
    final Map<String, Map<String, Long>> follows = new HashMap<>();
    /** user -> (tagId -> time) */
    final Map<String, Map<String, Long>> islandFollows = new HashMap<>();
    /** user -> (videoId -> time) */
    final Map<String, Map<String, Long>> collections = new HashMap<>();
    /** user -> (videoId -> {endpoint, viewTime}) */
    final Map<String, Map<String, long[]>> history = new HashMap<>();
    /** session token -> user id */
    final Map<String, String> sessions = new HashMap<>();
    /** phone -> {code, expiry millis} */
    final Map<String, String[]> smsCodes = new HashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();
    /** uploaded images by file name, served under /files/img/ */
    final Map<String, byte[]> images = new HashMap<>();
    /** user|tagId -> last time the user looked at the island */
    final Map<String, Long> islandViews = new HashMap<>();
    /** viewer|tagId -> video ids already handed out by the island card feed */
    final Map<String, Set<String>> cardServed = new HashMap<>();
    final Set<String> devices = new HashSet<>();
    final List<String> logs = new ArrayList<>();
    JsonArray channels = new JsonArray();
    JsonObject config = new JsonObject();
    JsonObject patches = new JsonObject();
    JsonObject upgrade = new JsonObject();
    /** web pages by file name, served under /files/web/ (index.html also at /) */
    JsonObject pages = new JsonObject();
    /** HTTP-DNS answers: domain -> addresses */
    JsonObject dns = new JsonObject();
    private long seq = 100000;

    String nextId(String prefix) {
        return prefix + (++seq);
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---------------------------------------------------------------- seed

    void load(JsonObject seed) {
        long now = System.currentTimeMillis();
        for (JsonElement e : arr(seed, "users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = str(o, "userId", null);
            u.nickname = str(o, "nickname", "");
            u.headIcon = str(o, "headIcon", "/files/img/avatar-" + u.id + ".png");
            u.sign = str(o, "userText", "");
            u.gender = o.has("gender") ? o.get("gender").getAsInt() : -1;
            u.province = str(o, "province", "");
            u.city = str(o, "city", "");
            u.district = str(o, "district", "");
            u.birthday = str(o, "birthday", "");
            u.phone = str(o, "phone", "");
            u.wechatId = str(o, "wechatId", null);
            u.collectHide = o.has("collectHide") && o.get("collectHide").getAsBoolean();
            u.createTime = o.has("createTime") ? o.get("createTime").getAsLong() : now;
            users.put(u.id, u);
        }
        for (JsonElement e : arr(seed, "islands")) {
            JsonObject o = e.getAsJsonObject();
            Island i = new Island();
            i.tagId = str(o, "tagId", null);
            i.tagName = str(o, "tagName", "");
            i.islandName = str(o, "islandName", i.tagName);
            i.iconUrl = str(o, "iconUrl", "/files/img/island-" + i.tagId + ".png");
            i.introduce = str(o, "introduce", "");
            i.bgColor = str(o, "bgColor", i.bgColor);
            i.followerNickName = str(o, "followerNickName", "");
            i.displayName = str(o, "displayName", i.islandName);
            i.desc = str(o, "desc", i.introduce);
            i.type = str(o, "type", "normal");
            i.parentId = str(o, "parentId", null);
            i.islandsIcon = str(o, "islandsIcon", i.iconUrl);
            i.level = o.has("level") ? o.get("level").getAsInt() : 0;
            i.shape = o.has("shape") ? o.get("shape").getAsInt() : 0;
            i.x = o.has("x") ? o.get("x").getAsDouble() : 0;
            i.y = o.has("y") ? o.get("y").getAsDouble() : 0;
            i.area = o.has("area") ? o.get("area").getAsDouble() : 1;
            i.recFlag = o.has("recFlag") && o.get("recFlag").getAsBoolean();
            if (o.has("relations")) i.relations = o.getAsJsonArray("relations");
            islands.put(i.tagId, i);
        }
        for (JsonElement e : arr(seed, "videos")) {
            JsonObject o = e.getAsJsonObject();
            Video v = new Video();
            v.id = str(o, "videoId", null);
            v.authorId = str(o, "authorId", null);
            v.tagId = str(o, "tagId", null);
            v.title = str(o, "title", "");
            v.desc = str(o, "desc", "");
            v.category = str(o, "category", "");
            v.videoUrl = str(o, "videoUrl", "/files/video/" + v.id + ".mp4");
            v.posterUrl = str(o, "posterUrl", "/files/img/poster-" + v.id + ".png");
            v.duration = o.has("duration") ? o.get("duration").getAsLong() : 15000;
            v.width = o.has("width") ? o.get("width").getAsInt() : 720;
            v.height = o.has("height") ? o.get("height").getAsInt() : 1280;
            v.createTime = o.has("createTime") ? o.get("createTime").getAsLong() : now;
            v.shareCount = o.has("shareCount") ? o.get("shareCount").getAsLong() : 0;
            v.viewCount = o.has("viewCount") ? o.get("viewCount").getAsLong() : 0;
            videos.put(v.id, v);
        }
        for (JsonElement e : arr(seed, "follows")) {
            JsonObject o = e.getAsJsonObject();
            follows.computeIfAbsent(str(o, "from", null), k -> new LinkedHashMap<>()).put(str(o, "to", null), time(o, now));
        }
        for (JsonElement e : arr(seed, "islandFollows")) {
            JsonObject o = e.getAsJsonObject();
            islandFollows.computeIfAbsent(str(o, "userId", null), k -> new LinkedHashMap<>()).put(str(o, "tagId", null), time(o, now));
        }
        for (JsonElement e : arr(seed, "collections")) {
            JsonObject o = e.getAsJsonObject();
            collections.computeIfAbsent(str(o, "userId", null), k -> new LinkedHashMap<>()).put(str(o, "videoId", null), time(o, now));
        }
        for (JsonElement e : arr(seed, "history")) {
            JsonObject o = e.getAsJsonObject();
            history.computeIfAbsent(str(o, "userId", null), k -> new LinkedHashMap<>())
                    .put(str(o, "videoId", null), new long[]{o.get("endpoint").getAsLong(), time(o, now)});
        }
        for (JsonElement e : arr(seed, "videoLikes")) {
            JsonObject o = e.getAsJsonObject();
            likeVideo(users.get(str(o, "userId", null)), videos.get(str(o, "videoId", null)), true, time(o, now));
        }
        for (JsonElement e : arr(seed, "comments")) {
            JsonObject o = e.getAsJsonObject();
            addComment(str(o, "commentId", null), users.get(str(o, "userId", null)), videos.get(str(o, "videoId", null)),
                    str(o, "replyTo", null), str(o, "text", ""), time(o, now));
        }
        for (JsonElement e : arr(seed, "commentLikes")) {
            JsonObject o = e.getAsJsonObject();
            likeComment(users.get(str(o, "userId", null)), comments.get(str(o, "commentId", null)), true, time(o, now));
        }
        for (JsonElement e : arr(seed, "barrage")) {
            JsonObject o = e.getAsJsonObject();
            Barrage b = new Barrage();
            b.id = nextId("d");
            b.videoId = str(o, "videoId", null);
            b.userId = str(o, "userId", null);
            b.text = str(o, "text", "");
            b.color = str(o, "color", "16777215");
            b.pool = str(o, "pool", "0");
            b.progress = str(o, "progress", "0");
            b.fontsize = str(o, "fontsize", "25");
            b.type = str(o, "type", "1");
            b.time = time(o, now);
            barrage.add(b);
        }
        if (seed.has("channels")) channels = seed.getAsJsonArray("channels");
        if (seed.has("config")) config = seed.getAsJsonObject("config");
        if (seed.has("patches")) patches = seed.getAsJsonObject("patches");
        if (seed.has("upgrade")) upgrade = seed.getAsJsonObject("upgrade");
        if (seed.has("pages")) pages = seed.getAsJsonObject("pages");
        if (seed.has("dns")) dns = seed.getAsJsonObject("dns");
    }

    private static JsonArray arr(JsonObject o, String k) {
        return o.has(k) ? o.getAsJsonArray(k) : new JsonArray();
    }

    private static String str(JsonObject o, String k, String def) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : def;
    }

    private static long time(JsonObject o, long def) {
        return o.has("time") ? o.get("time").getAsLong() : def;
    }

    // ---------------------------------------------------------------- sessions and codes

    String startSession(User u) {
        String token = "tok-" + newToken();
        sessions.put(token, u.id);
        return token;
    }

    User userByToken(String token) {
        String id = token == null ? null : sessions.get(token);
        return id == null ? null : users.get(id);
    }

    String sendCode(String phone) {
        String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
        smsCodes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + 5 * 60_000)});
        System.out.println("[stub-server] sms code for " + phone + ": " + code);
        return code;
    }

    String lastCode(String phone) {
        String[] c = smsCodes.get(phone);
        return c == null ? null : c[0];
    }

    /** Checks and uses up the code sent to the phone; a wrong or expired code is status 1001. */
    void checkCode(String phone, String code) {
        String[] c = smsCodes.get(phone);
        if (c == null || Long.parseLong(c[1]) < System.currentTimeMillis() || !c[0].equals(code)) {
            throw new Req.ApiError(1001, 200, "验证码错误或已过期");
        }
        smsCodes.remove(phone);
    }

    User newUser(String nickname) {
        User u = new User();
        long max = 10000;
        for (String id : users.keySet()) max = Math.max(max, Long.parseLong(id));
        u.id = String.valueOf(max + 1);
        u.nickname = nickname + u.id.substring(u.id.length() - 4);
        u.headIcon = "/files/img/avatar-" + u.id + ".png";
        u.createTime = System.currentTimeMillis();
        users.put(u.id, u);
        return u;
    }

    User userByPhone(String phone) {
        for (User u : users.values()) if (phone.equals(u.phone)) return u;
        return null;
    }

    // ---------------------------------------------------------------- actions

    void likeVideo(User u, Video v, boolean like, long time) {
        if (like) {
            if (v.likes.containsKey(u.id)) return;
            v.likes.put(u.id, time);
            if (!u.id.equals(v.authorId)) {
                Notice n = notice(v.authorId, u.id, "fav", "SupportAnnounce", v.id, v.id, time);
                n.content = v.title;
            }
        } else if (v.likes.remove(u.id) != null) {
            notices.removeIf(n -> n.kind.equals("fav") && n.type.equals("SupportAnnounce") && n.from.equals(u.id) && n.dataId.equals(v.id));
        }
    }

    void likeComment(User u, Comment c, boolean like, long time) {
        if (like) {
            if (c.likes.containsKey(u.id)) return;
            c.likes.put(u.id, time);
            if (!u.id.equals(c.userId)) {
                Notice n = notice(c.userId, u.id, "fav", "SupportComment", c.videoId, c.id, time);
                n.content = c.text;
            }
        } else if (c.likes.remove(u.id) != null) {
            notices.removeIf(n -> n.kind.equals("fav") && n.type.equals("SupportComment") && n.from.equals(u.id) && n.dataId.equals(c.id));
        }
    }

    /** A comment on the video, or with replyTo a reply to that comment (kept under its root). */
    Comment addComment(String id, User u, Video v, String replyTo, String text, long time) {
        Comment c = new Comment();
        c.id = id == null ? nextId("c") : id;
        c.videoId = v.id;
        c.userId = u.id;
        c.text = text;
        c.time = time;
        Comment target = replyTo == null || replyTo.isEmpty() ? null : comments.get(replyTo);
        if (target != null) {
            c.rootId = target.rootId == null ? target.id : target.rootId;
            c.sourceId = target.rootId == null ? null : target.id;
        }
        comments.put(c.id, c);
        String to = target == null ? v.authorId : target.userId;
        if (!to.equals(u.id)) {
            Notice n = notice(to, u.id, "reply", target == null ? "CommentAnnounce" : "ReplyComment", v.id, c.id, time);
            n.content = text;
            n.rootId = c.rootId == null ? c.id : c.rootId;
            n.parentId = target == null ? "" : target.id;
            n.parentContent = target == null ? "" : target.text;
        }
        return c;
    }

    private Notice notice(String to, String from, String kind, String type, String videoId, String dataId, long time) {
        Notice n = new Notice();
        n.id = nextId("n");
        n.to = to;
        n.from = from;
        n.kind = kind;
        n.type = type;
        n.videoId = videoId;
        n.dataId = dataId;
        n.time = time;
        notices.add(n);
        return n;
    }

    // ---------------------------------------------------------------- queries

    boolean live(Video v) {
        return v != null && "2".equals(v.status);
    }

    List<Video> liveVideos() {
        return videos.values().stream().filter(this::live).collect(Collectors.toList());
    }

    static <T> List<T> newestFirst(Collection<T> items, Function<T, Long> time) {
        List<T> l = new ArrayList<>(items);
        l.sort(Comparator.comparing(time).reversed());
        return l;
    }

    /** Ids of a user -> time map, most recent first. */
    static List<String> recentKeys(Map<String, Long> m) {
        if (m == null) return new ArrayList<>();
        return newestFirst(m.entrySet(), Map.Entry::getValue).stream().map(Map.Entry::getKey).collect(Collectors.toList());
    }

    boolean isFollowing(User from, String to) {
        return from != null && follows.getOrDefault(from.id, Map.of()).containsKey(to);
    }

    List<String> fansOf(String userId) {
        Map<String, Long> fans = new HashMap<>();
        follows.forEach((from, m) -> {
            if (m.containsKey(userId)) fans.put(from, m.get(userId));
        });
        return recentKeys(fans);
    }

    int commentCount(String videoId) {
        int n = 0;
        for (Comment c : comments.values()) if (c.videoId.equals(videoId)) n++;
        return n;
    }

    List<Comment> replies(String rootId) {
        List<Comment> l = new ArrayList<>();
        for (Comment c : comments.values()) if (rootId.equals(c.rootId)) l.add(c);
        l.sort(Comparator.comparingLong(c -> c.time));
        return l;
    }

    long score(Video v) {
        return v.likes.size() * 3L + commentCount(v.id) * 2L + v.viewCount / 100;
    }

    /** Live videos, best first (likes, comments, views), newest first on ties. */
    List<Video> ranked() {
        List<Video> l = liveVideos();
        l.sort(Comparator.comparingLong(this::score).reversed().thenComparing(Comparator.comparingLong((Video v) -> v.createTime).reversed()));
        return l;
    }

    int islandFollowers(String tagId) {
        int n = 0;
        for (Map<String, Long> m : islandFollows.values()) if (m.containsKey(tagId)) n++;
        return n;
    }

    Island island(String tagId, String tagName) {
        if (tagId != null && islands.containsKey(tagId)) return islands.get(tagId);
        if (tagName != null && !tagName.isEmpty()) {
            for (Island i : islands.values()) if (tagName.equals(i.tagName)) return i;
        }
        return null;
    }

    // ---------------------------------------------------------------- paging

    static final class Page<T> {
        List<T> items;
        String after;
        boolean hasMore;
        int total;
    }

    /** after is the id of the last item of the previous page ("" for the first page). */
    static <T> Page<T> page(List<T> all, Function<T, String> id, String after, int size) {
        int start = 0;
        if (after != null && !after.isEmpty()) {
            start = all.size();
            for (int i = 0; i < all.size(); i++) {
                if (id.apply(all.get(i)).equals(after)) {
                    start = i + 1;
                    break;
                }
            }
        }
        int end = Math.min(all.size(), start + Math.max(1, size));
        Page<T> p = new Page<>();
        p.items = new ArrayList<>(all.subList(Math.min(start, end), end));
        p.hasMore = end < all.size();
        p.after = p.hasMore ? id.apply(all.get(end - 1)) : "";
        p.total = all.size();
        return p;
    }

    // ---------------------------------------------------------------- JSON views

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v != null) o.add((String) kv[i], tree(v));
        }
        return o;
    }

    static JsonElement tree(Object v) {
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(tree(x));
            return a;
        }
        return GSON.toJsonTree(v);
    }

    static String abs(String base, String url) {
        return url != null && url.startsWith("/") ? base + url : url;
    }

    /** UserInfo as the viewer sees it. */
    JsonObject userJson(User u, User viewer, String base) {
        boolean self = viewer != null && viewer.id.equals(u.id);
        long gained = 0, pub = 0, liked = 0;
        for (Video v : videos.values()) {
            if (!live(v)) continue;
            if (v.authorId.equals(u.id)) {
                pub++;
                gained += v.likes.size();
            }
            if (v.likes.containsKey(u.id)) liked++;
        }
        JsonArray status = new JsonArray();
        for (String t : new String[]{"name", "icon", "sign"}) status.add(obj("enableEdit", true, "type", t));
        return obj("userId", u.id, "headIcon", abs(base, u.headIcon), "nickname", u.nickname, "userText", u.sign,
                "gender", u.gender, "city", u.city, "district", u.district, "province", u.province,
                "followedBy", isFollowing(viewer, u.id), "follows", viewer != null && isFollowing(u, viewer.id),
                "focusCnt", follows.getOrDefault(u.id, Map.of()).size(), "fansCnt", fansOf(u.id).size(),
                "annGainLike", gained, "likeCnt", liked, "pubCnt", pub, "hasNewFans", self && u.hasNewFans,
                "myStatus", status, "inSpecialDays", false, "collectHide", u.collectHide,
                "announceCollectionCnt", collections.getOrDefault(u.id, Map.of()).size(), "refreshCnt", 0);
    }

    /** user-module IslandInfo (with isFollow too, the home module's name for followed). */
    JsonObject islandJson(Island i, User viewer, String base) {
        boolean followed = viewer != null && islandFollows.getOrDefault(viewer.id, Map.of()).containsKey(i.tagId);
        long updates = 0, count = 0;
        long since = 0;
        if (followed) {
            since = Math.max(islandFollows.get(viewer.id).get(i.tagId), islandViews.getOrDefault(viewer.id + "|" + i.tagId, 0L));
        }
        for (Video v : videos.values()) {
            if (!live(v) || !i.tagId.equals(v.tagId)) continue;
            count++;
            if (followed && v.createTime > since) updates++;
        }
        return obj("tagId", i.tagId, "iconUrl", abs(base, i.iconUrl), "islandName", i.islandName, "tagName", i.tagName,
                "followCount", islandFollowers(i.tagId), "updateCount", updates, "followed", followed, "isFollow", followed,
                "videoCount", count, "followerNickName", i.followerNickName, "bgColor", i.bgColor,
                "introduce", i.introduce, "extra", "", "level", i.level);
    }

    /** IslandEntity of the island map. */
    JsonObject islandEntityJson(Island i, String base) {
        return obj("name", i.islandName, "id", i.tagId, "displayName", i.displayName, "desc", i.desc,
                "xCoordinate", i.x, "yCoordinate", i.y, "area", i.area, "icon", abs(base, i.iconUrl), "shape", i.shape,
                "type", i.type, "level", i.level, "parentId", i.parentId, "recFlag", i.recFlag, "bgColor", i.bgColor,
                "transparency", i.transparency, "followerNickName", i.followerNickName, "relations", i.relations,
                "islandsIcon", abs(base, i.islandsIcon));
    }

    JsonObject videoJson(Video v, User viewer, String base) {
        long endpoint = -1;
        if (viewer != null && history.containsKey(viewer.id) && history.get(viewer.id).containsKey(v.id)) {
            endpoint = history.get(viewer.id).get(v.id)[0];
        }
        int danmu = 0;
        for (Barrage b : barrage) if (b.videoId.equals(v.id)) danmu++;
        Island i = v.tagId == null ? null : islands.get(v.tagId);
        User author = users.get(v.authorId);
        return obj("videoId", v.id, "videoUrl", abs(base, v.videoUrl), "posterUrl", abs(base, v.posterUrl),
                "title", v.title, "desc", v.desc, "duration", v.duration, "status", v.status,
                "supportCount", v.likes.size(), "reviewCount", commentCount(v.id), "shareCount", v.shareCount,
                "viewCount", v.viewCount, "verticalOffset", 0.5, "source", v.source, "width", v.width, "height", v.height,
                "like", viewer != null && v.likes.containsKey(viewer.id),
                "authorInfo", author == null ? null : userJson(author, viewer, base), "authorTag", "",
                "traceId", v.id, "category", v.category, "subCategory", "", "rankExt", "", "score", score(v),
                "islandInfo", i == null ? null : islandJson(i, viewer, base), "createTime", v.createTime, "extra", "",
                "collect", viewer != null && collections.getOrDefault(viewer.id, Map.of()).containsKey(v.id),
                "danMuCnt", danmu, "endpoint", endpoint, "operaTags", "", "distributeTime", String.valueOf(v.createTime),
                "itemType", "video", "docId", v.id, "recStatus", 0);
    }

    List<JsonObject> videosJson(List<Video> l, User viewer, String base) {
        List<JsonObject> out = new ArrayList<>();
        for (Video v : l) out.add(videoJson(v, viewer, base));
        return out;
    }

    /** Recommend: records, hasFollow, recFollowVideoDocument, isRecommendFollow, after. */
    JsonObject recommend(List<Video> l, User viewer, String base, String after) {
        boolean hasFollow = viewer != null && !follows.getOrDefault(viewer.id, Map.of()).isEmpty();
        return obj("records", videosJson(l, viewer, base), "hasFollow", hasFollow,
                "recFollowVideoDocument", new JsonArray(), "isRecommendFollow", false, "after", after);
    }

    /** Comment; roots carry their first two replies ("reply") and the reply count ("count"). */
    JsonObject commentJson(Comment c, User viewer, String base, boolean pinned, String firstReplyId) {
        User u = users.get(c.userId);
        Comment src = c.sourceId == null ? null : comments.get(c.sourceId);
        User su = src == null ? null : users.get(src.userId);
        JsonArray preview = new JsonArray();
        int count = 0;
        if (c.rootId == null) {
            List<Comment> rs = replies(c.id);
            count = rs.size();
            Comment first = firstReplyId == null ? null : comments.get(firstReplyId);
            if (first != null && c.id.equals(first.rootId)) {
                rs.remove(first);
                rs.add(0, first);
            }
            for (int k = 0; k < Math.min(2, rs.size()); k++) preview.add(commentJson(rs.get(k), viewer, base, false, null));
        }
        return obj("commentId", c.id, "text", c.text, "userId", c.userId, "nickName", u == null ? "" : u.nickname,
                "headIcon", u == null ? "" : abs(base, u.headIcon), "subjectId", c.videoId,
                "support", viewer != null && c.likes.containsKey(viewer.id), "supportNum", c.likes.size(),
                "ownComment", viewer != null && viewer.id.equals(c.userId), "top", pinned, "source", "",
                "sourceId", src == null ? "" : src.id, "sourceUserId", su == null ? "" : su.id,
                "sourceNickName", su == null ? "" : su.nickname, "sourceHeadIcon", su == null ? "" : abs(base, su.headIcon),
                "reply", preview, "count", count, "time", c.time);
    }

    /** LoginInfo of /api/oauth/login. */
    JsonObject loginJson(User u, String token, String type, boolean isNew, String base) {
        return obj("icon", abs(base, u.headIcon), "userId", u.id, "nickName", u.nickname, "userVerified", 0,
                "business_token", token, "business_type", type, "verifiedContent", "", "gender", u.gender,
                "province", u.province, "city", u.city, "isNewUser", isNew, "phone", u.phone, "userStatus", 0);
    }

    /** MessageRecord (kind reply) or MessageLikedRecord (kind fav). */
    JsonObject noticeJson(Notice n, User viewer, String base) {
        User from = users.get(n.from);
        Video v = videos.get(n.videoId);
        JsonObject video = v == null ? null : videoJson(v, viewer, base);
        JsonObject actor = from == null ? null : userJson(from, viewer, base);
        if (n.kind.equals("fav")) {
            return obj("id", n.id, "type", n.type, "announceId", n.videoId, "dataId", n.dataId,
                    "actBy", Long.parseLong(n.from), "desc", n.content, "time", n.time,
                    "operatorInfo", actor, "videoInfo", video);
        }
        JsonObject detail = obj("id", n.dataId, "content", n.content, "rootCommentId", n.rootId,
                "parentContent", n.parentContent, "parentId", n.parentId, "online", comments.containsKey(n.dataId),
                "rootOnline", comments.containsKey(n.rootId),
                "parentOnline", n.parentId.isEmpty() ? comments.containsKey(n.dataId) : comments.containsKey(n.parentId));
        return obj("announceId", n.videoId, "dataId", n.dataId, "detail", detail, "id", n.id, "time", n.time,
                "type", n.type, "userId", n.from, "userInfo", actor, "me", userJson(viewer, viewer, base),
                "announceInfo", video);
    }
}
