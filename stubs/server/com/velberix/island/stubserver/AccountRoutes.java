/*
 * Part of the stand-in for the app's backend server (see StubServer): sign-in and account
 * (AccountApi), push registration (PushApi), the missing ApiClient's config / patch / track
 * calls, the upgrade check, and the log (LogApi) and tracker (TrackerApi) sinks.
 */
package com.velberix.island.stubserver;

import com.google.gson.JsonObject;

import java.util.regex.Pattern;

/**
 * Mounts the account-side routes on a StubServer; every handler closes over the server's single
 * Store, so users, sessions, phone codes, devices, watch history and log lines are shared with all
 * other routes. Phone numbers pass through phone() before any store call, and login and all three
 * binding routes hand the code to Store.checkCode, so one code-sending handler serves them all.
 * Login finds or creates a user and starts a session; later calls identify the caller through
 * Req.login. The upgrade and OTA routes answer from Store.upgrade and from the bytes of
 * s.updateApk().
 */
final class AccountRoutes {
    /**
     * A wechat login code is this prefix followed by a non-empty id, and the remainder becomes the
     * user's wechatId: "stub-wechat-abc" gives "abc".
     */
    static final String WECHAT_PREFIX = "stub-wechat-";
    /**
     * Used with matches(), so the whole value must be "1" plus exactly ten digits: 13800000000
     * passes, while a 12-digit number or one starting with 2 fails.
     */
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");

    private AccountRoutes() {
    }

    /**
     * Called once per server; the build timestamp used by the OTA routes is also taken here, at
     * registration time.
     */
    static void register(StubServer s) {
        Store st = s.store;

        // ---- phone codes: kept per phone, printed, checked (and used up) by login and binding
        StubServer.Route sendCode = r -> {
            // The phone is validated before a code is stored, and the same handler is mounted on
            // both a GET and a POST path; the answer is an empty JSON object.
            st.sendCode(phone(r, "phoneNumber"));
            return new JsonObject();
        };
        s.route("GET", "/api/oauth/phone/code", sendCode);
        s.route("POST", "/api/oauth/message", sendCode);

        // ---- login: type wechat (code = token of the social-login stand-in) or phonenumber
        s.route("POST", "/api/oauth/login", r -> {
            // For type wechat the code is the prefixed token; for phonenumber it is the SMS code
            // sent earlier.
            String type = r.need("type");
            String code = r.need("code");
            Store.User u;
            boolean isNew = false;
            if (type.equals("wechat")) {
                // Rejects tokens without the prefix and the bare prefix itself, so the derived
                // wechatId is never empty.
                if (!code.startsWith(WECHAT_PREFIX) || code.length() == WECHAT_PREFIX.length()) {
                    throw new Req.ApiError(1003, 200, "微信登录凭证无效");
                }
                String wechatId = code.substring(WECHAT_PREFIX.length());
                u = null;
                // A linear scan over all users; if several share the id, the last match in the
                // map's iteration order is used.
                for (Store.User x : st.users.values()) if (wechatId.equals(x.wechatId)) u = x;
                if (u == null) {
                    u = st.newUser("微信用户");
                    u.wechatId = wechatId;
                    isNew = true;
                }
            } else if (type.equals("phonenumber")) {
                String phone = phone(r, "phoneNumber");
                // The code is checked before the user lookup, so a failing code never creates a
                // user.
                st.checkCode(phone, code);
                u = st.userByPhone(phone);
                if (u == null) {
                    u = st.newUser("岛民");
                    u.phone = phone;
                    isNew = true;
                }
            } else {
                throw Req.ApiError.bad("不支持的登录方式：" + type);
            }
            // isNew is true only when this request created the user; a fresh session token is
            // started on every successful login.
            return st.loginJson(u, st.startSession(u), type, isNew, r.base());
        });

        s.route("GET", "/api/oauth/logout", r -> {
            // login() runs first, so logout needs a signed-in caller; then only this request's own
            // token is dropped from the sessions.
            r.login();
            st.sessions.remove(r.token);
            return new JsonObject();
        });

        // ---- phone binding (signed in)
        s.route("POST", "/api/v1/bind/phone", r -> {
            Store.User u = r.login();
            String phone = phone(r, "phoneNumber");
            // Binding reads the code from key, whereas the check and change routes read it from
            // smsCode.
            st.checkCode(phone, r.need("key"));
            bindPhone(st, u, phone);
            return "success";
        });
        s.route("GET", "/api/v1/bind/phone/check", r -> {
            Store.User u = r.login();
            String phone = phone(r, "phoneNumber");
            // Only the phone already bound to the caller is accepted, and then the code is
            // verified; nothing on the user changes.
            if (!phone.equals(u.phone)) throw new Req.ApiError(1002, 200, "不是已绑定的手机号");
            st.checkCode(phone, r.need("smsCode"));
            return "success";
        });
        s.route("POST", "/api/v1/bind/phone/change", r -> {
            Store.User u = r.login();
            String phone = phone(r, "phoneNumber");
            st.checkCode(phone, r.need("smsCode"));
            // Shares bindPhone with the bind route, so both refuse a phone held by another
            // account.
            bindPhone(st, u, phone);
            return "success";
        });

        // ---- push
        s.route("POST", "/api/push/register", r -> {
            // Stores the registration id on the signed-in user, replacing any earlier one.
            r.login().pushRegId = r.need("regId");
            return "success";
        });

        // ---- the missing ApiClient's calls
        s.route("GET", "/api/v1/config/android", r -> {
            String key = r.need("key");
            // An unknown key is an error; the stored value is serialised and every "{base}" in it
            // is replaced by this request's base address, so stored URLs follow whichever host the
            // client used.
            if (!st.config.has(key)) throw Req.ApiError.notFound("没有该配置：" + key);
            return Store.GSON.toJson(st.config.get(key)).replace("{base}", r.base());
        });
        s.route("GET", "/api/v1/patch/info", r -> {
            String key = r.need("key");
            // Unlike config, an unknown patch key yields an empty string rather than an error,
            // with the same "{base}" substitution for known keys.
            return st.patches.has(key) ? Store.GSON.toJson(st.patches.get(key)).replace("{base}", r.base()) : "";
        });
        s.route("GET", "/api/v1/track", r -> {
            String type = r.need("type");
            // Device id order: the deviceId parameter, else the deviceId cookie, else "user-" plus
            // the id for a signed-in caller, else "anonymous". A signed-in user u7 sending neither
            // becomes "user-u7".
            String device = r.opt("deviceId", r.cookies.getOrDefault("deviceId", r.user == null ? "anonymous" : "user-" + r.user.id));
            boolean isNew = false;
            switch (type) {
                case "APP_START":
                case "FIRST_START":
                    // Set.add is true only the first time, so isNew marks the first start ever
                    // seen for that device; both start types share the one set.
                    isNew = st.devices.add(device);
                    break;
                case "VIEW":
                    // An unknown page id changes nothing but is still logged below. For a
                    // signed-in viewer the history entry is created as {0, 0} if absent and only
                    // its view time (slot 1) is set, keeping any stored endpoint.
                    Store.Video v = st.videos.get(r.opt("page", ""));
                    if (v != null) {
                        v.viewCount++;
                        if (r.user != null) {
                            long[] h = st.history.computeIfAbsent(r.user.id, k -> new java.util.LinkedHashMap<>())
                                    .computeIfAbsent(v.id, k -> new long[]{0, 0});
                            h[1] = System.currentTimeMillis();
                        }
                    }
                    break;
                case "APP_EXIT":
                case "USER_ACTIVE":
                    break;
                default:
                    // Unknown types fail before anything is logged.
                    throw Req.ApiError.bad("未知的统计类型：" + type);
            }
            st.logs.add("track " + type + " " + r.opt("page", ""));
            return Store.obj("isNew", isNew, "type", type);
        });

        // ---- HTTP DNS: DomainModel {host, ips: [{ip, port, ttl}]}; an unknown domain has no addresses
        s.route("GET", "/api/v1/httpdns", r -> {
            String domain = r.need("domain");
            com.google.gson.JsonArray ips = new com.google.gson.JsonArray();
            if (st.dns.has(domain)) {
                // Each stored address string becomes an entry with port 80 and ttl 60.
                for (com.google.gson.JsonElement ip : st.dns.getAsJsonArray(domain)) ips.add(Store.obj("ip", ip.getAsString(), "port", 80, "ttl", 60));
            }
            return Store.obj("host", domain, "ips", ips);
        });

        // ---- upgrade check: UpdateModel {needUpgrade, pkgInfo}
        s.route("GET", "/api/v1/upgrade/check", r -> {
            // Any negative value is refused, including the default used when the parameter is
            // absent.
            int current = r.integer("versionCode", -1);
            if (current < 0) throw Req.ApiError.bad("缺少参数：versionCode");
            JsonObject up = st.upgrade;
            // A client at versionCode 5 against a stored 6 gets needUpgrade true; pkgInfo is built
            // each time but sent only when an upgrade is needed, with size and MD5 taken from the
            // same updateApk() bytes.
            boolean need = current < up.get("versionCode").getAsInt();
            byte[] apk = s.updateApk();
            JsonObject pkg = Store.obj("pkgUrl", r.base() + "/files/update.apk", "pkgSize", apk.length,
                    "messages", up.get("messages").getAsString(), "versionCode", up.get("versionCode").getAsString(),
                    "versionName", up.get("versionName").getAsString(), "pkgHash", StubServer.md5(apk),
                    "forceUpdate", up.get("forceUpdate").getAsInt(), "recommendUpdate", up.get("recommendUpdate").getAsInt(),
                    "summary", up.get("summary").getAsString());
            return Store.obj("needUpgrade", need, "pkgInfo", need ? pkg : null);
        });

        // ---- the internal build server (UpdatePrefs' setting, by default this server): the newest
        // internal package as "md5 length versionCode buildTime", built when the server started
        String built = new java.text.SimpleDateFormat("yyyy-MM-dd_HH-mm").format(new java.util.Date());
        // The version field is the same stored versionCode the upgrade check compares against, and
        // the build time stays fixed until the server restarts.
        s.route("GET", "/ota/newFile.txt", r -> {
            byte[] apk = s.updateApk();
            return Req.Raw.text(StubServer.md5(apk) + " " + apk.length + " " + st.upgrade.get("versionCode").getAsString() + " " + built);
        });
        s.route("GET", "/ota/internal.apk", r -> new Req.Raw(200, "application/vnd.android.package-archive", s.updateApk()));
        s.route("GET", "/ota/updateMsg.txt", r -> Req.Raw.text(st.upgrade.get("messages").getAsString()));

        // ---- logs (LogApi) and tracker (TrackerApi): plain answers, entries kept
        for (String p : new String[]{"/log/uploadApiLog", "/log/uploadAppUserAction", "/log/uploadmobilexception", "/log/uploadApmData"}) {
            // p is captured per loop iteration, so each route logs its own path; an empty form is
            // refused and any accepted body gets the same fixed JSON text.
            s.route("POST", p, r -> {
                if (r.form.isEmpty()) throw Req.ApiError.bad("日志为空");
                st.logs.add(p + " " + r.form);
                return Req.Raw.text("{\"status\":200,\"msg\":\"ok\"}");
            });
        }
        s.route("POST", "/log/uploadAppDump", r -> {
            // Needs a non-empty multipart part named file; only its name, size and the module
            // parameter are logged, not the bytes.
            Req.Part file = r.parts.get("file");
            if (file == null || file.data.length == 0) throw Req.ApiError.bad("缺少参数：file");
            st.logs.add("/log/uploadAppDump " + file.filename + " " + file.data.length + " bytes module=" + r.opt("module"));
            return Req.Raw.text("{\"status\":200,\"msg\":\"ok\"}");
        });
        s.route("GET", "/tracker", r -> {
            // Tracker events arrive in the query string; an empty query is refused.
            if (r.query.isEmpty()) throw Req.ApiError.bad("事件为空");
            st.logs.add("/tracker " + r.query);
            return Req.Raw.text("ok");
        });
    }

    /**
     * Reads a required parameter and enforces PHONE; every route that takes a phone number goes
     * through here.
     */
    private static String phone(Req r, String name) {
        String p = r.need(name);
        if (!PHONE.matcher(p).matches()) throw Req.ApiError.bad("手机号格式不正确");
        return p;
    }

    private static void bindPhone(Store st, Store.User u, String phone) {
        Store.User other = st.userByPhone(phone);
        // A phone already on this same user is accepted again without change; one held by any
        // other user is refused.
        if (other != null && other != u) throw new Req.ApiError(1002, 200, "该手机号已绑定其他账号");
        u.phone = phone;
    }
}
