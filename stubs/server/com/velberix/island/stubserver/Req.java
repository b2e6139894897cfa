/*
 * Part of the stand-in for the app's backend server (see StubServer): one parsed HTTP request
 * (query, form, multipart, JSON body, cookies, signed-in user), the error it may end in, and a
 * raw (non-envelope) response.
 */
package com.velberix.island.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {
    final String method;
    final String path;
    final String host;
    final String contentType;
    final byte[] body;
    final Map<String, String> query = new HashMap<>();
    final Map<String, String> form = new HashMap<>();
    final Map<String, Part> parts = new HashMap<>();
    final Map<String, String> cookies = new HashMap<>();
    /** Session token from the business_token cookie, and the user it belongs to (null if none). */
    String token;
    Store.User user;

    Req(HttpExchange ex, String fallbackHost) throws IOException {
        method = ex.getRequestMethod().toUpperCase();
        path = ex.getRequestURI().getPath();
        String h = ex.getRequestHeaders().getFirst("Host");
        host = h == null || h.isEmpty() ? fallbackHost : h;
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        contentType = ct == null ? "" : ct;
        body = readAll(ex.getRequestBody());
        parsePairs(ex.getRequestURI().getRawQuery(), query);
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            parsePairs(new String(body, StandardCharsets.UTF_8), form);
        } else if (contentType.startsWith("multipart/")) {
            parseMultipart();
        }
        List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
        if (cookieHeaders != null) {
            for (String line : cookieHeaders) {
                for (String c : line.split(";")) {
                    int eq = c.indexOf('=');
                    if (eq > 0) cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                }
            }
        }
        token = cookies.get("business_token");
    }

    String base() {
        return "http://" + host;
    }

    String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** A parameter from the query, the form or a text part; null when absent. */
    String opt(String name) {
        String v = query.get(name);
        if (v == null) v = form.get(name);
        if (v == null && parts.containsKey(name)) v = parts.get(name).text();
        return v;
    }

    String opt(String name, String def) {
        String v = opt(name);
        return v == null ? def : v;
    }

    /** A parameter that must be present and non-empty, else the error envelope (status 400). */
    String need(String name) {
        String v = opt(name);
        if (v == null || v.trim().isEmpty()) throw ApiError.bad("缺少参数：" + name);
        return v.trim();
    }

    boolean bool(String name) {
        String v = need(name);
        if (!v.equals("true") && !v.equals("false")) throw ApiError.bad("不是布尔值：" + name);
        return v.equals("true");
    }

    int integer(String name, int def) {
        String v = opt(name);
        if (v == null || v.isEmpty()) return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw ApiError.bad("不是数字：" + name);
        }
    }

    /** The signed-in user; without a session cookie status 401, with an unknown one HTTP 401. */
    Store.User login() {
        if (user != null) return user;
        if (token == null || token.isEmpty()) throw new ApiError(401, 200, "请先登录");
        throw new ApiError(401, 401, "登录已过期，请重新登录");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parsePairs(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private void parseMultipart() {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            Part p = new Part();
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    Matcher m = NAME.matcher(line);
                    if (m.find()) p.name = m.group(1);
                    Matcher f = FILENAME.matcher(line);
                    if (f.find()) p.filename = f.group(1);
                } else if (lower.startsWith("content-type:")) {
                    p.contentType = line.substring(13).trim();
                }
            }
            p.data = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            if (p.name != null) parts.put(p.name, p);
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static final class Part {
        String name;
        String filename;
        String contentType = "application/octet-stream";
        byte[] data;

        /** A text part; Retrofit may send a String part JSON-quoted, so the quotes are dropped. */
        String text() {
            String s = new String(data, StandardCharsets.UTF_8).trim();
            if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) s = s.substring(1, s.length() - 1);
            return s;
        }
    }

    /** Ends a request with the app's error envelope: a non-200 status and a msg. */
    static final class ApiError extends RuntimeException {
        final int status;
        final int http;

        ApiError(int status, int http, String msg) {
            super(msg);
            this.status = status;
            this.http = http;
        }

        static ApiError bad(String msg) {
            return new ApiError(400, 200, msg);
        }

        static ApiError notFound(String msg) {
            return new ApiError(404, 200, msg);
        }

        static ApiError forbidden(String msg) {
            return new ApiError(403, 200, msg);
        }

        /** Content the server refuses; the app shows the msg for this status (2005). */
        static ApiError rejected(String msg) {
            return new ApiError(2005, 200, msg);
        }
    }

    /** A response sent as is, outside the envelope (files, log and tracker answers). */
    static final class Raw {
        final int code;
        final String type;
        final byte[] data;

        Raw(int code, String type, byte[] data) {
            this.code = code;
            this.type = type;
            this.data = data;
        }

        static Raw text(String s) {
            return new Raw(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }
}
