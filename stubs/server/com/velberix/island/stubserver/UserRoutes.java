/*
 * Part of the stand-in for the app's backend server (see StubServer): user detail, works, likes
 * and collections, follows of users and islands, recommended authors, notices (UserFeedService),
 * and profile edits (UserEditService, the AvatarApi upload).
 */
package com.velberix.island.stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class UserRoutes {
    static final int NAME_LIMIT = 20;
    static final int SIGN_LIMIT = 50;

    private UserRoutes() {
    }

    static void register(StubServer s) {
        Store st = s.store;

        s.route("GET", "/api/v1/user/detail", r -> st.userJson(target(st, r, "authorId"), r.user, r.base()));

        // MyVideoList: records (the videos), total, after, hasMore
        s.route("GET", "/api/v1/user/pub-list", r -> {
            Store.User u = target(st, r, "authorId");
            List<Store.Video> all = Store.newestFirst(st.liveVideos().stream()
                    .filter(v -> v.authorId.equals(u.id)).collect(Collectors.toList()), v -> v.createTime);
            return videoList(st, r, all);
        });
        s.route("GET", "/api/v1/user/like-list", r -> {
            Store.User u = target(st, r, "authorId");
            List<Store.Video> all = Store.newestFirst(st.liveVideos().stream()
                    .filter(v -> v.likes.containsKey(u.id)).collect(Collectors.toList()), v -> v.likes.get(u.id));
            return videoList(st, r, all);
        });
        s.route("POST", "/api/v1/user/collect/list", r -> {
            Store.User u = target(st, r, "authorId");
            if (u.collectHide && (r.user == null || !r.user.id.equals(u.id))) throw Req.ApiError.forbidden("该用户的收藏已隐藏");
            List<Store.Video> all = Store.recentKeys(st.collections.get(u.id)).stream()
                    .map(st.videos::get).filter(st::live).collect(Collectors.toList());
            return videoList(st, r, all);
        });
        s.route("POST", "/api/v1/user/collect", r -> {
            Store.User u = r.login();
            Store.Video v = FeedRoutes.video(st, r.need("announceId"), true);
            st.collections.computeIfAbsent(u.id, k -> new LinkedHashMap<>()).putIfAbsent(v.id, System.currentTimeMillis());
            return "success";
        });
        s.route("POST", "/api/v1/user/uncollect", r -> {
            Store.User u = r.login();
            Store.Video v = FeedRoutes.video(st, r.need("announceId"), false);
            st.collections.getOrDefault(u.id, new LinkedHashMap<>()).remove(v.id);
            return "success";
        });
        s.route("POST", "/api/v1/user/collect/hide", r -> {
            Store.User u = r.login();
            u.collectHide = r.bool("action");
            return "success";
        });

        s.route("GET", "/api/v1/recommend/author/list", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (Store.User u : FeedRoutes.recommendedAuthors(st, r.user)) out.add(st.userJson(u, r.user, r.base()));
            return Store.obj("records", out);
        });

        // ---- follows of users
        s.route("POST", "/api/v1/user/focus/submit", r -> {
            Store.User me = r.login();
            Store.User other = st.users.get(r.need("followee"));
            if (other == null) throw Req.ApiError.notFound("用户不存在");
            if (other == me) throw Req.ApiError.bad("不能关注自己");
            if (st.follows.computeIfAbsent(me.id, k -> new LinkedHashMap<>()).putIfAbsent(other.id, System.currentTimeMillis()) == null) {
                other.hasNewFans = true;
            }
            return Store.obj("success", true, "follows", true, "fansCnt", st.fansOf(other.id).size());
        });
        s.route("POST", "/api/v1/user/focus/cancel", r -> {
            Store.User me = r.login();
            Store.User other = st.users.get(r.need("followee"));
            if (other == null) throw Req.ApiError.notFound("用户不存在");
            st.follows.getOrDefault(me.id, new LinkedHashMap<>()).remove(other.id);
            return Store.obj("success", true, "follows", false, "fansCnt", st.fansOf(other.id).size());
        });
        // UserRelationData: total, after, hasMore, followRefresh, followRefreshCopy, records
        s.route("GET", "/api/v1/user/focus/list", r -> {
            Store.User u = target(st, r, "targetUser");
            List<String> ids = Store.recentKeys(st.follows.get(u.id));
            return relation(st, r, ids, r.integer("size", Store.PAGE));
        });
        s.route("GET", "/api/v1/user/fans/list", r -> {
            Store.User u = target(st, r, "targetUser");
            if (r.user == u) u.hasNewFans = false;
            return relation(st, r, st.fansOf(u.id), Store.PAGE);
        });

        // ---- follows of islands
        s.route("POST", "/api/v1/user/island/focus", r -> {
            Store.User u = r.login();
            Store.Island i = st.island(r.opt("tagId", ""), r.opt("tagName", ""));
            if (r.opt("tagId", "").isEmpty() && r.opt("tagName", "").isEmpty()) throw Req.ApiError.bad("缺少参数：tagId");
            if (i == null) throw Req.ApiError.notFound("岛屿不存在");
            Map<String, Long> mine = st.islandFollows.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
            boolean follow = r.opt("status") == null ? !mine.containsKey(i.tagId) : r.bool("status");
            if (follow) mine.putIfAbsent(i.tagId, System.currentTimeMillis());
            else mine.remove(i.tagId);
            return String.valueOf(follow);
        });
        // UserIslandData: total, after, hasMore, followRefresh, followRefreshCopy, followIslandRefresh, records
        s.route("GET", "/api/v1/user/island/focus-list", r -> {
            Store.User u = target(st, r, "targetUser");
            List<Store.Island> all = Store.recentKeys(st.islandFollows.get(u.id)).stream()
                    .map(st.islands::get).filter(i -> i != null).collect(Collectors.toList());
            Store.Page<Store.Island> p = Store.page(all, i -> i.tagId, r.opt("after", ""), Store.PAGE);
            List<JsonObject> records = new ArrayList<>();
            for (Store.Island i : p.items) records.add(st.islandJson(i, r.user, r.base()));
            return Store.obj("total", p.total, "after", p.after, "hasMore", p.hasMore, "followRefresh", 0,
                    "followRefreshCopy", 0, "followIslandRefresh", 0, "records", records);
        });

        // ---- notices: MessageRecordsData {total, after, hasMore, records}
        s.route("GET", "/api/v1/notice/reply", r -> notices(st, r, "reply"));
        s.route("GET", "/api/v1/notice/fav/list", r -> notices(st, r, "fav"));
        s.route("POST", "/api/v1/notice/focus/reset", r -> {
            Store.User u = r.login();
            String type = r.need("type");
            long now = System.currentTimeMillis();
            if (type.equals("person")) {
                u.lastFocusView = now;
            } else if (type.equals("island")) {
                for (String tag : st.islandFollows.getOrDefault(u.id, Map.of()).keySet()) st.islandViews.put(u.id + "|" + tag, now);
            } else {
                throw Req.ApiError.bad("未知类型：" + type);
            }
            return new JsonObject();
        });
        // UnReadMessage: replyCount, likeCount, fansCount, total
        s.route("GET", "/api/v1/notice/unReadCnt", r -> {
            Store.User u = r.login();
            long reply = st.notices.stream().filter(n -> n.to.equals(u.id) && n.kind.equals("reply") && n.time > u.replyReadTime).count();
            long like = st.notices.stream().filter(n -> n.to.equals(u.id) && n.kind.equals("fav") && n.time > u.likeReadTime).count();
            int fans = u.hasNewFans ? 1 : 0;
            return Store.obj("replyCount", reply, "likeCount", like, "fansCount", fans, "total", reply + like + fans);
        });
        s.route("GET", "/api/v4/feedback/unread/count", r -> {
            r.login();
            return 0;
        });

        // ---- profile edits
        s.route("POST", "/api/v1/user/edit/name", r -> {
            Store.User u = r.login();
            String name = r.need("name");
            if (name.length() > NAME_LIMIT) throw Req.ApiError.rejected("昵称超过 " + NAME_LIMIT + " 个字");
            for (Store.User x : st.users.values()) {
                if (x != u && name.equals(x.nickname)) throw Req.ApiError.rejected("昵称已被占用");
            }
            u.nickname = name;
            return "success";
        });
        s.route("POST", "/api/v1/user/edit/icon", r -> {
            Store.User u = r.login();
            String icon = r.need("icon");
            if (icon.startsWith("http://") || icon.startsWith("https://") || icon.startsWith("/files/")) {
                u.headIcon = icon;
            } else {
                byte[] data;
                try {
                    String b64 = icon.contains(",") ? icon.substring(icon.indexOf(',') + 1) : icon;
                    data = b64.contains("-") || b64.contains("_") ? Base64.getUrlDecoder().decode(b64) : Base64.getMimeDecoder().decode(b64);
                } catch (IllegalArgumentException e) {
                    throw Req.ApiError.bad("头像既不是网址也不是 base64 图片数据");
                }
                if (data.length == 0) throw Req.ApiError.bad("头像为空");
                boolean png = data.length > 4 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
                String name = "avatar-" + u.id + "-" + st.nextId("") + (png ? ".png" : ".jpg");
                st.images.put(name, data);
                u.headIcon = "/files/img/" + name;
            }
            return Store.abs(r.base(), u.headIcon);
        });
        s.route("POST", "/api/v1/user/edit/baseinfo", r -> {
            Store.User u = r.login();
            int gender = r.integer("gender", u.gender);
            if (gender < -1 || gender > 2) throw Req.ApiError.bad("性别须为 -1、0、1 或 2");
            u.gender = gender;
            u.birthday = r.opt("birthday", u.birthday);
            u.province = r.opt("province", u.province);
            u.city = r.opt("city", u.city);
            u.district = r.opt("district", u.district);
            return "success";
        });
        s.route("POST", "/api/v1/user/edit/sign", r -> {
            Store.User u = r.login();
            String sign = r.opt("sign");
            if (sign == null) throw Req.ApiError.bad("缺少参数：sign");
            if (sign.length() > SIGN_LIMIT) throw Req.ApiError.rejected("签名超过 " + SIGN_LIMIT + " 个字");
            u.sign = sign;
            return "success";
        });
    }

    /** The user named by the parameter, or the signed-in user when it is empty. */
    private static Store.User target(Store st, Req r, String param) {
        String id = r.opt(param, "");
        if (id.isEmpty()) return r.login();
        Store.User u = st.users.get(id);
        if (u == null) throw Req.ApiError.notFound("用户不存在：" + id);
        return u;
    }

    private static JsonObject videoList(Store st, Req r, List<Store.Video> all) {
        Store.Page<Store.Video> p = Store.page(all, v -> v.id, r.opt("after", ""), Store.PAGE);
        return Store.obj("records", st.videosJson(p.items, r.user, r.base()), "total", p.total, "after", p.after, "hasMore", p.hasMore);
    }

    private static JsonObject relation(Store st, Req r, List<String> ids, int size) {
        Store.Page<String> p = Store.page(ids, id -> id, r.opt("after", ""), size);
        List<JsonObject> records = new ArrayList<>();
        for (String id : p.items) records.add(st.userJson(st.users.get(id), r.user, r.base()));
        // The app's relation lists end on an empty page: the last page's after points past its last user.
        String after = p.items.isEmpty() ? r.opt("after", "") : p.items.get(p.items.size() - 1);
        return Store.obj("total", p.total, "after", after, "hasMore", p.hasMore, "followRefresh", 0,
                "followRefreshCopy", 0, "records", records);
    }

    private static JsonObject notices(Store st, Req r, String kind) {
        Store.User u = r.login();
        List<Store.Notice> all = Store.newestFirst(st.notices.stream()
                .filter(n -> n.to.equals(u.id) && n.kind.equals(kind)).collect(Collectors.toList()), n -> n.time);
        String after = r.opt("after", "");
        Store.Page<Store.Notice> p = Store.page(all, n -> n.id, after, Store.PAGE);
        if (after.isEmpty()) {
            if (kind.equals("reply")) u.replyReadTime = System.currentTimeMillis();
            else u.likeReadTime = System.currentTimeMillis();
        }
        List<JsonObject> records = new ArrayList<>();
        for (Store.Notice n : p.items) records.add(st.noticeJson(n, u, r.base()));
        return Store.obj("total", p.total, "after", p.after, "hasMore", p.hasMore, "records", records);
    }
}
