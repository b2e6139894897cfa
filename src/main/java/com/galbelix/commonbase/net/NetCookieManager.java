/*
 * Keeps cookies in one name-to-value map shared through INSTANCE. setCookies and server responses
 * write to it, and loadForRequest turns every stored pair back into a cookie for the host being
 * called.
 */
package com.galbelix.commonbase.net;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The cookie jar of the app's API client: the login cookies that AccountManager hands over are sent
 * with every request, and cookies the server sets are kept beside them.
 */
public class NetCookieManager implements CookieJar {
    private static final NetCookieManager INSTANCE = new NetCookieManager();
    /**
     * Keyed by name only, so a cookie of the same name from any host or path replaces the earlier
     * value.
     */
    private final Map<String, String> cookies = new ConcurrentHashMap<>();

    public static NetCookieManager getInstance() {
        return INSTANCE;
    }

    public void setCookies(Map<String, String> values) {
        for (Map.Entry<String, String> e : values.entrySet()) {
            // The check matters because ConcurrentHashMap throws on a null key or value.
            if (e.getKey() != null && e.getValue() != null) {
                cookies.put(e.getKey(), e.getValue());
            }
        }
    }

    public void clearCookies() {
        cookies.clear();
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> list) {
        for (Cookie cookie : list) {
            // An expiry at or before now deletes the name. OkHttp gives session cookies a
            // far-future expiry, so those are stored.
            if (cookie.expiresAt() <= System.currentTimeMillis()) {
                cookies.remove(cookie.name());
            } else {
                cookies.put(cookie.name(), cookie.value());
            }
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> list = new ArrayList<>();
        for (Map.Entry<String, String> e : cookies.entrySet()) {
            // Each pair is rebuilt for the request's own host with path "/", so all stored cookies
            // go to every host.
            list.add(new Cookie.Builder().domain(url.host()).path("/").name(e.getKey()).value(e.getValue()).build());
        }
        return list;
    }
}
