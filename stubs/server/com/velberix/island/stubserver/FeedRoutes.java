/*
 * Part of the stand-in for the app's backend server (see StubServer): videos, feeds, watch
 * history and islands (FeedApi, IslandApi), comments (CommentApi), barrage (BarrageApi), and
 * publishing with its upload address and upload (PublishApi).
 */
package com.velberix.island.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Mounts the content routes (feeds, watch history, islands, comments, barrage, upload and publish)
 * on a StubServer, all sharing its Store. Each list is rebuilt per request from the store's maps,
 * ordered (ranking, newest first or by likes), cut with Store.page using the client's after cursor
 * and Store.PAGE, and turned into JSON by the store's recommend, videoJson and commentJson helpers
 * with the request's base address. Writing routes require r.login(); reading routes take r.user,
 * which may be null. Publishing needs three calls in order: the upload address reserves a videoId
 * and token, the upload stores the file under that token, and publish turns the upload named by
 * requestId into a video.
 */
final class FeedRoutes {
    /**
     * REC_PAGE bounds the rec and related lists; CARD_PAGE bounds one island card.
     */
    static final int REC_PAGE = 6;
    static final int CARD_PAGE = 6;

    private FeedRoutes() {
    }

    static void register(StubServer s) {
        Store st = s.store;

        // ---------------------------------------------------------------- videos and feeds

        s.route("GET", "/api/v1/video/rec", r -> {
            List<Store.Video> ranked = st.ranked();
            List<Store.Video> out = new ArrayList<>();
            Store.Video first = st.videos.get(r.opt("recVideoId", ""));
            // A live pinned video is taken out of the ranking and put first, so it is not repeated
            // and one fewer ranked slot is filled.
            if (st.live(first)) {
                ranked.remove(first);
                out.add(first);
            }
            int n = ranked.size();
            // The window start is curRequestTime × REC_PAGE modulo the ranking size, so successive
            // requests walk the ranking six at a time and wrap round; with 10 ranked videos and
            // curRequestTime 2 the start is 12 % 10 = 2. The long cast keeps the product from
            // overflowing, and negative values count as 0.
            int start = n == 0 ? 0 : (int) ((long) Math.max(0, r.integer("curRequestTime", 0)) * REC_PAGE % n);
            // count never exceeds n, so a short ranking is not repeated within one answer.
            int count = Math.min(n, REC_PAGE - out.size());
            for (int k = 0; k < count; k++) out.add(ranked.get((start + k) % n));
            return st.recommend(out, r.user, r.base(), "");
        });

        s.route("GET", "/api/v1/video/focus", r -> {
            Store.User u = r.login();
            Map<String, Long> followees = st.follows.getOrDefault(u.id, Map.of());
            String after = r.opt("after", "");
            // Only the first page (no cursor) records the visit time, which /focus/new later
            // compares against.
            if (after.isEmpty()) u.lastFocusView = System.currentTimeMillis();
            List<Store.Video> all = Store.newestFirst(st.liveVideos().stream()
                    .filter(v -> followees.containsKey(v.authorId)).collect(Collectors.toList()), v -> v.createTime);
            Store.Page<Store.Video> p = Store.page(all, v -> v.id, after, Store.PAGE);
            JsonObject rec = st.recommend(p.items, u, r.base(), p.after);
            // A user who follows nobody also gets up to ten recommended authors, each with their
            // three newest live videos; isRecommendFollow is true only if at least one author was
            // found.
            if (followees.isEmpty()) {
                JsonArray docs = new JsonArray();
                for (Store.User a : recommendedAuthors(st, u)) {
                    List<Store.Video> theirs = Store.newestFirst(st.liveVideos().stream()
                            .filter(v -> v.authorId.equals(a.id)).collect(Collectors.toList()), v -> v.createTime);
                    docs.add(Store.obj("videos", st.videosJson(theirs.subList(0, Math.min(3, theirs.size())), u, r.base()),
                            "authorInfo", st.userJson(a, u, r.base())));
                }
                rec.add("recFollowVideoDocument", docs);
                rec.addProperty("isRecommendFollow", docs.size() > 0);
            }
            return rec;
        });

        s.route("GET", "/api/v1/video/focus/new", r -> {
            int count = 0;
            if (r.user != null) {
                Map<String, Long> followees = st.follows.getOrDefault(r.user.id, Map.of());
                for (Store.Video v : st.liveVideos()) {
                    // Anonymous callers always get 0; otherwise it counts live videos by followees
                    // created after the last first-page focus visit.
                    if (followees.containsKey(v.authorId) && v.createTime > r.user.lastFocusView) count++;
                }
            }
            return Store.obj("count", count);
        });

        s.route("GET", "/api/v1/video/channel/list", r -> Store.obj("records", st.channels));

        s.route("GET", "/api/v1/video/detail", r -> {
            // Detail and related accept deleted videos (mustBeLive false), whereas liking,
            // commenting and deleting require live ones.
            Store.Video v = video(st, r.need("videoId"), false);
            return Store.obj("detail", st.videoJson(v, r.user, r.base()), "myCoin", 0);
        });

        s.route("GET", "/api/v1/video/related", r -> {
            Store.Video v = video(st, r.need("videoId"), false);
            List<Store.Video> ranked = st.ranked();
            ranked.remove(v);
            // Videos sharing the tagId come first in ranking order, then the rest of the ranking;
            // an untagged video gets the plain ranking, cut to REC_PAGE.
            List<Store.Video> out = ranked.stream().filter(x -> v.tagId != null && v.tagId.equals(x.tagId)).collect(Collectors.toList());
            for (Store.Video x : ranked) if (!out.contains(x)) out.add(x);
            return st.recommend(out.subList(0, Math.min(REC_PAGE, out.size())), r.user, r.base(), "");
        });

        s.route("POST", "/api/v1/video/support", r -> {
            Store.User u = r.login();
            Store.Video v = video(st, r.need("docId"), true);
            boolean like = r.bool("action");
            st.likeVideo(u, v, like, System.currentTimeMillis());
            // Both values are read back from v.likes after the update, so they report the stored
            // state rather than echoing the request.
            return Store.obj("like", v.likes.containsKey(u.id), "supportCount", v.likes.size());
        });

        s.route("POST", "/api/v1/video/delete", r -> {
            Store.User u = r.login();
            Store.Video v = video(st, r.need("videoId"), true);
            if (!v.authorId.equals(u.id)) throw Req.ApiError.forbidden("只有作者可以删除该视频");
            // A soft delete: the video stays in the map with status "-1", which is why detail can
            // still find it.
            v.status = "-1";
            return "success";
        });

        // ---------------------------------------------------------------- watch history

        s.route("GET", "/api/v1/history/list", r -> {
            Store.User u = r.login();
            Map<String, long[]> h = st.history.getOrDefault(u.id, Map.of());
            // History values are {endpoint, viewTime}; entries whose video is gone or not live are
            // dropped, and the rest are sorted by view time, newest first.
            List<Store.Video> all = h.keySet().stream().map(st.videos::get).filter(st::live)
                    .sorted(Comparator.comparingLong((Store.Video v) -> h.get(v.id)[1]).reversed()).collect(Collectors.toList());
            Store.Page<Store.Video> p = Store.page(all, v -> v.id, r.opt("after", ""), Store.PAGE);
            return st.recommend(p.items, u, r.base(), p.after);
        });

        s.route("POST", "/api/v1/history/clean", r -> {
            st.history.remove(r.login().id);
            return new JsonObject();
        });

        s.route("POST", "/api/v1/history/sync", r -> {
            Store.User u = r.login();
            JsonElement body;
            try {
                body = Store.GSON.fromJson(r.bodyText(), JsonElement.class);
                // The body may be the array itself or a JSON string holding it; the second parse
                // unwraps the double-encoded form.
                if (body != null && body.isJsonPrimitive()) body = Store.GSON.fromJson(body.getAsString(), JsonElement.class);
            } catch (JsonParseException e) {
                throw Req.ApiError.bad("请求内容不是 JSON");
            }
            if (body == null || !body.isJsonArray()) throw Req.ApiError.bad("请求内容须为 {videoId, endpoint, viewTime} 的 JSON 数组");
            Map<String, long[]> h = st.history.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
            int n = 0;
            for (JsonElement e : body.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                if (!o.has("videoId") || !st.videos.containsKey(o.get("videoId").getAsString())) continue;
                long viewTime = o.has("viewTime") ? o.get("viewTime").getAsLong() : System.currentTimeMillis();
                long[] old = h.get(o.get("videoId").getAsString());
                // An older viewTime never replaces a newer stored one, while an equal time does;
                // stored 1000 and incoming 900 keeps the stored entry.
                if (old == null || old[1] <= viewTime) {
                    h.put(o.get("videoId").getAsString(), new long[]{o.has("endpoint") ? o.get("endpoint").getAsLong() : 0, viewTime});
                }
                // n counts every entry naming a known video, including ones not applied above and
                // videos already deleted.
                n++;
            }
            return Store.obj("synced", n);
        });

        // ---------------------------------------------------------------- islands

        s.route("GET", "/api/v1/island/info", r -> st.islandJson(island(st, r), r.user, r.base()));

        s.route("GET", "/api/v1/island/card", r -> {
            Store.Island i = island(st, r);
            // Dedup is per caller and island: the user id, or "anon:" plus the deviceId cookie,
            // joined to the tagId by "|".
            String key = (r.user == null ? "anon:" + r.cookies.getOrDefault("deviceId", "") : r.user.id) + "|" + i.tagId;
            Set<String> served = st.cardServed.computeIfAbsent(key, k -> new HashSet<>());
            // Unless historyDedup is "true" the served set is reset, so the card starts again from
            // the island's newest videos.
            if (!r.opt("historyDedup", "false").equals("true")) served.clear();
            List<Store.Video> out = new ArrayList<>();
            for (Store.Video v : Store.newestFirst(st.liveVideos(), v -> v.createTime)) {
                // Takes at most CARD_PAGE of the island's newest unserved videos; marking them
                // served afterwards makes the next dedup call return the following ones, and an
                // empty list once all have been served.
                if (i.tagId.equals(v.tagId) && !served.contains(v.id) && out.size() < CARD_PAGE) out.add(v);
            }
            for (Store.Video v : out) served.add(v.id);
            // The visit time is stored only when asked for and the caller is signed in.
            if (r.opt("recordIslandView", "false").equals("true") && r.user != null) {
                st.islandViews.put(r.user.id + "|" + i.tagId, System.currentTimeMillis());
            }
            return st.recommend(out, r.user, r.base(), "");
        });

        s.route("GET", "/api/v1/island/rec", r -> {
            Map<String, Long> mine = r.user == null ? Map.of() : st.islandFollows.getOrDefault(r.user.id, Map.of());
            List<Store.Island> l = new ArrayList<>(st.islands.values());
            // Boolean ordering puts false first, so islands the caller does not follow come before
            // followed ones; within each group islands with more followers come first.
            l.sort(Comparator.comparing((Store.Island i) -> mine.containsKey(i.tagId))
                    .thenComparing(Comparator.comparingInt((Store.Island i) -> st.islandFollowers(i.tagId)).reversed()));
            List<JsonObject> out = new ArrayList<>();
            for (Store.Island i : l) out.add(st.islandJson(i, r.user, r.base()));
            return out;
        });

        s.route("GET", "/api/v1/island/list", r -> {
            // Pages are 1-based and both values are clamped to at least 1; page 2 with size 20
            // covers indices 20 to 39, and a page past the end gives an empty list.
            int page = Math.max(1, r.integer("page", 1));
            int size = Math.max(1, r.integer("size", 20));
            List<Store.Island> l = new ArrayList<>(st.islands.values());
            List<JsonObject> out = new ArrayList<>();
            for (int k = (page - 1) * size; k < Math.min(l.size(), page * size); k++) out.add(st.islandEntityJson(l.get(k), r.base()));
            return Store.obj("islands", out);
        });

        s.route("GET", "/api/v1/island/overview", r -> {
            // Unlike island(), this route needs tagId; the records are the island's first size
            // videos in ranking order, 5 by default.
            Store.Island i = st.islands.get(r.need("tagId"));
            if (i == null) throw Req.ApiError.notFound("岛屿不存在");
            int size = Math.max(1, r.integer("size", 5));
            List<Store.Video> top = st.ranked().stream().filter(v -> i.tagId.equals(v.tagId)).limit(size).collect(Collectors.toList());
            return Store.obj("islandInfo", st.islandJson(i, r.user, r.base()), "records", st.videosJson(top, r.user, r.base()));
        });

        // ---------------------------------------------------------------- comments

        s.route("GET", "/api/v1/comment/list", r -> {
            Store.Video v = video(st, r.need("videoId"), false);
            String after = r.opt("after", "");
            Store.Comment top = st.comments.get(r.opt("topCommentId", ""));
            // A pinned comment is dropped if it is a reply or belongs to another video.
            if (top != null && (top.rootId != null || !top.videoId.equals(v.id))) top = null;
            // Ids the client already shows as hot are excluded from the normal list.
            Set<String> exclude = new HashSet<>(ids(r.opt("hotIds", "")));
            List<Store.Comment> roots = Store.newestFirst(st.comments.values().stream()
                    .filter(c -> c.videoId.equals(v.id) && c.rootId == null).collect(Collectors.toList()), c -> c.time);
            List<JsonObject> hot = new ArrayList<>();
            // Hot comments appear only on the first page: at most two root comments with at least
            // two likes, most-liked first, never the pinned one. List.sort is stable, so equal
            // like counts keep newest-first order.
            if (after.isEmpty()) {
                List<Store.Comment> byLikes = new ArrayList<>(roots);
                byLikes.sort(Comparator.comparingInt((Store.Comment c) -> c.likes.size()).reversed());
                for (Store.Comment c : byLikes) {
                    if (hot.size() < 2 && c.likes.size() >= 2 && c != top) {
                        hot.add(st.commentJson(c, r.user, r.base(), false, null));
                        exclude.add(c.id);
                    }
                }
            }
            if (top != null) exclude.add(top.id);
            // Pinned and hot comments are removed before paging, so the cursor walks only the
            // remaining roots.
            roots.removeIf(c -> exclude.contains(c.id));
            Store.Page<Store.Comment> p = Store.page(roots, c -> c.id, after, Store.PAGE);
            List<JsonObject> records = new ArrayList<>();
            for (Store.Comment c : p.items) records.add(st.commentJson(c, r.user, r.base(), false, null));
            // The pinned comment is returned only on the first page, rendered with the flag set to
            // true and the optional topReplyId.
            return Store.obj("total", st.commentCount(v.id), "after", p.after, "hotComments", hot, "records", records,
                    "top", top == null || !after.isEmpty() ? null : st.commentJson(top, r.user, r.base(), true, r.opt("topReplyId")));
        });

        s.route("GET", "/api/v1/comment/reply/list", r -> {
            video(st, r.need("videoId"), false);
            Store.Comment root = st.comments.get(r.need("commentId"));
            if (root == null) throw Req.ApiError.notFound("评论不存在");
            // A reply id resolves to its root, so replies are always listed under the root
            // comment.
            if (root.rootId != null) root = st.comments.get(root.rootId);
            Set<String> exclude = new HashSet<>(ids(r.opt("topIds", "")));
            // With no topCommentId the empty string is added to the exclusions.
            exclude.add(r.opt("topCommentId", ""));
            List<Store.Comment> all = st.replies(root.id);
            all.removeIf(c -> exclude.contains(c.id));
            Store.Page<Store.Comment> p = Store.page(all, c -> c.id, r.opt("after", ""), Store.PAGE);
            List<JsonObject> records = new ArrayList<>();
            for (Store.Comment c : p.items) records.add(st.commentJson(c, r.user, r.base(), false, null));
            // total counts every reply of the root, while records leave out the excluded ones.
            return Store.obj("total", st.replies(root.id).size(), "after", p.after, "hotComments", new JsonArray(), "records", records);
        });

        s.route("POST", "/api/v1/comment/add", r -> {
            Store.User u = r.login();
            Store.Video v = video(st, r.need("videoId"), true);
            String text = r.opt("text", "").trim();
            // The text is trimmed first; empty text and more than 500 UTF-16 units are rejected. A
            // reply target only has to exist and belong to the same video.
            if (text.isEmpty()) throw Req.ApiError.rejected("评论内容为空");
            if (text.length() > 500) throw Req.ApiError.rejected("评论内容超过 500 字");
            String replyTo = r.opt("commentId", "");
            if (!replyTo.isEmpty()) {
                Store.Comment target = st.comments.get(replyTo);
                if (target == null || !target.videoId.equals(v.id)) throw Req.ApiError.notFound("要回复的评论不存在");
            }
            Store.Comment c = st.addComment(null, u, v, replyTo, text, System.currentTimeMillis());
            return Store.obj("createdCommentId", c.id, "awardCoin", 0, "finishTaskResult", false);
        });

        s.route("POST", "/api/v1/comment/delete", r -> {
            Store.User u = r.login();
            Store.Comment c = st.comments.get(r.need("commentId"));
            if (c == null) throw Req.ApiError.notFound("评论不存在");
            Store.Video v = st.videos.get(c.videoId);
            // Allowed for the commenter or the video's author; if the video itself is gone, only
            // the commenter may delete.
            if (!c.userId.equals(u.id) && (v == null || !v.authorId.equals(u.id))) {
                throw Req.ApiError.forbidden("只有评论者或视频作者可以删除该评论");
            }
            // Removes the comment and every comment whose rootId is its id, so deleting a root
            // also deletes its replies.
            st.comments.values().removeIf(x -> x == c || c.id.equals(x.rootId));
            return new JsonObject();
        });

        s.route("POST", "/api/v1/comment/support", r -> {
            Store.User u = r.login();
            Store.Comment c = st.comments.get(r.need("commentId"));
            if (c == null) throw Req.ApiError.notFound("评论不存在");
            // The result is read back from c.likes after the update, so it shows the stored state.
            st.likeComment(u, c, r.bool("support"), System.currentTimeMillis());
            return Store.obj("support", c.likes.containsKey(u.id), "supportNum", c.likes.size());
        });

        // ---------------------------------------------------------------- barrage

        s.route("GET", "/api/v1/danmu/list", r -> {
            // Barrage of a deleted video is still listed, in numeric progress order.
            Store.Video v = video(st, r.need("videoId"), false);
            // the app reads an XML document: <i><d p="seconds,type,fontsize,color,sent,pool,userId,id">text</d></i>
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><i>");
            st.barrage.stream().filter(b -> b.videoId.equals(v.id))
                    .sorted(Comparator.comparingDouble((Store.Barrage b) -> parseDouble(b.progress)))
                    .forEach(b -> xml.append("<d p=\"").append(String.join(",", b.progress, b.type, b.fontsize, b.color,
                            String.valueOf(b.time / 1000), b.pool, b.userId, b.id)).append("\">")
                            .append(b.text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</d>"));
            return xml.append("</i>").toString();
        });

        s.route("POST", "/api/v1/danmu/add", r -> {
            Store.User u = r.login();
            Store.Video v = video(st, r.need("vid"), true);
            String text = r.opt("text", "").trim();
            if (text.isEmpty()) throw Req.ApiError.rejected("弹幕内容为空");
            if (text.length() > 100) throw Req.ApiError.rejected("弹幕内容超过 100 字");
            Store.Barrage b = new Store.Barrage();
            b.id = st.nextId("d");
            b.videoId = v.id;
            b.userId = u.id;
            b.text = text;
            b.color = r.opt("color", "16777215");
            b.pool = r.opt("pool", "0");
            b.progress = r.opt("progress", "0");
            b.fontsize = r.opt("fontsize", "25");
            b.type = r.opt("type", "1");
            b.time = System.currentTimeMillis();
            // Parsing here only validates progress: a non-numeric value is refused before the item
            // is stored.
            parseDouble(b.progress);
            st.barrage.add(b);
            return Store.obj("id", b.id, "success", true);
        });

        // ---------------------------------------------------------------- publish and upload

        s.route("GET", "/api/v1/upload/video/address", r -> {
            Store.User u = r.login();
            Store.Upload up = new Store.Upload();
            // The reserved id becomes the video's id at publish time, and the upload is stored
            // under it, which is what publish looks up as requestId. The fsizeLimit of 200 × 1024
            // × 1024 bytes is the same limit the upload route enforces.
            up.videoId = st.nextId("v");
            up.token = "up-" + Store.newToken();
            up.userId = u.id;
            st.uploads.put(up.videoId, up);
            return Store.obj("videoId", up.videoId, "name", up.videoId + ".mp4", "token", up.token, "timeout", 3600,
                    "fsizeLimit", 200L * 1024 * 1024, "postUrl", r.base() + "/upload/video",
                    "url", r.base() + "/files/video/" + up.videoId + ".mp4");
        });

        s.route("POST", "/upload/video", r -> {
            String token = r.need("token");
            Store.Upload up = null;
            // A linear scan over all uploads; a second upload with the same token replaces the
            // stored bytes and file name.
            for (Store.Upload x : st.uploads.values()) if (x.token.equals(token)) up = x;
            if (up == null) throw new Req.ApiError(401, 200, "上传凭证无效");
            Req.Part file = r.parts.get("file");
            if (file == null || file.data.length == 0) throw Req.ApiError.bad("缺少参数：file");
            // 200L × 1024 × 1024 = 209,715,200 bytes, computed in long arithmetic.
            if (file.data.length > 200L * 1024 * 1024) throw Req.ApiError.rejected("文件过大");
            up.data = file.data;
            up.fileName = file.filename;
            return Store.obj("success", true, "videoId", up.videoId, "size", file.data.length);
        });

        s.route("POST", "/api/v1/upload/img/community", r -> {
            r.login();
            JsonArray images = new JsonArray();
            for (Req.Part p : r.parts.values()) {
                // Parts without a filename (plain form fields) and empty parts are skipped; each
                // image gets its own id, with ".png" when the content type or name says png and
                // ".jpg" otherwise.
                if (p.filename == null || p.data.length == 0) continue;
                String ext = p.contentType.contains("png") || p.filename.endsWith(".png") ? ".png" : ".jpg";
                String name = st.nextId("img") + ext;
                st.images.put(name, p.data);
                images.add(Store.obj("url", r.base() + "/files/img/" + name, "size", p.data.length));
            }
            if (images.size() == 0) throw Req.ApiError.bad("缺少参数：files");
            return Store.obj("code", 0, "images", images);
        });

        s.route("POST", "/api/v1/video/publish", r -> {
            Store.User u = r.login();
            JsonObject body;
            try {
                JsonElement e = Store.GSON.fromJson(r.bodyText(), JsonElement.class);
                // Same double-encoding unwrap as history sync; a body that does not parse is
                // treated like a missing one and fails on requestId.
                if (e != null && e.isJsonPrimitive()) e = Store.GSON.fromJson(e.getAsString(), JsonElement.class);
                body = e == null || !e.isJsonObject() ? null : e.getAsJsonObject();
            } catch (JsonParseException ex) {
                body = null;
            }
            if (body == null || !body.has("requestId")) throw Req.ApiError.bad("缺少参数：requestId");
            if (!body.has("videoInfo") || body.getAsJsonArray("videoInfo").size() == 0) throw Req.ApiError.bad("缺少参数：videoInfo");
            String id = body.get("requestId").getAsString();
            Store.Upload up = st.uploads.get(id);
            // The upload must belong to the caller, hold data and not have been published, so each
            // upload address yields at most one video.
            if (up == null || !up.userId.equals(u.id)) throw Req.ApiError.notFound("没有该上传地址：" + id);
            if (up.data == null) throw Req.ApiError.bad("视频文件尚未上传");
            if (up.published) throw Req.ApiError.bad("视频已发布");
            // Only the first videoInfo entry is used; missing fields fall back to 720 × 1280,
            // duration 0 and a default poster path.
            JsonObject info = body.getAsJsonArray("videoInfo").get(0).getAsJsonObject();
            Store.Video v = new Store.Video();
            v.id = id;
            v.authorId = u.id;
            v.title = body.has("title") ? body.get("title").getAsString() : "";
            v.source = body.has("source") && !body.get("source").isJsonNull() ? body.get("source").getAsString() : "origin";
            v.videoUrl = "/files/video/" + id + ".mp4";
            v.posterUrl = info.has("cover") && !info.get("cover").isJsonNull() ? info.get("cover").getAsString() : "/files/img/poster-" + id + ".png";
            v.width = info.has("width") ? info.get("width").getAsInt() : 720;
            v.height = info.has("height") ? info.get("height").getAsInt() : 1280;
            v.duration = info.has("duration") ? info.get("duration").getAsLong() : 0;
            // The tag is kept only when it names an existing island; otherwise the video stays
            // untagged.
            if (body.has("tagId") && st.islands.containsKey(body.get("tagId").getAsString())) v.tagId = body.get("tagId").getAsString();
            v.createTime = System.currentTimeMillis();
            // Stored under the upload's id, so videoUrl matches the url handed out by the
            // upload-address route.
            st.videos.put(v.id, v);
            up.published = true;
            return Store.obj("success", true, "videoId", v.id);
        });
    }

    /**
     * Candidates are every user except the viewer and those the viewer follows, ordered by fan
     * count with the most first and cut to ten.
     */
    static List<Store.User> recommendedAuthors(Store st, Store.User viewer) {
        List<Store.User> l = new ArrayList<>();
        for (Store.User u : st.users.values()) {
            if ((viewer == null || !viewer.id.equals(u.id)) && !st.isFollowing(viewer, u.id)) l.add(u);
        }
        l.sort(Comparator.comparingInt((Store.User u) -> st.fansOf(u.id).size()).reversed());
        return l.subList(0, Math.min(10, l.size()));
    }

    /** The video, or the error envelope (404; a deleted one too when it must be live). */
    static Store.Video video(Store st, String id, boolean mustBeLive) {
        Store.Video v = st.videos.get(id);
        if (v == null || (mustBeLive && !st.live(v))) throw Req.ApiError.notFound("视频不存在：" + id);
        return v;
    }

    /**
     * Either tagId or tagName must be given; Store.island decides how the two are matched.
     */
    private static Store.Island island(Store st, Req r) {
        String tagId = r.opt("tagId", "");
        String tagName = r.opt("tagName", "");
        if (tagId.isEmpty() && tagName.isEmpty()) throw Req.ApiError.bad("缺少参数：tagId");
        Store.Island i = st.island(tagId, tagName);
        if (i == null) throw Req.ApiError.notFound("岛屿不存在");
        return i;
    }

    /** Ids sent as a JSON array (["a","b"]) or as a comma list. */
    static List<String> ids(String raw) {
        List<String> out = new ArrayList<>();
        // A null or empty value gives an empty list.
        if (raw == null || raw.isEmpty()) return out;
        try {
            JsonElement e = Store.GSON.fromJson(raw, JsonElement.class);
            if (e != null && e.isJsonArray()) {
                // JSON nulls inside the array are skipped.
                for (JsonElement x : e.getAsJsonArray()) if (!x.isJsonNull()) out.add(x.getAsString());
                return out;
            }
        } catch (JsonParseException ignored) {
            // not JSON: a comma list
        }
        // Input that is not a JSON array, such as "a, b,,c", falls through to here and gives [a,
        // b, c]: parts are trimmed and blank ones dropped.
        for (String x : raw.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        return out;
    }

    /**
     * Turns a NumberFormatException into a bad-request error, so both the barrage add check and
     * the barrage list sort refuse non-numeric progress the same way.
     */
    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw Req.ApiError.bad("不是数字：progress");
        }
    }
}
