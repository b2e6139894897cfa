/*
 * Stand-in for the app's backend server, which can't be had: a small HTTP server on this machine
 * (JDK HttpServer + Gson) that serves every endpoint the app's Retrofit interfaces call (account,
 * push, logs, tracker, config/patch/track, feed, comments, islands, barrage, user, settings,
 * publish and upload, upgrade check) plus the plain files the app downloads (images, videos, the
 * island map package, the update apk, the web pages with index.html at the root for the app's #/
 * routes), in the app's envelope {status, msg, data, url} with status 200 for success. All state
 * is kept in memory (Store), seeded from stubs/server/seed.json (path relative to the repo root,
 * the working directory).
 *
 * Start: java -cp <classes>:<gson jar> com.velberix.island.stubserver.StubServer <port> [seed.json]
 * In tests: StubServer s = StubServer.start(0); ... s.baseUrl() ... s.stop();
 * The session is the business_token cookie handed out by /api/oauth/login.
 */
package com.velberix.island.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class StubServer {
    public static final String DEFAULT_SEED = "stubs/server/seed.json";

    interface Route {
        Object handle(Req r) throws Exception;
    }

    final Store store = new Store();
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private StubServer(int port, Path seed) throws IOException {
        store.load(Store.GSON.fromJson(Files.readString(seed), JsonObject.class));
        AccountRoutes.register(this);
        FeedRoutes.register(this);
        UserRoutes.register(this);
        route("GET", "/", r -> new Req.Raw(200, "text/html; charset=utf-8", store.pages.get("index.html").getAsString().getBytes(StandardCharsets.UTF_8)));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts on the port (0 picks a free one) with the seed at stubs/server/seed.json. */
    public static StubServer start(int port) throws IOException {
        return start(port, Paths.get(DEFAULT_SEED));
    }

    public static StubServer start(int port, Path seed) throws IOException {
        if (!Files.exists(seed)) throw new IOException("seed file not found: " + seed.toAbsolutePath());
        return new StubServer(port, seed);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last sign-in code sent to the phone (also printed to stdout), for tests. */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.lastCode(phone);
        }
    }

    /** The push registration id the user's app last sent (POST /api/push/register), for tests. */
    public String pushRegId(String userId) {
        synchronized (store) {
            Store.User u = store.users.get(userId);
            return u == null ? null : u.pushRegId;
        }
    }

    /** What the log and tracker sinks received, one line an entry, for tests. */
    public List<String> logs() {
        synchronized (store) {
            return new ArrayList<>(store.logs);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: StubServer <port> [seed.json]");
            System.exit(2);
        }
        StubServer s = start(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : DEFAULT_SEED));
        System.out.println("[stub-server] listening on " + s.baseUrl());
    }

    void route(String method, String path, Route r) {
        routes.put(method + " " + path, r);
    }

    // ---------------------------------------------------------------- dispatch

    private void serve(HttpExchange ex) throws IOException {
        Req r = null;
        try {
            r = new Req(ex, "127.0.0.1:" + port());
            Route route = routes.get(r.method + " " + r.path);
            if (route == null && r.path.startsWith("/files/") && (r.method.equals("GET") || r.method.equals("HEAD"))) {
                route = this::file;
            }
            if (route == null) {
                boolean other = routes.keySet().stream().anyMatch(k -> k.endsWith(" " + ex.getRequestURI().getPath()));
                throw new Req.ApiError(other ? 405 : 404, other ? 405 : 404, "接口不存在：" + r.method + " " + r.path);
            }
            Object out;
            synchronized (store) {
                r.user = store.userByToken(r.token);
                out = route.handle(r);
            }
            if (out instanceof Req.Raw) {
                Req.Raw raw = (Req.Raw) out;
                send(ex, raw.code, raw.type, raw.data);
            } else {
                send(ex, 200, envelope(200, "success", out, null));
            }
        } catch (Req.ApiError e) {
            send(ex, e.http, envelope(e.status, e.getMessage(), null, r == null ? null : r.path));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, envelope(500, "服务器错误：" + e, null, r == null ? null : r.path));
        }
    }

    private static String envelope(int status, String msg, Object data, String url) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data instanceof JsonElement ? (JsonElement) data : Store.tree(data));
        if (url != null) o.addProperty("url", url);
        return Store.GSON.toJson(o);
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(code, head || data.length == 0 ? -1 : data.length);
        if (!head) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
        ex.close();
    }

    // ---------------------------------------------------------------- files

    private Object file(Req r) throws IOException {
        String name = r.path.substring("/files/".length());
        if (name.equals("map.zip")) return new Req.Raw(200, "application/zip", mapPackage(r.base()));
        if (name.equals("update.apk")) return new Req.Raw(200, "application/vnd.android.package-archive", updateApk());
        if (name.startsWith("web/") && store.pages.has(name.substring(4))) {
            return new Req.Raw(200, "text/html; charset=utf-8", store.pages.get(name.substring(4)).getAsString().getBytes(StandardCharsets.UTF_8));
        }
        if (name.startsWith("img/")) {
            String img = name.substring(4);
            byte[] up = store.images.get(img);
            if (up != null) return new Req.Raw(200, img.endsWith(".png") ? "image/png" : "image/jpeg", up);
            boolean poster = img.startsWith("poster-");
            return new Req.Raw(200, "image/png", png(poster ? 90 : 64, poster ? 160 : 64, 0x404040 | (img.hashCode() & 0xBFBFBF)));
        }
        if (name.startsWith("video/")) {
            String id = name.substring(6).replace(".mp4", "");
            Store.Upload u = store.uploads.get(id);
            if (u != null && u.data != null) return new Req.Raw(200, "video/mp4", u.data);
            if (store.videos.containsKey(id)) {
                // Seeded videos come back as one text line repeated 64 times under the video/mp4
                // type; that body is not an MP4 container, so a player cannot decode it as a real
                // video file.
                return new Req.Raw(200, "video/mp4", ("stub video " + id + "\n").repeat(64).getBytes(StandardCharsets.UTF_8));
            }
        }
        throw new Req.ApiError(404, 404, "文件不存在：" + name);
    }

    /** The island map package: map<version>/ with drawable/ and map.json (the island entities). */
    byte[] mapPackage(String base) throws IOException {
        int version = mapVersion();
        com.google.gson.JsonArray entities = new com.google.gson.JsonArray();
        for (Store.Island i : store.islands.values()) entities.add(store.islandEntityJson(i, base));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("map" + version + "/"));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("map" + version + "/drawable/"));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("map" + version + "/map.json"));
            zip.write(Store.GSON.toJson(entities).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    int mapVersion() {
        JsonObject global = store.config.has("android_global") ? store.config.getAsJsonObject("android_global") : new JsonObject();
        return global.has("island_map_version") ? global.get("island_map_version").getAsInt() : 1;
    }

    /** The update package offered by the upgrade check: an archive naming the offered version. */
    byte[] updateApk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // The update package is a plain zip holding a text AndroidManifest.xml and a
            // version.txt; it has no compiled manifest, no code and no signature, so unlike a real
            // Android package it cannot be installed, and it only carries the versionCode and
            // versionName from the upgrade seed.
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest versionCode=\"" + store.upgrade.get("versionCode").getAsString() + "\"/>").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(store.upgrade.get("versionName").getAsString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A plain one-colour RGB PNG. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    z.write(rgb >> 16 & 0xFF);
                    z.write(rgb >> 8 & 0xFF);
                    z.write(rgb & 0xFF);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
